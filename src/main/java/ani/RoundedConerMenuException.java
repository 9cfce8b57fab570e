package ani;

public class RoundedConerMenuException extends RuntimeException {

}
