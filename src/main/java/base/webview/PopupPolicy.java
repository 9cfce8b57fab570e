package base.webview;

/**
 * Where the pages' pop-ups open.
 */
public enum PopupPolicy {
	/**
	 * The only policy; null or an unsupported desktop falls back to the chat's own popup.
	 */
	OPEN_IN_SYSTEM_BROWSER
}
