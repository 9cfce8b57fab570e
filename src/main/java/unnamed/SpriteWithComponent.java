package unnamed;

import ani.ForwardingSprite$NullPointerException;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import base.KImage;
import base.TransLabel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A sprite that wraps around a Swing component, renders it and forwards key, mouse
 * and focus events to it.
 */
public class SpriteWithComponent extends Sprite implements KeyListener, ImageUser,
		MouseWheelListener, InputRouter {
	/**
	 * True if the component should not be resized in response to transformations.
	 */
	private boolean fixedBounds;
	/**
	 * True if we should fill in a colored background before rendering component.
	 */
	private boolean drawBackground = false;
	private float imageAlpha = 1.0f;
	private KImage backgroundImage = null;
	/**
	 * The color to fill, if the component isn't focused.
	 */
	private Color normalColor = null;
	/** The stage we're associated with */
	private Stage stage;
	/**
	 * The color to fill, if the component is focused. If this color is set to null,
	 * the background will be filled with the normalColor.
	 */
	private Color focusColor = null;
	private Color borderColor = null;
	/*
	 * A small Set of points which should have a little dot drawn at them, if stage.debug
	 * is true.
	 */
	private final Map<Point, Color> clickMarks = Collections
			.synchronizedMap(new LinkedHashMap<Point, Color>());
	private Component component;

	/**
	 * The size is set after the component's own size was copied in, so these dimensions win.
	 */
	public SpriteWithComponent(int zIndex, final Stage stage, final String id,
			final int width, final int height, Component component) {
		this(zIndex, stage, id, component);
		setSize(width, height);
	}

	/**
	 * Create a new sprite which wraps around and renders the given Component.
	 * 
	 * @param stage
	 *            The Stage containing it
	 * @param component
	 *            The Component to wrap around
	 */
	public SpriteWithComponent(int zIndex,
			final Stage stage,
			final String id,
			Component component) {
		super(zIndex, id);
		// Lets componentResized keep the component's bounds in step with the sprite.
		addComponentListener(this);
		this.stage = stage;
		if (component != null) {
			setComponent(component);
		}
		// Set after setComponent, so every sprite starts with fixed bounds whatever the component
		// is.
		fixedBounds = true;
		// The stage must be non-null here. destroy removes this listener again.
		stage.addKeyListener(this);
		setMouseEventListener(this);
	}

	public void setComponent(Component component) {
		try {
			this.component = component;
			// The sprite takes the component's current size as its own.
			width = component.getWidth();
			height = component.getHeight();
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	@Override
	public void destroy() {
		try {
			stage.removeKeyListener(this);
			super.destroy();
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	/**
	 * Set whether we should complete render the background for allocated area, using
	 * {@link #focusColor} or {@link #normalColor} as appropriate, before drawing the
	 * component.
	 * 
	 * @param val
	 *            True if a background should be drawn before drawing the component
	 */
	public void setDrawBackground(boolean val) {
		try {
			drawBackground = val;
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	public void setBackgroundImage(KImage val) {
		try {
			backgroundImage = val;
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}
	
	/**
	 * Set the default background and border colors to be drawn with the component.
	 * 
	 * @param normalColor
	 *            The color to render the background in
	 * @param borderColor
	 *            The color to use for the border
	 */
	public void setColors(Color normalColor, Color borderColor) {
		try {
			setAllColors(normalColor, null, borderColor);
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	/**
	 * Set the normal and focused colors with which to render the component's
	 * background and border.
	 * 
	 * @param normalColor
	 *            The color used when the component is not focused
	 * @param focusColor
	 *            The color used when the component is focused
	 * @param borderColor
	 *            The color to use for the border
	 */
	public void setAllColors(Color normalColor, Color focusColor, Color borderColor) {
		try {
			this.normalColor = normalColor;
			// A null focus color falls back to normalColor, so the focused and unfocused
			// backgrounds then match.
			this.focusColor = focusColor == null ? normalColor : focusColor;
			this.borderColor = borderColor;
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	/**
	 * Say whether or not the bounds are fixed and cannot be scaled for
	 * zooming/shrinking. Any transformation applied to the stage is ignored if true.
	 * 
	 * @param fixedBounds
	 *            Whether or not the bounds of the component are fixed
	 */
	public void setFixedBounds(boolean fixedBounds) {
		try {
			this.fixedBounds = fixedBounds;
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	@Override
	public void doPaint(PaintContext ctx) {
		Stage stage = getStage();
		if (stage != null && stage.isDebug()) {
			Graphics2D g = ctx.getGraphics();
			g.setColor(Color.ORANGE);
			g.setStroke(new BasicStroke(2f));
			g.drawRect(0, 0, getWidth(), getHeight());
			g.drawLine(0, 0, getWidth(), getHeight());
			g.drawLine(0, getHeight(), getWidth(), 0);
			g.setClip(null);
		}
		Graphics2D g = ctx.getGraphics();
		Shape clip = g.getClip();
		AffineTransform xform = ctx.getTransform();
		int tw = getWidth();
		int th = getHeight();
		double xScale = xform.getScaleX();
		double yScale = xform.getScaleY();
		if (component instanceof FrameLocatable) {
			// The frame position is the paint translation plus the stage's offset. A translation
			// of (10, 20) with the stage at (100, 50) gives (110, 70).
			int frameX = (int) xform.getTranslateX();
			int frameY = (int) xform.getTranslateY();
			if (stage != null) {
				frameX += stage.getX();
				frameY += stage.getY();
			}
			((FrameLocatable) component).setLocationInFrame(frameX, frameY);
		}

		if (!fixedBounds) {
			// Scaled size: a width of 200 at xScale 1.5 gives 300.
			tw = (int) (getWidth() * xScale);
			th = (int) (getHeight() * yScale);
			//Move and resize the component to match the scaled bounds
			final Rectangle b = component.getBounds();
			final int x = (int) xform.getTranslateX();
			final int y = (int) xform.getTranslateY();
			// A bounds change is queued only when the bounds differ, and it runs on the event
			// thread, where Swing expects component updates.
			if (b.width != tw || b.height != th || b.x != x || b.y != y) {
				final int newWidth = tw;
				final int newHeight = th;
				AppWindow.runOnEventThread(new Runnable() {
					@Override
					public void run() {
						if (b.width == newWidth && b.height == newHeight) {
							//No size change, just location change
							component.setLocation(x, y);
						} else {
							component.setBounds(x, y, newWidth, newHeight);
						}
					}
				});
			}
			//Undo the scaling so the component renders unscaled
			g.scale(1 / xScale, 1 / yScale);
		}
		// Captured after any unscaling but before paintFillBackground shifts the origin by 2
		// pixels, so the finally block undoes that shift. The scale call there then returns the
		// transform the caller had.
		AffineTransform unpadded = g.getTransform();
		try {
			if (drawBackground) {
				paintBackground(g, tw, th);
			}
			//Constrain painting to the component's bounds
			Rectangle r = new Rectangle(0, 0, tw, th);
			// Intersecting with the current clip keeps the component inside both its own area and
			// whatever clip the caller set.
			Rectangle r1 = g.getClip() == null ? null : g.getClip().getBounds();
			if (r1 != null) {
				r = r.intersection(r1);
			}
			g.setClip(r);
			g.setStroke(new BasicStroke(1f));
			try {
				// Exceptions from the component's paint are printed rather than thrown, so the
				// cursor update and the debug marks still run.
				component.paint(g);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			g.setTransform(unpadded);
			if (!fixedBounds) {
				//Undo the reset we just did
				g.scale(xScale, yScale);
			}
			g.setClip(clip);
		}
		if (isCursorChangeNeeded(ctx)) {
			ctx.setMouseCursor(component.getCursor());
		}
		if (stage != null && stage.isDebug()) {
			g.setColor(Color.ORANGE);
			g.setStroke(new BasicStroke(2f));
			g.drawRect(0, 0, getWidth(), getHeight());
			g.drawLine(0, 0, getWidth(), getHeight());
			g.drawLine(0, getHeight(), getWidth(), 0);
			g.setClip(null);
			for (Point p : clickMarks.keySet()) {
				Color c = clickMarks.get(p);
				if (c != null) {
					g.setColor(c);
					Point2D pp = convertScreenCoordinatesToLocalCoordinates(p.x, p.y);
					// Each mark is a 4-pixel circle centred on the click, converted to sprite
					// coordinates.
					g.drawOval((int) pp.getX() - 2, (int) pp.getY() - 2, 4, 4);
				}
			}
		} else {
			if (!clickMarks.isEmpty()) {
				// Marks are discarded while debug is off, so stale ones do not reappear when it is
				// turned back on.
				clickMarks.clear();
			}
		}
	}

	private final void paintBackground(Graphics2D g, int tw, int th) {
		try {
			if (backgroundImage != null && backgroundImage.isRenderable()) {
				paintImageBackground(g, tw, th);
			} else {
				paintFillBackground(g, tw, th);
			}
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	private final void paintFillBackground(Graphics2D g, int tw, int th) {
		try {
			Stage s = getStage();
			if (s != null && s.isInternalFocus(this)) {
				g.setColor(focusColor);
			} else {
				g.setColor(normalColor);
			}
			g.fillRect(0, 0, tw, th);
			g.setColor(borderColor);
			g.drawRect(0, 0, tw, th);
			// Shifts the component 2 pixels right inside the border. doPaint resets the transform
			// afterwards.
			g.translate(2, 0);
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	private final void paintImageBackground(Graphics2D g, int tw, int th) {
		try {
			// The caller's opacity is saved here and restored after the image is drawn.
			float alpha = GraphicsUtils.getAlpha(g);
			int imgWidth = backgroundImage.getWidth(null);
			int imgHeight = backgroundImage.getHeight(null);
			// The larger ratio makes the image cover the whole area. A 150x150 image for a 300x100
			// area scales by 2 to 300x300.
			double scale = Math.max((double) tw / imgWidth, (double) th / imgHeight);
			GraphicsUtils.setOpacity(g, imageAlpha);
			g.drawImage(backgroundImage.getImage(), 0, 0, (int) Math.round(imgWidth * scale),
					(int) Math.round(imgHeight * scale), null);
			GraphicsUtils.setOpacity(g, alpha);
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	public Component getComponent() {
		return component;
	}

	/*
	 * Forward mouse wheel events to our Component's listeners, or let the Component
	 * process them if it has none
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent mwe) {
		// Listeners take the event. Only a component without any listeners falls back to
		// processEvent.
		boolean noListeners = true;
		MouseWheelListener[] l = component.getMouseWheelListeners();
		for (MouseWheelListener l1 : l) {
			noListeners = false;
			l1.mouseWheelMoved(mwe);
		}
		if (noListeners) {
			if (component instanceof EventProcessor) {
				((EventProcessor) component).processEvent(mwe);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent ke) {
		// Consumed events are ignored. Events are forwarded only while this sprite holds the
		// stage's internal focus, and the source is rewritten so receivers see the component.
		if (ke.isConsumed())
			return;
		if (stage.isInternalFocus(this)) {
			ke.setSource(component);
			// An EventProcessor component gets the event instead of its key listeners, not as
			// well.
			if (component instanceof EventProcessor) {
				((EventProcessor) component).processEvent(ke);
			} else {
				KeyListener[] l = component.getKeyListeners();
				for (KeyListener l1 : l) {
					l1.keyPressed(ke);
				}
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent ke) {
		if (ke.isConsumed())
			return;
		if (stage.isInternalFocus(this)) {
			ke.setSource(component);
			if (component instanceof EventProcessor) {
				((EventProcessor) component).processEvent(ke);
			} else {
				KeyListener[] l = component.getKeyListeners();
				for (KeyListener l1 : l) {
					l1.keyReleased(ke);
				}
			}
		}
	}

	/*
	 * Forward key events to our Component while this sprite has the stage's focus
	 */
	@Override
	public void keyTyped(KeyEvent ke) {
		if (ke.isConsumed())
			return;
		try {
			if (stage.isInternalFocus(this)) {
				ke.setSource(component);
				if (component instanceof EventProcessor) {
					((EventProcessor) component).processEvent(ke);
				} else {
					KeyListener[] l = component.getKeyListeners();
					for (KeyListener l1 : l) {
						l1.keyTyped(ke);
					}
				}
			}
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	@Override
	public void getAllImagesInUse(Set images) {
		if (component instanceof ImageUser) {
			((ImageUser) component).getAllImagesInUse(images);
		}
	}

	@Override
	public boolean wantsFocus() {
		// Only the three text-editing component types ask for stage focus.
		return getStageFocusable() != null || getSwingFocusable() != null || getKeyFocusable() != null;
	}

	private final StageAwtTextField getStageFocusable() {
		try {
			return component instanceof StageAwtTextField ? (StageAwtTextField) component
					: null;
		} catch (ForwardingSprite$NullPointerException npe) {
			return null;
		}
	}

	private final StageSwingTextField getSwingFocusable() {
		try {
			return component instanceof StageSwingTextField ? (StageSwingTextField) component
					: null;
		} catch (ForwardingSprite$NullPointerException npe) {
			return null;
		}
	}

	private final ScrollingTextArea getKeyFocusable() {
		try {
			return component instanceof ScrollingTextArea ? (ScrollingTextArea) component
					: null;
		} catch (ForwardingSprite$NullPointerException npe) {
			return null;
		}
	}

	@Override
	public void lostStageFocus() {
		try {
			// The first matching type wins. A component of none of these types that is an
			// EventProcessor gets a synthetic focus-lost event.
			StageAwtTextField ut = getStageFocusable();
			if (ut != null) {
				ut.detachEditor();
			} else {
				StageSwingTextField wut = getSwingFocusable();
				if (wut != null) {
					wut.detachEditor();
				} else {
					ScrollingTextArea taf = getKeyFocusable();
					if (taf != null) {
						taf.hideEditor();
					} else {
						if (component instanceof EventProcessor) {
							((EventProcessor) component)
									.processEvent(new FocusEvent(component,
											FocusEvent.FOCUS_LOST));
						}
					}
				}
			}
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	@Override
	public void gotStageFocus() {
		StageAwtTextField ut = getStageFocusable();
		if (ut != null) {
			ut.attachEditor();
		} else {
			StageSwingTextField wut = getSwingFocusable();
			if (wut != null) {
				wut.attachEditor();
			} else {
				ScrollingTextArea taf = getKeyFocusable();
				if (taf != null) {
					taf.showEditor();
				} else if (component instanceof EventProcessor) {
					((EventProcessor) component)
							.processEvent(new FocusEvent(component, FocusEvent.FOCUS_GAINED));
				}
			}
		}
	}

	@Override
	public void convertAndProcessMouseEvent(MouseEvent me) {
		MouseEvent converted = convertMouseEvent(component, me);
		// A null conversion means the event is dropped.
		if (converted != null) {
			if (stage != null && stage.isDebug()) {
				clickMarks.put(me.getPoint(), Color.RED);
				// The map keeps insertion order, so removing the first key drops the oldest mark
				// and holds the map at 50 at most. Clicking an existing point again does not move
				// it to the end.
				while (clickMarks.size() > 50) {
					clickMarks.remove(clickMarks.keySet().iterator().next());
				}
			}
			component.dispatchEvent(converted);
		}
	}

	@Override
	public boolean handlesMouse() {
		return true;
	}

	@Override
	public Component getTextComponent() {
		return component;
	}

	public Frame getParentWindow() {
		return stage == null ? null : AppWindow.getFrame(stage);
	}

	@Override
	public Cursor getMouseCursor() {
		try {
			return component != null ? component.getCursor() : super.getMouseCursor();
		} catch (ForwardingSprite$NullPointerException npe) {
			return null;
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (component != null) {
			// The component always fills the sprite from its origin.
			component.setBounds(0, 0, getWidth(), getHeight());
			component.doLayout();
		}
	}

	@Override
	public java.awt.Dimension getPreferredSize() {
		// The sprite's own preferred size wins. The component's is used only when the sprite has
		// none.
		java.awt.Dimension d = super.getPreferredSize();
		if (d == null) {
			if (component == null) {
				return null;
			} else {
				return component.getPreferredSize();
			}
		}
		return d;
	}

	@Override
	public void setStage(Stage stage) {
		super.setStage(stage);
		// With a null stage the label's repaint component is left untouched.
		if (stage != null) {
			Component c = stage.getRepaintComponent();
			if (component instanceof TransLabel) {
				((TransLabel) component).setRepaintComponent(c);
			}
		}
	}

	public void setImageAlpha(float val) {
		try {
			this.imageAlpha = val;
		} catch (ForwardingSprite$NullPointerException npe) {
		}
	}

	public static Component getComponentOf(SpriteWithComponent comp) {
		return comp.component;
	}
}
