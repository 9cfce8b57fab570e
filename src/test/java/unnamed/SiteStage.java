/*
 * Pairs a local chat site and its GroupChat client with a 400x300 grey stage, and feeds synthetic
 * mouse, wheel and key events into that stage. startSite must run before stage, because the stage
 * takes the static gc. Painting goes to an RGB image; rgb masks off the alpha byte so pixels
 * compare with 24-bit constants such as GREY, and hasColour scans a rectangle for a colour.
 */
package unnamed;

import ani.Stage;

import base.GroupChat;

import chatsite.ChatSite;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * A grey 400x300 stage of a client whose chat site is the stand-in, and the mouse and keys of a person at it.
 */
class SiteStage {

	/**
	 * A 24-bit value with no alpha, so compare it only with rgb(...) results, never with raw
	 * getRGB values.
	 */
	static final int GREY = 0x808080;

	static HttpServer site;
	static GroupChat gc;

	static void startSite() throws Exception {
		site = ChatSite.start(0);
		System.setProperty("chat.site", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
		gc = new GroupChat();
	}

	static void stopSite() {
		site.stop(0);
	}

	static Stage stage() {
		Stage stage = new Stage(gc, 400, 300);
		stage.setBackground(Color.GRAY);
		return stage;
	}

	static BufferedImage paint(Stage stage) {
		// This image type has no alpha channel, but getRGB still reports 0xff in the top byte,
		// hence the mask in rgb.
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		stage.paint(g);
		g.dispose();
		return img;
	}

	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	/**
	 * The bounds are half-open, covering x0..x1-1 and y0..y1-1, and the scan stops at the first
	 * match.
	 */
	static boolean hasColour(BufferedImage img, int rgb, int x0, int y0, int x1, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if (rgb(img, x, y) == rgb)
					return true;
		return false;
	}

	static void mouse(Stage stage, int id, int x, int y) {
		// The modifiers carry BUTTON1_DOWN_MASK, so handlers that read the modifier mask see
		// button 1 held.
		stage.dispatchEvent(new MouseEvent(stage, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	static void click(Stage stage, int x, int y) {
		// Only a press and a release, with no move before them.
		mouse(stage, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(stage, MouseEvent.MOUSE_RELEASED, x, y);
	}

	static void wheel(Stage stage, int x, int y, int rotation) {
		// Scrolls one unit per notch; the sign of rotation gives the direction, negative meaning
		// up.
		stage.dispatchEvent(new MouseWheelEvent(stage, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, x, y, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation));
	}

	static void key(Stage stage, int id, int code, char c) {
		// redispatchEvent hands the key event to the stage itself, without the focus manager
		// routing it to whichever component has focus.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(stage,
				new KeyEvent(stage, id, System.currentTimeMillis(), 0, code, c));
	}

	/** presses and releases the key */
	static void hit(Stage stage, int code, char c) {
		key(stage, KeyEvent.KEY_PRESSED, code, c);
		key(stage, KeyEvent.KEY_RELEASED, code, c);
	}

	static void hit(Stage stage, int code) {
		// For keys with no character, such as Enter or the arrows.
		hit(stage, code, KeyEvent.CHAR_UNDEFINED);
	}

	static void type(Stage stage, String text) {
		for (char c : text.toCharArray()) {
			// Each character gets press, typed and release in the order AWT produces them. The
			// typed event carries VK_UNDEFINED, as AWT key-typed events do.
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			key(stage, KeyEvent.KEY_PRESSED, code, c);
			key(stage, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
			key(stage, KeyEvent.KEY_RELEASED, code, c);
		}
	}

	/** runs the steps on the event thread, where the stage's caret follows its text */
	static void onEventThread(Runnable steps) throws Throwable {
		try {
			SwingUtilities.invokeAndWait(steps);
		} catch (InvocationTargetException e) {
			// Rethrows the cause, so the test sees the original assertion error or exception
			// rather than the wrapper.
			throw e.getCause();
		}
	}
}
