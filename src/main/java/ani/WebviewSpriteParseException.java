/*
 * Unchecked exception declaring no constructors, fields or messages of its own.
 */
package ani;

public class WebviewSpriteParseException extends RuntimeException {
}
