/*
 * Bare unchecked exception; instances carry no message unless subclassed.
 */
package ani.handler;

public class ICursorAwareException extends RuntimeException {
}
