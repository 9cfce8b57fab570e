/*
 * Bare unchecked exception, so callers need not declare or catch it.
 */
package ani.handler;

public class ClearContentException extends RuntimeException {
}
