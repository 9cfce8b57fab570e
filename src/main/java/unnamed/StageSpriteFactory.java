package unnamed;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;
import ani.helper.StageHelper$ParseException;

import base.KImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.util.Collection;
import java.util.Iterator;

/**
 * Each add method places the sprite at (x, y) with a single animation step and adds it to the
 * stage. Methods with a return value return null on a parse failure.
 */
public class StageSpriteFactory
{
	private Stage stage;

	public StageSpriteFactory(Stage stage)
	{
		this.stage = stage;
	}

	/**
	 * Erstellt ein neues HoverImageSprite und fuegt es zum Formular hinzu.
	 */
	public ImageSprite addImageSprite(int ID, KImage image, KImage overImage, String groupID, int x, int y, String clickKey)
	{
		try
		{
			final ImageSprite sprite = new ImageSprite(ID, image, overImage, null, clickKey);
			sprite.setGroupID(groupID);
			sprite.addAnimationStep(new AnimationStep(x, y));
			stage.addSprite(sprite);
			return sprite;
		}
		catch (StageHelper$ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Erstellt ein neues HoverImageSprite und fuegt es zum Formular hinzu.
	 */
	public ImageSprite addNamedImageSprite(int ID, String nameID, KImage image, KImage overImage, String groupID, int x, int y, String clickKey)
	{
		try
		{
			final ImageSprite sprite = new ImageSprite(ID, nameID, image, overImage, null, clickKey);
			sprite.setGroupID(groupID);
			sprite.addAnimationStep(new AnimationStep(x, y));
			stage.addSprite(sprite);
			return sprite;
		}
		catch (StageHelper$ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Erstellt ein neues WrappingTextSprite ohne Namen und fuegt es zum Formular hinzu.
	 */
	public WrappingTextSprite addColoredSprite(int ID, String text, String groupID, int fontSize, int fontStyle, Color fontColor, Color outlineColor, int x, int y)
	{
		try
		{
			// The unnamed variant only passes a null nameID.
			return addColoredSpriteInGroup(ID, null, text, groupID, fontSize, fontStyle, fontColor, outlineColor, x, y);
		}
		catch (StageHelper$ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Erstellt ein neues WrappingTextSprite und fuegt es zum Formular hinzu.
	 */
	public WrappingTextSprite addColoredSpriteInGroup(int ID, String nameID, String text, String groupID, int fontSize, int fontStyle, Color fontColor, Color outlineColor, int x,
			int y)
	{
		try
		{
			final WrappingTextSprite sprite = new WrappingTextSprite(nameID, ID, text, fontSize, fontStyle, fontColor, outlineColor, -1);
			sprite.setGroupID(groupID);
			sprite.addAnimationStep(new AnimationStep(x, y));
			stage.addSprite(sprite);
			return sprite;
		}
		catch (StageHelper$ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Erstellt ein neues ColorShape und fuegt es zum Formular hinzu.
	 */
	public ColorShape addShapeSprite(int ID, String groupID, boolean filled, Color color, Shape shape, int x, int y, String clickKey)
	{
		try
		{
			return addShapeSpriteInGroup(ID, null, groupID, filled, color, shape, x, y, clickKey);
		}
		catch (StageHelper$ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Erstellt ein neues ColorShape und fuegt es zum Formular hinzu.
	 */
	public ColorShape addShapeSpriteInGroup(int ID, String nameID, String groupID, boolean filled, Color color, Shape shape, int x, int y, String clickKey)
	{
		try
		{
			// The constructor takes the negated flag, so filled=true passes false.
			final ColorShape sprite = new ColorShape(ID, nameID, color, shape, !filled, clickKey);
			sprite.setGroupID(groupID);
			sprite.addAnimationStep(new AnimationStep(x, y));
			stage.addSprite(sprite);
			return sprite;
		}
		catch (StageHelper$ParseException ex)
		{
			return null;
		}
	}

	/**
	 * Erstellt vier HoverImageSprites in den Ecken eines Bereichs und fuegt sie zum Formular hinzu.
	 */
	public void addCornerSprites(int ID, KImage image, String groupID, int width, int height)
	{
		try
		{
			int direction;
			// This places four sprites at (±width, ±height). For width 10 and height 5 they land
			// at (-10,-5), (-10,5), (10,-5) and (10,5). A failed sprite is skipped silently.
			for (direction = -1; direction < 2; direction += 2)
				for (int vdirection = -1; vdirection < 2; vdirection += 2)
					addImageSprite(ID, image, null, groupID, width * direction, height * vdirection, null);
		}
		catch (StageHelper$ParseException ex)
		{
			return;
		}
	}

	/**
	 * Verschiebt alle zur gleichen Gruppe wie das angegebene Sprite gehoerenden Sprites um height nach unten,
	 * wenn ihre y-Koordinate groesser oder gleich der von sprite ist.
	 */
	public static void moveGroupDown(Sprite sprite, int height, Stage stage)
	{
		// The given sprite itself also moves, since its y equals minY. For minY 100 and height 20,
		// sprites at 100 and 150 move to 120 and 170, while one at 80 stays.
		final int minY = sprite.lastAnimationStep().y;
		final Collection<Sprite> mySprites = stage.getSpritesOfGroup(sprite.getGroupID());
		Iterator<Sprite> it = mySprites.iterator();
		while (it.hasNext())
		{
			Sprite mySprite = it.next();
			AnimationStep step = mySprite.lastAnimationStep();
			if (step.y >= minY)
				mySprite.addAnimationStep(new SimpleAnimationStep(AnimationStep.COPY_PRIOR_INT, step.y + height));
		}
	}

	/**
	 * Zeigt einen ToolTip am angegebenen Punkt an. Ragt er ueber den Rand des Formulars hinaus,
	 * wird er in das Formular hinein verschoben.
	 * @param point Der Punkt, ueber den der ToolTip eingeblendet werden soll
	 * @param text Der Inhalt des ToolTip
	 */
	public void showToolTip(Point point, String text)
	{
		final int FONT_SIZE = 14;
		// The fixed name "ToolTip" is how hideToolTip finds the sprite again.
		final TipBubble toolTip = new TipBubble(3000004, "ToolTip", text, TipBubble.SIDE_TOP, FONT_SIZE, Font.BOLD, null);
		int x = point.x;
		int y = point.y - toolTip.getHeight() / 2 - 1;
		// Near the top the tip is clamped to stay inside. For a height of 40 and point.y 30, y
		// becomes 20.
		if (point.y - toolTip.getHeight() < 0)
			y = toolTip.getHeight() / 2;
		// For a width of 100, a default stage width of 800 and point.x 780, x becomes 800 - 50 =
		// 750.
		if (point.x + toolTip.getWidth() / 2 > stage.getDefaultWidth())
			x = stage.getDefaultWidth() - (toolTip.getWidth() + 1) / 2;
		else if (point.x - toolTip.getWidth() / 2 < 0)
			x = toolTip.getWidth() / 2;
		toolTip.addAnimationStep(new AnimationStep(x, y));
		stage.addSprite(toolTip);
	}

	/**
	 * Entfernt den ToolTip.
	 */
	public void hideToolTip()
	{
		try
		{
			stage.removeSprite("ToolTip");
		}
		catch (StageHelper$ParseException ex)
		{
			return;
		}
	}

}
