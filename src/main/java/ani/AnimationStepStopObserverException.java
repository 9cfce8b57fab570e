/*
 * Runtime exception type with no members of its own and no message.
 */
package ani;

public class AnimationStepStopObserverException extends RuntimeException {
}
