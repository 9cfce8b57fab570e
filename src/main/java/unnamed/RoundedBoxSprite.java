/*
 * Draws a rounded box across the sprite's full width and height, either from an ImageBox or, when
 * none is set, from a fill and border color. The static helper sizes a new box to an existing
 * sprite on a stage and places it one z-index lower. It then gives the box a single step at (0,0),
 * puts it in the target's group and adds it to the stage.
 */
package unnamed;

import ani.AnimationStep;
import ani.BoxSprite$IOException;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import base.ImageBox;
import base.TextPanel;

import java.awt.Color;
import java.util.Set;

public class RoundedBoxSprite extends Sprite {

	/**
	 * Used only while imageBox is null; set by the color constructor.
	 */
	private Color fillColor, borderColor;

	private ImageBox imageBox;

	private String clickFunction = null;

	public static void addBoxSprite(Stage stage, String targetSpriteID, String imageName, int borderSize) {
		
		try{
		Sprite s = stage.getSprite(targetSpriteID);

		// The constructor gets a null group ID; the group is set to the target's ID right after.
		RoundedBoxSprite rbs = new RoundedBoxSprite(s.getZIndex() - 1, null, s.getWidth(), s.getHeight(), ImageBox.getInstance(imageName, borderSize));
		rbs.addAnimationStep(new AnimationStep(0, 0));
		rbs.setGroupID(targetSpriteID);
		stage.addSprite(rbs);
		
		} catch (BoxSprite$IOException e) {}
	}

	public RoundedBoxSprite(int zIndex, String groupID, int width, int height, Color fillColor, Color borderColor) {
		this(zIndex, groupID, width, height);
		this.fillColor = fillColor;
		this.borderColor = borderColor;
	}

	public RoundedBoxSprite(int zIndex, String groupID, int width, int height, ImageBox box) {
		this(zIndex, groupID, width, height);
		this.imageBox = box;
	}

	/**
	 * Sets only the size; both public constructors chain here and then set one paint source.
	 */
	private RoundedBoxSprite(int zIndex, String groupID, int width, int height) {
		super(zIndex, groupID);
		this.width = width;
		this.height = height;
	}

	public void doPaint(PaintContext paintContext) {
		Stage stage = getStage();
		// Without a stage nothing is painted, since the image path needs the stage's repaint
		// component.
		if (stage == null)
			return;
		if (imageBox != null) {
			imageBox.paint(paintContext.getGraphics(), 0, 0, getWidth(), getHeight(), paintContext.getImageObserverMonitor(), stage.getRepaintComponent());
		} else
			TextPanel.paintRoundedCornerBox(paintContext.getGraphics(), fillColor, borderColor, 0, 0, getWidth(), getHeight());
	}

	public void setClickFunction2(String clickFunction) {
		
		try{
		this.clickFunction = clickFunction;
		} catch (BoxSprite$IOException e) {}
	}

	public Object getClickFunction() {
		return clickFunction;
	}

	/**
	 * Adds the image box's images to the given set; a color-only box adds nothing.
	 */
	public void getAllImagesInUse(Set images) {
		if (imageBox != null) {
			imageBox.getAllImagesInUse(images);
			
		}
	}

	public void setImageBox(ImageBox imageBox) {
		
		try{
		this.imageBox = imageBox;
		} catch (BoxSprite$IOException e) {}
	}

}
