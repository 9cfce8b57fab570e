package ani;

public class ScrollbarWrapperSpriteException extends RuntimeException {

}
