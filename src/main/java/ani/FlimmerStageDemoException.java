/*
 * Runtime exception with no members of its own, thrown without any message.
 */
package ani;

public class FlimmerStageDemoException extends RuntimeException {
}
