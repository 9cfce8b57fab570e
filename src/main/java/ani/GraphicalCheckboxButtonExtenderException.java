/*
 * Unchecked exception with only the implicit constructor, so no message or cause.
 */
package ani;

public class GraphicalCheckboxButtonExtenderException
		extends RuntimeException {
}
