package ani;

public class SimpleLineImageSpriteException extends RuntimeException {

}
