/*
 * Unchecked exception type holding no state beyond what RuntimeException provides.
 */
package ani;

public class ForcedRepaintableException extends RuntimeException {
}
