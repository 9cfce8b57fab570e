/*
 * The box contract that layout code places with setBounds and sizes from getPreferredSize;
 * setBounds answers with a boolean.
 */
package unnamed;

import java.awt.Dimension;

public interface LayoutNode {
	public boolean setBounds(int x, int y, int width, int height);

	public int getX();

	public int getY();

	public int getWidth();

	public int getHeight();

	public Dimension getPreferredSize();
}
