/*
 * An unchecked exception that adds nothing to RuntimeException; only its default constructor
 * exists.
 */
package ani.handler;

public class ResetOnChange$NullPointerException extends RuntimeException {
}
