package unnamed;

import ani.PaintContext;
import ani.Sprite;
import ani.TrendColorBoxSprite$IOException;

import base.TextPanel;

import java.awt.Color;
import java.util.Set;

/**
 * Draws a colored box with a gradient (like a trend warning), with a given size.
 */
public class GradientBoxSprite extends Sprite {

	private Color[] colors = null;
	/** Draw a gradient sprite - start and end colors, width and height given*/
	public GradientBoxSprite(int id, String name, Color[] colors, int width,
			int height) {
		super(id, name);
		//need exactly two colors
		if (colors.length != 2) 
			throw new RuntimeException("Colors size has to be 2");
		this.colors = colors;
		super.width = width;
		super.height = height;
	}
	
	@Override
	public void getAllImagesInUse(Set result) {
		//nothing to do = plain display sprite
	}

	@Override
	public void doPaint(PaintContext context) {
		try{
			TextPanel.drawTrendRect(context.getGraphics(), 0,0, super.width, super.height, colors[0], colors[1]);
			}
		catch(TrendColorBoxSprite$IOException re){}
	}

}
