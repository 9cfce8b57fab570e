/*
 * An unchecked RuntimeException subtype without members; it carries neither message nor cause.
 */
package ani.handler;

public class ScrollMouseWheelListener$ArrayOutOfBoundsException extends RuntimeException {
}
