/*
 * Declares an unchecked exception type with no members of its own.
 */
package ani;

public class ColorShapeSprite$NullPointerException extends RuntimeException {
}
