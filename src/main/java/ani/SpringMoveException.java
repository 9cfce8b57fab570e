package ani;

public class SpringMoveException extends RuntimeException {

}
