/*
 * Unchecked exception whose only constructor is the implicit one, taking no message or cause.
 */
package ani;

public class SpriteDecoratorException extends RuntimeException {

}
