package ani;

public class ButtonSpriteException extends RuntimeException {
}
