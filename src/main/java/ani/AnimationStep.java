package ani;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;

import unnamed.AppWindow;

/**
 * An animation step.<br>
 * Has an animation duration and animation values for positioning, scaling,
 * rotating, opacity.<br>
 */
public class AnimationStep {
	/**
	 * Special value. Used to copy the clip area from previous states.<br>
	 */
	public static final Shape COPY_PRIOR_CLIP;

	/**
	 * Special value. Used to copy value from previous states.<br>
	 */
	public static final float COPY_PRIOR_FLOAT = Float.NaN;

	/**
	 * Special value. Used to copy value from previous states.<br>
	 */
	public static final int COPY_PRIOR_INT = Integer.MAX_VALUE;
	static {
		// The marker is matched with equals, not identity, so any Rectangle at (-1, -1) with size
		// -1 x -1 also counts as "copy prior clip".
		COPY_PRIOR_CLIP = new Rectangle(-1, -1, -1, -1);
	}

	/**
	 * Switch the <code>Sprite</code> to workstate "to be deleted immediately".<br>
	 */
	public final boolean delete;

	/**
	 * The duration of this animation step.<br>
	 */
	public final long durationNanos;

	/**
	 * Y-position of animation step.<br>
	 */
	public int y;

	/**
	 * X-position of animation step.<br>
	 */
	public int x;

	/**
	 * NaN (COPY_PRIOR_FLOAT) means "take from previous step". The delegating constructors pass 1
	 * for both axes, which leaves the size unchanged.
	 */
	public float scalex, scaley;

	/**
	 * Measured in turns, not radians: 0.25 is rendered as PI/2.
	 */
	public float rotationAngle;

	/**
	 * Either 0..255 or COPY_PRIOR_INT; the constructor masks everything else into 0..255.
	 */
	public int opacity;

	/** Optional clipping area. */
	public Shape clipArea;

	/**
	 * 0 means "not started yet"; started() only records a time while this is still 0.
	 */
	public long startNanos;

	public AnimationStepObserver animationStepObserver;
	public AnimationStepStartObserver startObserver;
	public AnimationStepStopObserver stopObserver;
	/**
	 * When null, progress is used linearly.
	 */
	public TimeTransformer timeTransformer;

	/**
	 * Creates an AnimationStep of zero duration at the given position.<br>
	 */
	public AnimationStep(final int x, final int y) {
		this(0, x, y);
	}

	/**
	 * Creates a simple AnimationStep clipping a specified Shape area of the
	 * <code>Sprite</code> with opacity, but without transformation.<br>
	 */
	public AnimationStep(final int durationMillis, final int x, final int y,
			final Shape clipArea) {
		this(durationMillis, x, y, 1, 0, 255, false, clipArea);
	}

	/**
	 * Creates a simple AnimationStep clipping a specified Shape area of the
	 * <code>Sprite</code> with opacity, but without transformation.<br>
	 */
	public AnimationStep(final int x, final int y, final Shape clipArea) {
		this(0, x, y, 1, 0, 255, false, clipArea);
	}

	public AnimationStep(final int durationMillis, final int x, final int y,
			final int opacity) {
		this(durationMillis, x, y, 1, 0, opacity, false, null);
	}

	public AnimationStep(final int durationMillis, final int x, final int y,
			final int opacity, final boolean delete) {
		this(durationMillis, x, y, 1, 0, opacity, delete, null);
	}

	/**
	 * Creates a simple AnimationStep with scaling 1.0 and without clipping.<br>
	 */
	public AnimationStep(final int durationMillis, final int x, final int y) {
		this(durationMillis, x, y, 1, 0, 255, false);
	}

	/**
	 * Creates an AnimationStep scaling both axes of the <code>Sprite</code> by
	 * the same float value.<br>
	 */
	public AnimationStep(final int durationMillis, final int x, final int y,
			final float scale, final float rotationAngle, final int opacity,
			final boolean delete) {
		this(durationMillis, x, y, scale, rotationAngle, opacity, delete, null);
	}

	/**
	 * Creates an AnimationStep scaling both axes of the <code>Sprite</code> by
	 * the same float value.<br>
	 */
	public AnimationStep(final int durationMillis, final int x, final int y,
			final float scale, final float rotationAngle, final int opacity,
			final boolean delete, final Shape clipArea) {
		this(durationMillis, x, y, scale, scale, rotationAngle, opacity, delete,
				clipArea);
	}

	/**
	 * Primary constructor: creates a complete animation step with position, scaling
	 * and rotation transformation.
	 * 
	 * @param durationMillis
	 *          the duration of this <code>AnimationStep</code>.
	 * @param x
	 *          horizontale position
	 * @param y
	 *          vertikal position.
	 * @param scalex
	 *          Transformation-factor for scaling left and right.
	 * @param scaley
	 *          Transformation-factor for scaling top and bottom.
	 * @param rotationAngle
	 *          Dimensionless around "Z". A value of 1.0 is one full turn.
	 * @param opacity
	 *          255 is full opacity. 0 is not visible.
	 * @param delete
	 *          If <code>true</code> the <code>Sprite</code> using this
	 *          <code>AnimationStep</code> is to be deleted.
	 */
	public AnimationStep(final int durationMillis, final int x, final int y,
			final float scalex, final float scaley, final float rotationAngle,
			final int opacity, final boolean delete, final Shape clipArea) {
		this.delete = delete;
		// The long literal forces 64-bit multiplication; 3000 ms would give 3_000_000_000 ns,
		// beyond the int range.
		durationNanos = (durationMillis * 1_000_000L);

		this.x = x;
		this.y = y;

		this.scalex = scalex;
		this.scaley = scaley;

		this.rotationAngle = rotationAngle;

		// Keeps only the low byte, so 256 becomes 0 and -1 becomes 255. COPY_PRIOR_INT is exempted
		// so the marker survives.
		this.opacity = opacity == COPY_PRIOR_INT ? COPY_PRIOR_INT : opacity & 0xFF;

		this.clipArea = clipArea;
	}

	public AnimationStep setTimeTransformer(final TimeTransformer timeTransformer) {
		this.timeTransformer = timeTransformer;
		return this;
	}

	public TimeTransformer getTimeTransformer() {
		return timeTransformer;
	}

	public void preparePaint(final PaintContext g,
			final boolean debug, final Sprite res) {
		preparePaint(g, debug, res, x, y, scalex, scaley, rotationAngle, opacity,
				clipArea);
	}

	/**
	 * Nutzt, falls vorhanden, einen TimeTransformer aus dem aktuellen Step des
	 * Sprites.<br>
	 * 
	 * @param prev
	 *          the previous step for animation.
	 * @param g
	 *          <code>PaintContext</code> for native rendering.
	 * @param debug
	 *          <code>true</code> for debug mode.
	 * @param res
	 *          the <code>Sprite</code> being painted.
	 */
	public void preparePaint(final AnimationStep prev, final PaintContext g,
			final boolean debug, final Sprite res) {
		// Raw elapsed fraction, not clamped here (unlike getAnimationPercentage), so it may be
		// below 0 or above 1.
		final float f = ((float) (g.getNanoTime() - startNanos)) / durationNanos;

		final long millis = durationNanos / 1_000_000;

		final int newX, newY;
		final float newScalex, newScaley;
		final float newRotationAngle;
		final int newOpacity;
		final Shape newClipArea;
		final float factor;
		if (timeTransformer != null) {
			// The transformer gets the raw fraction and the step length in whole milliseconds.
			factor = timeTransformer.transform(f, millis);
		}
		else {
			factor = f;
		}

		// Use the other clip area if one side has none
		newClipArea =
				prev.clipArea == null ? clipArea
						: clipArea == null ? prev.clipArea
								: interpolateShape(prev.clipArea, clipArea, factor);

		// Factor 0 yields the previous step and 1 yields this one; for example, prev.x 10, x 30
		// and factor 0.25 give round(7.5 + 7.5) = 15.
		newX = interpolate(prev.x, x, factor);
		newY = interpolate(prev.y, y, factor);
		newScalex = interpolate(prev.scalex, scalex, factor);
		newScaley = interpolate(prev.scaley, scaley, factor);
		newRotationAngle =
				interpolate(prev.rotationAngle, rotationAngle, factor);
		newOpacity = interpolate(prev.opacity, opacity, factor);

		preparePaint(g, debug, res, newX, newY, newScalex, newScaley,
				newRotationAngle, newOpacity, newClipArea);
	}

	/**
	 * Creates a new <code>AnimationStep</code> at a relative/given ratio of
	 * animation progress.<br>
	 * 
	 * @param step
	 *          the second <code>AnimationStep</code>. May not be <code>null</code>.
	 * @param ratio
	 *          Floating point ratio between 0.0f (nearest to step) and 1.0f
	 *          (nearest to this instance).
	 * @param singleUse
	 *          if <code>true</code>, the new step is never marked for deletion.
	 * @return A newly interpolated <code>AnimationStep</code> instance.
	 * @throws NullPointerException
	 *           if the seccond <code>AnimationStep</code> (Arg 1) is
	 *           <code>null</code>.
	 */
	public AnimationStep interpolateWith(final AnimationStep step,
			final float ratio, final boolean singleUse) {
		final Shape newClipArea;
		final int newX, newY;
		final float newScalex, newScaley, newRotation;
		final int newOpacity;

		// Use the other clip area if one side has none
		newClipArea =
				step.clipArea == null ? clipArea
						: clipArea == null ? step.clipArea
								: interpolateShape(step.clipArea, clipArea, ratio);

		// Direction is reversed relative to the parameter name: ratio 0 yields step's values and 1
		// yields this step's.
		newX = interpolate(step.x, x, ratio);
		newY = interpolate(step.y, y, ratio);
		newScalex = interpolate(step.scalex, scalex, ratio);
		newScaley = interpolate(step.scaley, scaley, ratio);
		newRotation = interpolate(step.rotationAngle, rotationAngle, ratio);
		newOpacity = interpolate(step.opacity, opacity, ratio);

		// The result always lasts 10 ms; observers, start time and time transformer are not
		// carried over.
		return new AnimationStep(/* millis */10, newX, newY, newScalex, newScaley,
				newRotation, newOpacity, singleUse ? false : delete, newClipArea);
	}

	public float getAnimationPercentage() {
		// Uses System.nanoTime, not the PaintContext clock that preparePaint uses.
		float f = ((float) (System.nanoTime() - startNanos)) / durationNanos;
		if (f < 0) {
			f = 0;
		}
		else if (f > 1) {
			f = 1;
		}
		return f;
	}

	/**
	 * Interpolates between two shapes. Two ellipses or two arcs are interpolated
	 * as such, any other shapes only by their bounds, giving a rectangle.<br>
	 */
	public Shape interpolateShape(final Shape from, final Shape to, final float t) {
		Shape result;
		if (from instanceof Ellipse2D && to instanceof Ellipse2D) {
			final Ellipse2D e1 = (Ellipse2D) from;
			final Ellipse2D e2 = (Ellipse2D) to;
			Rectangle r1, r2, r3;
			r1 = e1.getBounds();
			r2 = e2.getBounds();
			// Rectangles always take the bounds branch below, which returns a Rectangle, so this
			// cast holds.
			r3 = (Rectangle) interpolateShape(r1, r2, t);
			r3 = r3.getBounds();
			result = new Ellipse2D.Double(r3.x, r3.y, r3.width, r3.height);
		}
		else if (from instanceof Arc2D && to instanceof Arc2D) {
			final Arc2D a1 = (Arc2D) from;
			final Arc2D a2 = (Arc2D) to;
			float angleStart, angleEnd;

			// Start and end angles are blended separately and the extent is their difference;
			// start 0 to 90 with extent 90 at t 0.5 gives start 45, end 135, extent 90.
			angleStart = this.interpolate(a1.getAngleStart(), a2.getAngleStart(), t);
			angleEnd = this.interpolate(a1.getAngleStart() + a1.getAngleExtent(),
					a2.getAngleStart() + a2.getAngleExtent(), t);

			// The arc type always comes from the target shape.
			result = new Arc2D.Double(
					interpolateShape(a1.getBounds(), a2.getBounds(), t)
							.getBounds(),
					angleStart, angleEnd - angleStart, a2.getArcType());
		}

		else { // Sonstwie
			// Any other shape pair degrades to an integer Rectangle of the blended bounds,
			// whatever the original shape was.
			Rectangle r1, r2;
			int x, y;
			int width, height;
			r1 = from.getBounds();
			r2 = to.getBounds();
			x = interpolate(r1.x, r2.x, t);
			y = interpolate(r1.y, r2.y, t);
			width = interpolate(r1.width, r2.width, t);
			height = interpolate(r1.height, r2.height, t);
			result = new Rectangle(x, y, width, height);
		}
		return result;
	}

	public float interpolate(final double from, final double to, final float t) {
		// Blended in double precision and then narrowed to float.
		return (float) ((from * (1.0f - t)) + (to * t));
	}

	public int interpolate(final int from, final int to, final float t) {
		// Marker values such as COPY_PRIOR_INT would be blended as ordinary numbers, so they
		// should be resolved with transferValuesFrom first.
		return Math.round((from * (1.0f - t)) + (to * t));
	}

	public void preparePaint(final PaintContext g,
			final boolean debug, final Sprite res, final int x, final int y,
			final float scalex, final float scaley, final float rotationAngle,
			final int opacity, Shape clipArea) {
		// Order matters: translate, then rotate about the new origin, then scale in the rotated
		// frame.
		g.translate(x, y);
		g.rotate((float) (rotationAngle * 2.0f * Math.PI), 0, 0);
		g.scale(scalex, scaley);
		if (clipArea != null) {
			// The new clip is combined with the current clip before being set, and the combined
			// shape is what the observer receives.
			clipArea = AppWindow.intersect(clipArea, g.getClip());
			g.setClip(clipArea);
		}
		// This shift runs after rotate and scale, so it is measured in scaled units and makes (x,
		// y) the sprite's centre. In debug mode (x, y) stays the top-left corner.
		if (!debug) {
			// Origin of Sprite: always center (?!)
			g.translate(-res.getWidth() / 2, -res.getHeight() / 2);
		}

		// Opacity.
		if (opacity >= 0 && opacity < 255) {
			g.addOpacity(opacity / 255.0f);
		}

		if (animationStepObserver != null) {
			animationStepObserver.animationProgress(this, res, g, x, y, scalex, scaley,
					rotationAngle, opacity, clipArea);
		}
	}

	public boolean mustDelete() {
		return delete;
	}

	public boolean isOver(final long nanos) {
		// A step with zero or negative duration is over at once.
		return durationNanos <= 0 || nanos >= startNanos + durationNanos;
	}

	public void started(final long nanos) {
		// Only the first call counts. A start time of exactly 0 is indistinguishable from "not
		// started".
		if (startNanos == 0) {
			startNanos = nanos;
		}
	}

	public boolean looksDifferentTo(final AnimationStep other) {
		// Clips differ when either is set and they are not equal; two null clips count as the
		// same.
		return x != other.x || y != other.y || opacity != other.opacity
				|| scalex != other.scalex || scaley != other.scaley
				|| rotationAngle != other.rotationAngle
				|| (clipArea != null || other.clipArea != null)
						&& (clipArea == null || !clipArea.equals(other.clipArea));
	}

	/**
	 * Copies values and the delete flag only; observers, time transformer and start time are not
	 * copied.
	 */
	public AnimationStep deriveStep(final int durationMillis, final Shape clipArea) {
		return new AnimationStep(durationMillis, x, y, scalex,
				scaley, rotationAngle, opacity, delete, clipArea);
	}

	public long getEndNanos() {
		return startNanos + durationNanos;
	}

	public AnimationStepStartObserver getStartObserver() {
		return startObserver;
	}

	public AnimationStep setStartObserver(final AnimationStepStartObserver startObserver) {
		this.startObserver = startObserver;
		return this;
	}

	public AnimationStepStopObserver getStopObserver() {
		return stopObserver;
	}

	public AnimationStep setStopObserver(final AnimationStepStopObserver stopObserver) {
		this.stopObserver = stopObserver;
		return this;
	}

	/**
	 * Each observer fires at most once because it is cleared after the call.
	 */
	public void callStopObserver(final Sprite res) {
		if (stopObserver != null) {
			stopObserver.animationStoped(res);
			stopObserver = null;
		}
	}

	public void callStartObserver(final Sprite res) {
		if (startObserver != null) {
			startObserver.animationStarted(res);
			startObserver = null;
		}
	}

	/**
	 * Fills only fields holding a copy-prior marker. Duration and delete are not transferred, and
	 * a null source leaves everything unchanged.
	 */
	public final void transferValuesFrom(final AnimationStep other) {
		if (other == null) {
			return;
		}

		x = resolveValue(x, other.x);
		y = resolveValue(y, other.y);

		scalex = resolveValue(scalex, other.scalex);
		scaley = resolveValue(scaley, other.scaley);

		rotationAngle = resolveValue(rotationAngle, other.rotationAngle);

		opacity = resolveValue(opacity, other.opacity);

		clipArea = resolveValue(clipArea, other.clipArea);
	}

	/**
	 * True once no field holds a copy-prior marker; a null clip counts as present.
	 */
	public boolean hasAllValues() {
		return x != COPY_PRIOR_INT && y != COPY_PRIOR_INT
				&& opacity != COPY_PRIOR_INT && !Float.isNaN(scalex)
				&& !Float.isNaN(scaley) && !Float.isNaN(rotationAngle)
				&& !COPY_PRIOR_CLIP.equals(clipArea);
	}

	private final int resolveValue(final int value, final int otherValue) {
		return value == COPY_PRIOR_INT ? otherValue : value;
	}

	private final float resolveValue(final float value, final float otherValue) {
		return Float.isNaN(value) ? otherValue : value;
	}

	private final Shape resolveValue(final Shape value, final Shape other) {
		// COPY_PRIOR_CLIP.equals(null) is false, so a null clip stays null.
		return COPY_PRIOR_CLIP.equals(value) ? other : value;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ": duration: " + (durationNanos / 1_000_000)
				+ ", opacity: " + opacity + ", pos: " + x + "/" + y + ", scalex: "
				+ scalex + ", scaley: " + scaley + ", rotationAngle: " + rotationAngle
				+ ", delete: " + delete + ", clipArea: " + clipArea;
	}

	public long getDuration() {
		return durationNanos / 1_000_000;
	}

	public AnimationStep setAnimationObserver(
			final AnimationStepObserver animationStepObserver) {
		this.animationStepObserver = animationStepObserver;
		return this;
	}

	public Point getPosition() {
		return new Point(x, y);
	}

	public static interface TimeTransformer {

		/**
		 * Caller must replace any linear factor for sure by the returned value of
		 * this method.
		 * 
		 * @param v
		 *          A value between 0.0f (beginning of animation) and 1.0f (end of
		 *          animation).
		 * @param millis
		 *          the overall animation time in milis.
		 * @return A transformed value, usually between 0.0f and 1.0f; values
		 *         below or above that range overshoot.
		 */
		float transform(float v, long millis);
	}
}
