/*
 * Runtime exception type distinguished purely by class; it defines no constructors or fields.
 */
package ani;

public class ConditionException extends RuntimeException {
}
