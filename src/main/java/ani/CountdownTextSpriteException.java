/*
 * Marker runtime exception that holds no data, only its stack trace.
 */
package ani;

public class CountdownTextSpriteException extends RuntimeException {
}
