/*
 * Convenience constructors for AnimationStep that all chain down to the full nine-argument
 * constructor. Each one fills the values it does not take with Integer.MAX_VALUE for ints or
 * Float.NaN for floats. Overloads without a duration use 0, and those without a clip pass
 * AnimationStep.COPY_PRIOR_CLIP. A single scale is copied to both axes.
 */
package unnamed;

import ani.AnimationStep;

import java.awt.Shape;

public class SimpleAnimationStep extends AnimationStep {

	public SimpleAnimationStep(final int duration) {
		this(duration, Integer.MAX_VALUE, false);
	}

	/**
	 * Needs a float argument: a call such as (100, 2) with two ints resolves to the (x, y)
	 * constructor instead.
	 */
	public SimpleAnimationStep(final int duration, final float scale) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, scale, Float.NaN, Integer.MAX_VALUE, false);
	}

	public SimpleAnimationStep(final int duration, final boolean delete) {
		this(duration, Integer.MAX_VALUE, delete);
	}

	public SimpleAnimationStep(final int duration, final int opacity, final boolean delete) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, opacity, delete);
	}

	/**
	 * Rotation needs a float argument; an int second argument selects the opacity overload
	 * instead.
	 */
	public SimpleAnimationStep(final int duration, final float rotationAngle, final boolean delete) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, rotationAngle, Integer.MAX_VALUE, delete);
	}

	// Construktors for moving


	public SimpleAnimationStep(final Shape clip) {
		// Both coordinates are Integer.MAX_VALUE and duration ends up 0 through the (x, y, clip)
		// overload.
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, clip);
	}

	public SimpleAnimationStep(final int x, final int y) {
		// Duration 0, with the remaining values filled by the seven-argument overload.
		this(0, x, y);
	}

	public SimpleAnimationStep(final int duration, int x, int y, Shape clip) {
		this(duration, x, y, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, clip);
	}

	public SimpleAnimationStep(final int x, final int y, final Shape clip) {
		this(0, x, y, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, clip);
	}

	public SimpleAnimationStep(final int duration, int x, int y) {
		this(duration, x, y, Float.NaN, Float.NaN, Integer.MAX_VALUE, false);
	}

	public SimpleAnimationStep(final int duration, int x, int y, float scaleX, float scaleY) {
		this(duration, x, y, scaleX, scaleY, Float.NaN, Integer.MAX_VALUE, false, AnimationStep.COPY_PRIOR_CLIP);
	}

	// full:

	public SimpleAnimationStep(final int duration, int x, int y, float scale, float rotationAngle, int opacity, boolean delete) {
		this(duration, x, y, scale, rotationAngle, opacity, delete, AnimationStep.COPY_PRIOR_CLIP);
	}

	public SimpleAnimationStep(final int duration, int x, int y, float scale, float rotationAngle, int opacity, boolean delete, Shape clip) {
		// The one scale value becomes both scaleX and scaleY.
		this(duration, x, y, scale, scale, rotationAngle, opacity, delete, clip);
	}

	public SimpleAnimationStep(final int duration, int x, int y, float scaleX, float scaleY, float rotationAngle, int opacity, boolean delete,
			Shape clip) {
		super(duration, x, y, scaleX, scaleY, rotationAngle, opacity, delete, clip);
	}

}
