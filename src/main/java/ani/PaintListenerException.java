/*
 * Unchecked exception carrying no message or cause; only its type distinguishes it.
 */
package ani;

public class PaintListenerException extends RuntimeException {

}
