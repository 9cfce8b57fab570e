package ani;

public class ShadowException extends RuntimeException {

}
