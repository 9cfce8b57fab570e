/*
 * Runtime exception type without fields, with a null message and cause.
 */
package ani;

public class EventDelegatorCanvasException extends RuntimeException {
}
