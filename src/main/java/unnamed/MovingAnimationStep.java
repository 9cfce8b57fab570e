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
     * @param min min
     * @param fade fade
     */
    public MovingAnimationStep(final int x, final int y, final int min, final int fade)
    {
        super(min, x, y, fade);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param min min
     * @param fade fade
     * @param rotate rotate
     */
    public MovingAnimationStep(final int x, final int y, final int min, final int fade,
        final boolean rotate)
    {
        super(min, x, y, fade, rotate);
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
     * @param scaleX is the scaling factor in X direction.
     * @param scaleY is the scaling factor in Y direction.
     * @param rotationAngle angle
     * @param visible whether the sprite shall be shown
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final float scaleX, final float scaleY,
        final int rotationAngle,
        final boolean visible)
    {
        super(duration, x, y, scaleX, scaleY, rotationAngle, visible);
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
     * @param visible whether the sprite shall be shown
     * @param shape shape
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final float sx, final float sy,
        final int rotationAngle,
        final boolean visible, final Shape shape)
    {
        super(duration, x, y, sx, sy, rotationAngle, visible, shape);
    } /* MovingAnimationStep() */

    /**
     * Constructor.
     *
     * @param x the X coordinate for this object.
     * @param y the Y coordinate for this object.
     * @param duration duration
     * @param sx is the scaling factor in X direction.
     * @param sy is the scaling factor in Y direction.
     * @param opacity opacity
     * @param rotationAngle angle
     * @param visible whether the sprite shall be shown
     * @param shape shape
     */
    public MovingAnimationStep(final int x, final int y,
        final int duration, final float sx, final float sy,
        final float opacity, final int rotationAngle,
        final boolean visible, final Shape shape)
    {
        super(duration, x, y, sx, sy, opacity, rotationAngle, visible, shape);
    } /* MovingAnimationStep() */

    /**
     * Interpolates the position between the given step and this one.
     */
    public Point interpolatePosition(final AnimationStep as, final float delta)
    {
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

    @Override
    public final void preparePaint(final AnimationStep ani, final PaintContext pc,
        final boolean animate, final Sprite parent)
    {
        float relativeRun = (((float) (pc.getNanoTime() - this.startNanos)) /
            ((float) this.durationNanos));

        if (this.timeTransformer != null)
        {
            relativeRun = this.timeTransformer.transform(relativeRun, this.durationNanos / 1000000L);
        }

        final Point pos = interpolatePosition(ani, relativeRun);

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
