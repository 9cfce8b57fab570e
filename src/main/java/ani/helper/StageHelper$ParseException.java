/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package ani.helper;

public class StageHelper$ParseException extends RuntimeException {
}
