/*
 * Paints a horizontal bar of a set width from three images: the left end at x 0, the right end
 * flush with the width, and the middle stretched to fill the gap between them. The bar's height
 * comes from the left image.
 */
package unnamed;

import ani.BarSprite$IOException;
import ani.PaintContext;
import ani.Sprite;

import base.KImage;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class ThreePartImageSprite extends Sprite {

	private KImage leftImage, middleImage, rightImage;

	public ThreePartImageSprite(int zIndex, String groupID, KImage leftImage, KImage middleImage, KImage rightImage, int width) {
		super(zIndex, groupID);
		this.leftImage = leftImage;
		this.middleImage = middleImage;
		this.rightImage = rightImage;
		this.width = width;
	}

	public ThreePartImageSprite(int zIndex, String groupID, KImage[] images, int width) {
		// Expects at least three elements, taken in left, middle, right order.
		this(zIndex, groupID, images[0], images[1], images[2], width);
	}

	public void doPaint(PaintContext context) {
		
		try{
			ImageObserver leftObserver = context.getImageObserver(leftImage);
		
			ImageObserver middleObserver = context.getImageObserver(middleImage);
		
			ImageObserver rightObserver = context.getImageObserver(rightImage);

		Graphics2D g = context.getGraphics();

		g.drawImage(leftImage.getImage(), 0, 0, leftObserver);

		int leftWidth = leftImage.getWidth(leftObserver);
		int rightWidth= rightImage.getWidth(rightObserver);

		// the middle image is stretched over the space between both ends
		int middleWidth = width - (leftWidth + rightWidth);

		// With width 100, leftWidth 10 and rightWidth 12, the middle covers 78 pixels starting at
		// x 10 and the right end starts at 88.
		g.drawImage(middleImage.getImage(),leftWidth , 0, middleWidth, getHeight(), middleObserver);
		g.drawImage(rightImage.getImage(), width - rightWidth, 0, rightObserver);
			
		} catch (BarSprite$IOException e) {}

	}

	public int getHeight() {
		
		try{
			return leftImage.getHeight(null);
		} catch (BarSprite$IOException e) {
			return 0;
		}
	}

	/**
	 * Adds all three images; an image used in two parts appears once, since a set keeps no
	 * duplicates.
	 */
	public void getAllImagesInUse(Set images) {
		
		try{
		images.add(leftImage);
		images.add(middleImage);
		images.add(rightImage);
		} catch (BarSprite$IOException e) {
			
		}
	}
}
