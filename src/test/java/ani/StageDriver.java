package ani;

import base.GroupChat;

import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Runs a stage without a window: paints its frames and hands it mouse and key events on the event thread.
 */
public final class StageDriver {

	private StageDriver() {
	}

	/**
	 * @return a 400x300 stage of a new chat client, in a panel that lends it a font as a window would
	 */
	public static Stage stage() {
		Stage stage = new Stage(new GroupChat(), 400, 300);
		new JPanel(null).add(stage);
		return stage;
	}

	public static BufferedImage paint(Stage stage) throws Exception {
		// The image is the stage's own size.
		BufferedImage img = new BufferedImage(stage.getWidth(), stage.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEventThread(() -> {
			Graphics2D g = img.createGraphics();
			stage.paint(g);
			g.dispose();
		});
		return img;
	}

	public static void mouse(Stage stage, int id, int x, int y) throws Exception {
		// Only press and drag carry the button-1 mask; release and click carry none, as after a
		// real release.
		int modifiers = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		onEventThread(() -> stage.dispatchEvent(
				new MouseEvent(stage, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	public static void click(Stage stage, int x, int y) throws Exception {
		mouse(stage, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(stage, MouseEvent.MOUSE_RELEASED, x, y);
		mouse(stage, MouseEvent.MOUSE_CLICKED, x, y);
	}

	/**
	 * Turns the wheel by the rotation, three units a notch.
	 */
	public static void wheel(Stage stage, int scrollType, int x, int y, int rotation) throws Exception {
		// A scroll amount of 3 units per notch; the rotation counts notches.
		onEventThread(() -> stage.dispatchEvent(new MouseWheelEvent(stage, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, x,
				y, 0, false, scrollType, 3, rotation)));
	}

	public static void type(Stage stage, String text) throws Exception {
		for (char c : text.toCharArray()) {
			int code = KeyEvent.getExtendedKeyCodeForChar(c);
			key(stage, new KeyEvent(stage, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
			// AWT requires typed events to have VK_UNDEFINED as their key code; the pressed and
			// released events carry the real code.
			key(stage, new KeyEvent(stage, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
			key(stage, new KeyEvent(stage, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
		}
	}

	public static void key(Stage stage, int keyCode, int modifiers) throws Exception {
		// With no character, no typed event is sent; only press and release go out.
		key(stage, new KeyEvent(stage, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
		key(stage, new KeyEvent(stage, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
	}

	/** without a focused window the focus manager drops the stage's own dispatch */
	private static void key(Stage stage, KeyEvent e) throws Exception {
		onEventThread(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(stage, e));
	}

	/** runs the task on the event thread, then the events it posted */
	private static void onEventThread(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
		// Empty: by the time it runs, every event the first task queued has run.
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
