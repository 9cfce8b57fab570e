package ani;

public class BubbleSpriteException extends RuntimeException {
}
