/*
 * Unchecked exception type adding nothing beyond what RuntimeException provides.
 */
package melderen.registration;

public class LoginApi$ParseException extends RuntimeException {
}
