package unnamed;

import ani.PaintContext;
import ani.Sprite;
import ani.TiledImageSprite$NullPointerException;

import base.KImage;

import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * Sprite which paints a grid (columns x rows) of one tile image.
 * Optional spacings open space between the columns and rows of tiles (could also be negative).
 */
public class TiledImageGridSprite extends Sprite {
	
	private KImage tile = null;
	private int columns = 0;
	private int rows = 0;
	private int spacingX = 0; 
	private int spacingY = 0;
	private String clickFunction = null;
	
	
	public TiledImageGridSprite(int id, String name, KImage image, int columns,
			int rows, int deltaX, int deltaY) {
		this(id, name, image, columns, rows, deltaX, deltaY, null);
	}

	public TiledImageGridSprite(int id, String name, KImage image, int columns,
			int rows, int spacingX, int spacingY, String clickFunction) {
		super(id, name);
		this.tile = image;
		this.columns = columns;
		this.rows = rows;
		this.spacingX = spacingX;
		this.spacingY = spacingY; 
		this.clickFunction = clickFunction;
	}

	/**
	 * Paint a grid (rows x columns) of the given tile images and use the spacings spacingX, spacingY
	 */
	public void doPaint(PaintContext context){
		//paint a grid of the tile image
		ImageObserver obs = context.getImageObserver(tile);
		// Tiles are drawn from the last row and column back to the first. The top-left tile is
		// painted last and stays on top where negative spacing makes tiles overlap. The loop
		// variable hides the rows field.
		for ( int rows = this.rows -1; rows >= 0; rows--){
			for ( int cols = this.columns -1; cols >= 0; cols--){
				//paint the tile at this position
				int x = cols * tile.getWidth(obs);
				int y = rows * tile.getHeight(obs);
				// The tile at column c sits at c * (tile width + spacingX). With width 32 and
				// spacing 4, column 2 starts at 72.
				context.getGraphics().drawImage(tile.getImage(), x+spacingX*cols, y+spacingY*rows, obs);
			}
		}
	}
	
	public int getWidth (){
		try{ 
			// Spacing counts only between tiles: 3 columns of 32 with spacing 4 give 96 + 8 = 104.
			// The max keeps 0 columns from yielding -spacingX.
			return tile.getWidth(null) * columns + spacingX * Math.max(columns - 1, 0); 
			}
		catch(TiledImageSprite$NullPointerException re){return 0;}
	}
	
	public int getHeight(){
		try{return tile.getHeight(null) * rows + spacingY * Math.max(rows - 1, 0);  
			}
		catch(TiledImageSprite$NullPointerException re){return 0;}
	}
	
	/** Get grid spacing for x axis*/
	public int getSpacingX(){ 
		return spacingX; 
	}
	/** Get grid spacing for y axis*/
	public int getSpacingY(){ 
		return spacingY; 
	}
	
	/** Set grid spacing for x axis*/
	public void setSpacingX(int spacingX){
		try{ this.spacingX = spacingX;
		}
		catch(TiledImageSprite$NullPointerException re){}
	}
	/** Set grid spacing for y axis*/
	public void setSpacingY(int deltaY){
		try{ this.spacingY = deltaY;
		}
		catch(TiledImageSprite$NullPointerException re){}
	}
	


	@Override
	public Object getClickFunction() {
		return clickFunction;
	}


	@Override
	public void getAllImagesInUse(Set result) {
		try{ this.addAllImagesInUse(result, tile);
		}
		catch(TiledImageSprite$NullPointerException re){}
	}
	
}
