package base;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * A label painted over another component, which repaints in its place.
 */
public class TransLabel extends JLabel {

	private Component repaintComponent;

	public void setRepaintComponent(Component c) {
		repaintComponent = c;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (repaintComponent != null)
			repaintComponent.repaint();
		else
			super.repaint(tm, x, y, width, height);
	}
}
