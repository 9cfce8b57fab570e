/*
 * Paints a slider from state that the setters fill in and paint reads. The box is totalWidth by
 * totalHeight, with the bar centred across it. The texts sit 6 px outside each end of the bar. The
 * knob spans the height less 2 px at the top and bottom. The constructor ignores its arguments,
 * and getAllImagesInUse adds nothing because no images are painted.
 */
package base;

import base.module.Server;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

import unnamed.FontFactory;

/**
 * Paints a slider between two texts: the left text, the slider bar of its sectors with the knob at the
 * position (0 to 1), the right text.
 */
public class SliderPainter {

	private String textLeft = "";
	private String textRight = "";
	private float sliderPos;
	private int sliderWidth = 200;
	private int sectorCount = 1;
	private int totalWidth;
	private int totalHeight;
	private Color textColor = Color.BLACK;

	public SliderPainter(Server server, ImageObserver observer) {
	}

	public void paint(Graphics2D g, int x, int y) {
		// With totalWidth 300 and sliderWidth 200, the bar starts at x+50.
		int left = x + getSizeSides();
		int middle = y + totalHeight / 2;
		g.setFont(FontFactory.getFont(false, false, 12));
		FontMetrics fm = g.getFontMetrics();
		// Putting the baseline half the ascent below the middle centres the text vertically.
		int baseline = middle + fm.getAscent() / 2 - 1;
		g.setColor(textColor);
		// The left text is right-aligned so that it ends 6 px before the bar.
		g.drawString(textLeft, left - 6 - fm.stringWidth(textLeft), baseline);
		g.drawString(textRight, left + sliderWidth + 6, baseline);
		g.setColor(Color.GRAY);
		g.fillRect(left, middle - 2, sliderWidth, 4);
		// This draws sectorCount+1 ticks, one at each end. With 4 sectors on 200 px the ticks fall
		// at 0, 50, 100, 150 and 200, because the multiplication comes before the integer
		// division.
		for (int i = 0; i <= sectorCount; i++)
			g.drawLine(left + i * sliderWidth / sectorCount, middle - 5, left + i * sliderWidth / sectorCount, middle + 5);
		// A position of 0.25 on a 200 px bar puts the knob's centre 50 px from the bar's start.
		int knob = left + Math.round(sliderPos * sliderWidth);
		g.setColor(textColor);
		g.fillRect(knob - 3, middle - totalHeight / 2 + 2, 6, totalHeight - 4);
	}

	public void getAllImagesInUse(Set images) {
	}

	public float getSliderPos() {
		return sliderPos;
	}

	public void setSliderPos(float pos) {
		sliderPos = Math.max(0, Math.min(1, pos));
	}

	public int getSliderWidth() {
		return sliderWidth;
	}

	public void setSliderWidth(int width) {
		sliderWidth = width;
	}

	/**
	 * @return the width beside the slider on each side, for the texts
	 */
	public int getSizeSides() {
		// This is 0 when the slider is wider than the total.
		return Math.max(0, (totalWidth - sliderWidth) / 2);
	}

	public String getTextLeft() {
		return textLeft;
	}

	public void setTextLeft(String text) {
		textLeft = text == null ? "" : text;
	}

	public String getTextRight() {
		return textRight;
	}

	public void setTextRight(String text) {
		textRight = text == null ? "" : text;
	}

	public void setTextColor(Color c) {
		textColor = c;
	}

	/**
	 * @param rgb the colour as "r,g,b"
	 */
	public void setTextColor(String rgb) {
		String[] c = rgb.split(",");
		// Fewer than three parts, a part that is not a number, or a value outside 0 to 255 throws.
		textColor = new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
	}

	public void setSectorCount(int count) {
		// Keeping the count at least 1 means the tick positions in paint never divide by zero.
		sectorCount = Math.max(1, count);
	}

	public void setTotalWidth(int width) {
		totalWidth = width;
	}

	public void setTotalHeight(int height) {
		totalHeight = height;
	}
}
