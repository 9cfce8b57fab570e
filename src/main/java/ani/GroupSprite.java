package ani;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * Intent to be used as group or master <code>Sprite</code>.<br>
 * Invisible; in debug mode it is drawn as a light gray circle, or as a box with
 * diagonals and an inscribed oval.<br>
 */
public class GroupSprite extends Sprite {

	public GroupSprite(final String name) {
		super(-1, name);
	}

	public GroupSprite(final String name, final String groupID) {
		this(name);
		setGroupID(groupID);
	}

	@Override
	public void doPaint(final PaintContext g) {
		final Stage stage = getStage();
		if (stage == null || !stage.isDebug()) {
			return;
		}
		final int w, h;
		final Graphics2D g2;

		w = getWidth();
		h = getHeight();

		g2 = g.getGraphics();

		g2.setColor(Color.LIGHT_GRAY);

		g2.setStroke(new BasicStroke(2));

		if (w == 0 && h == 0) {
			final int l;
			l = 10;
			g2.drawOval(-l, -l, l << 1, l << 1);
		}
		else {
			g2.drawRect(0, 0, w - 1, h - 1);
			g2.drawLine(0, 0, w - 1, h - 1);
			g2.drawLine(0, h - 1, w - 1, 0);
			g2.drawOval(0, 0, w - 1, h - 1);
		}
	}

	@Override
	public void getAllImagesInUse(final Set images) {
		// no images are used, nothing to do
	}
}
