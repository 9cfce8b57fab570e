/*
 * Marker-like unchecked exception: the implicit constructor leaves its message and cause null.
 */
package ani;

public class StageDecoupledException extends RuntimeException {

}
