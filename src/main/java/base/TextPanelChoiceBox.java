/*
 * A static method paints a closed select into a width by height box. It draws an optional label
 * image, then the text, then a square arrow button at the right edge, inside the border.
 */
package base;

import ani.Stage;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

/**
 * The client's drop-down select.
 */
public class TextPanelChoiceBox {

	/**
	 * Paints the closed select: its label image and text, and the arrow button on the right, filled with the
	 * gradient of the colours.
	 */
	public static void paintComboBoxSelect(Graphics2D g, int width, int height, KImage labelImage, Stage stage, Color labelForeground,
			Font font, int textHeight, String text, Color arrowColor, Color labelColor, int borderWidth, Color[] colors, Color color) {
		int x = borderWidth + 2;
		// The image is skipped if it is missing, NULLIMAGE, or not yet loaded (width of 0 or
		// less), so the text then starts at border+2.
		if (labelImage != null && labelImage != KImage.NULLIMAGE && labelImage.getWidth(stage) > 0) {
			g.drawImage(labelImage.getImage(), x, (height - labelImage.getHeight(stage)) / 2, stage);
			x += labelImage.getWidth(stage) + 2;
		}
		g.setFont(font);
		g.setColor(labelForeground != null ? labelForeground : color);
		// Example: height 20, ascent 12 and descent 3 give a baseline y of 14.
		g.drawString(text, x, (height + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
		// The button is square, with the inner height as its side: height 24 and border 2 give 20
		// px at width-22.
		int button = height - 2 * borderWidth;
		int bx = width - borderWidth - button;
		// A gradient runs top to bottom from the first colour to the last; with fewer than two
		// colours the fill is flat.
		if (colors != null && colors.length > 1)
			g.setPaint(new GradientPaint(bx, borderWidth, colors[0], bx, borderWidth + button, colors[colors.length - 1]));
		else
			g.setColor(labelColor != null ? labelColor : Color.LIGHT_GRAY);
		g.fillRect(bx, borderWidth, button, button);
		g.setColor(arrowColor != null ? arrowColor : Color.BLACK);
		int cx = bx + button / 2, cy = borderWidth + button / 2;
		// A downward triangle, 8 px wide and 5 px tall, around the button's centre.
		g.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
	}
}
