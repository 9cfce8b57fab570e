/*
 * Empty unchecked exception: callers need not declare it, and it holds no message or cause.
 */
package ani;

public class SlowFastException extends RuntimeException {

}
