/*
 * Eases normalized time along half a cosine wave, slow at both ends.
 */
package unnamed;

import ani.AnimationStep;
import ani.SlowFastSlowSinus$ArrayOutOfBoundsException;

public class SinusEaseTransformer implements AnimationStep.TimeTransformer {

	@Override
	public float transform( float in, long totalMillis ) {
		try {
			// The cosine of in·π+π runs from -1 to 1, so shifting by 1 and halving gives 0 at 0,
			// 0.5 at 0.5 and 1 at 1.
			return ( (float) ( Math.cos( ( in * Math.PI ) + Math.PI ) + 1 ) ) / 2;
		} catch ( SlowFastSlowSinus$ArrayOutOfBoundsException e ) {
			return 0.0F;
		}
	}

}
