package ani;

public class ImageSpriteException extends RuntimeException {
}
