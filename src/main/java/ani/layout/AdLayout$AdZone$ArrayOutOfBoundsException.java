/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package ani.layout;

public class AdLayout$AdZone$ArrayOutOfBoundsException extends RuntimeException {
}
