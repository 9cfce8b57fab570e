package ani;

public class ComboBoxInputSpriteException extends RuntimeException {
}
