package ani;

public class ColorShapeSpriteException extends RuntimeException {
}
