package ani;

public class PulldownSelectSpriteException extends RuntimeException {

}
