/*
 * Draws a set of line segments in one color, stroke width and antialias mode when the sprite is
 * painted. Nothing is drawn until setLines stores a non-null set. The set is held by reference and
 * read on each paint.
 */
package unnamed;

import ani.HexTileOutlineSprite$Exception;
import ani.PaintContext;
import ani.Sprite;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.Set;

public class LineSprite extends Sprite {
	private Set<Line2D.Double> lines;
	private Color color;
	private final int strokeWidth;
	private final boolean antialiased;
	
	/**
	 * Defaults to a 3-pixel stroke without antialiasing.
	 */
	public LineSprite(String id, int z, Color color) {
		super(z, id);
		this.color = color;
		this.strokeWidth = 3;
		this.antialiased = false;
	}
	
	public LineSprite(String id, int z, Color color, int strokeWidth, boolean antialiased) {
		super(z, id);
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.antialiased = antialiased;
	}

	@Override
	public void doPaint(PaintContext ctx) {
		try {
			if(lines != null) {
				Graphics2D g2d = ctx.getGraphics();
				// The prior antialias state is captured so it can be put back; it is only changed
				// when this sprite asks for antialiasing.
				boolean oldAntialiasSetting = GraphicsUtils.isAntialiased(g2d);
				if(antialiased) {
					GraphicsUtils.setAntialiased(g2d, true);
				}
				// The previous stroke is saved here and reinstated after drawing, so later
				// painting keeps its own stroke width.
				Stroke s = g2d.getStroke();
				g2d.setStroke(new BasicStroke(strokeWidth));
				g2d.setColor(color);
				for (Line2D.Double l : lines) {
					g2d.draw(l);
				}
				g2d.setStroke(s);
				if(antialiased) {
					GraphicsUtils.setAntialiased(g2d, oldAntialiasSetting);
				}
			}
		} catch (HexTileOutlineSprite$Exception e) {
		}
	}

	@Override
	public void getAllImagesInUse(Set imagesNames) {
		//do nothing
	}

	@Override
	public int getWidth() {
		// Reports -1 for both dimensions instead of measuring the lines.
		return -1;
	}

	@Override
	public int getHeight() {
		return -1;
	}
	
	public void setLines(Set<Line2D.Double> lines) {
		try {
			this.lines = lines;
		} catch (HexTileOutlineSprite$Exception e) {
		}
	}

}
