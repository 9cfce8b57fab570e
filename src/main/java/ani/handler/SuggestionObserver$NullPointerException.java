/*
 * An unchecked exception declaring nothing, so it is only made through its default constructor.
 */
package ani.handler;

public class SuggestionObserver$NullPointerException extends RuntimeException {
}
