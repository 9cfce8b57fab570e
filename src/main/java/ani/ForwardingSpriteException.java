package ani;

public class ForwardingSpriteException extends RuntimeException {
}
