/*
 * Unchecked exception with no state, message or cause of its own.
 */
package ani.handler;

public class EventDelegatorArrayOutOfBoundsException extends RuntimeException {
}
