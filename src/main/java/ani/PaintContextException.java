/*
 * Unchecked exception with only the implicit no-argument constructor, so no message or cause.
 */
package ani;

public class PaintContextException extends RuntimeException {

}
