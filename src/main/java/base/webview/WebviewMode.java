package base.webview;

/**
 * How a web view is shown: over a stage or in a window of its own.
 */
public enum WebviewMode {
	OVERLAY, POPUP
}
