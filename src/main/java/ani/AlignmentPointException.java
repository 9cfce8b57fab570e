/*
 * Unchecked exception type with only the implicit no-argument constructor and no message.
 */
package ani;

public class AlignmentPointException extends RuntimeException {
}
