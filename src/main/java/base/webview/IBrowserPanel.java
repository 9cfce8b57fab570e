package base.webview;

import java.awt.Component;

/**
 * A browser showing a page.
 */
public interface IBrowserPanel {

	public void loadURL(String url);

	public void executeScript(String script);

	/**
	 * Makes the object a global of the page's JavaScript under the name.
	 */
	public void injectToJavascript(String name, Object javaObject);

	public boolean isDisposed();

	public BrowserType getBrowserType();

	public Component getComponent();

	public void setPopupPolicy(PopupPolicy policy);

	public IPopupHandler getPopupHandler();

	public void setPopupHandler(IPopupHandler handler);

	/**
	 * Takes the pop-ups the page opens.
	 */
	public interface IPopupHandler {
		public void handle(String url, String windowTitle);
	}
}
