/*
 * An unchecked exception with no members of its own, thrown only bare.
 */
package ani.handler;

public class RemoteEditable$ArrayOutOfBoundsException extends RuntimeException {
}
