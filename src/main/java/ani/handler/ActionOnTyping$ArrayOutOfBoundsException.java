/*
 * An unchecked exception that adds nothing to RuntimeException; only the default constructor
 * exists.
 */
package ani.handler;

public class ActionOnTyping$ArrayOutOfBoundsException extends RuntimeException {
}
