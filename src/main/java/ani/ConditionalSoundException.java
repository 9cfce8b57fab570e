/*
 * Unchecked exception without a message or cause, usable without a throws declaration.
 */
package ani;

public class ConditionalSoundException extends RuntimeException {
}
