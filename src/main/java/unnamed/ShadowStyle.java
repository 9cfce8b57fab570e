/*
 * Holds a shadow's color, spread and x/y offset as plain mutable values; either constructor fills
 * them, and the getters and setters then read or replace each value independently, with no
 * required call order.
 */
package unnamed;

import ani.Shadow$NullPointerException;

import java.awt.Color;

/**
 * Schattenstil: Farbe, Ausbreitung und Versatz eines Schattens.
 */
public class ShadowStyle {

	/**
	 * Horizontal and vertical shift of the shadow; both stay 0 when the two-argument constructor
	 * is used.
	 */
	private int offsetX;
	private int offsetY;
	private Color color;
	private int spread;

	/**
	 * Leaves both offsets at Java's default 0, so getOffsetX() and getOffsetY() return 0 until
	 * set.
	 */
	public ShadowStyle(Color color, int spread){
		this.color = color;
		this.spread = spread;
	}

	public ShadowStyle(Color color, int spread, int offsetX, int offsetY){
		this.color = color;
		this.spread = spread;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		try {
			this.offsetX = offsetX;
		} catch (Shadow$NullPointerException e) {
		}
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		try {
			this.offsetY = offsetY;
		} catch (Shadow$NullPointerException e) {
		}
	}

	public Color getColor() {
		return color;
	}

	/**
	 * Stores the reference as given, null included; no setter checks or clamps its value.
	 */
	public void setColor(Color color) {
		try {
			this.color = color;
		} catch (Shadow$NullPointerException e) {
		}
	}

	public int getSpread() {
		return spread;
	}

	public void setSpread(int spread) {
		try {
			this.spread = spread;
		} catch (Shadow$NullPointerException e) {
		}
	}
}
