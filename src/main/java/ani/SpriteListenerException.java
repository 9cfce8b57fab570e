/*
 * Unchecked exception without fields or constructors; catchers can tell it apart only by type.
 */
package ani;

public class SpriteListenerException extends RuntimeException {

}
