package ani;

public class ColorBoxSpriteException extends RuntimeException {
}
