/*
 * Declares an unchecked exception type with no members of its own.
 */
package ani;

public class Sound$Exception extends RuntimeException {

}
