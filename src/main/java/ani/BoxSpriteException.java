package ani;

public class BoxSpriteException extends RuntimeException {
}
