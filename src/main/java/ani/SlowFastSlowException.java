package ani;

public class SlowFastSlowException extends RuntimeException {

}
