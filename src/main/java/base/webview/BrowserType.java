package base.webview;

/**
 * The browser engines: none, JavaFX's WebView (JFX) and JX.
 */
public enum BrowserType {
	NONE, JFX, JX
}
