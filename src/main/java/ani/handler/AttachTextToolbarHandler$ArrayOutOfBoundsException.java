/*
 * An unchecked exception with only the default constructor; it carries neither message nor cause.
 */
package ani.handler;

public class AttachTextToolbarHandler$ArrayOutOfBoundsException extends RuntimeException {
}
