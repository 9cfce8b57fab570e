/*
 * Moves a sprite from the previous step's position to this step's target along a straight line
 * lifted into an arc. interpolatePosition maps frame progress into a range trimmed by startFactor
 * and endFactor. It then interpolates x and y with the inherited interpolate and subtracts a
 * parabolic lift. The peak of that lift grows with the integer distance that distance() computes
 * between the two positions.
 */
package unnamed;

import ani.AnimationStep;
import ani.AnimationStepParabel$Exception;

import java.awt.Point;
import java.awt.Shape;

public class ParabolicAnimationStep extends MovingAnimationStep {

	/**
	 * Progress runs from startFactor at frameStatus 0 to 1 - endFactor at frameStatus 1; both stay
	 * 0 in the two-argument constructor, giving the full path.
	 */
	private float startFactor = 0;
	private float endFactor = 0;

	public ParabolicAnimationStep(final int duration, final int x, final int y, final float startFactor, final float endFactor, final float scale, final float rotationAngle, final int opacity,
			final boolean delete, final Shape clip) {
		super(x, y, duration, scale, rotationAngle, opacity, delete, clip);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int duration, final int x, final int y, final float startFactor, final float endFactor, final float scale, final float rotationAngle, final int opacity,
			final boolean delete) {
		super(x, y, duration, scale, rotationAngle, opacity, delete);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int duration, final int x, final int y, final float startFactor, final float endFactor, final float scaleX, final float scaleY, final float rotationAngle,
			final int opacity, final boolean delete, final Shape clip) {
		super(x, y, duration, scaleX, scaleY, rotationAngle, opacity, delete, clip);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int duration, final int x, final int y, final float startFactor, final float endFactor, final Shape clip) {
		super(x, y, duration, clip);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int duration, final int x, final int y, final float startFactor, final float endFactor) {
		super(x, y, duration);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int x, final int y, final float startFactor, final float endFactor, final Shape clip) {
		super(x, y, clip);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int x, final int y, final float startFactor, final float endFactor) {
		super(x, y);
		this.startFactor = startFactor;
		this.endFactor = endFactor;
	}

	public ParabolicAnimationStep(final int x, final int y) {
		super(x, y);
	}

	public Point interpolatePosition(final AnimationStep animationStep, final float frameStatus) {
		
		
		try{
		// Peak lift is 20 pixels plus a quarter of the straight distance, e.g. from (0,0) to
		// (300,400) the distance is 500, so the peak is 145.
		final float maxFlyHeight = 20 + distance(animationStep.x, animationStep.y, x, y) / 4;

		// Example: startFactor 0.2, endFactor 0.3 and frameStatus 0.5 give 0.2 + 0.5 * 0.5 = 0.45.
		final float steepness = startFactor + (frameStatus * (1f - startFactor - endFactor));

		final Point p = new Point();
		// The local x and y shadow the target fields; on the next line y still means the field,
		// because the local y is declared only afterwards.
		int x = interpolate(animationStep.x, this.x, steepness);
		int lineY = interpolate(animationStep.y, y, steepness);
		// lift the straight path along a parabola that peaks halfway through the step
		final float h = Math.min(1, Math.max(-1, (steepness - 0.5f) * 2));
		// h runs from -1 to 1, so 1 - h² is 0 at both ends and 1 at the midpoint; steepness 0.25
		// gives h = -0.5 and a lift of 0.75 * maxFlyHeight, subtracted because AWT y grows
		// downward.
		final int y = (int) (lineY - (((1 - (h * h)) * maxFlyHeight)));

		p.x = x;
		p.y = y;

		return p;
		} catch (AnimationStepParabel$Exception e) {}
		
		return null;
	}

	/**
	 * Integer Euclidean distance, truncated, e.g. (0,0) to (3,4) gives 5; a coordinate difference
	 * above 46340 overflows int when squared.
	 */
	private final int distance(int x1, int y1, int x2, int y2) {
		
		try{
		final int a = Math.abs(x1 - x2);
		final int b = Math.abs(y1 - y2);
		final int c = a * a + b * b;
		return (int) Math.sqrt(c);
		}catch (AnimationStepParabel$Exception e) {
			return 0;
		}
	}

}
