/*
 * Runtime exception type that can be thrown without a throws clause and carries no message.
 */
package ani;

public class AnimationStepObserverException extends RuntimeException {
}
