package ani.handler;

public class ResetOnChangeNullPointerException extends RuntimeException {
}
