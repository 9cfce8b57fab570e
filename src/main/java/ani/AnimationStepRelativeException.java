/*
 * Unchecked marker exception: identity by type alone, with a null message and cause.
 */
package ani;

public class AnimationStepRelativeException extends RuntimeException {
}
