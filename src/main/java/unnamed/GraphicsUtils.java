/*
 * Helpers that set or read state on a Graphics2D: opacity through an SRC_OVER alpha composite,
 * antialiasing and quality hints, and a rounded box filled and outlined in one call; each setting
 * stays on the graphics for all later drawing.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

public class GraphicsUtils {

	public static void setOpacity(Graphics2D g, float opacity) {
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
	}

	public static float getAlpha(Graphics2D g) {
		// Any composite other than an AlphaComposite counts as fully opaque, 1.
		return g.getComposite() instanceof AlphaComposite ? ((AlphaComposite) g.getComposite()).getAlpha() : 1f;
	}

	public static boolean isAntialiased(Graphics2D g) {
		// A hint never set reads as not antialiased.
		return RenderingHints.VALUE_ANTIALIAS_ON.equals(g.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	public static void setAntialiased(Graphics2D g, boolean antialiased) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				antialiased ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public static void paintRoundedBox(Graphics2D g, Color fill, Color border, int x, int y, int width, int height, int arc) {
		// One pixel less in width and height keeps the outline inside the area: a 100-wide box at
		// x draws from x to x+99.
		RoundRectangle2D box = new RoundRectangle2D.Float(x, y, width - 1, height - 1, arc, arc);
		// A null colour skips that part, so a box can be fill-only or outline-only.
		if (fill != null) {
			g.setColor(fill);
			g.fill(box);
		}
		if (border != null) {
			g.setColor(border);
			g.draw(box);
		}
	}

	public static void applyQualityHints(Graphics2D g, boolean enable) {
		// Switches shape antialiasing, text antialiasing and rendering quality together.
		setAntialiased(g, enable);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				enable ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				enable ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_SPEED);
	}
}
