/*
 * Makes each font of one family once and caches it by style and size.
 */
package base.module;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * The fonts of one font family, by style and size.
 */
public class FontCache {

	private final String name;
	private final Map<Integer, Font> fonts = new HashMap<>();

	public FontCache(String name) {
		this.name = name;
	}

	public synchronized Font getFont(boolean bold, boolean italic, int size) {
		int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
		// The key holds the size above two style bits: bold at size 12 gives 12<<2|1 = 49.
		return fonts.computeIfAbsent(size << 2 | style, k -> new Font(name, style, size));
	}
}
