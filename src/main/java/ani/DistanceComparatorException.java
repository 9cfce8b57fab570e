/*
 * Unchecked exception with only the default constructor, so it has no detail message.
 */
package ani;

public class DistanceComparatorException extends RuntimeException {
}
