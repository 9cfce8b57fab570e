/*
 * Declares a RuntimeException subclass; being unchecked, it may escape without declaration.
 */
package ani;

public class TraverseFocusManager$Exception extends RuntimeException {}
