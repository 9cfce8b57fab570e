package ani;

public class MultiImageSpriteException extends RuntimeException {
}
