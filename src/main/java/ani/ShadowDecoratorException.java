package ani;

public class ShadowDecoratorException extends RuntimeException {

}
