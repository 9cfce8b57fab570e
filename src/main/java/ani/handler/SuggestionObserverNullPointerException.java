package ani.handler;

public class SuggestionObserverNullPointerException extends RuntimeException {
}
