/*
 * Unchecked exception type that declares no members of its own.
 */
package melderen.registration;

public class RegisterFrame$ParseException extends RuntimeException {
}
