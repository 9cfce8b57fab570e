package base;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;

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
}
