package unnamed;

import ani.PaintContext;
import ani.SliderSprite$ArrayOutOfBoundsException;
import ani.Sprite;

import base.SliderPainter;
import base.module.Server;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 *
 * Value slider with three fields.
 */
public class ValueSliderSprite extends Sprite {
	private final SliderPainter painter;
	private boolean enabled;
	/**
	 * This separates the fields of formatValue. The text setters strip it, so the output always
	 * splits into three fields.
	 */
	private static final char SEPARATOR = '/';

	public ValueSliderSprite( int id, String name, String textLeft, String textRight,
			float sliderPosition, Server server, int sectorCount ) {
		this( id, name, textLeft, textRight, sliderPosition, server, null, sectorCount );
	}

	/**
	 * Constructor, set the width and height later using {@link #setSize(int, int)}.
	 *
	 * @param id sprite id
	 * @param name sprite name
	 * @param textLeft text at the left side of the slider
	 * @param textRight text at the right side of the slider
	 * @param sliderPosition The initial position of the slider between 0 and 1
	 * @param server Accessor to the image repository of the host frame
	 * @param observer Image observer
	 * @param sectorCount number of sectors inside the slider
	 */
	public ValueSliderSprite(int id, String name, String textLeft,
							String textRight, float sliderPosition, Server server,
							ImageObserver observer, int sectorCount) {
		
		super(id, name);
		// The sprite listens to its own resizes, so componentResized can pass each new size to the
		// painter.
		addComponentListener(this);

		painter = new SliderPainter(server, observer);
		// The texts go through the setters, so constructor texts lose the separator too.
		setTextLeft(textLeft);
		setTextRight(textRight);
		painter.setSliderPos(sliderPosition);
		painter.setSectorCount(sectorCount);
		painter.setTextColor("0,0,255");
		
		setSize(500, 22);
		
		this.enabled = true;
	}
		
	public void setTextColor(Color color) {
		try {
			painter.setTextColor(color);
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}
	

	@Override
	public void doPaint(PaintContext pc) {
		try {
			painter.paint(pc.getGraphics(), 0, 0);
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		try {
			// This keeps the painter's total size equal to the sprite's size after each resize.
			painter.setTotalWidth(super.getWidth());
			painter.setTotalHeight(super.getHeight());
		} catch (SliderSprite$ArrayOutOfBoundsException ex) {
			return;
		}
	}
	
	@Override
	public boolean handlesMouse() {
		return enabled;
	}
	
	/**
	 * Returns 0 when the painter throws the caught exception.
	 */
	public float getSliderPos() {
		try {
			return painter.getSliderPos();
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return 0.0F;
		}
	}
	
	public void setHandlesMouse(boolean handlesMouse) {
		try {
			this.enabled = handlesMouse;
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}

	@Override
	public void convertAndProcessMouseEvent( MouseEvent e ) {
		// A disabled slider ignores every mouse event, and handlesMouse reports that it takes
		// none.
		if ( !enabled ) return;
		
		if ( e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_DRAGGED ) {
			final java.awt.geom.Point2D p = convertScreenCoordinatesToLocalCoordinates( e.getX(), e.getY() );
			final int x = (int) p.getX();
			final int sliderWidth = painter.getSliderWidth();
			// Press and drag measure x from the left end of the track, past the side margin. With
			// sides 10 and track 200, x 110 gives position 0.5. Points outside the track leave the
			// position unchanged, so this path only sets values from 0 to 1.
			final int xPos = x - painter.getSizeSides();
			if ( xPos >= 0 && xPos <= sliderWidth ) {
				painter.setSliderPos( (float) xPos / (float) sliderWidth );
			}
		}	
	}
	
	@Override
	public void getAllImagesInUse(Set s) {
		try {
			painter.getAllImagesInUse(s);
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}
	
	/**
	 * Returns the current text and position formatted as text and number:
	 * @return &lt;Text&gt;/&lt;Pos&gt;/&lt;Text&gt;
	 */
	public String formatValue() {
		// For example "Low/0.5/High". A null text shows up as the word null. The method returns
		// null if the painter throws the caught exception.
		try {
			final StringBuilder sb = new StringBuilder();
			sb.append(painter.getTextLeft()).append(SEPARATOR);
			sb.append(getSliderPos()).append(SEPARATOR);
			sb.append(painter.getTextRight());
			return sb.toString();
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return null;
		}
	}

	public String getTextLeft() {
		try {
			return painter.getTextLeft();
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return null;
		}
	}

	public void setTextLeft(String textLeft) {
		/* remove text field separator from input string to ensure correct functionality */
		final String newText;
		// Null passes through unchanged; only non-null text has its separators removed.
		if (textLeft != null) {
			newText = textLeft.replace(String.valueOf(SEPARATOR), "");
		} else {
			newText = textLeft;
		}
		painter.setTextLeft(newText);
	}

	public String getTextRight() {
		try {
			return painter.getTextRight();
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return null;
		}
	}

	public void setTextRight( String textRight ) {
		try {
			/* remove text field separator from input string to ensure correct functionality */
			final String newText;
			if (textRight != null) {
				newText = textRight.replace(String.valueOf(SEPARATOR), "");
			} else {
				newText = textRight;
			}
			painter.setTextRight(newText);
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}

	public void setSliderWidth(int width) {
		try {
			painter.setSliderWidth( width );
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}
	
	public void setTotalWidth(int width) {
		try {
			painter.setTotalWidth( width );
		} catch (SliderSprite$ArrayOutOfBoundsException e) {
			return;
		}
	}	
	
}
