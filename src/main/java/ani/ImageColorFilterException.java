package ani;

public class ImageColorFilterException extends RuntimeException {
}
