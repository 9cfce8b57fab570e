/*
 * Hands out fonts through one shared cache per font name, built on first request; the standard
 * client font comes from the sans-serif cache.
 */
package unnamed;

import base.module.FontCache;

import ani.Stage;

import java.awt.Font;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class FontFactory {

	private static final Map<String, FontCache> caches = new HashMap<>();

	/**
	 * Synchronized because the HashMap is shared by all callers; computeIfAbsent builds a cache
	 * only once per name.
	 */
	public static synchronized FontCache getFontCache(String fontName) {
		return caches.computeIfAbsent(fontName, FontCache::new);
	}

	/**
	 * @return the client's standard font
	 */
	public static Font getFont(boolean bold, boolean italic, int size) {
		return getFontCache(Font.SANS_SERIF).getFont(bold, italic, size);
	}

	public static void bringToFront(Stage stage) {
		// Does nothing when the stage is not inside a window.
		Window w = SwingUtilities.getWindowAncestor(stage);
		if (w != null)
			w.toFront();
	}
}
