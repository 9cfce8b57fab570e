/*
 * Replaces the basic scrollbar look: both arrow buttons are stubs of zero preferred size, the
 * track is a flat fill and the thumb a rounded bar.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * A flat scrollbar without arrow buttons.
 */
public class CustomScrollBarUI extends BasicScrollBarUI {

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return noButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return noButton();
	}

	private static JButton noButton() {
		JButton b = new JButton();
		// Zero preferred size so the layout gives the arrow no room.
		b.setPreferredSize(new Dimension(0, 0));
		return b;
	}

	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle r) {
		g.setColor(new Color(230, 233, 238));
		g.fillRect(r.x, r.y, r.width, r.height);
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle r) {
		g.setColor(new Color(133, 150, 174));
		// Inset 2 px on each side: a thumb rect 12 wide paints 8 wide, with 6 px corner arcs.
		g.fillRoundRect(r.x + 2, r.y + 2, r.width - 4, r.height - 4, 6, 6);
	}
}
