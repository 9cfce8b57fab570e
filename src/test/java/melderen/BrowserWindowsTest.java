/*
 * Runs the browser windows of a connected GroupChat against a local chat site and checks what the
 * pages, frames and console show. The site and the client are started once for the class. Every
 * message handed to the connection callback is recorded in received and passed to a ChatServer.
 * System.out is teed into out so tests can wait on console lines. The tests share these objects
 * and the open frames, which stop disposes at the end.
 */
package melderen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AnimationStep;
import ani.Stage;
import ani.StageDriver;
import ani.WebviewSprite;

import base.GroupChat;
import base.module.Protocol;
import base.webview.BrowserType;
import base.webview.Webview;

import chatserver.ChatServer;
import chatsite.ChatSite;

import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import melderen.registration.BrowserFrame;
import melderen.registration.RegisterFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The class-level timeout applies to each test, which bounds the unlimited polling in await.
 */
@Timeout(60)
class BrowserWindowsTest {

	static HttpServer site;
	static String siteUrl;
	static GroupChat client;
	static final List<Protocol> received = new CopyOnWriteArrayList<>();
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeAll
	static void start() throws Exception {
		site = ChatSite.start(0);
		// The port is read back from the running server, so siteUrl matches whatever port it
		// bound.
		siteUrl = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		System.setProperty("chat.site", siteUrl);
		client = new GroupChat();
		ChatServer chatServer = new ChatServer(client);
		client.connect("Guest", m -> {
			received.add(m);
			chatServer.accept(m);
		});
		PrintStream console = System.out;
		// Only println(String) is echoed to the console; all output still lands in out.
		System.setOut(new PrintStream(out, true) {
			@Override
			public void println(String x) {
				super.println(x);
				console.println(x);
			}
		});
	}

	@AfterAll
	static void stop() {
		site.stop(0);
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean())
			Thread.sleep(50);
	}

	@Test
	void registeringOnThePageLogsTheNewUserIn() throws Exception {
		client.getBrowserFrameManager().handleRegister(siteUrl + "register.html");
		RegisterFrame frame = null;
		// Keeps the last displayable RegisterFrame in getFrames order.
		for (Frame f : Frame.getFrames())
			if (f instanceof RegisterFrame && f.isDisplayable())
				frame = (RegisterFrame) f;
		RegisterFrame register = frame;
		String[] title = new String[1];
		register.getWebview().propertySupport.addPropertyChangeListener("title", e -> title[0] = (String) e.getNewValue());
		// The script sets the title only once window.loginapi exists, so the poll ends when that
		// object is present on the page.
		await(() -> {
			register.getBrowser().executeScript("if (window.loginapi) document.title = 'injected';");
			return "injected".equals(title[0]);
		});
		register.getBrowser().executeScript("document.getElementById('nick').value = 'Neo';"
				+ "document.getElementById('pwd').value = 'secret'; document.getElementById('submit').click();");
		await(() -> "Neo".equals(client.getNick()));
		// The password typed on the page travels in the LOGIN message the client sends.
		Protocol login = received.stream().filter(m -> m.isType("LOGIN")).findFirst().get();
		assertEquals("secret", login.getString("PASSWORD"));
		assertEquals("Neo", client.nickInputField.getSelectedItem());
		// After the login the registration frame is closed.
		await(() -> !register.isDisplayable());
		assertTrue(out.toString().contains("Open registration at [" + siteUrl + "register.html]"));
	}

	@Test
	void aPopupWindowForwardsThePageConsoleAndIsReusedForItsTitle() throws Exception {
		BrowserFrameManager manager = client.getBrowserFrameManager();
		manager.openBrowserPopup(siteUrl + "popup.html", "Popup", 300, 200, false);
		await(() -> out.toString().contains("Console.log: pop-up at Chat site pop-up"));
		manager.openBrowserPopup(siteUrl + "popup.html", "Popup", 300, 200, false);
		long popups = 0;
		BrowserFrame popup = null;
		for (Frame f : Frame.getFrames())
			if (f.getClass() == BrowserFrame.class && f.isDisplayable()) {
				popups++;
				popup = (BrowserFrame) f;
			}
		// The second open with the same title reuses the first window.
		assertEquals(1, popups);
		BrowserFrame shown = popup;
		await(() -> "Chat site pop-up".equals(shown.getTitle()));
		popup.dispose();
		// Once the earlier frame is disposed, the same title opens a new one.
		manager.openBrowserPopup(siteUrl + "popup.html", "Popup", 300, 200, false);
		for (Frame f : Frame.getFrames())
			if (f.getClass() == BrowserFrame.class && f.isDisplayable())
				assertNotSame(popup, f, "a closed pop-up is replaced");
	}

	@Test
	void anOverlayWebviewIsCachedByTitleWhileItLives() throws Exception {
		BrowserFrameManager manager = client.getBrowserFrameManager();
		Webview first = manager.createBrowser(siteUrl + "popup.html", "overlay", false, false, BrowserType.JFX);
		// The same title returns the cached instance until it is disposed.
		assertSame(first, manager.createBrowser(siteUrl + "popup.html", "overlay", false, false, BrowserType.JFX));
		first.dispose();
		assertNotSame(first, manager.createBrowser(siteUrl + "popup.html", "overlay", false, false, BrowserType.JFX));
	}

	@Test
	void capturedCookiesReachThePages() throws Exception {
		client.getBrowserFrameManager().captureCookies(siteUrl + "cookie");
		Webview page = new Webview("cookies", null, client, base.webview.WebviewMode.OVERLAY, new java.awt.Dimension(100, 100), false,
				false, BrowserType.JFX);
		String[] title = new String[1];
		page.propertySupport.addPropertyChangeListener("title", e -> title[0] = (String) e.getNewValue());
		// Once the page is loaded its cookies are copied into the title, where the listener above
		// can read them.
		page.propertySupport.addPropertyChangeListener("pageLoaded", e -> page.executeScript("document.title = document.cookie;"));
		page.loadURL(siteUrl + "popup.html");
		await(() -> title[0] != null && title[0].contains("chatsession="));
		// Besides the site's session cookie, POPUPCHECK and cookieconsent_dismissed=yes are
		// expected as well.
		assertTrue(title[0].contains("POPUPCHECK=") && title[0].contains("cookieconsent_dismissed=yes"), title[0]);
	}

	@Test
	void aCookieWithoutAttributesIsCapturedWithTheFixedOnes() throws Exception {
		// The cast needs the default handler to be a CookieManager, and the store is cleared so
		// that only this capture is seen.
		CookieStore store = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
		store.removeAll();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A one-shot server reads one request and answers with a 204 whose cookie has no
			// attributes.
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("HTTP/1.1 204 No Content\r\nSet-Cookie: bare=1\r\nConnection: close\r\n\r\n".getBytes());
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}).start();
			client.getBrowserFrameManager().captureCookies("http://127.0.0.1:" + server.getLocalPort() + "/");
		}
		// No waiting is done, so captureCookies is expected to have stored the cookie by the time
		// it returns.
		String cookies = store.getCookies().toString();
		assertTrue(cookies.contains("bare=1") && cookies.contains("POPUPCHECK=") && cookies.contains("cookieconsent_dismissed=yes"), cookies);
	}

	@Test
	void prewarmStartsABrowserOfEachEngine() throws Exception {
		client.getBrowserFrameManager().prewarm();
		await(() -> out.toString().matches("(?s).*JFX Browser-Prewarm DONE: \\d+ ms.*"));
		// Only the JFX engine reports a prewarm.
		assertTrue(!out.toString().contains("JX Browser-Prewarm") && !out.toString().contains("NONE Browser-Prewarm"));
	}

	@Test
	void webviewSpriteShowsContentRunsScriptsAndTakesEvents() throws Exception {
		Stage stage = new Stage(client, 300, 200);
		WebviewSprite sprite = new WebviewSprite(1, stage, client, "app", null, 200, 100, true);
		// The click at 20/15 falls inside the 200x100 sprite near the page's top left, where the
		// input is.
		sprite.addAnimationStep(new AnimationStep(100, 50));
		stage.addSprite(sprite);
		String[] title = new String[1];
		sprite.getWebview().propertySupport.addPropertyChangeListener("title", e -> title[0] = (String) e.getNewValue());
		sprite.setHTMLContent("<html><head><title>loaded</title></head><body><input id='in' onclick=\"document.title='clicked'\"><script>"
				+ "window.addEventListener('ping', function(e) { document.title = e.detail; });</script></body></html>");
		await(() -> "loaded".equals(title[0]));
		StageDriver.paint(stage);
		StageDriver.click(stage, 20, 15);
		await(() -> "clicked".equals(title[0]));
		StageDriver.type(stage, "hi");
		await(() -> {
			sprite.executeScript("document.title = document.getElementById('in').value;");
			return "hi".equals(title[0]);
		});
		// The single quotes in the payload must reach e.detail unchanged.
		sprite.sendEvent("ping", "pong 'quoted'");
		await(() -> "pong 'quoted'".equals(title[0]));
		sprite.executeScript("document.title = 'scripted';");
		await(() -> "scripted".equals(title[0]));
		stage.removeSprite(sprite);
		// Removing the sprite from the stage disposes its webview.
		assertTrue(sprite.getWebview().isDisposed());
	}
}
