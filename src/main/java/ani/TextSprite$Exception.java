/*
 * Declares an unchecked exception with no fields, carrying only RuntimeException behaviour.
 */
package ani;

public class TextSprite$Exception extends RuntimeException {}
