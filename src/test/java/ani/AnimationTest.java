/*
 * Tests sprite animation by painting a stage into a 200x200 image on white and reading pixel
 * colours. Each test builds 20x20 ColorBox sprites with animation steps, then checks position over
 * time, stacking by z index, removal by a delete step, start and stop observers, cancelling,
 * animated visibility, opacity, scale and clip of a step, and deeply nested save and reset of the
 * paint context. The timed tests sleep between paints, so their bounds leave room for scheduling
 * delays.
 */
package ani;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.ColorBox;

class AnimationTest {

	static final int WHITE = 0xFFFFFF, RED = 0xFF0000, BLUE = 0x0000FF;

	/**
	 * Every box is 20x20 and starts with the given step, so the stage has a position for it from
	 * the start.
	 */
	static ColorBox box(String id, int z, Color color, AnimationStep step) {
		ColorBox box = new ColorBox(z, id, color, 20, 20);
		box.addAnimationStep(step);
		return box;
	}

	/**
	 * The stage has no chat client; its white background is what the tests expect wherever nothing
	 * is painted.
	 */
	static Stage stage(Sprite... sprites) {
		Stage stage = new Stage(null, 200, 200);
		stage.setBackground(Color.WHITE);
		for (Sprite s : sprites)
			stage.addSprite(s);
		return stage;
	}

	static BufferedImage paint(Stage stage) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		stage.paint(g);
		g.dispose();
		return img;
	}

	/**
	 * Masks off the alpha byte so pixels compare directly with the 24-bit constants.
	 */
	static int rgb(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) & 0xFFFFFF;
	}

	/** the middle of the red pixels in row y */
	static int redCentre(BufferedImage img, int y) {
		// Example: a box centred at x 180 is red from 170 to 189, and (170 + 189 + 1) / 2 gives
		// 180 back; a row with no red gives (-1 - 1 + 1) / 2 = 0.
		int first = -1, last = -1;
		for (int x = 0; x < img.getWidth(); x++)
			if (rgb(img, x, y) == RED) {
				if (first < 0)
					first = x;
				last = x;
			}
		return (first + last + 1) / 2;
	}

	@Test
	void stepMovesTheSpriteOverItsDuration() throws Exception {
		ColorBox box = box("box", 0, Color.RED, new AnimationStep(20, 100));
		box.addAnimationStep(new AnimationStep(1000, 180, 100));
		Stage stage = stage(box);
		Thread.sleep(500);
		int x = redCentre(paint(stage), 100);
		assertTrue(x > 20 + 0.3 * 160 && x < 20 + 0.7 * 160, "half-way x " + x);
		Thread.sleep(600);
		assertEquals(180, redCentre(paint(stage), 100));
	}

	@Test
	void higherZIndexIsPaintedOnTopAndChangesAtTheNextPaint() {
		ColorBox high = box("high", 2, Color.BLUE, new AnimationStep(100, 100));
		ColorBox low = box("low", 1, Color.RED, new AnimationStep(100, 100));
		low.setZIndexChangeEnabled(true);
		Stage stage = stage(high, low);
		assertEquals(BLUE, rgb(paint(stage), 100, 100));
		low.setZIndex(3);
		assertEquals(1, low.getZIndex());
		assertEquals(RED, rgb(paint(stage), 100, 100));
		assertThrows(RuntimeException.class, () -> high.setZIndex(4), "change not enabled");
	}

	@Test
	void deleteStepRemovesTheSpriteWhenItEnds() throws Exception {
		ColorBox box = box("box", 0, Color.RED, new AnimationStep(100, 100));
		// The second step runs 200 ms and its last argument, true, makes it delete the sprite.
		// After 300 ms the next paint shows white, and the sprite has left both the stage's lookup
		// and its own stage reference.
		box.addAnimationStep(new AnimationStep(200, 100, 100, 0, true));
		Stage stage = stage(box);
		paint(stage);
		assertSame(box, stage.getSprite("box"));
		Thread.sleep(300);
		assertEquals(WHITE, rgb(paint(stage), 100, 100));
		assertNull(stage.getSprite("box"));
		assertNull(box.getStage());
	}

	@Test
	void startAndStopObserversAreCalledWhenTheirStepsStartAndEnd() throws Exception {
		List<String> calls = new ArrayList<>();
		ColorBox box = new ColorBox(0, "box", Color.RED, 20, 20);
		box.addAnimationStep(new AnimationStep(100, 100).setStartObserver(s -> calls.add("start 1"))
				.setStopObserver(s -> calls.add("stop 1")));
		box.addAnimationStep(new AnimationStep(200, 150, 100).setStartObserver(s -> calls.add("start 2"))
				.setStopObserver(s -> calls.add("stop 2 " + (s == box))));
		Stage stage = stage(box);
		assertEquals(List.of("start 1"), calls);
		paint(stage);
		assertEquals(List.of("start 1", "stop 1", "start 2"), calls);
		Thread.sleep(300);
		paint(stage);
		assertEquals(List.of("start 1", "stop 1", "start 2", "stop 2 true"), calls);
	}

	@Test
	void cancelAnimationStepsStopsAtTheCurrentState() throws Exception {
		boolean[] stopped = new boolean[1];
		ColorBox box = box("box", 0, Color.RED, new AnimationStep(20, 100));
		box.addAnimationStep(new AnimationStep(1000, 180, 100).setStopObserver(s -> stopped[0] = true));
		Stage stage = stage(box);
		paint(stage);
		Thread.sleep(500);
		float done = box.cancelAnimationSteps();
		assertTrue(done > 0.3 && done < 0.7, "done " + done);
		assertTrue(stopped[0]);
		Thread.sleep(600);
		int x = redCentre(paint(stage), 100);
		assertTrue(Math.abs(x - (20 + done * 160)) <= 2, "x " + x + " done " + done);
	}

	@Test
	void setVisibleAnimatedHidesAndShowsAtTheNextPaint() {
		ColorBox box = box("box", 0, Color.RED, new AnimationStep(100, 100));
		Stage stage = stage(box);
		assertEquals(RED, rgb(paint(stage), 100, 100));
		box.setVisible(false, true);
		assertEquals(WHITE, rgb(paint(stage), 100, 100));
		box.setVisible(true, true);
		assertEquals(RED, rgb(paint(stage), 100, 100));
	}

	@Test
	void opacityScaleAndClipOfAStep() {
		ColorBox half = box("half", 0, Color.RED, new AnimationStep(0, 40, 50, 128));
		ColorBox big = box("big", 0, Color.RED, new AnimationStep(0, 150, 50, 2f, 0f, 255, false));
		ColorBox clipped = box("clipped", 0, Color.RED, new AnimationStep(100, 150, new Rectangle(-10, -10, 10, 20)));
		BufferedImage img = paint(stage(half, big, clipped));
		int c = rgb(img, 40, 50);
		assertTrue(c >> 16 == 0xFF && Math.abs((c & 0xFF) - 127) <= 2, Integer.toHexString(c));
		assertEquals(RED, rgb(img, 150 + 18, 50 + 18));
		assertEquals(WHITE, rgb(img, 150 + 22, 50));
		assertEquals(RED, rgb(img, 95, 150));
		assertEquals(WHITE, rgb(img, 105, 150));
	}

	@Test
	void aSpriteThatSavesTheStateSixLevelsDeepIsPainted() {
		ColorBox nested = new ColorBox(0, "nested", Color.RED, 20, 20) {
			@Override
			public void doPaint(PaintContext ctx) {
				for (int i = 0; i < 6; i++) {
					ctx.save();
					ctx.translate(10, 0);
				}
				super.doPaint(ctx);
				for (int i = 0; i < 6; i++)
					ctx.reset();
			}
		};
		nested.addAnimationStep(new AnimationStep(40, 100));
		assertEquals(RED, rgb(paint(stage(nested)), 100, 100));
	}
}
