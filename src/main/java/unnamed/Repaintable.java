/*
 * Declares one hook for objects that can be told to repaint.
 */
package unnamed;

public interface Repaintable {
	public void forceRepaint();
}
