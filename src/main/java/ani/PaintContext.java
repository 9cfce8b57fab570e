package ani;

import base.ImageObserverMonitor;
import base.KImage;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import unnamed.GraphicsUtils;

/**
 * a context holding all information needed to paint a sprite
 */
public class PaintContext {
	
	/** the thread specific drawing graphics */
	private final Graphics2D graphics;
	
	/** the timetick the drawing takes part with */
	private final long nanoTime;
	
	/** the opacity of the actual graphics */
	private float opacity;
	
	private static final int slotSize = 3;
	
	/** the saved states, three entries (transform, opacity, clip) per slot */
	private Object[] savedStates;
	
	/** the x position of the mouse in the screen */
	private final int mouseX;
	
	/** the y position of the mouse in the screen */
	private final int mouseY;
	
	/** true if the left mouse button is pressed */
	private final boolean mouseDown;
	
	/** the properties */
	private final Map properties;
	
	/** the properties for the next paint process */
	private final Map newProperties;
	
	/** observer for images */
	private final Stage.MyImageObserver imageObserver;
	
	/** the clip at the beginning */
	private final Shape initialClip;
	
	/** the transform at the beginning */
	private final AffineTransform initialTransform;
	
	/** the stroke at the beginning */
	private final Stroke initialStroke;
	
	/**
	 * The first save() raises this to 3, so stacked saves start at slot 3 (entries 9 to 11), and
	 * slots 0 to 2 are left to callers of createResetPoint(int) and reset(int).
	 */
	private int stateDepth = 2;
	
	private Rectangle screenSize;
	
	/**
	 * used for checking sprite position on screen
	 */
	private final Rectangle spriteBounds = new Rectangle();
	
	/** true if a repaint is required */
	private boolean repaintNeeded;
	
	private boolean clipChanged;
	
	/** the transform of the actual graphics */
	private final AffineTransform transform;
	
	/** the actual clip of this graphics */
	private Shape clip;
	
	/** the actual cursor */
	private Cursor mouseCursor;
	
	/** 
	 * true to make the graphics operation faster by reducing quality (interpolation, rendering)
	 */
	private final boolean lowQuality;
	
	/**
	 * the sprites the mouse belongs to
	 */
	private Vector<Sprite> mouseOwners;
	
	/**
	 * creates a new context
	 * @param graphics the thread specific drawing graphics
	 * @param imageObserver an image observer
	 * @param nanoTime the timetick this goes along with
	 */
	public PaintContext(Graphics2D graphics, Stage.MyImageObserver imageObserver, long nanoTime) {
		// Integer.MIN_VALUE marks the mouse position as unknown (see isMousePosValid), and
		// properties stays null, so the property lookups need the full constructor.
		this(graphics, imageObserver, Integer.MIN_VALUE, Integer.MIN_VALUE, false, nanoTime, null, false);
	}
	
	public PaintContext(Graphics2D graphics, Stage.MyImageObserver imageObserver, 
			int mouseX, int mouseY, boolean mouseDown, long nanoTime,
			Map properties,
			boolean lowQuality) {
		this.graphics = graphics;
		this.imageObserver = imageObserver;
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		this.mouseDown = mouseDown;
		this.nanoTime = nanoTime;
		this.properties = properties;
		this.lowQuality = lowQuality;
		
		// Room for 8 slots of three entries each.
		savedStates = new Object[24];
		opacity = 1f;
		newProperties = new HashMap();
		mouseCursor = Cursor.getDefaultCursor();
		
		// Graphics2D.getTransform returns a copy, so transform can be mutated; each change is made
		// on both it and graphics to keep them in step.
		initialTransform = graphics.getTransform();
		initialClip = graphics.getClip();
		// transform and initialTransform are one object, so every translate, rotate, scale or
		// reset that mutates transform also changes initialTransform.
		transform = initialTransform;
		clip = null;
		initialStroke = graphics.getStroke();
		
		applyRenderingHints();
	}
	
	/**
	 * @param screenSize the screenSize to set
	 */
	public void setScreenSize(Rectangle screenSize) {
		this.screenSize = screenSize;
	}
	
	private final void applyRenderingHints() {
		// set the interpolation and rendering quality
		if (lowQuality) {
			graphics.setRenderingHint(
					RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			graphics.setRenderingHint(
					RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_SPEED);
		} else {
			graphics.setRenderingHint(
					RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.setRenderingHint(
					RenderingHints.KEY_RENDERING,
					RenderingHints.VALUE_RENDER_QUALITY);
		}
	}
	
	/**
	 * creates a new reset point
	 * @param slot the slot in which the reset point was created
	 */
	public void createResetPoint(int slot) {
		// The transform already stored in the slot is overwritten in place, so repeated saves into
		// a slot reuse one object.
		savedStates[slot * slotSize] = copyTransform(transform, (AffineTransform)savedStates[slot * slotSize]);
		savedStates[slot * slotSize + 1] = new Float(opacity);
		savedStates[slot * slotSize + 2] = graphics.getClip();
	}
	
	/**
	 * resets to the last reset point in the specified slot
	 * @param slot the slot to reset to
	 */
	public void reset(int slot) {
		// The slot must have been filled by createResetPoint first, otherwise its entries are null
		// here.
		transform.setTransform((AffineTransform)savedStates[slot * slotSize]);
		opacity = ((Float)savedStates[slot * slotSize + 1]).floatValue();
		clip = (Shape)savedStates[slot * slotSize + 2];
		
		graphics.setTransform(transform);
		
		// The graphics clip is only restored once setClip has been called; a null saved clip
		// brings back the initial clip and clears the flag.
		if (clipChanged) {
			if (clip == null) {
				clipChanged = false;
				graphics.setClip(initialClip);
			} else {
				graphics.setClip(clip);
			}
		}
		
		// The stroke is not part of a slot, so every reset goes back to the stroke the graphics
		// had at construction.
		graphics.setStroke(initialStroke);
		
		applyState();
	}
	
	/**
	 * saves the actual state
	 * @return the save handle
	 */
	public int save() {
		stateDepth++;
		// The slot needs entries up to stateDepth*3+2; for example, stateDepth 8 gives 24 >= 24,
		// so the array grows from 24 to 48.
		if (stateDepth * slotSize >= savedStates.length) {
			savedStates = Arrays.copyOf(savedStates, savedStates.length * 2);
		}
		createResetPoint(stateDepth);
		return stateDepth;
	}
	
	/**
	 * restores the last saved state on the stack
	 */
	public void reset() {
		// Pops the slot used by the latest save(); reset(int) with a handle from save() restores
		// without popping.
		reset(stateDepth);
		stateDepth--;
	}
	
	/**
	 * copies a transform
	 * @param transform the transform to copy from
	 * @param copy the copy to copy to (can be null)
	 * @return the copy holding the given transform
	 */
	private final Object copyTransform(AffineTransform transform, AffineTransform copy) {
		if (copy == null) {
			copy = new AffineTransform(transform);
		} else {
			copy.setTransform(transform);
		}
		
		return copy;
	}
	
	/**
	 * @return the graphics
	 */
	public Graphics2D getGraphics() {
		return graphics;
	}
	
	/**
	 * @return the timetick to draw at
	 */
	public long getNanoTime() {
		return nanoTime;
	}
	
	/**
	 * translates the graphics
	 * @param x the x translation
	 * @param y the y translation
	 */
	public void translate(int x, int y) {
		transform.translate(x, y);
		graphics.translate(x, y);
	}
	
	/**
	 * translates the graphics
	 * @param x the x translation
	 * @param y the y translation
	 */
	public void translate(double x, double y) {
		transform.translate(x, y);
		graphics.translate(x, y);
	}
	
	/**
	 * rotates the graphics
	 * @param rad the rotation in radiants
	 * @param x the x coordinate of the rotation anchor
	 * @param y the y coordinate of the rotation anchor
	 */
	public void rotate(float rad, int x, int y) {
		// NaN and zero angles are skipped, so neither transform is touched.
		if (!Float.isNaN(rad) && rad != 0) {
			transform.rotate(rad, x, y);
			graphics.rotate(rad, x, y);
		}
	}
	
	/**
	 * scales the graphics
	 * @param x the x scale
	 * @param y the y scale
	 */
	public void scale(float x, float y) {
		// A NaN factor is treated as 1, that is, no scaling on that axis.
		if (Float.isNaN(x)) {
			x = 1;
		}
		
		if (Float.isNaN(y)) {
			y = 1;
		}
		
		// Identity scaling leaves both transforms untouched.
		if (x != 1 || y != 1) {
			transform.scale(x, y);
			graphics.scale(x, y);
		}
	}
	
	/**
	 * sets the clip
	 * @param clip the new clip
	 */
	public void setClip(Shape clip) {
		// Compares by reference, so an equal but distinct shape still counts as a change.
		if (this.clip != clip) {
			clipChanged = true;
			this.clip = clip;
			graphics.setClip(clip);
		}
	}
	
	/**
	 * @param opacity the opacity to set
	 */
	public void setOpacity(float opacity) {
		// Clamps to 0..1; for example, 1.4 becomes 1 and -0.2 becomes 0.
		this.opacity = opacity < 0 ? 0 : (opacity > 1) ? 1 : opacity;
		applyOpacity();
	}
	
	/**
	 * multiplies the actual opacity with the given one
	 * @param addOpacity the factor to apply to the opacity
	 */
	public void addOpacity(float addOpacity) {
		// Opacities multiply; for example, 0.5 applied to 0.5 gives 0.25.
		setOpacity(opacity * addOpacity);
	}
	
	/**
	 * applies the opacity to the actual graphics
	 */
	public void applyOpacity() {
		GraphicsUtils.setOpacity(graphics, getOpacity());
	}
	
	/**
	 * @return the opacity
	 */
	public float getOpacity() {
		return opacity;
	}
	
	/**
	 * @return the x position of the mouse in the screen
	 */
	public int getMouseXPos() {
		return mouseX;
	}
	
	/**
	 * @return the y position of the mouse in the screen
	 */
	public int getMouseYPos() {
		return mouseY;
	}
	
	/**
	 * @return true if the left mouse button is pressed
	 */
	public boolean isMouseDown() {
		return mouseDown;
	}
	
	/**
	 * @return true if the mouse position is valid
	 */
	public boolean isMousePosValid() {
		return mouseX != Integer.MIN_VALUE &&
				mouseY != Integer.MIN_VALUE;
	}
	
	/**
	 * adds a new property
	 * @param property the property to add
	 */
	public void addProperty(String property) {
		// The property is stored with itself as its value.
		newProperties.put(property, property);
	}
	
	/**
	 * @param property the property
	 * @return true if the property is set, else false
	 */
	public boolean hasProperty(String property) {
		return properties.containsKey(property);
	}
	
	/**
	 * @return the new properties
	 */
	public Map getNewProperties() {
		return newProperties;
	}
	
	/**
	 * @return the value for the property
	 */
	public String getProperty(String property) {
		return (String)properties.get(property);
	}
	
	/**
	 * sets a property for the next paint process
	 */
	public void setProperty(String key, String property) {
		newProperties.put(key, property);
	}
	
	/**
	 * @return true if the properties have changed
	 */
	public boolean hasChangedProperties() {
		// Compares the two maps by their entries, not by identity.
		return !properties.equals(newProperties);
	}
	
	/**
	 * marks that a repaint is needed
	 */
	public void requestRepaint() {
		repaintNeeded = true;
	}
	
	/**
	 * @return the repaintNeeded
	 */
	public boolean isRepaintNeeded() {
		return repaintNeeded;
	}
	
	/**
	 * @return the image observer for the given image
	 */
	public ImageObserver getImageObserver(Image image) {
		return imageObserver.getImageObserver(image);
	}
	
	/**
	 * @return the image observer for the given image
	 */
	public ImageObserver getImageObserver(KImage image) {
		return imageObserver.getImageObserver(image);
	}
	
	/**
	 * @return the imageObserver
	 */
	public ImageObserverMonitor getImageObserverMonitor() {
		return imageObserver;
	}
	
	/**
	 * @return the clip
	 */
	public Shape getClip() {
		// Reads the graphics clip, which can differ from the clip field after a reset.
		return graphics.getClip();
	}
	
	/**
	 * @return the transform
	 */
	public AffineTransform getTransform() {
		return transform;
	}

	/**
	 * @param copy the copy to copy to (maybe null)
	 */
	public AffineTransform getTransform(AffineTransform copy) {
		if (copy == null) {
			copy = new AffineTransform(transform);
		} else {
			copy.setTransform(transform);
		}
		
		return copy;
	}
	
	/**
	 * applies the state recent state to the graphics
	 */
	public void applyState() {
		try {
			this.graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public boolean isStillOnScreen(Sprite sprite) {
		if (screenSize == null || sprite.ignoreClipOffscreenSprites()) {
			return true;
		}
			
		// A width or height of -1 means the size is unknown, and the sprite counts as visible.
		if (sprite.getWidth() != -1 && sprite.getHeight() != -1) {
			// Maps the sprite's local rectangle through the current transform; for example, 100x50
			// after translate(200, 10) gives bounds (200, 10, 100, 50).
			spriteBounds.setBounds(transform.createTransformedShape(new Rectangle(sprite.getWidth(), sprite.getHeight())).getBounds());
		
			return screenSize.intersects(spriteBounds);
		} else {
			return true;
		}
	}

	/**
	 * @param mouseCursor the mouseCursor to set
	 */
	public void setMouseCursor(Cursor mouseCursor) {
		this.mouseCursor = mouseCursor;
	}

	/**
	 * @return the mouseCursor
	 */
	public Cursor getMouseCursor() {
		return mouseCursor;
	}

	/**
	 * @return the properties
	 */
	public Map getProperties() {
		return properties;
	}

	/**
	 * @return true for low quality paint
	 */
	public boolean isLowQuality() {
		return lowQuality;
	}

	/**
	 * @return true if the sprite is one of the mouse owners
	 */
	public boolean isOwnsMouse(Sprite sprite) {
		// setMouseOwners must have been called before, since the vector is read without a null
		// check.
		return getMouseOwners().contains(sprite);
	}

	/**
	 * @param mouseOwner the mouseOwner to set
	 */
	public void setMouseOwners(Vector<Sprite> mouseOwner) {
		this.mouseOwners = mouseOwner;
	}

	/**
	 * @return the mouseOwners
	 */
	public Vector<Sprite> getMouseOwners() {
		return mouseOwners;
	}

}
