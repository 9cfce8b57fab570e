package ani;

public class StageTextAreaException extends RuntimeException {

}
