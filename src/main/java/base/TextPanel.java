package base;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ImageObserver;

public class TextPanel {

	/**
	 * Fills the rectangle with a vertical gradient from the top colour to the bottom colour.
	 */
	public static void drawTrendRect(Graphics2D g, int x, int y, int width, int height, Color top, Color bottom) {
		Paint old = g.getPaint();
		g.setPaint(new GradientPaint(x, y, top, x, y + height, bottom));
		g.fillRect(x, y, width, height);
		g.setPaint(old);
	}

	public static void paintRoundedCornerBox(Graphics2D g, Color fill, Color border, int x, int y, int width, int height) {
		RoundRectangle2D box = new RoundRectangle2D.Float(x, y, width - 1, height - 1, 10, 10);
		if (fill != null) {
			g.setColor(fill);
			g.fill(box);
		}
		if (border != null) {
			g.setColor(border);
			g.draw(box);
		}
	}

	public static Color requestColorInverted(Color c) {
		return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue(), c.getAlpha());
	}

	/**
	 * Paints one quarter of the image: 1 the top left, 2 the top right, 3 the bottom left, 4 the bottom right.
	 */
	public static void drawQuadCut(Graphics2D g, KImage img, int x, int y, int quadCut, ImageObserver observer, KImage.PaintParams params) {
		int w = img.getWidth(observer) / 2, h = img.getHeight(observer) / 2;
		int sx = (quadCut - 1) % 2 * w, sy = (quadCut - 1) / 2 * h;
		g.drawImage(img.getImage(), x, y, x + w, y + h, sx, sy, sx + w, sy + h, params.observer);
	}
}
