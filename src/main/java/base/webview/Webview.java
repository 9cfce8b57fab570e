package base.webview;

import ani.Stage;
import ani.WebviewSprite;

import base.GroupChat;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import unnamed.EventProcessor;

/**
 * A web page of the client, shown by JavaFX's WebView in a Swing panel. Its propertySupport tells
 * "pageLoaded" when a page has loaded, "title" when the page's title changes and "disposed" at the end.
 */
public class Webview {

	/**
	 * "pageLoaded" and "title" are fired on the JavaFX thread, "disposed" on whichever thread
	 * calls dispose.
	 */
	public final PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	private final String appId;
	private final GroupChat groupChat;
	private final JfxBrowser browser;
	private volatile boolean disposed;
	/**
	 * Volatile, and readers copy it to a local first, so the null check and the use see one value.
	 */
	private volatile Stage stage;
	private WebviewSprite sprite;

	public Webview(String appId, String url, GroupChat groupChat, WebviewMode mode, Dimension size, boolean visible) {
		// Opaque, not incognito and JFX. Visibility is set only after the panel exists.
		this(appId, url, groupChat, mode, size, false, false, BrowserType.JFX);
		browser.panel.setVisible(visible);
	}

	public Webview(String appId, String url, GroupChat groupChat, WebviewMode mode, Dimension size, boolean transparent,
			boolean incognito, BrowserType browserType) {
		this.appId = appId;
		this.groupChat = groupChat;
		browser = new JfxBrowser(transparent, incognito);
		setSize(size);
		if (url != null)
			loadURL(url);
	}

	public String getAppId() {
		return appId;
	}

	public JComponent getComponent() {
		return browser.panel;
	}

	public IBrowserPanel getBrowser() {
		return browser;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		// A second call does nothing, so "disposed" fires once even when the closing window calls
		// this again.
		if (disposed)
			return;
		disposed = true;
		// The engine belongs to the JavaFX thread, so the unload is queued there.
		browser.fx(() -> browser.engine.load(null));
		Stage stage = this.stage;
		if (sprite != null && stage != null)
			stage.removeSprite(sprite);
		propertySupport.firePropertyChange("disposed", false, true);
	}

	public void loadURL(String url) {
		browser.loadURL(url);
	}

	public void setHTMLContent(String html) {
		browser.fx(() -> browser.engine.loadContent(html));
	}

	public void executeScript(String script) {
		browser.executeScript(script);
	}

	/**
	 * Dispatches the event (a CustomEvent with the data as its detail) on the page's window.
	 */
	public void sendEvent(String id, String data) {
		// Both values are quoted. For example, id "a'b" becomes 'a\'b', and null data gives a null
		// detail.
		executeScript("window.dispatchEvent(new CustomEvent(" + quote(id) + ", {detail: " + quote(data) + "}));");
	}

	private static String quote(String s) {
		// Backslashes are doubled first, so the escapes added later are not doubled again. For
		// example, it's becomes 'it\'s'. U+2028 and U+2029 end a JavaScript line, so they are
		// escaped too.
		return s == null ? "null" : "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + "'";
	}

	public void setSize(Dimension size) {
		browser.panel.setPreferredSize(size);
		// The actual size is set as well, since a panel on a stage is in no window whose layout
		// would apply the preferred size.
		browser.panel.setSize(size);
	}

	public void setSprite(WebviewSprite sprite) {
		this.sprite = sprite;
	}

	/**
	 * The stage that shows the page: it repaints when the page does.
	 */
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	/**
	 * The window that shows the page: the page ends with it.
	 */
	public void setFrame(Frame frame) {
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				dispose();
			}
		});
	}

	/**
	 * The panel of the page. On a stage it is in no window: the sprite hands it its events and focus, and it
	 * takes the screen's configuration as its own.
	 */
	private class Panel extends JFXPanel implements EventProcessor {
		@Override
		public void repaint(long tm, int x, int y, int width, int height) {
			Stage stage = Webview.this.stage;
			// On a stage the panel draws through the stage's paint, so the stage is what repaints.
			if (stage != null)
				stage.repaint();
			else
				super.repaint(tm, x, y, width, height);
		}

		@Override
		public void processEvent(AWTEvent e) {
			// Public, though Component keeps it protected, so a sprite can forward events.
			super.processEvent(e);
		}

		@Override
		public GraphicsConfiguration getGraphicsConfiguration() {
			GraphicsConfiguration config = super.getGraphicsConfiguration();
			// Outside a window the panel has no configuration, so the default screen's is used.
			return config != null ? config : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		}
	}

	/**
	 * JavaFX's WebView in a JFXPanel; the engine is only touched on the JavaFX thread.
	 */
	private class JfxBrowser implements IBrowserPanel {

		private JFXPanel panel;
		private WebEngine engine;
		private PopupPolicy popupPolicy;
		private IPopupHandler popupHandler = (url, title) -> openPopup(url, title);
		/** the objects given to the page, kept from being collected while the page uses them */
		private final List<Object> injected = new ArrayList<>();
		/** the scripts asked for while a page loads, run once it has loaded */
		private final List<String> pending = new ArrayList<>();

		JfxBrowser(boolean transparent, boolean incognito) {
			// Keeps the JavaFX runtime alive after its last window closes, so later web views can
			// still start.
			Platform.setImplicitExit(false);
			Runnable create = () -> panel = new Panel();
			try {
				// The Swing panel is made on the event thread and waited for, so it exists before
				// the runLater below uses it. invokeAndWait cannot be called from that thread
				// itself.
				if (SwingUtilities.isEventDispatchThread())
					create.run();
				else
					SwingUtilities.invokeAndWait(create);
			} catch (InterruptedException | InvocationTargetException e) {
				throw new IllegalStateException(e);
			}
			// The engine stays null until this runs. Later engine work goes through runLater,
			// which runs tasks in order, so it always comes after this.
			Platform.runLater(() -> {
				WebView view = new WebView();
				engine = view.getEngine();
				if (incognito) {
					try {
						// A fresh temporary directory, so nothing stored by earlier pages is
						// shared.
						engine.setUserDataDirectory(Files.createTempDirectory("webview").toFile());
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
				engine.getLoadWorker().stateProperty().addListener((o, old, state) -> {
					if (state == Worker.State.SUCCEEDED) {
						// pending is only touched on the JavaFX thread. Queued scripts run in the
						// order asked before listeners hear of the load.
						pending.forEach(this::executeScript);
						pending.clear();
						// A null old value makes it fire every time, even when the same address
						// loads again.
						propertySupport.firePropertyChange("pageLoaded", null, engine.getLocation());
					}
				});
				engine.titleProperty().addListener((o, old, title) -> propertySupport.firePropertyChange("title", old, title));
				// The pop-up engine is never shown. Its first real address, neither empty nor
				// about:blank, is unloaded there and handed to the popup handler.
				engine.setCreatePopupHandler(features -> {
					WebEngine popup = new WebEngine();
					popup.locationProperty().addListener((o, old, url) -> {
						if (url != null && !url.isEmpty() && !url.equals("about:blank")) {
							popup.load(null);
							popupHandler.handle(url, popup.getTitle());
						}
					});
					return popup;
				});
				Scene scene = new Scene(view);
				// Both the page and the scene must be transparent for the Swing side to show
				// through.
				if (transparent) {
					view.setPageFill(Color.TRANSPARENT);
					scene.setFill(Color.TRANSPARENT);
				}
				panel.setScene(scene);
			});
		}

		/** runs the task on the JavaFX thread, after the engine has been made */
		void fx(Runnable task) {
			Platform.runLater(task);
		}

		private void openPopup(String url, String title) {
			try {
				if (popupPolicy == PopupPolicy.OPEN_IN_SYSTEM_BROWSER && Desktop.isDesktopSupported()
						&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
					Desktop.getDesktop().browse(new URI(url));
				else
					SwingUtilities.invokeLater(() -> groupChat.getBrowserFrameManager().openBrowserPopup(url, title, 600, 500, false));
			} catch (Exception e) {
				// A bad address or a failed browse is printed, not thrown into the JavaFX
				// listener.
				e.printStackTrace();
			}
		}

		public void loadURL(String url) {
			fx(() -> engine.load(url));
		}

		public void executeScript(String script) {
			fx(() -> {
				// Scripts asked for during a load are held until it succeeds, so they run against
				// the new page.
				if (engine.getLoadWorker().isRunning())
					pending.add(script);
				else
					engine.executeScript(script);
			});
		}

		public void injectToJavascript(String name, Object javaObject) {
			injected.add(javaObject);
			// Set straight away, not held like scripts.
			fx(() -> ((JSObject) engine.executeScript("window")).setMember(name, javaObject));
		}

		public boolean isDisposed() {
			return disposed;
		}

		public BrowserType getBrowserType() {
			return BrowserType.JFX;
		}

		public Component getComponent() {
			return panel;
		}

		public void setPopupPolicy(PopupPolicy policy) {
			popupPolicy = policy;
		}

		public IPopupHandler getPopupHandler() {
			return popupHandler;
		}

		public void setPopupHandler(IPopupHandler handler) {
			popupHandler = handler;
		}
	}
}
