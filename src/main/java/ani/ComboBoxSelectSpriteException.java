/*
 * Unchecked exception carrying no message; only the implicit no-argument constructor exists.
 */
package ani;

public class ComboBoxSelectSpriteException extends RuntimeException {
}
