/*
 * Tests StageSpriteFactory on Site's 300x300 stage, with the local chat site started once for the
 * class. Most tests put a GroupSprite "g" at a point, let the factory add sprites relative to it,
 * then paint and find the results by colour with Site.bounds: the tip bubble and hover image by
 * YELLOW, the image by BLUE, and the shapes by exact red and green. The tooltip tests wait with
 * paintUntil until the yellow area has the tip sprite's full size, because the tip need not be
 * complete on the first paint.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Site.BACKGROUND;
import static unnamed.Site.BLUE;
import static unnamed.Site.YELLOW;
import static unnamed.Site.bounds;
import static unnamed.Site.chat;
import static unnamed.Site.paint;
import static unnamed.Site.paintUntil;

import ani.AnimationStep;
import ani.GroupSprite;
import ani.Sprite;
import ani.Stage;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StageSpriteFactoryTest {

	@BeforeAll
	static void startSite() throws Exception {
		Site.start();
	}

	@AfterAll
	static void stopSite() {
		Site.stop();
	}

	private static Stage stageWithGroup(int x, int y) {
		// Sprites in "g" are placed from the group's position. In the shape test a 20x20 outline
		// at offset 100,0 from a group at 100,100 is centred on 200,100, so 190,100 lies on its
		// edge and 200,100 in its hollow middle.
		Stage stage = Site.stage();
		GroupSprite group = new GroupSprite("g");
		group.addAnimationStep(new AnimationStep(x, y));
		stage.addSprite(group);
		return stage;
	}

	private static Rectangle shownToolTip(Stage stage) throws InterruptedException {
		Sprite tip = stage.getSprite("ToolTip");
		// The expected size comes from the tip sprite itself, and the wait ends once the yellow
		// bounds reach it.
		Rectangle size = new Rectangle(tip.getWidth(), tip.getHeight());
		Rectangle box = bounds(paintUntil(stage, i -> {
			Rectangle r = bounds(i, YELLOW);
			return r != null && size.equals(new Rectangle(r.width, r.height));
		}), YELLOW);
		// Checked again because paintUntil returns its last image even when its 10 s pass without
		// a match.
		assertEquals(size, new Rectangle(box.width, box.height));
		return box;
	}

	@Test
	void toolTipNearTheRightEdgeIsMovedIntoTheStageAndHidden() throws Exception {
		Stage stage = Site.stage();
		StageSpriteFactory factory = new StageSpriteFactory(stage);
		factory.showToolTip(new Point(290, 150), "A tip near the edge");
		Rectangle box = shownToolTip(stage);
		// A tip shown at x 290 would overflow the 300-wide stage, so its right edge is pinned at
		// 300 and its bottom stays within 1 px of y 150.
		assertEquals(300, box.x + box.width);
		assertEquals(150, box.y + box.height, 1);
		factory.hideToolTip();
		assertNull(stage.getSprite("ToolTip"));
		assertNull(bounds(paint(stage), YELLOW));
	}

	@Test
	void toolTipStaysAboveThePointUnlessItWouldLeaveTheStage() throws Exception {
		Stage stage = Site.stage();
		StageSpriteFactory factory = new StageSpriteFactory(stage);
		factory.showToolTip(new Point(150, 150), "A tip");
		Rectangle middle = shownToolTip(stage);
		// Centred horizontally on the point, with the bottom edge on it, each within 1 px.
		assertEquals(150, middle.x + middle.width / 2, 1);
		assertEquals(150, middle.y + middle.height, 1);
		factory.hideToolTip();
		factory.showToolTip(new Point(5, 10), "A tip");
		Rectangle corner = shownToolTip(stage);
		// Above the point 5,10 the box would leave the stage, so it sits at 0,0.
		assertEquals(new Point(0, 0), corner.getLocation());
	}

	@Test
	void imageSpriteIsAddedToItsGroupAndClickable() throws Exception {
		Stage stage = stageWithGroup(100, 100);
		List<ActionEvent> actions = Site.actions(stage);
		ImageSprite sprite = new StageSpriteFactory(stage).addNamedImageSprite(1, "img", chat.getImage("pics/layout/tab-alpha_c.png"),
				chat.getImage("pics/layout/tipbubble_cc.png"), "g", 10, 0, "go");
		assertEquals(sprite, stage.getSprite("img"));
		paint(stage);
		// The 10x24 blue image at 105,88 is centred on 110,100, the group at 100,100 plus offset
		// 10,0.
		assertEquals(new Rectangle(105, 88, 10, 24), bounds(paint(stage), BLUE));
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 110, 100);
		paint(stage);
		// After the pointer moves over it, the sprite shows yellow at 107,90, so the second image
		// is the one shown on hover.
		assertEquals(YELLOW, paint(stage).getRGB(107, 90));
		Site.click(stage, 110, 100);
		assertEquals(1, actions.size());
		// The action's source is the sprite and its command is the "go" passed in.
		assertEquals(sprite, actions.get(0).getSource());
		assertEquals("go", actions.get(0).getActionCommand());
	}

	@Test
	void cornerSpritesSitAtTheFourCornersAroundTheGroup() throws Exception {
		Stage stage = stageWithGroup(150, 150);
		new StageSpriteFactory(stage).addCornerSprites(1, chat.getImage("pics/layout/tipbubble_cc.png"), "g", 40, 30);
		paint(stage);
		BufferedImage img = paint(stage);
		assertEquals(4, stage.getSpritesOfGroup("g").size());
		// With distances 40 and 30 around a group at 150,150, the corners fall at x 110 and 190
		// and y 120 and 180. The yellow bounds start at 106,116 and span 88x68.
		assertEquals(new Rectangle(106, 116, 88, 68), bounds(img, YELLOW));
		for (Point corner : new Point[] { new Point(110, 120), new Point(190, 120), new Point(110, 180), new Point(190, 180) })
			assertEquals(YELLOW, img.getRGB(corner.x, corner.y));
		// Between the corners, at 150,120, the background shows, so nothing is drawn along the
		// edges.
		assertEquals(BACKGROUND, img.getRGB(150, 120));
	}

	@Test
	void shapeSpriteIsFilledOrOutlinedAndClickable() throws Exception {
		Stage stage = stageWithGroup(100, 100);
		List<ActionEvent> actions = Site.actions(stage);
		StageSpriteFactory factory = new StageSpriteFactory(stage);
		ColorShape filled = factory.addShapeSpriteInGroup(1, "filled", "g", true, Color.RED, new Rectangle(20, 20), 0, 0, "fill");
		factory.addShapeSprite(1, "g", false, Color.GREEN, new Rectangle(20, 20), 100, 0, null);
		paint(stage);
		BufferedImage img = paint(stage);
		assertEquals(filled, stage.getSprite("filled"));
		// The filled red shape is centred on the group's position; 0xffff0000 is Color.RED with
		// alpha.
		assertEquals(0xffff0000, img.getRGB(100, 100));
		assertEquals(BACKGROUND, img.getRGB(200, 100));
		assertEquals(0xff00ff00, img.getRGB(190, 100));
		Site.click(stage, 100, 100);
		assertEquals("fill", actions.get(0).getActionCommand());
	}

	@Test
	void colouredTextSpriteIsDrawnInItsColoursInTheGroup() throws Exception {
		Stage stage = stageWithGroup(100, 100);
		WrappingTextSprite text = new StageSpriteFactory(stage).addColoredSpriteInGroup(1, "label", "Hi", "g", 30, 0, Color.WHITE, Color.RED, 50, 0);
		paint(stage);
		BufferedImage img = paint(stage);
		assertEquals(text, stage.getSprite("label"));
		assertEquals("g", text.getGroupID());
		Rectangle glyphs = bounds(img, 0xffffffff);
		assertNotNull(glyphs);
		// The white glyphs are expected centred on x 150, within 3 px.
		assertEquals(150, glyphs.x + glyphs.width / 2, 3);
		int outline = img.getRGB(glyphs.x - 1, glyphs.y + glyphs.height / 2);
		// The pixel just left of the glyphs must be mostly red, with red above 0x80 and green
		// below 0x40: a red outline around the white text.
		assertTrue((outline >> 16 & 0xff) > 0x80 && (outline >> 8 & 0xff) < 0x40, Integer.toHexString(outline));
	}

	@Test
	void moveGroupDownMovesTheSpritesFromTheGivenOneDownward() {
		Stage stage = stageWithGroup(100, 100);
		StageSpriteFactory factory = new StageSpriteFactory(stage);
		Rectangle shape = new Rectangle(10, 10);
		ColorShape top = factory.addShapeSprite(1, "g", true, Color.RED, shape, 5, 10, null);
		ColorShape middle = factory.addShapeSprite(1, "g", true, Color.RED, shape, 6, 50, null);
		ColorShape bottom = factory.addShapeSprite(1, "g", true, Color.RED, shape, 7, 90, null);
		ColorShape other = factory.addShapeSprite(1, "h", true, Color.RED, shape, 8, 90, null);
		// middle and the bottom sprite added after it move 30 down, 50 to 80 and 90 to 120. top,
		// and the sprite in group "h" at the same y as bottom, stay where they are.
		StageSpriteFactory.moveGroupDown(middle, 30, stage);
		assertEquals(List.of(new Point(5, 10), new Point(6, 80), new Point(7, 120), new Point(8, 90)),
				List.of(top.lastAnimationStep().getPosition(), middle.lastAnimationStep().getPosition(), bottom.lastAnimationStep().getPosition(),
						other.lastAnimationStep().getPosition()));
	}
}
