package ani.handler;

public class AttachTextToolbarHandlerArrayOutOfBoundsException extends RuntimeException {
}
