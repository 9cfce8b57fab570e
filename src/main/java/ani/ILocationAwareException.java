/*
 * Unchecked exception with no fields, no explicit constructors, and a null message.
 */
package ani;

public class ILocationAwareException extends RuntimeException {
}
