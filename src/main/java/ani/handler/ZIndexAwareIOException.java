/*
 * Unchecked exception extending RuntimeException directly, not any IOException type.
 */
package ani.handler;

public class ZIndexAwareIOException extends RuntimeException {
}
