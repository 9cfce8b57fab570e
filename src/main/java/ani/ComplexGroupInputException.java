/*
 * Unchecked exception with no added state, so getMessage returns null.
 */
package ani;

public class ComplexGroupInputException extends RuntimeException {
}
