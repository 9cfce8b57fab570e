/*
 * Unchecked exception, despite the name not a subtype of IOException.
 */
package ani.handler;

public class EventInterceptorIOException extends RuntimeException {
}
