package ani;

public class StageTestException extends RuntimeException {

}
