/*
 * Splits, measures and fits text to a pixel width. Widths come from one shared graphics of a 1×1
 * image with text antialiasing on, guarded by synchronization; abbreviate trims from the end until
 * text plus ellipsis fits, and wrap builds lines word by word.
 */
package unnamed;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	static {
		MEASURE.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String[] split(String s, char separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		// Unlike String.split, empty parts are kept and the separator is literal: "a,,b," gives a,
		// empty, b, empty.
		for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	public static synchronized FontMetrics getFontMetrics(Font font) {
		return MEASURE.getFontMetrics(font);
	}

	public static int stringWidth(String s, Font font) {
		return getFontMetrics(font).stringWidth(s);
	}

	/**
	 * Cuts the text so that it, with the ellipsis appended, fits the width.
	 */
	public static String abbreviate(String text, int width, Font font, String ellipsis) {
		FontMetrics fm = getFontMetrics(font);
		if (fm.stringWidth(text) <= width)
			return text;
		int end = text.length();
		// One character per step; if even the ellipsis alone is too wide, end reaches 0 and only
		// the ellipsis is returned.
		while (end > 0 && fm.stringWidth(text.substring(0, end) + ellipsis) > width)
			end--;
		return text.substring(0, end) + ellipsis;
	}

	/**
	 * Breaks the text at spaces into lines that fit the width (a word longer than the width is cut);
	 * past maxLines, the last line is abbreviated with the ellipsis.
	 */
	public static String[] wrap(String text, int width, Font font, FontMetrics fm, int maxLines, String ellipsis) {
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : text.split(" ")) {
			String candidate = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && fm.stringWidth(candidate) > width) {
				lines.add(line);
				candidate = word;
			}
			line = candidate;
			// A word wider than the line is cut into chunks that fit, each at least one character
			// long, so the loop always advances.
			while (line.length() > 1 && fm.stringWidth(line) > width) {
				int end = line.length() - 1;
				while (end > 1 && fm.stringWidth(line.substring(0, end)) > width)
					end--;
				lines.add(line.substring(0, end));
				line = line.substring(end);
			}
		}
		lines.add(line);
		if (lines.size() > maxLines) {
			// Lines from the last allowed one on are joined and cut down: with maxLines 2 and
			// lines a, b, c the result is a and the abbreviated "b c" plus ellipsis.
			String last = String.join(" ", lines.subList(maxLines - 1, lines.size()));
			lines = new ArrayList<>(lines.subList(0, maxLines - 1));
			lines.add(abbreviate(last + ellipsis, width, font, ellipsis));
		}
		return lines.toArray(new String[lines.size()]);
	}
}
