package ani.handler;

public class ScrollMouseWheelListenerArrayOutOfBoundsException extends RuntimeException {
}
