/*
 * Unchecked exception declaring nothing beyond its name, so it carries no message or cause.
 */
package ani;

public class TextAreaSpriteException extends RuntimeException {

}
