/*
 * Adapts an AWT Component to the Layoutable interface so a layout can move, size, show and query
 * it. Coordinates given to setPosition and setBounds are shifted by the offset fields and the
 * parent container's insets before they reach the component, while the getters return the
 * component's raw values. Setters compare against the current state first and only touch and
 * validate the component on a change. Once a layout manager is attached, preferred-size changes on
 * the component make that manager revalidate.
 */
package unnamed;

import ani.layout.Layoutable;
import ani.layout.LayoutableComponent$NullPointerException;
import ani.layout.MultiLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ComponentLayoutable implements Layoutable, PropertyChangeListener {

	private Component component;
	/**
	 * Extra shift added to each x and y passed to setPosition and setBounds, on top of the
	 * parent's insets.
	 */
	private int offsetX, offsetY;
	private MultiLayout layoutManager;

	public ComponentLayoutable(Component component) {
		this.component = component;
	}

	public Component getComponent() {
		return component;
	}

	/**
	 * Final location is layout position plus offset plus parent inset; e.g. x=10, offsetX=0 and a
	 * left inset of 4 give 14. No move or validate happens when the location already matches.
	 */
	public boolean setPosition(int x, int y) {
		
		Insets parentsInsets = getParentInsets();

		final Point p = component.getLocation();
		final Point n = new Point(x + offsetX + parentsInsets.left, y + offsetY + parentsInsets.top);

		if (!p.equals(n)) {
			component.setLocation(n);
			component.validate();
		}

		return false;
	}

	/**
	 * Parent container's insets, or all-zero insets while the component has no parent.
	 */
	private final Insets getParentInsets() {
		
		try {
			final Container parent = component.getParent();

			Insets parentsInsets;
			if (parent != null)
				parentsInsets = parent.getInsets();
			else
				parentsInsets = new Insets(0, 0, 0, 0);
			
			return parentsInsets;
			
		} catch (LayoutableComponent$NullPointerException e) {}
		
		return null;
		
	}

	/**
	 * Size is applied as given, with no offsets or insets; true only when width or height
	 * differed.
	 */
	public boolean setSize(int width, int height) {
		try {
			final boolean changed = component.getWidth() != width || component.getHeight() != height;

			if (changed) {
				component.setSize(width, height);
				component.validate();
			}

			return changed;
		} catch (LayoutableComponent$NullPointerException e) {}
		
		return false;
	}

	/**
	 * Position and size are compared as one Rectangle after the shift, so a change in either gives
	 * one setBounds, one validate and a true result.
	 */
	public boolean setBounds(int x, int y, int width, int height) {
		try {
		
		final Insets parentsInsets = getParentInsets();

		x += offsetX + parentsInsets.left;
		y += offsetY + parentsInsets.top;

		final Rectangle r = component.getBounds();
		final Rectangle n = new Rectangle(x, y, width, height);
		if (!r.equals(n)) {
			component.setBounds(n);
			component.validate();
			

			return true;
		}
		} catch (LayoutableComponent$NullPointerException e) {} 

		return false;
	}

	public int getWidth() {
		try {
			return component.getWidth();
		} catch (LayoutableComponent$NullPointerException e) {
			return 0;
		}
	}

	public int getHeight() {
		try{
			return component.getHeight();
		}catch (LayoutableComponent$NullPointerException e) {
			return 0;
		}
	}

	public boolean isVisible() {
		try{
			return component.isVisible();
		} catch (LayoutableComponent$NullPointerException e) {
			return false;
		}
	}

	public void setVisible(boolean visible) {
		try{
			component.setVisible(visible);
		}catch (LayoutableComponent$NullPointerException e) {
			
		}
	}

	public Dimension getPreferredSize() {
		try{
			return component.getPreferredSize();
		}catch (LayoutableComponent$NullPointerException e) {
			return null;
		}
	}

	public int getX() {
		try{
			return component.getX();
		}catch (LayoutableComponent$NullPointerException e) {
			return 0;
		}
	}

	public int getY() {
		try{
			return component.getY();
		}catch (LayoutableComponent$NullPointerException e) {
			return 0;
		}
	}

	/**
	 * Removing first keeps this listener registered at most once when the manager is replaced;
	 * with a null manager it stays unregistered.
	 */
	public void setLayoutManager(MultiLayout manager) {
		this.layoutManager = manager;
		component.removePropertyChangeListener("preferredSize", this);
		if (manager != null)
			component.addPropertyChangeListener("preferredSize", this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		if (layoutManager != null)
			layoutManager.revalidate();
	}

	/**
	 * Clipping is not applied; a non-null clip only prints a warning to standard error while
	 * AppWindow.debug is set.
	 */
	public void setClip(Shape clip) {
		if (clip != null) {
			if (AppWindow.debug)
				System.err.println("ani.layout.LayoutableComponent.setClip(Shape) is unsupported. If this is a problem four you then try to fix it!"
						+ " component: " + component);
		}
	}

	public String toString() {
		try {
			return "LayoutableComponent[" + component + "]";
		} catch (LayoutableComponent$NullPointerException e) {}
		
		return null;
	}

	/**
	 * Hash depends only on the wrapped component, matching equals; a component hash of 5 gives 31
	 * + 5 = 36, and null gives 31.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		return result;
	}

	/**
	 * Equal when both wrap equal components or both wrap null; offsets and layout manager are
	 * ignored.
	 */
	public boolean equals(Object obj) {
		
		try{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ComponentLayoutable))
			return false;
		ComponentLayoutable other = (ComponentLayoutable) obj;
		if (component == null) {
			if (other.component != null)
				return false;
		} else if (!component.equals(other.component))
			return false;
		return true;
		}catch (LayoutableComponent$NullPointerException e) {
			return false;
		}
	}

	

}
