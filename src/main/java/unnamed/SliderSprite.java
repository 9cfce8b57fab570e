/*
 * Draws a scroll control as one sprite with a decrease button, a draggable thumb and an increase
 * button, laid out horizontally or vertically, and keeps a value from 0 to 100 derived from the
 * thumb's pixel offset. Mouse events arrive through convertAndProcessMouseEvent and move the thumb
 * through setThumbPosition, which clamps the position and recomputes the value. Each user action
 * then calls fireChangeEvent to notify the single ChangeListener. lastX and lastY, refreshed by
 * mouseMoved, let mouseDragged move the thumb by the distance since the previous event. doPaint
 * chooses each part's image from the current mouse position and button state.
 */
package unnamed;

import ani.PaintContext;
import ani.SchieberSprite$IOException;
import ani.Sprite;
import ani.layout.Orientation;

import base.KImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Scrollbar als Sprite: Verkleinern-Knopf, verschiebbarer Regler und Vergrößern-Knopf.
 */
public class SliderSprite extends Sprite implements MouseListener, MouseMotionListener {

	/**
	 * Width of the buttons and the thumb in both orientations, and the button length along a
	 * horizontal slider.
	 */
	private static final int BUTTON_LENGTH = 32;
	/**
	 * Height of the buttons and the thumb; on a vertical slider it is also each button's length
	 * along the axis.
	 */
	private static final int THICKNESS = 24;

	/**
	 * Last mouse position in local coordinates, rounded up; mouseDragged measures movement from
	 * it.
	 */
	private int lastX = 0, lastY = 0;

	private Rectangle decRect, thumbRect, incRect;
	private boolean draggingThumb;

	/**
	 * Each array holds the decrease button, thumb and increase button images at index 0, 1 and 2.
	 */
	private KImage[] normalImages;
	private KImage[] hoverImages;
	private KImage[] pressedImages;
	private KImage background;
	private Orientation orientation;

	private ChangeListener changeListener;

	private float value = 0;
	/**
	 * Percent per pixel of thumb offset along the track.
	 */
	private float scale;

	private boolean decHovered = false, thumbHovered = false, incHovered = false;
	private boolean decPressed, thumbPressed, incPressed;


	public SliderSprite(int zIndex, String name, KImage[] normalImages, KImage[] hoverImages, KImage[] pressedImages, KImage background, int width, int height, Orientation orientation) {
		super(zIndex, name);

		this.orientation = orientation;

		this.width = width;
		this.height = height;

		// Horizontal layout first; the vertical branch below replaces the increase and thumb
		// rectangles and the scale.
		decRect = new Rectangle(2, 0, BUTTON_LENGTH, THICKNESS);
        incRect = new Rectangle(width - BUTTON_LENGTH, 0, BUTTON_LENGTH, THICKNESS);
		thumbRect = new Rectangle(BUTTON_LENGTH, 0, BUTTON_LENGTH, THICKNESS);

		this.normalImages = normalImages;
		this.hoverImages = hoverImages;
		this.pressedImages = pressedImages;

		this.background = background;

        // E.g. width 200 gives 100 / 147, about 0.68 percent per pixel.
        scale = 100f / (width + 11 - 2 * BUTTON_LENGTH);
        if (this.orientation == Orientation.Vertical) {
        	incRect = new Rectangle(2, height - THICKNESS, BUTTON_LENGTH, THICKNESS);
        	thumbRect = new Rectangle(2, THICKNESS, BUTTON_LENGTH, THICKNESS);
            // E.g. height 148 gives 100 / 100, one percent per pixel.
            scale = 100f / (height - 2 * THICKNESS);
        }
	}

    @Override
	public void doPaint(PaintContext pc) {
        Graphics2D g2 = pc.getGraphics();

        g2.setColor(Color.BLACK);
		if (background != null) {
			if (orientation == Orientation.Horizontal) {
				g2.drawImage(background.getImage(), BUTTON_LENGTH / 2, 6, width - BUTTON_LENGTH, THICKNESS - 12, pc.getImageObserver(background));
			} else {
				g2.drawImage(background.getImage(), 6, THICKNESS / 2, 23, height - THICKNESS, pc.getImageObserver(background));
			}
		}

		// Hover and pressed flags are recomputed every frame from the paint context's mouse
		// position, not from mouse events.
		decHovered = false;
		thumbHovered = false;
		incHovered = false;
		decPressed = false;
		thumbPressed = false;
		incPressed = false;

		Point2D p = convertScreenCoordinatesToLocalCoordinates(pc.getMouseXPos(), pc.getMouseYPos());
		if (decRect.contains(p)) {
			decHovered = true;

			if (pc.isMouseDown()) {
				decPressed = true;
			}
		}
		if (thumbRect.contains(p)) {
			thumbHovered = true;

			if (pc.isMouseDown()) {
				thumbPressed = true;
			}
		}
		if (incRect.contains(p)) {
			incHovered = true;

			if (pc.isMouseDown()) {
				incPressed = true;
			}
		}

		// For each part, pressed wins over hovered, which wins over normal.
		g2.drawImage((decPressed ? pressedImages : decHovered ? hoverImages : normalImages)[0].getImage(),
		             (int) decRect.getX(), (int) decRect.getY(), pc.getImageObserver((decPressed ? pressedImages : decHovered ? hoverImages : normalImages)[0]));
        g2.drawImage((thumbPressed ? pressedImages : thumbHovered ? hoverImages : normalImages)[1].getImage(),
        		(int) thumbRect.getX(), (int) thumbRect.getY(), pc.getImageObserver((thumbPressed ? pressedImages : thumbHovered ? hoverImages : normalImages)[1]));
        g2.drawImage((incPressed ? pressedImages : incHovered ? hoverImages : normalImages)[2].getImage(),
        		(int) incRect.getX(), (int) incRect.getY(), pc.getImageObserver((incPressed ? pressedImages : incHovered ? hoverImages : normalImages)[2]));
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Only a drag that started on the thumb moves it.
		if (draggingThumb) {
			Point2D p = convertScreenCoordinatesToLocalCoordinates(e.getX(), e.getY());
			
			if (orientation == Orientation.Horizontal) {
				if (p.getX() >= BUTTON_LENGTH && p.getX() <= width - BUTTON_LENGTH) {
					// Moves by the distance since the last event, e.g. lastX 60 and a pointer at
					// 64.2 move the thumb 5 pixels right.
					int movedX = (int) (Math.ceil(p.getX()) - lastX);
					setThumbPosition((int) (thumbRect.getX() + movedX) - BUTTON_LENGTH);
					fireChangeEvent();
				} else {
					// Outside the track, a pointer more than 5 pixels into a button snaps the
					// value to 0 or 100; within those 5 pixels nothing happens.
					if (p.getX() < BUTTON_LENGTH - 5) {
						setValue(0);
						fireChangeEvent();
					} else if (p.getX() > width - (BUTTON_LENGTH - 5)) {
						setValue(100);
						fireChangeEvent();
					}
				}
			} else {
				if (p.getY() >= THICKNESS && p.getY() <= height - THICKNESS) {
					int movedY = (int) (Math.ceil(p.getY()) - lastY);
					setThumbPosition((int) (thumbRect.getY() + movedY) - THICKNESS);
					fireChangeEvent();
				} else {
					// Vertically, any pointer outside the track snaps to the nearer end.
					if (p.getY() < THICKNESS) {
						setValue(0);
						fireChangeEvent();
					} else if (p.getY() > height - THICKNESS) {
						setValue(100);
						fireChangeEvent();
					}
				}
			}
		}
		// Refreshing lastX and lastY after each drag step makes the next step relative to this
		// one.
		mouseMoved(e);
	}

	private final void fireChangeEvent() {
		if (changeListener != null) {
			changeListener.stateChanged(new ChangeEvent(this));
		}
	}

	public void setValue(float percentage) {
		// Out-of-range input is clamped to 0 to 100 before it is turned into pixels.
		if (percentage < 0) percentage = 0;
		if (percentage > 100) percentage = 100;

		if (orientation == Orientation.Horizontal) {
			// E.g. width 200 and 50 percent give an offset of (136 / 100) * 50 = 68.
			setThumbPosition((int) (((width - 2 * BUTTON_LENGTH) / 100f) * percentage));
		} else {
			setThumbPosition((int) (((height - 2 * THICKNESS) / 100f) * percentage));
		}
	}

	/**
	 * Takes an offset from the track start, turns it into an absolute coordinate, clamps it and
	 * stores the value; callers must fire the change event themselves.
	 */
	private final void setThumbPosition(int y) {
		if (orientation == Orientation.Horizontal) {
			// E.g. offset 68 with width 200 becomes x 100, inside the range 32 to 136, and value
			// 68 * 100 / 147, about 46.3.
			y += BUTTON_LENGTH;
			if (y < BUTTON_LENGTH) {
				y = BUTTON_LENGTH;
			}
			if (y > width - 2 * BUTTON_LENGTH) {
				y = width - 2 * BUTTON_LENGTH;
			}

			thumbRect.setLocation(y, (int) thumbRect.getY());
			value = (y - BUTTON_LENGTH) * scale;
		} else {
			if (y == 0) {
				y = -5;
			} else if (y == THICKNESS) {
				y = THICKNESS;
			}
			y += THICKNESS;
			if (y < THICKNESS) {
				y = THICKNESS;
			}
			// The vertical position is kept between THICKNESS and height - 2 * THICKNESS, and the
			// value below never drops under 0.
			if (y > height - 2 * THICKNESS) {
				y = height - 2 * THICKNESS;
			}

			thumbRect.setLocation((int) thumbRect.getX(), y);
			value = Math.max(0, (y - THICKNESS) * scale);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		try {
			Point2D p = convertScreenCoordinatesToLocalCoordinates(e.getX(), e.getY());
			// Rounded up in the same way as in mouseDragged, so drag deltas use matching
			// positions.
			lastX = (int) Math.ceil(p.getX());
			lastY = (int) Math.ceil(p.getY());
		} catch (SchieberSprite$IOException error) {
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		;
	}

	public void stepValue(int i) {
		if (orientation == Orientation.Horizontal) {
			// Each unit moves width / 20 pixels, e.g. 10 for width 200; negative units move back.
			setThumbPosition((int) (thumbRect.getX() - BUTTON_LENGTH + ((width / 20) * i)));
		} else {
			setThumbPosition((int) (thumbRect.getY() - THICKNESS + ((height / 20) * i)));
		}
		fireChangeEvent();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		try {
			Point2D p = convertScreenCoordinatesToLocalCoordinates(e.getX(), e.getY());

			// Only the left button acts; checks go thumb, then decrease button, then increase
			// button, then the bare track.
			if (e.getButton() == MouseEvent.BUTTON1 && thumbRect.contains(p)) {
				draggingThumb = true;
			} else if (e.getButton() == MouseEvent.BUTTON1 && decRect.contains(p)) {
				if (orientation == Orientation.Horizontal) {
					// Button presses page by a tenth of the length, e.g. 20 pixels for width 200.
					setThumbPosition((int) (thumbRect.getX() - BUTTON_LENGTH - (width / 10)));
				} else {
					setThumbPosition((int) (thumbRect.getY() - THICKNESS - (height / 10)));
				}
				fireChangeEvent();
			} else if (e.getButton() == MouseEvent.BUTTON1 && incRect.contains(p)) {
				if (orientation == Orientation.Horizontal) {
					setThumbPosition((int) (thumbRect.getX() - BUTTON_LENGTH + (width / 10)));
				} else {
					setThumbPosition((int) (thumbRect.getY() - THICKNESS + (height / 10)));
				}
				fireChangeEvent();
			} else if (e.getButton() == MouseEvent.BUTTON1) {
				if (orientation == Orientation.Horizontal) {
					// Shifts the press into track offsets, then steps a tenth toward it; if that
					// step would pass the press point, the thumb goes to that point minus half a
					// button length instead.
					p.setLocation(p.getX() - BUTTON_LENGTH, p.getY());
					int x = (int) (thumbRect.getX() - BUTTON_LENGTH + (p.getX() < thumbRect.getCenterX() ? -1 : 1) * (width / 10));

					if (p.getX() < thumbRect.getCenterX() && x < p.getX()) {
						x = (int) p.getX() - BUTTON_LENGTH / 2;
					} else if (p.getX() > thumbRect.getCenterX() && x > p.getX()) {
						x = (int) p.getX() - BUTTON_LENGTH / 2;
					}

					setThumbPosition(x);
				} else {
					p.setLocation(p.getX(), p.getY() - THICKNESS);
					int y = (int) (thumbRect.getY() - THICKNESS + (p.getY() < thumbRect.getCenterY() ? -1 : 1) * (height / 10));

					if (p.getY() < thumbRect.getCenterY() && y < p.getY()) {
						y = (int) p.getY() - THICKNESS / 2;
					} else if (p.getY() > thumbRect.getCenterY() && y > p.getY()) {
						y = (int) p.getY() - THICKNESS / 2;
					}

					setThumbPosition(y);
				}

				fireChangeEvent();
			}
		} catch (SchieberSprite$IOException error) {
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			// Ends the drag wherever the pointer is released.
			draggingThumb = false;
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		;
	}

	@Override
	public void mouseExited(MouseEvent e) {
		;
	}

    @Override
	public boolean handlesMouse() {
		return true;
	}

    @Override
	public void convertAndProcessMouseEvent(MouseEvent me) {
		try {
			// Clicks, entries and exits are not forwarded, so only press, move, release and drag
			// affect the slider.
			switch (me.getID()) {
			case MouseEvent.MOUSE_PRESSED:
	            mousePressed(me);
	            break;
			case MouseEvent.MOUSE_MOVED:
	            mouseMoved(me);
	            break;
			case MouseEvent.MOUSE_RELEASED:
	            mouseReleased(me);
	            break;
			case MouseEvent.MOUSE_DRAGGED:
	            mouseDragged(me);
	            break;
			}
		} catch (SchieberSprite$IOException error) {
		}
	}

	@Override
	public void setChangeListener(ChangeListener changeListener) {
		try {
			this.changeListener = changeListener;
		} catch (SchieberSprite$IOException error) {
		}
	}

	public float getValue() {
		// Percentage computed by the last setThumbPosition call; it stays 0 until the thumb is
		// first moved.
		return value;
	}

	@Override
	public void getAllImagesInUse(Set set) {
		try {
	        addAllImagesInUse(set, normalImages);
	        addAllImagesInUse(set, hoverImages);
	        addAllImagesInUse(set, pressedImages);
	        addAllImagesInUse(set, background);
		} catch (SchieberSprite$IOException error) {
		}
	}

    public float getScale() {
        return scale;
    }
}
