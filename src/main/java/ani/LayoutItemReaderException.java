package ani;

public class LayoutItemReaderException extends RuntimeException {
}
