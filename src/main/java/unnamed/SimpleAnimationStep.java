package unnamed;

import ani.AnimationStep;

import java.awt.Shape;

public class SimpleAnimationStep extends AnimationStep {

	public SimpleAnimationStep(final int duration) {
		this(duration, Integer.MAX_VALUE, false);
	}

	public SimpleAnimationStep(final int duration, final float startVisible) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, startVisible, Float.NaN, Integer.MAX_VALUE, false);
	}

	public SimpleAnimationStep(final int duration, final boolean endPermanent) {
		this(duration, Integer.MAX_VALUE, endPermanent);
	}

	public SimpleAnimationStep(final int duration, final int speed, final boolean endPermanent) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, speed, endPermanent);
	}

	public SimpleAnimationStep(final int duration, final float endVisible, final boolean endPermanent) {
		this(duration, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, endVisible, Integer.MAX_VALUE, endPermanent);
	}

	// Construktors for moving


	public SimpleAnimationStep(final Shape clip) {
		this(Integer.MAX_VALUE, Integer.MAX_VALUE, clip);
	}

	public SimpleAnimationStep(final int x, final int y) {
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

	public SimpleAnimationStep(final int duration, int x, int y, float startVisible, float endVisible) {
		this(duration, x, y, startVisible, endVisible, Float.NaN, Integer.MAX_VALUE, false, AnimationStep.COPY_PRIOR_CLIP);
	}

	// full:

	public SimpleAnimationStep(final int duration, int x, int y, float startVisible, float endVisible, int speed, boolean endPermanent) {
		this(duration, x, y, startVisible, endVisible, speed, endPermanent, AnimationStep.COPY_PRIOR_CLIP);
	}

	public SimpleAnimationStep(final int duration, int x, int y, float startVisible, float endVisible, int speed, boolean endPermanent, Shape clip) {
		this(duration, x, y, startVisible, startVisible, endVisible, speed, endPermanent, clip);
	}

	public SimpleAnimationStep(final int duration, int x, int y, float startVisible, float endVisible, float endVisibleSource, int speed, boolean endPermanent,
			Shape clip) {
		super(duration, x, y, startVisible, endVisible, endVisibleSource, speed, endPermanent, clip);
	}

}
