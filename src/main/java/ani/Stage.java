/*
 * Keeps the sprites in one list ordered by z-index, paints them on each paintComponent, and routes
 * the mouse to them. Every mouse handler first converts the pointer with baseTransform, the
 * transform recorded by the last paint. findMouseOwners then picks the topmost sprite under the
 * pointer, and forward hands that sprite a converted copy of the event. paintSprites builds a
 * fresh PaintContext for each frame, paints each sprite and removes the sprites that ask to be
 * deleted. When something is still animating it restarts a one-shot timer, whose repaint starts
 * the next frame. The sprite list and the ID map are only touched while holding the lock on
 * sprites; snapshot lets painting and hit tests iterate over a copy without holding that lock.
 */
package ani;

import base.CommonTextField;
import base.ImageObserverMonitor;
import base.KImage;
import base.instantwhois.InstantWhoisTarget;
import base.module.Server;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.Timer;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

import unnamed.AppWindow;
import unnamed.FontFactory;
import unnamed.SpriteWithComponent;
import unnamed.StageAwtTextField;

/**
 * The component that holds the sprites, ordered by z-index, paints them every frame and hands the
 * mouse to the topmost sprite under the pointer that handles it.
 */
public class Stage extends JTextComponent implements InstantWhoisTarget {

	private static final long serialVersionUID = 1L;

	private final Server server;
	/**
	 * The size the sprites are laid out for; paintSprites scales from it to the current size, and
	 * a width or height of zero or less turns the scaling off.
	 */
	private final int defaultWidth;
	private final int defaultHeight;
	/**
	 * One-shot timer: a frame only restarts it when something still needs another frame, so an
	 * idle stage stops painting on its own.
	 */
	private final Timer frameTimer;

	/** painted in this order: the highest z-index last */
	private final List<Sprite> sprites = new ArrayList<>();
	/**
	 * Index by ID, kept in step with the list under the same lock; a later sprite with the same ID
	 * replaces the earlier one in the map.
	 */
	private final Map<String, Sprite> spritesById = new HashMap<>();
	/**
	 * Guarded by the lock on sprites; these sprites are neither painted nor found by ID until
	 * addAllDelayedSprites runs.
	 */
	private final List<Sprite> delayedSprites = new ArrayList<>();
	/**
	 * Volatile because needZIndexUpdate may set it from any thread, while paintSprites reads and
	 * clears it.
	 */
	private volatile boolean zIndexUpdateNeeded;
	private boolean scalingEnabled = true;

	private final MyImageObserver imageObserver = new MyImageObserver(this);
	/**
	 * The properties handed to each frame's PaintContext; after every frame they are replaced by
	 * the context's new properties, and a change asks for another frame.
	 */
	private Map properties = new HashMap();
	/** the transform of the graphics the stage is painted with, at its origin */
	private AffineTransform baseTransform = new AffineTransform();

	/**
	 * Integer.MIN_VALUE on both axes means the pointer is outside the stage, so no sprite contains
	 * it; the values are in the converted space the sprites are painted in.
	 */
	private int mouseX = Integer.MIN_VALUE;
	private int mouseY = Integer.MIN_VALUE;
	private boolean mouseDown;
	/**
	 * Replaced as a whole by each findMouseOwners call, never changed in place, so the paint
	 * context always gets one complete result.
	 */
	private Vector<Sprite> mouseOwners = new Vector<>();
	private Sprite hoverSprite;
	/**
	 * The sprite that got the press; it gets every drag and the release even after the pointer has
	 * left it.
	 */
	private Sprite pressedSprite;
	private Sprite lastMouseMovementSprite;
	private Sprite focusedSprite;
	/**
	 * An AWTEventMulticaster chain that gets an ActionEvent when a sprite with a click function is
	 * clicked.
	 */
	private ActionListener actionListener;

	public Stage(Server server, int width, int height) {
		// 1000 * 1000 * 1000 / 60 = 16666666 ns, which fits in an int and gives a 16 ms timer
		// delay.
		this(server, width, height, 1000 * 1000 * 1000 / 60);
	}

	/**
	 * @param frameNanos the time between two frames while sprites animate
	 */
	public Stage(Server server, int width, int height, int frameNanos) {
		this.server = server;
		this.defaultWidth = width;
		this.defaultHeight = height;
		setPreferredSize(new Dimension(width, height));
		setSize(width, height);
		setOpaque(true);
		setBorder(null);
		// The replacement caret ignores presses, drags and clicks, so the text UI does not move
		// the caret or selection when the user clicks a sprite.
		setCaret(new DefaultCaret() {
			// the mouse is the sprites', not the editor's
			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseDragged(MouseEvent e) {
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
		// the editor moves its caret through its view, which counts only once it has been painted
		paintEditorView();
		// Repeats the off-screen paint after every property change, such as a new UI delegate or
		// document, so the view stays in use.
		addPropertyChangeListener(e -> paintEditorView());
		setFocusable(true);
		// Lets Tab and Shift+Tab reach the stage as key events instead of moving the focus to the
		// next component.
		setFocusTraversalKeysEnabled(false);
		// The delay in milliseconds is frameNanos / 1000000, at least 1: 16666666 ns gives 16 ms.
		// Its only action is repaint, which runs paintSprites again.
		frameTimer = new Timer(Math.max(1, frameNanos / 1000000), e -> repaint());
		frameTimer.setRepeats(false);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				moved(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				moved(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Clearing the hover sprite here is what sends MOUSE_EXITED to the sprite the
				// pointer last hovered, and it hides or removes that sprite's tooltip.
				mouseX = mouseY = Integer.MIN_VALUE;
				setHoverSprite(null, e);
				repaint();
			}

			@Override
			public void mousePressed(MouseEvent e) {
				pressed(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				// Drags go to the pressed sprite only, whatever lies under the pointer now; the
				// hover sprite does not change during a drag.
				setMousePosition(e);
				if (pressedSprite != null) {
					lastMouseMovementSprite = pressedSprite;
					forward(pressedSprite, e);
				}
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				released(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks go to the hover sprite, which the release has just set again through its
				// call to moved.
				if (hoverSprite != null)
					forward(hoverSprite, e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				setMousePosition(e);
				// The wheel goes to the topmost owner under the pointer without changing the hover
				// sprite.
				List<Sprite> owners = findMouseOwners();
				if (!owners.isEmpty())
					forward(owners.get(0), e);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
	}

	/**
	 * The stage edits the text of the stage text field that has the focus.
	 */
	@Override
	public String getUIClassID() {
		// The look and feel picks the UI delegate by this ID, so the stage gets a text-field UI;
		// the caret and paintEditorView rely on that delegate.
		return "TextFieldUI";
	}

	private void paintEditorView() {
		// A 1x1 scratch image lets the UI run its view code without drawing anything on screen;
		// the picture is thrown away.
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		getUI().paint(g, this);
		g.dispose();
	}

	public Server getServer() {
		return server;
	}

	public boolean isDebug() {
		return AppWindow.debug;
	}

	/**
	 * Each PaintContext gets its time from here, so this is the clock the sprites animate by.
	 */
	public long getCurrentNanoTime() {
		return System.nanoTime();
	}

	public int getDefaultWidth() {
		return defaultWidth;
	}

	public Component getRepaintComponent() {
		return this;
	}

	/**
	 * Fixes the size of the stage.
	 */
	public void forceSize(int width, int height) {
		// Preferred, minimum and maximum sizes are all set, so layout managers that respect them
		// keep this size; setSize applies it at once.
		Dimension d = new Dimension(width, height);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
		setSize(d);
	}

	/**
	 * If enabled, the sprites are scaled from the stage's default size to its current size.
	 */
	public void setScalingEnabled(boolean enabled) {
		scalingEnabled = enabled;
		repaint();
	}

	public void requestRelayout() {
		revalidate();
	}

	/**
	 * @return the translation of the graphics the stage was last painted with, which the sprites'
	 * transforms contain
	 */
	public Point getLocationOffset() {
		// Only the translation is kept and the cast truncates toward zero; any scale or rotation
		// of the graphics is ignored.
		return new Point((int) baseTransform.getTranslateX(), (int) baseTransform.getTranslateY());
	}

	public void addSprite(Sprite sprite) {
		// A sprite that is already on this stage is left where it is, so the list never holds it
		// twice.
		if (sprite.getStage() == this)
			return;
		synchronized (sprites) {
			insert(sprite);
		}
		// setStage and startAnimation run after the lock is released, so sprite code does not run
		// while other threads wait for the list.
		sprite.setStage(this);
		sprite.startAnimation();
		repaint();
	}

	/**
	 * Keeps the sprite until addAllDelayedSprites() adds all of them at once.
	 */
	public void addSpriteDelayed(Sprite sprite) {
		synchronized (sprites) {
			delayedSprites.add(sprite);
		}
	}

	public void addAllDelayedSprites() {
		synchronized (sprites) {
			for (Sprite sprite : delayedSprites) {
				// Sprites already on this stage are not added again, but the second loop still
				// calls setStage and startAnimation on every delayed sprite.
				if (sprite.getStage() != this) {
					sprites.add(sprite);
					if (sprite.getID() != null)
						spritesById.put(sprite.getID(), sprite);
				}
			}
			// A single sort after all the adds uses the sprites' natural ordering;
			// Collections.sort is stable, so sprites that compare equal keep their order of
			// addition.
			Collections.sort(sprites);
			for (Sprite sprite : delayedSprites) {
				sprite.setStage(this);
				sprite.startAnimation();
			}
			delayedSprites.clear();
		}
		repaint();
	}

	private void insert(Sprite sprite) {
		int i = sprites.size();
		// Walks back past the sprites with a higher z-index, so the new sprite goes after those
		// with an equal one and is painted above them. For z-indices [1,3,3,5], adding a 3 stops
		// at index 3 and gives [1,3,3,new 3,5].
		while (i > 0 && sprites.get(i - 1).getZIndex() > sprite.getZIndex())
			i--;
		sprites.add(i, sprite);
		if (sprite.getID() != null)
			spritesById.put(sprite.getID(), sprite);
	}

	/**
	 * Adds a text field, edited through this stage, in a component sprite.
	 */
	public CommonTextField addTextFieldSprite(int zIndex, String id, String text, int fontSize, int width, int height,
			AnimationStep position, boolean alignRight, boolean bold, boolean italic, boolean editable) {
		// The field gets the stage, which edits and paints its text, so the field is not added to
		// any Swing container.
		StageAwtTextField field = new StageAwtTextField(text, this);
		field.setFont(FontFactory.getFont(bold, italic, fontSize));
		field.setForeground(Color.BLACK);
		field.setSize(width, height);
		field.setAlignmentX(alignRight ? Component.RIGHT_ALIGNMENT : Component.LEFT_ALIGNMENT);
		field.setEditable(editable);
		// The field is wrapped in a component sprite; position becomes its first animation step,
		// and the field is returned so the caller can fill it.
		SpriteWithComponent sprite = new SpriteWithComponent(zIndex, this, id, width, height, field);
		sprite.addAnimationStep(position);
		addSprite(sprite);
		return field;
	}

	public void removeSprite(Sprite sprite) {
		// A null sprite does nothing, so removeSprite(String) can be given an unknown ID.
		if (sprite == null)
			return;
		// take clears the focus, hover, press and last-move references first, so later mouse
		// events never reach the removed sprite.
		take(sprite);
		sprite.setStage(null);
		// Without destroy-on-remove the sprite stays intact and can be added again.
		if (sprite.isDestroyOnRemoveEnabled())
			sprite.destroy();
		repaint();
	}

	public void removeSprite(String id) {
		removeSprite(getSprite(id));
	}

	private void take(Sprite sprite) {
		synchronized (sprites) {
			// A sprite that is not in the list changes nothing, so removing it twice does no harm.
			if (!sprites.remove(sprite))
				return;
			if (sprite.getID() != null)
				spritesById.remove(sprite.getID(), sprite);
		}
		if (focusedSprite == sprite)
			setInternalFocus(sprite, false);
		if (hoverSprite == sprite)
			hoverSprite = null;
		if (pressedSprite == sprite)
			pressedSprite = null;
		if (lastMouseMovementSprite == sprite)
			lastMouseMovementSprite = null;
	}

	public void removeSpritesOfGroup(String groupId) {
		// getSpritesOfGroup returns a new list, so removing sprites inside this loop does not
		// disturb the iteration.
		for (Sprite sprite : getSpritesOfGroup(groupId))
			removeSprite(sprite);
	}

	public Sprite getSprite(String id) {
		synchronized (sprites) {
			// The lock is needed because other threads write the map while holding it.
			return spritesById.get(id);
		}
	}

	public List<Sprite> getSprites(String[] ids) {
		List<Sprite> result = new ArrayList<>();
		for (String id : ids) {
			// Each ID is trimmed, so " a" finds "a"; IDs with no sprite are skipped rather than
			// added as null.
			Sprite sprite = getSprite(id.trim());
			if (sprite != null)
				result.add(sprite);
		}
		return result;
	}

	public Collection<Sprite> getSpritesOfGroup(String groupId) {
		List<Sprite> result = new ArrayList<>();
		for (Sprite sprite : snapshot())
			if (Objects.equals(groupId, sprite.getGroupID()))
				result.add(sprite);
		return result;
	}

	private Sprite[] snapshot() {
		synchronized (sprites) {
			// The copy is taken under the lock, so callers can iterate and run sprite code without
			// holding it.
			return sprites.toArray(new Sprite[sprites.size()]);
		}
	}

	/**
	 * @return the sprites at the point of the stage, the topmost first
	 */
	public Vector getSpritesAt(int x, int y) {
		return getSpritesAt(x, y, sprite -> true);
	}

	public Vector getSpritesAt(int x, int y, Predicate<Sprite> filter) {
		// The point is converted with the transform of the last paint, the same way the mouse
		// handlers convert the pointer.
		Point2D p = baseTransform.transform(new Point(x, y), null);
		Vector<Sprite> result = new Vector<>();
		Sprite[] all = snapshot();
		// Going from the end visits the highest z-index first, so the result is ordered topmost
		// first.
		for (int i = all.length - 1; i >= 0; i--)
			if (filter.test(all[i]) && all[i].containsScreenPoint((int) p.getX(), (int) p.getY()))
				result.add(all[i]);
		return result;
	}

	public Predicate<Sprite> getClickHandlingSpriteFilter() {
		return Sprite::handlesMouse;
	}

	public void needZIndexUpdate() {
		// The sort itself waits for the next paint, which calls updateZIndex on every sprite and
		// then sorts.
		zIndexUpdateNeeded = true;
		repaint();
	}

	public boolean isInternalFocus(Sprite sprite) {
		return sprite != null && focusedSprite == sprite;
	}

	public Sprite getFocusedSprite() {
		return focusedSprite;
	}

	/**
	 * Gives the sprite the focus inside of the stage, or takes it away.
	 */
	public void setInternalFocus(Sprite sprite, boolean focus) {
		if (focus) {
			// Focusing the sprite that already has the focus does nothing, so it gets no lost/got
			// pair.
			if (focusedSprite == sprite)
				return;
			Sprite old = focusedSprite;
			// The field is cleared before lostStageFocus, so inside that callback isInternalFocus
			// returns false for the old sprite.
			focusedSprite = null;
			if (old != null)
				old.lostStageFocus();
			focusedSprite = sprite;
			if (sprite != null) {
				// Taking the window focus makes key events reach the stage, which the focused
				// sprite needs.
				requestFocusInWindow();
				sprite.gotStageFocus();
			}
		} else if (focusedSprite == sprite) {
			focusedSprite = null;
			sprite.lostStageFocus();
		}
		repaint();
	}

	public Sprite getLastMouseMovementSprite() {
		return lastMouseMovementSprite;
	}

	public synchronized void addActionListener(ActionListener l) {
		// Listeners are chained by the multicaster; released reads the field once into a local
		// before firing.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	private void setMousePosition(MouseEvent e) {
		// Converts the component-space point with baseTransform into the space the sprites were
		// painted in; the casts truncate.
		Point2D p = baseTransform.transform(e.getPoint(), null);
		mouseX = (int) p.getX();
		mouseY = (int) p.getY();
	}

	/**
	 * @return the sprites under the mouse that take it, the topmost first: down to the first one that
	 * consumes the mouse
	 */
	private Vector<Sprite> findMouseOwners() {
		Vector<Sprite> owners = new Vector<>();
		Sprite[] all = snapshot();
		for (int i = all.length - 1; i >= 0; i--) {
			Sprite s = all[i];
			// A sprite that only has a tooltip also counts, so hovering can show the tooltip. The
			// first sprite that consumes the mouse ends the search: for a top sprite C that does
			// not consume, then B that does, then A below, the owners are [C, B].
			if ((s.handlesMouse() || s.getTooltipSprite() != null) && s.containsScreenPoint(mouseX, mouseY)) {
				owners.add(s);
				if (s.getConsumesMouse())
					break;
			}
		}
		mouseOwners = owners;
		return owners;
	}

	private void moved(MouseEvent e) {
		setMousePosition(e);
		List<Sprite> owners = findMouseOwners();
		// Only the topmost owner gets the hover and the event; the other owners only reach the
		// paint context through mouseOwners.
		Sprite target = owners.isEmpty() ? null : owners.get(0);
		setHoverSprite(target, e);
		lastMouseMovementSprite = target;
		if (target != null)
			forward(target, e);
		repaint();
	}

	private void setHoverSprite(Sprite target, MouseEvent e) {
		Sprite old = hoverSprite;
		// Moving within the same sprite sends no exit/enter pair.
		if (old == target)
			return;
		hoverSprite = target;
		if (old != null) {
			// The old sprite gets the move event relabelled as MOUSE_EXITED, and the new sprite
			// gets it as MOUSE_ENTERED.
			forward(old, e, MouseEvent.MOUSE_EXITED);
			Sprite tooltip = old.getTooltipSprite();
			if (tooltip != null) {
				// The tooltip is either taken off the stage without being destroyed, or kept on it
				// hidden so the next hover shows it again.
				if (old.isRemoveTooltipWhenHidden()) {
					take(tooltip);
					tooltip.setStage(null);
				} else
					tooltip.setVisible(false);
			}
		}
		if (target != null) {
			forward(target, e, MouseEvent.MOUSE_ENTERED);
			Sprite tooltip = target.getTooltipSprite();
			if (tooltip != null) {
				// addSprite does nothing for a tooltip that was kept hidden on this stage, so that
				// tooltip is only made visible again.
				addSprite(tooltip);
				tooltip.setVisible(true);
			}
		}
	}

	private void pressed(MouseEvent e) {
		setMousePosition(e);
		mouseDown = true;
		List<Sprite> owners = findMouseOwners();
		// The topmost owner becomes the pressed sprite and keeps the drags and release.
		pressedSprite = owners.isEmpty() ? null : owners.get(0);
		if (pressedSprite != null) {
			// The focus moves to the pressed sprite only if it wants the focus and the sprite that
			// has it does not report noFocusChangeOnTab.
			if (pressedSprite.wantsFocus() && (focusedSprite == null || !focusedSprite.noFocusChangeOnTab()))
				setInternalFocus(pressedSprite, true);
			forward(pressedSprite, e);
		}
		repaint();
	}

	private void released(MouseEvent e) {
		setMousePosition(e);
		mouseDown = false;
		Sprite sprite = pressedSprite;
		// Cleared before the sprite sees the release, so anything that runs during forwarding
		// finds no press in progress.
		pressedSprite = null;
		if (sprite != null) {
			forward(sprite, e);
			Object clickFunction = sprite.getClickFunction();
			ActionListener l = actionListener;
			// The action only fires if the sprite is still among the owners at the release point:
			// pressing a button, dragging off and releasing fires nothing. The command string is
			// String.valueOf(clickFunction).
			if (clickFunction != null && l != null && findMouseOwners().contains(sprite))
				l.actionPerformed(new ActionEvent(sprite, ActionEvent.ACTION_PERFORMED, String.valueOf(clickFunction)));
		}
		// Hover is not updated during a drag, so a synthetic move with no modifiers sets it again
		// for the sprite under the release point.
		moved(new MouseEvent(this, MouseEvent.MOUSE_MOVED, e.getWhen(), 0, e.getX(), e.getY(), 0, false));
	}

	/**
	 * Hands a copy of the event to the sprite, in the coordinates the sprites are painted in.
	 */
	private void forward(Sprite sprite, MouseEvent e) {
		forward(sprite, e, e.getID());
	}

	private void forward(Sprite sprite, MouseEvent e, int id) {
		// The copy has the stage as its source and converted coordinates, and keeps the time,
		// modifiers, click count, popup flag and button or wheel data; only the ID may differ.
		Point2D p = baseTransform.transform(e.getPoint(), null);
		MouseEvent copy;
		if (e instanceof MouseWheelEvent) {
			MouseWheelEvent w = (MouseWheelEvent) e;
			copy = new MouseWheelEvent(this, id, e.getWhen(), e.getModifiersEx(), (int) p.getX(), (int) p.getY(),
					e.getClickCount(), e.isPopupTrigger(), w.getScrollType(), w.getScrollAmount(), w.getWheelRotation());
		} else
			copy = new MouseEvent(this, id, e.getWhen(), e.getModifiersEx(), (int) p.getX(), (int) p.getY(),
					e.getClickCount(), e.isPopupTrigger(), e.getButton());
		sprite.convertAndProcessMouseEvent(copy);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// Painting on a copy keeps this method's transform and clip changes away from the caller's
		// graphics; the finally block disposes of it even if a sprite throws.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			// Until the next paint, every mouse conversion uses this transform; before the first
			// paint it is the identity.
			baseTransform = g.getTransform();
			if (getBackground() != null) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			paintSprites(g);
		} finally {
			g.dispose();
		}
	}

	private void paintSprites(Graphics2D g) {
		// The flag is cleared before sorting, so a request that arrives during the sort is kept
		// for the next frame.
		if (zIndexUpdateNeeded) {
			zIndexUpdateNeeded = false;
			synchronized (sprites) {
				for (Sprite sprite : sprites)
					sprite.updateZIndex();
				Collections.sort(sprites);
			}
		}
		// A new context for each frame carries the converted pointer, the button state, the
		// current time and the last frame's properties.
		PaintContext ctx = new PaintContext(g, imageObserver, mouseX, mouseY, mouseDown, getCurrentNanoTime(), properties, false);
		// The screen size is the stage's bounds converted by the painting transform.
		ctx.setScreenSize(baseTransform.createTransformedShape(new Rectangle(0, 0, getWidth(), getHeight())).getBounds());
		ctx.setMouseOwners(mouseOwners);
		// The uniform scale is the smaller ratio, so the whole default area fits: a default of
		// 800x600 shown at 1200x600 gives min(1.5, 1.0) = 1.0.
		if (scalingEnabled && defaultWidth > 0 && defaultHeight > 0) {
			float scale = Math.min((float) getWidth() / defaultWidth, (float) getHeight() / defaultHeight);
			ctx.scale(scale, scale);
		}
		// Point 0 records the context's starting state; ctx.reset(0), called after each sprite,
		// goes back to it.
		ctx.createResetPoint(0);
		// The clip of the frame is saved so the clip of a group cannot carry over to the next
		// sprite.
		Shape frameClip = g.getClip();
		boolean animating = false;
		List<Sprite> deleted = new ArrayList<>();
		// Keyed by identity: the opacity each sprite ends with, so members of a group painted
		// earlier in this pass inherit it; otherwise 1 is used.
		Map<Sprite, Float> opacities = new IdentityHashMap<>();
		for (Sprite sprite : snapshot()) {
			// Members of a group are drawn in the group's current transform, moved by half the
			// group's width and height. If the group has no transform yet, the member is skipped
			// and another frame is requested. If no sprite has the group's ID, the member is
			// painted in the plain context.
			if (sprite.getGroupID() != null) {
				// the members of a group are placed relative to its center
				Sprite group = getSprite(sprite.getGroupID());
				if (group != null) {
					AffineTransform t = group.getCurrentTransform();
					if (t == null) {
						animating = true;
						continue;
					}
					ctx.getTransform().setTransform(t);
					ctx.getTransform().translate(group.getWidth() / 2, group.getHeight() / 2);
					g.setTransform(ctx.getTransform());
					if (group.getClipping() != null)
						ctx.setClip(group.getClipping());
					ctx.setOpacity(opacities.getOrDefault(group, 1f));
				}
			}
			sprite.preparePaint(ctx, false);
			opacities.put(sprite, ctx.getOpacity());
			// Sprites that ask to be deleted are not painted; they are collected and removed after
			// the pass.
			if (sprite.mustDelete())
				deleted.add(sprite);
			else {
				sprite.paint(ctx);
				animating |= sprite.isAnimationRunning();
			}
			ctx.reset(0);
			g.setClip(frameClip);
		}
		for (Sprite sprite : deleted) {
			// A deleted sprite takes the sprites of its group, those whose group ID is its ID,
			// with it.
			removeSprite(sprite);
			if (sprite.getID() != null)
				removeSpritesOfGroup(sprite.getID());
		}
		// Changed properties, a repaint request from a sprite, running animations or deletions
		// each ask for another frame.
		boolean propertiesChanged = ctx.hasChangedProperties();
		properties = ctx.getNewProperties();
		// The cursor is only set when the context's cursor is a different object.
		if (getCursor() != ctx.getMouseCursor())
			setCursor(ctx.getMouseCursor());
		if (animating || propertiesChanged || ctx.isRepaintNeeded() || !deleted.isEmpty())
			frameTimer.restart();
	}

	/**
	 * Hands out the stage as the observer of images, so it repaints when they have loaded.
	 */
	public static class MyImageObserver implements ImageObserverMonitor {

		/**
		 * The same observer is handed out for every image, so any image that finishes loading
		 * repaints the whole stage.
		 */
		private final ImageObserver observer;

		public MyImageObserver(ImageObserver observer) {
			this.observer = observer;
		}

		public ImageObserver getImageObserver(Image image) {
			return observer;
		}

		public ImageObserver getImageObserver(KImage image) {
			return observer;
		}
	}
}
