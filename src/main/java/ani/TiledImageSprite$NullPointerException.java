/*
 * Declares a RuntimeException subclass with only the implicit no-argument constructor, so it
 * carries no message.
 */
package ani;

public class TiledImageSprite$NullPointerException extends RuntimeException {}
