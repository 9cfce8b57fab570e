package ani;

public class RepeatingImageSpriteException extends RuntimeException {

}
