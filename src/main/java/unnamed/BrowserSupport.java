package unnamed;

import base.webview.BrowserType;

/**
 * Which browser engines this client has: JavaFX's (JFX); JX is not part of it.
 */
public class BrowserSupport {

	public static boolean isAvailable(BrowserType type) {
		// Every type but JX counts as available, null included.
		return type != BrowserType.JX;
	}
}
