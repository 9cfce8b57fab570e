/*
 * Empty unchecked exception, constructible only without arguments, so it carries no detail
 * message.
 */
package ani;

public class StageFactoryException extends RuntimeException {

}
