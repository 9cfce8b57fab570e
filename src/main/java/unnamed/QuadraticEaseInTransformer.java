/*
 * Eases normalized time by squaring it, so progress starts slowly and speeds up.
 */
package unnamed;

import ani.AnimationStep;

public class QuadraticEaseInTransformer implements AnimationStep.TimeTransformer {

	@Override
	public float transform( float currentTime, long totalMillis ) {
		return currentTime * currentTime;
	}

}
