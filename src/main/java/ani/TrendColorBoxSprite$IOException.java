/*
 * Declares an unchecked exception that extends RuntimeException, not java.io.IOException.
 */
package ani;

public class TrendColorBoxSprite$IOException extends RuntimeException {}
