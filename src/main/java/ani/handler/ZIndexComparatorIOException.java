package ani.handler;

public class ZIndexComparatorIOException extends RuntimeException {
}
