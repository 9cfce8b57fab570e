/*
 * An unchecked RuntimeException subtype declaring nothing, so instances carry no message.
 */
package ani.handler;

public class PresetSelector$ArrayOutOfBoundsException extends RuntimeException {
}
