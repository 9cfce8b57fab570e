package ani;

import java.awt.Shape;

public interface AnimationStepObserver {

	/**
	 * This <code>AnimationStep</code> is currently progressed for paint
	 * operation.<br>
	 * 
	 * @param step
	 *          the progressed <code>AnimationStep</code> object.
	 * @param r
	 *          the <code>Sprite</code>, that uses the step.
	 * @param g
	 *          the current rendering graphics context.
	 * @param x
	 *          an anlyzable progressed x property.
	 * @param y
	 *          an anlyzable progressed y property.
	 * @param scaleX
	 *          an anlyzable progressed scaleX property.
	 * @param scaleY
	 *          an anlyzable progressed scaleY property.
	 * @param rotationAngle
	 *          an anlyzable progressed rotationAngle property.
	 * @param opacity
	 *          an anlyzable progressed opacity property.
	 * @param clipArea
	 *          an anlyzable progressed (rendered) clipArea property.
	 */
	void animationProgress(AnimationStep step, Sprite r, PaintContext g, int x,
			int y, float scaleX, float scaleY, float rotationAngle, int opacity,
			Shape clipArea);
}
