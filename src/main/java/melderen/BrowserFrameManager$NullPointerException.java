/*
 * Unchecked exception type that adds no fields, constructors or methods to RuntimeException.
 */
package melderen;

public class BrowserFrameManager$NullPointerException extends RuntimeException {
}
