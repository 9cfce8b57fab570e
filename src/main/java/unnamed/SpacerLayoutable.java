/*
 * A Layoutable with no content that only stores the bounds a layout gives it and a preferred size,
 * so it can act as empty space. Each bounds setter returns whether anything changed and, when a
 * name is set, prints the change to standard output. Changing the preferred size asks the
 * registered MultiLayout to revalidate, so it propagates only after setLayoutManager. setClip
 * ignores its argument.
 */
package unnamed;

import ani.layout.Layoutable;
import ani.layout.LayoutableSpacer$ParseException;
import ani.layout.MultiLayout;

import java.awt.Dimension;
import java.awt.Shape;

public class SpacerLayoutable implements Layoutable {

	/**
	 * Optional; null turns off logging, and toString shows hashCode instead.
	 */
	private String name;

	private boolean visible = true;

	/**
	 * Null until set, so getPreferredSize can return null.
	 */
	private Dimension preferredSize;

	private int x, y, width, height;

	private MultiLayout layoutManager;

	public SpacerLayoutable() {

	}

	public SpacerLayoutable(String name) {
		this.name = name;
	}

	public boolean setPosition(int x, int y) {

		// An unchanged position returns false and logs nothing.
		if (this.x == x && this.y == y)
			return false;

		this.x = x;
		this.y = y;

		if (name != null)
			System.out.println(name + ": setPosition(" + x + ", " + y + ");");

		return true;
	}

	public boolean setSize(int width, int height) {

		if (this.width == width && this.height == height)
			return false;

		this.width = width;
		this.height = height;

		if (name != null)
			System.out.println(name + ": setSize(" + width + ", " + height + ");");

		return true;
	}

	public boolean setBounds(int x, int y, int width, int height) {
		// All four values must match to skip; a change logs the whole toString.
		if (this.x == x && this.y == y && this.width == width && this.height == height)
			return false;

		this.x = x;
		this.y = y;

		this.width = width;
		this.height = height;

		if (name != null)
			System.out.println(toString());

		return true;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		try{
		this.visible = visible;
		}catch (LayoutableSpacer$ParseException e) {
			
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public Dimension getPreferredSize() {
		return preferredSize;
	}

	public void setPreferredSize(int width, int height) {
		// A new Dimension is built only when the values differ; the first call always builds one
		// because the field starts null.
		if (preferredSize == null || preferredSize.width != width || preferredSize.height != height) {
			setPreferredSize(new Dimension(width, height));
		}
	}

	public void setPreferredSize(Dimension preferredSize) {

		
		try{
			// changed is computed before the field is overwritten; revalidation runs only for a
			// change with a registered manager.
			boolean changed = !AppWindow.isEqual(this.preferredSize, preferredSize);
		
			// Keeps the caller's Dimension reference itself.
			this.preferredSize = preferredSize;
		
			if (changed && layoutManager != null)
				layoutManager.revalidate();
		} catch (LayoutableSpacer$ParseException e) {}
	}

	public String toString() {
		
		try{
		final Dimension p = getPreferredSize();
		// Example: name "gap" at 10/20, size 30x5, no preferred size gives "SpacerLayoutable[gap,
		// 10/20, 30x5, pref: null]".
		return this.getClass().getSimpleName() + "[" + (name == null ? hashCode() : name) + ", " + x + "/" + y + ", " + width + "x" + height
				+ ", pref: " + (p != null ? ((int) p.getWidth()) + "x" + (int) p.getHeight() : null) + "]";
		} catch (LayoutableSpacer$ParseException e) {}
		
		return null;
		
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setLayoutManager(MultiLayout manager) {
		
		try{
		this.layoutManager = manager;
		} catch (LayoutableSpacer$ParseException e) {
			
		}
	
	}

	/**
	 * The clip is ignored, since the spacer paints nothing.
	 */
	public void setClip(Shape clip) {
	}
}
