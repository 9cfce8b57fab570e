/*
 * Unchecked exception with no state; callers tell it apart only by its class.
 */
package ani;

public class AnimationStepStartObserverException extends RuntimeException {
}
