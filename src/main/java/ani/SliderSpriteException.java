package ani;

public class SliderSpriteException extends RuntimeException {

}
