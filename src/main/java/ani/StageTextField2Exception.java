package ani;

public class StageTextField2Exception extends RuntimeException {

}
