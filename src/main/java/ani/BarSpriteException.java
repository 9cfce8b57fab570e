package ani;

public class BarSpriteException extends RuntimeException {
}
