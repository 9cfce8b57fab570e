/*
 * Declares an unchecked exception type with no members of its own.
 */
package ani;

public class ShadowDecorator$Exception extends RuntimeException {

}
