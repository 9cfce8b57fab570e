/*
 * Unchecked exception type that declares no fields or methods itself.
 */
package melderen.registration;

public class JavaBridge$Exception extends RuntimeException {
}
