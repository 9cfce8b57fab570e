/*
 * Paints a sprite from three images laid end to end, either left to right or top to bottom. The
 * first and last images keep their natural width, or their natural height when vertical. The
 * middle image stretches to fill the space between them. Each image is also passed on when the
 * sprite's images in use are collected.
 */
package unnamed;

import ani.PaintContext;
import ani.SimpleLineImageSprite$NullPointerException;
import ani.Sprite;

import base.KImage;

import java.awt.Graphics2D;
import java.util.Set;

/**
 * A sprite filled with images which are painted side by side.
 */
public class ThreePartSprite extends Sprite {
	
	/**
	 * These act as start, middle and end pieces; in vertical mode left is the top and right is the
	 * bottom.
	 */
	private KImage leftImage, centerImage, rightImage;
	private boolean vertical = false;
	
	public ThreePartSprite(int id, String name, KImage leftImage, KImage centerImage, KImage rightImage, int width, int height) {
		super(id, name);
		this.leftImage = leftImage;
		this.centerImage = centerImage;
		this.rightImage = rightImage;
		super.width = width;
		super.height = height;
	}
	
	/**
	 * The array must hold at least three images; only indexes 0 to 2 are read.
	 */
	public ThreePartSprite(int id, String name, KImage[] images, int width, int height) {
		this(id, name, images[0], images[1], images[2], width, height);
	}
	
	/**
	 * Uses one image for all three pieces.
	 */
	public ThreePartSprite(int id, String name, KImage image, int width, int height) {
		this(id, name, image, image, image, width, height);
	}	
	
	public ThreePartSprite(int id, String name, KImage[] images, int width, int height, boolean vertical) {
		this(id, name, images, width, height);
		this.vertical = vertical;
	}


	@Override
	public void doPaint(PaintContext pc) {
		Graphics2D g = pc.getGraphics();
		
		// For a width of 100, a left image 10 wide and a right image 20 wide, the center is drawn
		// at x 10 with width 70 and the right image at x 80.
		if(!vertical) {
			g.drawImage(leftImage.getImage(), 0, 0, leftImage.getWidth(null), super.height, null);	
			g.drawImage(centerImage.getImage(), leftImage.getWidth(null), 0, super.width-(leftImage.getWidth(null)+rightImage.getWidth(null)), super.height, null);
			g.drawImage(rightImage.getImage(), super.width-rightImage.getWidth(null), 0, rightImage.getWidth(null), super.height, null);
		} else{
			g.drawImage(leftImage.getImage(), 0, 0, super.width, leftImage.getHeight(null), null);	
			g.drawImage(centerImage.getImage(), 0, leftImage.getHeight(null), super.width, super.height-(leftImage.getHeight(null) + rightImage.getHeight(null)), null);
			g.drawImage(rightImage.getImage(), 0, super.height-rightImage.getHeight(null), super.width, rightImage.getHeight(null), null);
		}
	}

	@Override
	public void getAllImagesInUse(Set s) {
		try {
			addAllImagesInUse(s, leftImage);
			addAllImagesInUse(s, centerImage);
			addAllImagesInUse(s, rightImage);
		} catch (SimpleLineImageSprite$NullPointerException e) {
			return;
		}
	}	

	
	

}
