/*
 * Declares an unchecked exception; throwers need no throws clause, and catchers need not catch it.
 */
package ani;

public class TextToolbarSprite$ArrayOutOfBoundsException extends RuntimeException {}
