package unnamed;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Area;

public class AppWindow {

	public static boolean debug;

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
}
