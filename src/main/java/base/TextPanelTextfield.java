package base;

/**
 * The client's text input.
 */
public class TextPanelTextfield {

	/** the caret blinks every half second */
	public static boolean caretIsInVisibleBlinkingPhase() {
		return System.currentTimeMillis() / 500 % 2 == 0;
	}
}
