/*
 * Unchecked exception that adds no fields, and whose message and cause stay null.
 */
package ani;

public class AnimationStepException extends RuntimeException {

}
