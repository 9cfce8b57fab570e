/*
 * Unchecked exception distinguished only by its type; it carries no extra information.
 */
package ani;

public class FastSlowException extends RuntimeException {
}
