/*
 * Unchecked exception adding nothing beyond what RuntimeException already provides.
 */
package ani.handler;

public class AddToolTipParseException extends RuntimeException {
}
