/*
 * Empty RuntimeException subclass: unchecked, no message or cause, identified solely by its type.
 */
package ani;

public class TestClippingException extends RuntimeException {

}
