/*
 * Unchecked exception; only the default no-argument constructor is available.
 */
package ani.handler;

public class AbstractSpriteHandlerIOException extends RuntimeException {
}
