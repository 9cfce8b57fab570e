package unnamed;

import base.GroupChat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Area;

import javax.swing.SwingUtilities;

public class AppWindow {

	public static boolean debug;
	/** set when the client wants its parts built anew */
	public static boolean refreshRequested;

	/** the colours of the chat's colour letters */
	private static final String COLOR_LETTERS = "WPLRYGCBMAEDNK";
	private static final Color[] LETTER_COLORS = { Color.WHITE, new Color(255, 175, 200), new Color(160, 255, 80), new Color(230, 0, 0),
			new Color(255, 220, 0), new Color(0, 160, 0), new Color(0, 200, 220), new Color(0, 0, 230), new Color(200, 0, 200),
			Color.GRAY, new Color(0, 130, 130), Color.DARK_GRAY, new Color(0, 0, 128), Color.BLACK };

	/** the options of a client window: none */
	public static final int DEFAULT_OPTIONS = 0;

	/**
	 * Makes the frame a window of the client: it takes the client's font.
	 */
	public static void init(Frame frame, GroupChat gc, int options) {
		frame.setFont(FontFactory.getFont(false, false, 12));
	}

	public static void focus(Window w) {
		w.toFront();
		w.requestFocus();
	}

	public static long nanoTime() {
		return System.nanoTime();
	}

	public static Toolkit getToolkit() {
		return Toolkit.getDefaultToolkit();
	}

	/**
	 * The intersection of two clips; null stands for no clip.
	 */
	public static Shape intersect(Shape a, Shape b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		if (a instanceof Rectangle && b instanceof Rectangle)
			return ((Rectangle) a).intersection((Rectangle) b);
		Area area = new Area(a);
		area.intersect(new Area(b));
		return area;
	}

	public static boolean isEqual(Dimension a, Dimension b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String formatStackElement(StackTraceElement e) {
		return e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
	}

	/**
	 * Runs the task on the event thread: at once if this is the event thread.
	 */
	public static void runOnEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	public static Frame getFrame(Component c) {
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
	}

	/**
	 * @return the colour of a colour letter or of "[r,g,b]", else null
	 */
	public static Color parseColor(String s) {
		int letter = s.length() == 1 ? COLOR_LETTERS.indexOf(s.charAt(0)) : -1;
		if (letter >= 0)
			return LETTER_COLORS[letter];
		if (!s.startsWith("[") || !s.endsWith("]"))
			return null;
		String[] rgb = s.substring(1, s.length() - 1).split(",");
		try {
			return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
