/*
 * Checks time transformers. The quadratic ease-in is checked against wall-clock bounds on a live
 * stage; four curves are checked at fixed quarter points; a quantizer and a pressed spring are
 * checked point by point. paintAndLocate, which CurvedPathTest also uses, paints the stage into a
 * throwaway 400x400 image and only then reads the sprite's centre, and every position check goes
 * through it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AnimationStep;
import ani.AnimationStep.TimeTransformer;
import ani.Stage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class EasingTest {

	static Point2D paintAndLocate(Stage stage, ColorShape sprite) {
		Graphics2D g = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB).createGraphics();
		stage.paint(g);
		g.dispose();
		return sprite.getCenterOnScreen();
	}

	@Test
	void quadraticEaseInHoldsTheSpriteBackHalfWay() throws InterruptedException {
		Stage stage = new Stage(null, 400, 400);
		ColorShape s = new ColorShape(1, "s", Color.RED, new Rectangle(10, 10));
		s.addAnimationStep(new AnimationStep(0, 0));
		// before and after bracket addSprite, so the moment the animation starts is known to lie
		// within that window.
		long before = System.nanoTime();
		stage.addSprite(s);
		long after = System.nanoTime();
		s.addAnimationStep(new AnimationStep(1000, 200, 0).setTimeTransformer(new QuadraticEaseInTransformer()));
		Thread.sleep(500);
		long paintStart = System.nanoTime();
		double x = paintAndLocate(stage, s).getX();
		// lo is the least fraction of the second that can have elapsed at the paint, counted from
		// after. hi is the most, counted from before and capped at 1. With ease-in, x must lie
		// between 200·lo² and 200·hi², with one pixel of slack.
		float lo = (paintStart - after) / 1e9f;
		float hi = Math.min(1, (System.nanoTime() - before) / 1e9f);
		assertTrue(x >= 200 * lo * lo - 1 && x <= 200 * hi * hi + 1, x + " not eased for t in " + lo + ".." + hi);
		// Near t=0.5 the eased x is about 50 while linear motion would give about 100, so x below
		// 200·lo shows that the curve was applied.
		assertTrue(x < 200 * lo - 1, x + " is the linear position");
	}

	@Test
	void curvesRunFromZeroToOneThroughTheirShape() {
		TimeTransformer[] curves = { new EaseInOutTransformer(), new SinusEaseTransformer(),
				new QuadraticEaseInTransformer(), new EaseOutQuad() };
		// Values expected at t=0.25, 0.5 and 0.75 for each curve, in the order of curves. For
		// example, quadratic ease-in gives 0.25²=0.0625, EaseOutQuad gives 1-(0.75)²=0.4375, and
		// EaseInOut gives 2·0.25²=0.125.
		float[][] inner = { { 0.125f, 0.5f, 0.875f }, { 0.1464466f, 0.5f, 0.8535534f },
				{ 0.0625f, 0.25f, 0.5625f }, { 0.4375f, 0.75f, 0.9375f } };
		for (int i = 0; i < curves.length; i++) {
			assertEquals(0, curves[i].transform(0, 1000), 1e-6f);
			assertEquals(1, curves[i].transform(1, 1000), 1e-6f);
			for (int q = 0; q < 3; q++)
				assertEquals(inner[i][q], curves[i].transform((q + 1) / 4f, 1000), 1e-6f, curves[i].getClass() + " at " + (q + 1) / 4f);
		}
	}

	@Test
	void quantizedTimeHoldsEachQuantumAndEndsAtOne() {
		// With 100 ms quanta in a 1000 ms step, each value holds at the start of its 0.1 slice
		// (0.599 still gives 0.5), and the last slice already reports 1.
		QuantizedTimeTransformer q = new QuantizedTimeTransformer(100);
		assertEquals(0, q.transform(0.09f, 1000));
		assertEquals(0.5f, q.transform(0.5f, 1000));
		assertEquals(0.5f, q.transform(0.599f, 1000));
		assertEquals(0.6f, q.transform(0.6f, 1000));
		assertEquals(1, q.transform(0.95f, 1000));
		assertEquals(1, q.transform(1, 1000));
	}

	@Test
	void pressedSpringRisesToOneThenDipsWithoutOvershoot() {
		// The assertions pin the shape: the curve reaches 1 by t=0.7, dips below 0.9 at 0.8, is
		// back at 1 at the end, never exceeds 1, and moves less than 0.05 per hundredth of the
		// time.
		SpringTransformer spring = new SpringTransformer(2, 300, 0.2f, true);
		assertEquals(0, spring.transform(0, 1000));
		assertEquals(1, spring.transform(0.7f, 1000), 1e-6f);
		assertEquals(1, spring.transform(1, 1000), 1e-6f);
		assertTrue(spring.transform(0.8f, 1000) < 0.9f);
		float prev = 0;
		for (int i = 0; i <= 100; i++) {
			float v = spring.transform(i / 100f, 1000);
			assertTrue(v <= 1 && Math.abs(v - prev) < 0.05f, "t " + i / 100f + ": " + v);
			prev = v;
		}
	}
}
