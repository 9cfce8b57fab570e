/*
 * An unchecked exception with no fields or constructors of its own, so no message.
 */
package ani;

public class StageTextField2$Exception extends RuntimeException {

}
