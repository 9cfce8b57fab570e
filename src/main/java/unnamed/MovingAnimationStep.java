package unnamed;

import ani.AnimationStep;
import ani.AnimationStepModified$NullPointerException;
import ani.PaintContext;
import ani.Sprite;

import java.awt.Point;
import java.awt.Shape;

/**
 * Animation step whose sprite position is interpolated by a separate,
 * overridable method.
 *
 */
public abstract class MovingAnimationStep extends AnimationStep
{
    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     */
    public MovingAnimationStep(final int x, final int y)
    {
        super(x, y);
    }

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param shape clip shape
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final Shape shape)
    {
        // The superclass takes the duration first and the coordinates after it, while this
        // constructor takes x and y first. The other overloads reorder their arguments the same
        // way.
        super(duration, x, y, shape);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param shape clip shape
     */
    public MovingAnimationStep(final int x, final int y, final Shape shape)
    {
        super(x, y, shape);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param opacity opacity
     */
    public MovingAnimationStep(final int x, final int y, final int duration, final int opacity)
    {
        super(duration, x, y, opacity);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param opacity opacity
     * @param delete whether the sprite shall be deleted
     */
    public MovingAnimationStep(final int x, final int y, final int duration, final int opacity,
        final boolean delete)
    {
        super(duration, x, y, opacity, delete);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     */
    public MovingAnimationStep(final int x, final int y, final int duration)
    {
        super(duration, x, y);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param scale is the scaling factor in both directions.
     * @param rotationAngle angle
     * @param opacity opacity
     * @param delete whether the sprite shall be deleted
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final float scale, final float rotationAngle,
        final int opacity,
        final boolean delete)
    {
        super(duration, x, y, scale, rotationAngle, opacity, delete);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param scale is the scaling factor in both directions.
     * @param rotationAngle angle
     * @param opacity opacity
     * @param delete whether the sprite shall be deleted
     * @param shape shape
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final float scale, final float rotationAngle,
        final int opacity,
        final boolean delete, final Shape shape)
    {
        super(duration, x, y, scale, rotationAngle, opacity, delete, shape);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param sx is the scaling factor in X direction.
     * @param sy is the scaling factor in Y direction.
     * @param rotationAngle angle
     * @param opacity opacity
     * @param delete whether the sprite shall be deleted
     * @param shape shape
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final float sx, final float sy,
        final float rotationAngle, final int opacity,
        final boolean delete, final Shape shape)
    {
        super(duration, x, y, sx, sy, rotationAngle, opacity, delete, shape);
    } /* MovingAnimationStep() */

    /**
     * Interpolates the position between the given step and this one.
     */
    public Point interpolatePosition(final AnimationStep as, final float delta)
    {
        // The position runs from the given step's coordinates (delta 0) toward this step's (delta
        // 1). Subclasses override this to move along another path. preparePaint and
        // interpolateWith both take their coordinates from here. Null is returned when the caught
        // exception occurs.
        try
        {
            return new Point(interpolate(as.x, this.x, delta),
                    interpolate(as.y, this.y, delta));
        }
        catch (AnimationStepModified$NullPointerException npe)
        {
        }

        return null;
    } /* interpolatePosition() */

    /**
     * This method is final, so subclasses can change only the position path. Scale, rotation and
     * opacity always go through interpolate().
     */
    @Override
    public final void preparePaint(final AnimationStep ani, final PaintContext pc,
        final boolean animate, final Sprite parent)
    {
        // This is the fraction of the step that has elapsed. For example, 250 ms after the start
        // with durationNanos 1,000,000,000 gives 0.25. It is not clamped here, so before the start
        // or after the end it falls outside 0..1.
        float relativeRun = (((float) (pc.getNanoTime() - this.startNanos)) /
            ((float) this.durationNanos));

        if (this.timeTransformer != null)
        {
            // The transformer receives the duration in milliseconds, so 1,500,000,000 ns becomes
            // 1500.
            relativeRun = this.timeTransformer.transform(relativeRun, this.durationNanos / 1000000L);
        }

        final Point pos = interpolatePosition(ani, relativeRun);

        // The clip area is taken from the given step as it is and is not interpolated.
        preparePaint(pc, animate, parent, pos.x, pos.y,
            interpolate(ani.scalex, this.scalex, relativeRun),
            interpolate(ani.scaley, this.scaley, relativeRun),
            interpolate(ani.rotationAngle, this.rotationAngle, relativeRun),
            interpolate(ani.opacity, this.opacity, relativeRun), ani.clipArea);
    } /* preparePaint() */

    @Override
    public AnimationStep interpolateWith(final AnimationStep as, final float delta,
        final boolean animate)
    {
        try
        {
            final AnimationStep returnMe = super.interpolateWith(as, delta, animate);
            final Point pos = interpolatePosition(as, delta);
            // The superclass result's coordinates are replaced so that an interpolated step
            // carries the same position the paint path would draw.
            returnMe.x = pos.x;
            returnMe.y = pos.y;
            return returnMe;
        }
        catch (AnimationStepModified$NullPointerException asmnpe)
        {
        }

        return null;
    } /* interpolateWith() */
}
