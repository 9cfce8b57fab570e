/*
 * Unchecked exception with no members; its getMessage() stays null because no constructor sets it.
 */
package ani;

public class TabSpriteException extends RuntimeException {

}
