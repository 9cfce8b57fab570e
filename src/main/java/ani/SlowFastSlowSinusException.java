package ani;

public class SlowFastSlowSinusException extends RuntimeException {

}
