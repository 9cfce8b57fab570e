/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package ani.helper;

public class DelegateSprite$NullPointerException extends RuntimeException {
}
