/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package ani.layout;

public class AdZoneMode$ArrayOutOfBoundsException extends RuntimeException {
}
