/*
 * An unchecked exception with only the default constructor; it carries neither message nor cause.
 */
package ani;

public class StageTextArea$ParseException extends RuntimeException {

}
