/*
 * Paints a button from a top-to-bottom gradient, a row of icons taken from the GroupChat image
 * cache under "pics/", a label and a border. While the mouse is over the button, icons with a
 * hover replacement are drawn with that image instead. A press that started while the button was
 * enabled, followed by a release inside its bounds, sends an ActionEvent with the label as command
 * to the chained listeners. Repaints can be redirected to another component, which then paints the
 * button.
 */
package base;

import ani.GraphicalCheckboxButtonExtender;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A button of the client drawn from images of the chat site (pics/&lt;name&gt;) and a label.
 */
public class GraphicalButton extends Component {

	public boolean useBuffer = true;

	private final GroupChat groupChat;
	private final String label;
	private final Color foreground;
	private final Color border;
	/**
	 * Not final, because setBackground(Color, Color) can change or clear both colours later.
	 */
	private Color backgroundTop;
	private Color backgroundBottom;
	/**
	 * Icon image names by index; null entries are gaps that painting skips.
	 */
	private final List<String> icons = new ArrayList<>();
	private final Map<String, String> hoverReplacements = new HashMap<>();
	private GraphicalCheckboxButtonExtender extender;
	private ActionListener actionListener;
	private boolean borderEnabled = true;
	private boolean labelCentered;
	private boolean disableWithTransparency;
	private boolean drawButtonContentOnly;
	private boolean hover;
	private boolean pressed;
	private Component repaintTarget;

	public GraphicalButton(GroupChat gc, String label, Color background, Color foreground, Color border, Color shadow) {
		this.groupChat = gc;
		this.label = label;
		this.backgroundTop = this.backgroundBottom = background;
		this.foreground = foreground;
		this.border = border;
		// Enabling mouse events makes processMouseEvent run even when no MouseListener is
		// registered.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public String getLabel() {
		return label;
	}

	public synchronized void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public GraphicalCheckboxButtonExtender getExtender() {
		return extender;
	}

	public void setExtender(GraphicalCheckboxButtonExtender extender) {
		this.extender = extender;
	}

	/**
	 * Shows the image as the icon at the index.
	 */
	public void replaceImageIcon(int index, String image) {
		// The list grows with null gaps as needed: replaceImageIcon(2, "x") on an empty list gives
		// [null, null, "x"].
		while (icons.size() <= index)
			icons.add(null);
		icons.set(index, image);
	}

	/**
	 * Shows the hover image instead of the image while the mouse is over the button.
	 */
	public void addHoverReplacement(String original, String hover) {
		hoverReplacements.put(original, hover);
	}

	public void centerLabelOnly() {
		labelCentered = true;
	}

	/**
	 * A gradient background from top to bottom; null, null for none.
	 */
	public void setBackground(Color top, Color bottom) {
		backgroundTop = top;
		backgroundBottom = bottom;
	}

	public void setBorderEnabled(boolean enabled) {
		borderEnabled = enabled;
	}

	public void setDisableWithTransparency(boolean b) {
		disableWithTransparency = b;
	}

	public void setDrawButtonContentOnly(boolean b) {
		drawButtonContentOnly = b;
	}

	public void setRepaintTarget(Component target) {
		repaintTarget = target;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// With a target set, any repaint request repaints the whole target instead of this
		// component's region.
		if (repaintTarget != null)
			repaintTarget.repaint();
		else
			super.repaint(tm, x, y, width, height);
	}

	@Override
	public void paint(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		// A disabled button is drawn at half opacity when transparency for disabled buttons is
		// turned on.
		if (!isEnabled() && disableWithTransparency)
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		if (!drawButtonContentOnly && backgroundTop != null) {
			// A null bottom colour gives a flat fill in the top colour.
			g.setPaint(new GradientPaint(0, 0, backgroundTop, 0, getHeight(), backgroundBottom != null ? backgroundBottom : backgroundTop));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		int x = 0;
		for (String icon : icons) {
			// Without a GroupChat there is no image cache, so no icons are drawn.
			if (icon == null || groupChat == null)
				continue;
			String name = hover && hoverReplacements.containsKey(icon) ? hoverReplacements.get(icon) : icon;
			// The button is the observer, so it can repaint when a loading image arrives; an image
			// that is not loaded may report a negative width, which counts as 0.
			KImage image = groupChat.getImageFromCacheOrInitAsyncLoading("pics/" + name, this);
			int w = Math.max(image.getWidth(this), 0);
			// Centred icons are each centred on the full width and then moved right by the widths
			// of the icons before them; every icon is centred vertically.
			image.paint(g, x + (labelCentered ? (getWidth() - w) / 2 : 0), (getHeight() - image.getHeight(this)) / 2, this);
			x += w;
		}
		if (label != null && !label.isEmpty()) {
			g.setColor(foreground);
			int w = g.getFontMetrics().stringWidth(label);
			// An uncentred label starts 2 px after the icons. The baseline is (height + ascent) /
			// 2 - 1: a 20 px button with ascent 12 draws at y = 15.
			g.drawString(label, labelCentered ? (getWidth() - w) / 2 : x + 2, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
		}
		if (!drawButtonContentOnly && borderEnabled && border != null) {
			g.setColor(border);
			// width - 1 and height - 1 keep the right and bottom edges of the border inside the
			// component.
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		g.dispose();
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		// The superclass runs first, so registered mouse listeners see the event before the button
		// changes its state.
		super.processMouseEvent(e);
		if (e.getID() == MouseEvent.MOUSE_ENTERED || e.getID() == MouseEvent.MOUSE_EXITED) {
			hover = e.getID() == MouseEvent.MOUSE_ENTERED;
			repaint();
		} else if (e.getID() == MouseEvent.MOUSE_PRESSED)
			pressed = isEnabled();
		else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			ActionListener l = actionListener;
			// The release must fall inside the button; pressed is cleared whether or not the
			// action fires.
			if (pressed && contains(e.getPoint()) && l != null)
				l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, label));
			pressed = false;
		}
	}
}
