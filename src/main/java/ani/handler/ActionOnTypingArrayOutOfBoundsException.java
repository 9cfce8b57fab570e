package ani.handler;

public class ActionOnTypingArrayOutOfBoundsException extends RuntimeException {
}
