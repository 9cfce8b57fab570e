/*
 * Unchecked exception adding nothing to RuntimeException except a distinct type to catch.
 */
package ani;

public class StageException extends RuntimeException {

}
