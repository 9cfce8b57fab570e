package ani;

public class StageTextFieldException extends RuntimeException {

}
