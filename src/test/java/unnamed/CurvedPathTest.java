/*
 * Tests that a moving, a parabolic and an arc animation step each carry a sprite from 100/200 to
 * 300/200 over 1000 ms. midAndEnd places the sprite with a start step, adds it to the stage,
 * queues the move, paints after 500 ms and again 600 ms later, and returns both centres. The
 * expected peak height follows from the 200-pixel distance: 20 plus a quarter gives 70 for the
 * parabola, and a fifth plus five gives 45 for the arc. Timing is only approximate, so x is
 * checked loosely and y is checked against the x that was actually reached.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ani.AnimationStep;
import ani.Stage;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class CurvedPathTest {

	private final Stage stage = new Stage(null, 400, 400);
	private final ColorShape s = new ColorShape(1, "s", Color.RED, new Rectangle(10, 10));

	private Point2D[] midAndEnd(AnimationStep move) throws InterruptedException {
		s.addAnimationStep(new AnimationStep(100, 200));
		stage.addSprite(s);
		s.addAnimationStep(move);
		Thread.sleep(500);
		Point2D mid = EasingTest.paintAndLocate(stage, s);
		Thread.sleep(600);
		return new Point2D[] { mid, EasingTest.paintAndLocate(stage, s) };
	}

	@Test
	void movingStepTakesPositionThenDuration() throws InterruptedException {
		Point2D[] p = midAndEnd(new MovingAnimationStep(300, 200, 1000) {});
		// The 30-pixel slack allows for sleep imprecision, and y must stay exactly 200 because
		// this step moves in a straight line.
		assertEquals(200, p[0].getX(), 30);
		assertEquals(200, p[0].getY());
		assertEquals(new Point2D.Double(300, 200), p[1]);
	}

	@Test
	void parabolaJumpsTwentyPlusAQuarterOfTheDistance() throws InterruptedException {
		Point2D[] p = midAndEnd(new ParabolicAnimationStep(1000, 300, 200, 0, 0));
		// h maps x from 100..300 onto -1..1. For example, x=200 gives h=0 and an expected y of
		// 200-70=130, the top of the jump, while h=±1 puts y back on 200.
		double h = (p[0].getX() - 100) / 100 - 1;
		assertEquals(0, h, 0.3);
		assertEquals(200 - (1 - h * h) * 70, p[0].getY(), 1.5);
		assertEquals(new Point2D.Double(300, 200), p[1]);
	}

	@Test
	void arcSwingsSidewaysByAFifthOfTheLengthPlusFive() throws InterruptedException {
		Point2D[] p = midAndEnd(new ArcPathCurve(1000, 300, 200, 0, 0));
		// f is the fraction of the way across. At x=200 it is 0.5, where sin reaches 1 and the
		// sprite sits the full 45 pixels above the line.
		double f = (p[0].getX() - 100) / 200;
		assertEquals(0.5, f, 0.15);
		assertEquals(200 - Math.sin(f * Math.PI) * 45, p[0].getY(), 1.5);
		assertEquals(new Point2D.Double(300, 200), p[1]);
	}

	@Test
	void cancelledJumpStopsOnTheParabola() throws InterruptedException {
		s.addAnimationStep(new AnimationStep(100, 200));
		stage.addSprite(s);
		s.addAnimationStep(new ParabolicAnimationStep(1000, 300, 200, 0, 0));
		EasingTest.paintAndLocate(stage, s);
		Thread.sleep(500);
		// After cancelling half way, the next paint must leave the sprite on the parabola near its
		// top, neither at the start nor snapped to the target.
		s.cancelAnimationSteps();
		Point2D p = EasingTest.paintAndLocate(stage, s);
		double h = (p.getX() - 100) / 100 - 1;
		assertEquals(0, h, 0.3);
		assertEquals(200 - (1 - h * h) * 70, p.getY(), 1.5);
	}
}
