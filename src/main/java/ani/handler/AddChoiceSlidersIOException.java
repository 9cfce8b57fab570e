package ani.handler;

public class AddChoiceSlidersIOException extends RuntimeException {
}
