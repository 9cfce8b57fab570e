/*
 * Paints sprites onto a 200 by 200 white stage and checks single pixels of the result for colour,
 * gradient, border, shadow, placement and hit testing. Sprites are placed with one AnimationStep,
 * and the tests read that step as the centre: a 40-pixel box at (30, 30) covers x and y 10 to 50.
 * Painting runs synchronously into a fresh RGB image, except in one test that paints through
 * Swing's event thread. The last test checks the sort orders given by z-index and by distance from
 * a point.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AnimationStep;
import ani.GroupSprite;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ShapesTest {

	/**
	 * RGB values without alpha, compared against pixels masked by rgb.
	 */
	static final int WHITE = 0xFFFFFF, RED = 0xFF0000, BLUE = 0x0000FF, GREEN = 0x00FF00;

	static Stage stage(Sprite... sprites) {
		Stage stage = new Stage(null, 200, 200);
		stage.setBackground(Color.WHITE);
		for (Sprite s : sprites)
			stage.addSprite(s);
		return stage;
	}

	/**
	 * The step sets the sprite's position. For the shapes here, that position is the shape's
	 * centre.
	 */
	static <T extends Sprite> T at(T sprite, int x, int y) {
		sprite.addAnimationStep(new AnimationStep(x, y));
		return sprite;
	}

	/**
	 * Each call paints one frame into a new image of the stage's size.
	 */
	static BufferedImage paint(Stage stage) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		stage.paint(g);
		g.dispose();
		return img;
	}

	/**
	 * Masks off the alpha byte so that the opaque pixel matches the constants above.
	 */
	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	/**
	 * Dispatched directly to the stage as a button-1 event with a click count of 1, so no real
	 * input is needed.
	 */
	static void mouse(Stage stage, int id, int x, int y) {
		stage.dispatchEvent(new MouseEvent(stage, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void colorBoxIsPaintedFlatAsGradientAndWithBorders() {
		ColorBox flat = at(new ColorBox(0, "flat", Color.RED, 40, 40), 30, 30);
		ColorBox gradient = at(new ColorBox(0, "gradient", Color.BLUE, 40, 40), 100, 30);
		gradient.setFillTop(Color.RED);
		ColorBox bordered = at(new ColorBox(0, "bordered", Color.RED, 40, 40), 170, 30);
		bordered.setBorder(Color.BLUE);
		bordered.setBorderEdges(true, false, true, true);
		ColorBox rounded = at(new ColorBox(0, "rounded", Color.RED, 40, 40), 30, 100);
		rounded.setCornerArc(20);
		rounded.setShadowEnabled(true);
		BufferedImage img = paint(stage(flat, gradient, bordered, rounded));

		// The flat box covers 10 to 50, so (11, 11) and (48, 48) are red while x 9 and x 51 are
		// white.
		assertEquals(RED, rgb(img, 11, 11));
		assertEquals(RED, rgb(img, 48, 48));
		assertEquals(WHITE, rgb(img, 9, 30));
		assertEquals(WHITE, rgb(img, 51, 30));

		// Setting the top fill to red over a blue base gives red at the top row (y 12) and blue at
		// the bottom (y 48).
		int top = img.getRGB(100, 12), bottom = img.getRGB(100, 48);
		assertTrue((top >> 16 & 0xFF) > 200 && (top & 0xFF) < 50, Integer.toHexString(top));
		assertTrue((bottom >> 16 & 0xFF) < 50 && (bottom & 0xFF) > 200, Integer.toHexString(bottom));

		// The bordered box covers x 150 to 190 and y 10 to 50. Its top and left edges are blue,
		// and the false second flag leaves the right edge at x 189 unbordered.
		assertEquals(BLUE, rgb(img, 170, 10));
		assertEquals(BLUE, rgb(img, 150, 30));
		assertEquals(RED, rgb(img, 189, 30), "right edge switched off");
		assertEquals(RED, rgb(img, 170, 30));

		// The rounded box covers y 80 to 120. Its corner pixel stays white while the middle of its
		// top edge is red. Its shadow darkens y 121 but does not reach y 126.
		assertEquals(WHITE, rgb(img, 11, 81), "rounded corner");
		assertEquals(RED, rgb(img, 30, 81));
		assertTrue((img.getRGB(30, 121) & 0xFF) < 0xF0, "shadow below the rounded box");
		assertEquals(WHITE, rgb(img, 30, 126));
	}

	@Test
	void colorBoxTakesItsHoverColourWhileTheMouseIsOverIt() {
		ColorBox box = at(new ColorBox(0, "box", Color.RED, 40, 40), 100, 100);
		box.setHoverColors(Color.GREEN, null, null);
		Stage stage = stage(box);
		assertEquals(RED, rgb(paint(stage), 100, 100));
		// The hover colour is used while the mouse is over the box, and the pressed colour while
		// setPressed is true. The box is red again after it is released and the mouse moves off.
		mouse(stage, MouseEvent.MOUSE_MOVED, 100, 100);
		assertEquals(GREEN, rgb(paint(stage), 100, 100));
		box.setPressedColors(Color.BLUE, null, null);
		box.setPressed(true);
		assertEquals(BLUE, rgb(paint(stage), 100, 100));
		box.setPressed(false);
		mouse(stage, MouseEvent.MOUSE_MOVED, 10, 10);
		assertEquals(RED, rgb(paint(stage), 100, 100));
	}

	@Test
	void colorShapeIsFilledOrOutlinedAndItsClickReachesTheStage() {
		// The disc is centred at (50, 50), so its bounds run from 30 to 70. Point (32, 32) lies
		// inside those bounds but outside the circle. The frame is only outlined, so its edge at x
		// 130 is blue and its centre is white.
		ColorShape disc = at(new ColorShape(0, "disc", Color.RED, new Ellipse2D.Double(0, 0, 40, 40), false, "pick"), 50, 50);
		ColorShape frame = at(new ColorShape(0, "frame", Color.BLUE, new Rectangle(0, 0, 40, 40), true), 150, 50);
		Stage stage = stage(disc, frame);
		List<ActionEvent> events = new ArrayList<>();
		stage.addActionListener(events::add);
		BufferedImage img = paint(stage);
		assertEquals(RED, rgb(img, 50, 50));
		assertEquals(WHITE, rgb(img, 32, 32), "outside the disc, inside its bounds");
		assertEquals(BLUE, rgb(img, 130, 50));
		assertEquals(WHITE, rgb(img, 150, 50));

		// Pressing and releasing on the disc sends its "pick" command. The frame was built without
		// a command, and its press and release send nothing.
		mouse(stage, MouseEvent.MOUSE_PRESSED, 50, 50);
		mouse(stage, MouseEvent.MOUSE_RELEASED, 50, 50);
		mouse(stage, MouseEvent.MOUSE_PRESSED, 150, 50);
		mouse(stage, MouseEvent.MOUSE_RELEASED, 150, 50);
		assertEquals(1, events.size());
		assertSame(disc, events.get(0).getSource());
		assertEquals("pick", events.get(0).getActionCommand());
	}

	@Test
	void gradientBoxAndLineSprite() {
		GradientBoxSprite box = at(new GradientBoxSprite(0, "trend", new Color[] { Color.RED, Color.BLUE }, 40, 40), 50, 50);
		// The line sprite sits at (0, 0), so its line coordinates are stage coordinates. The line
		// runs from x 120 to 180 on y 150, and points 5 pixels below it or left of its start stay
		// white.
		LineSprite lines = at(new LineSprite("lines", 0, Color.GREEN), 0, 0);
		lines.setLines(Set.of(new Line2D.Double(120, 150, 180, 150)));
		BufferedImage img = paint(stage(box, lines));
		int top = img.getRGB(50, 31), bottom = img.getRGB(50, 68);
		assertTrue((top >> 16 & 0xFF) > 200 && (top & 0xFF) < 50, Integer.toHexString(top));
		assertTrue((bottom >> 16 & 0xFF) < 50 && (bottom & 0xFF) > 200, Integer.toHexString(bottom));
		assertEquals(GREEN, rgb(img, 150, 150));
		assertEquals(WHITE, rgb(img, 150, 155));
		assertEquals(WHITE, rgb(img, 110, 150));
	}

	@Test
	void shadowDecoratorDrawsAShadowBesideTheSprite() {
		// The box covers 80 to 120. The shadow darkens a pixel just outside each side but does not
		// reach 10 pixels out, nor the corner at (130, 130).
		ColorBox box = at(new ColorBox(0, "box", Color.RED, 40, 40), 100, 100);
		box.addSpriteDecorator(new ShadowDecorator(new ShadowStyle(Color.BLACK, 4)));
		BufferedImage img = paint(stage(box));
		assertEquals(RED, rgb(img, 100, 100));
		for (int[] p : new int[][] { { 79, 100 }, { 121, 100 }, { 100, 79 }, { 100, 121 } })
			assertTrue((img.getRGB(p[0], p[1]) & 0xFF) < 160, "shadow at " + Arrays.toString(p));
		assertEquals(WHITE, rgb(img, 70, 100));
		assertEquals(WHITE, rgb(img, 130, 130));
	}

	@Test
	void shadowFallsToTheSideOfItsOffset() {
		ColorBox box = at(new ColorBox(0, "box", Color.RED, 40, 40), 100, 100);
		// An offset of (10, 0) moves the shadow 10 pixels right, so x 125 is black while the area
		// below the box stays white.
		box.addSpriteDecorator(new ShadowDecorator(new ShadowStyle(Color.BLACK, 2, 10, 0)));
		BufferedImage img = paint(stage(box));
		assertEquals(0, rgb(img, 125, 100), "right of the box");
		assertEquals(WHITE, rgb(img, 100, 125), "below the box");
	}

	@Test
	void translucentShadowIsPainted() {
		ColorBox box = at(new ColorBox(0, "box", Color.RED, 40, 40), 100, 100);
		box.addSpriteDecorator(new ShadowDecorator(new ShadowStyle(new Color(0, 0, 0, 128), 4)));
		BufferedImage img = paint(stage(box));
		assertEquals(RED, rgb(img, 100, 100));
		// Black at alpha 128 over white leaves 255 × (1 - 128 / 255) = 127 = 0x7F in the blue
		// channel, within 1.
		assertEquals(0x7F, rgb(img, 120, 100) & 0xFF, 1, "half-dark beside the box");
	}

	@Test
	void centredShapeLeavesTheGraphicsAsItFoundThem() {
		ColorShape centred = new ColorShape(0, "centred", Color.RED, new Rectangle(20, 20));
		centred.setCentered(true);
		ColorShape next = new ColorShape(0, "next", Color.BLUE, new Rectangle(20, 20));
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.translate(100, 100);
		PaintContext ctx = new PaintContext(g, null, 0);
		centred.doPaint(ctx);
		next.doPaint(ctx);
		g.dispose();
		assertEquals(RED, rgb(img, 95, 95));
		assertEquals(BLUE, rgb(img, 115, 115));
	}

	@Test
	void childIsPlacedRelativeToItsGroupSprite() {
		GroupSprite group = at(new GroupSprite("group"), 100, 100);
		ColorShape child = at(new ColorShape(0, "child", Color.RED, new Rectangle(20, 20)), -30, 0);
		child.setGroupID("group");
		Stage stage = stage(group, child);
		BufferedImage img = paint(stage);
		assertEquals(RED, rgb(img, 70, 100));
		assertEquals(WHITE, rgb(img, 100, 100), "the group itself is invisible");
		group.addAnimationStep(new AnimationStep(150, 50));
		img = paint(stage);
		assertEquals(RED, rgb(img, 120, 50));
		assertEquals(WHITE, rgb(img, 70, 100));
	}

	@Test
	void aMemberBelowItsGroupShowsInTheFramesTheStageAsksFor() throws Exception {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			// paints when asked, the requests made until then in one frame, as Swing does
			Stage framed = new Stage(null, 200, 200) {
				// True while a paint is queued, so later repaint calls return and are covered by
				// that paint. It is cleared before painting so that a request made during the
				// paint queues another.
				boolean pending;

				@Override
				public void repaint(long tm, int x, int y, int width, int height) {
					if (pending)
						return;
					pending = true;
					SwingUtilities.invokeLater(() -> {
						pending = false;
						Graphics2D g = img.createGraphics();
						paint(g);
						g.dispose();
					});
				}
			};
			framed.setBackground(Color.WHITE);
			ColorShape parent = at(new ColorShape(1, "parent", Color.BLUE, new Rectangle(40, 40)), 100, 100);
			framed.addSprite(parent);
			framed.addSprite(new ColorBox(0, "frame", Color.RED, 0, 0, parent));
		});
		// The empty invokeAndWait returns only after the runnables queued before it have run,
		// including any pending paint.
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> {
		});
		// The parent covers 80 to 120. The zero-sized box with the parent as its last argument
		// shows at x 121, just right of the parent, and does not reach (70, 70).
		assertNotEquals(WHITE, rgb(img, 121, 100), "a sprite with a size is the center of its members");
		assertEquals(WHITE, rgb(img, 70, 70));
	}

	@Test
	void delegatingSpriteHandsStepsAndHitTestsToItsDelegate() {
		ColorShape shape = at(new ColorShape(0, "shape", Color.RED, new Rectangle(20, 20)), 60, 60);
		Stage stage = stage(shape);
		DelegatingSprite proxy = new DelegatingSprite(0, shape);
		proxy.addAnimationStep(new AnimationStep(120, 60));
		BufferedImage img = paint(stage);
		assertEquals(RED, rgb(img, 120, 60));
		assertEquals(WHITE, rgb(img, 60, 60));
		assertTrue(proxy.containsScreenPoint(120, 60));
		assertFalse(proxy.containsScreenPoint(60, 60));
	}

	@Test
	void zIndexOrderAndDistanceComparatorSort() {
		// ZIndexed is implemented here by lambdas, each returning its z-index.
		ZIndexed a = () -> 2, b = () -> 1, c = () -> 3, d = () -> 1;
		List<ZIndexed> z = new ArrayList<>(List.of(a, b, c));
		z.sort(new ZIndexOrder());
		assertEquals(List.of(b, a, c), z);
		assertEquals(0, new ZIndexOrder().compare(b, b));
		// Two distinct objects with the same z-index still compare as non-zero, so neither is
		// treated as a duplicate of the other.
		assertNotEquals(0, new ZIndexOrder().compare(b, d), "equal z-indexes of two objects still have an order");

		Sprite near = at(new ColorShape(0, "near", Color.RED, new Rectangle(10, 10)), 40, 40);
		Sprite far = at(new ColorShape(0, "far", Color.RED, new Rectangle(10, 10)), 150, 150);
		Sprite middle = at(new ColorShape(0, "middle", Color.RED, new Rectangle(10, 10)), 100, 40);
		paint(stage(far, middle, near));
		List<Sprite> sprites = new ArrayList<>(List.of(far, middle, near));
		// Measured from (30, 30), near at (40, 40) is about 14 away, middle at (100, 40) about 71,
		// and far at (150, 150) about 170, so the order is ascending by distance.
		sprites.sort(new DistanceComparator(30, 30));
		assertEquals(List.of(near, middle, far), sprites);
	}
}
