/*
 * Maps a normalized time in 0..1 to an eased progress that starts and ends slowly, ignoring the
 * total duration.
 */
package unnamed;

import ani.AnimationStep;
import ani.SlowFastSlow$ArrayOutOfBoundsException;

public class EaseInOutTransformer implements AnimationStep.TimeTransformer {

	@Override
	public float transform( float currentTime, long totalMillis ) {
		try {
			// Each half is a scaled parabola that meets the other at 0.5; for example, 0.25
			// becomes 0.5 and then 0.125, while 0.75 becomes 0.5 and then 0.875.
			if ( currentTime < 0.5F ) {
				currentTime = currentTime * 2;
				return ( currentTime * currentTime ) / 2;
			} else {
				currentTime = ( 1 - currentTime ) * 2;
				return 1 - ( ( currentTime * currentTime ) / 2 );
			}
		} catch ( SlowFastSlow$ArrayOutOfBoundsException e ) {
			return 0.0F;
		}
	}

}
