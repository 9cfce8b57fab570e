/*
 * Paints a drop shadow for a sprite: a solid rectangle in the style color, shifted by the style
 * offsets plus one pixel, then a band of lines fading outward along each side, then four corner
 * squares filled pixel by pixel by drawCorner. The band and the corners fade the same way, so
 * their edges meet. The style is read on every paint, so setStyle takes effect on the next paint.
 */
package unnamed;

import ani.PaintContext;
import ani.ShadowDecorator$Exception;
import ani.Sprite;
import ani.SpriteDecorator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * Paints a shadow around the sprite bounds.
 */
public class ShadowDecorator implements SpriteDecorator {
	
	
	private ShadowStyle style;
	
	public ShadowDecorator(ShadowStyle style) {
		this.style = style;
	}
	
	private final float invert(float f) {
		return 1-f;
	}	
	
	@Override
	public void paint(Sprite sprite, PaintContext pc) {
		try {
			int x = sprite.getX(), y = sprite.getY();
			int h = sprite.getHeight(), w = sprite.getWidth();
			int offsetY = style.getOffsetY(), offsetX = style.getOffsetX();
			Color color = style.getColor();
			Graphics2D g = pc.getGraphics();
			
			g.setColor(color);
			g.fillRect(x+1+offsetX, y+1+offsetY, w, h);
			
			// With a spread of zero or less, neither the band here nor any corner pixel is drawn.
			for(int i = 0; i < style.getSpread(); i++) {
				// Alpha falls with the square root of i over spread. For example, with spread 4
				// and alpha 1: i=1 gives 0.5 and i=2 gives about 0.29. The min keeps alpha from
				// going below zero.
				g.setColor(new Color(color.getRed()/255f, color.getGreen()/255f, 
						color.getBlue()/255f, color.getAlpha()/255f - (float) Math.min(color.getAlpha()/255f, Math.sqrt((float) i / style.getSpread()))));
				
				// left
				g.drawLine(x-i+offsetX, y+1+offsetY, x-i+offsetX, y+h+offsetY);
				// top
				g.drawLine(x+1+offsetX, y-i+offsetY, x+w+offsetX, y-i+offsetY);
				// right
				g.drawLine(x+w+1+i+offsetX, y+1+offsetY, x+w+1+i+offsetX, y+h+offsetY);
				// bottom
				g.drawLine(x+1+offsetX, y+h+1+i+offsetY, x+w+offsetX, y+h+1+i+offsetY);		
			}
			
			
			// Each corner is a d-by-d square outside one corner of the shadow rectangle. Its
			// origin is the shadow pixel nearest to it.
			int d = style.getSpread();
			// top left
			drawCorner(pc, d, 
					x-d+1+offsetX, 
					y-d+1+offsetY, 
					new Point(x+offsetX, y+offsetY));		
		
			// top right
			drawCorner(pc, d, 
					x+w+1+offsetX, 
					y-d+1+offsetY, 
					new Point(x+w+1+offsetX, y+offsetY));
			
			// bottom right
			drawCorner(pc, d, 
					x+w+1+offsetX, 
					y+h+1+offsetY, 
					new Point(x+w+1+offsetX, y+h+1+offsetY));
			
			
			// bottom left
			drawCorner(pc, d, 
					x-d+1+offsetX, 
					y+h+1+offsetY, 
					new Point(x+offsetX, y+h+1+offsetY));
		} catch (ShadowDecorator$Exception e) {
			return;
		}
		
		
		
	}
	
	
	/**
	 * Pixels at distance d or more from the origin get alpha zero, which rounds the corner. A
	 * drawLine with equal endpoints paints a single pixel.
	 */
	private final void drawCorner(PaintContext pc, int d, int x, int y, Point origin) {
		Color color = style.getColor();

		for(int cornerX = x; cornerX < x+d; cornerX++) {
			for(int cornerY = y; cornerY < y+d; cornerY++) {
				double distX = Math.abs(origin.x - cornerX),
						distY = Math.abs(origin.y - cornerY);

				double distance = Math.sqrt( Math.pow(distX,2D) + Math.pow(distY,2D));

				pc.getGraphics().setColor(new Color(color.getRed()/255f, color.getGreen()/255f, 
						color.getBlue()/255f, color.getAlpha()/255f - (float) Math.min(color.getAlpha()/255f, Math.sqrt(distance / d))));

				pc.getGraphics().drawLine(cornerX, cornerY, cornerX, cornerY);
			}
		}
	}	
	

	public ShadowStyle getStyle() {
		return style;
	}


	public void setStyle(ShadowStyle style) {
		try {
			this.style = style;
		} catch (ShadowDecorator$Exception e) {
			return;
		}
	}



}
