package ani.handler;

public class RemoteEditableArrayOutOfBoundsException extends RuntimeException {
}
