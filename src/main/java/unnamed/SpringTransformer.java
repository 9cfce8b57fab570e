/*
 * Eases normalized time toward 1 and then springs around it for the last part of the animation.
 * The field duration sets how long the spring lasts, and transform compares it with the total
 * length. Before the spring, time is stretched linearly; during the spring, a damped sine wave
 * oscillates around 1. A short window blends the two so the handover is smooth.
 */
package unnamed;

import ani.AnimationStep;
import ani.SpringMove$Exception;

public class SpringTransformer implements AnimationStep.TimeTransformer {

	private final int bounces;
	private final long duration;
	private final float amplitude;
	private final float threshold;
	private final boolean inverted;

	public SpringTransformer( int bounces, long duration, float amplitude, boolean initiallyPressed ) {
		this.bounces = bounces;
		this.duration = duration;
		this.amplitude = amplitude;
		this.inverted = initiallyPressed;
		// With 2 bounces the threshold is -0.25, a quarter of the way into negative transformed
		// time.
		threshold = ( (float) -1 / bounces ) / 2;
	}

	@Override
	public float transform( float currentTime, long totalMillis ) {
		try {
			// With duration 300 and a total of 1000, factor is 0.3; transformed is 0 at time 0.7
			// and 1 at time 1, so the spring takes the last 30 percent.
			float factor = (float) duration / totalMillis;
			float transformed = 1 - ( ( 1 - currentTime ) / factor );
			if ( transformed < threshold ) {
				return rescale( currentTime, factor );
			} else if ( transformed < 0 ) {
				float a = rescale( currentTime, factor );
				float b = oscillate( transformed );
				// Continuing that example, blending runs for times 0.625 to 0.7; the weight moves
				// from 0 at the threshold to 1 at transformed 0, handing over from the linear ramp
				// to the oscillation.
				return blend( a, b, ( threshold - transformed ) / threshold );
			} else {
				return oscillate( transformed );
			}
		} catch ( SpringMove$Exception e ) {
			return 0.0F;
		}
	}

	private final float blend( float a, float b, float factor ) {
		try {
			return a * ( 1 - factor ) + b * factor;
		} catch ( SpringMove$Exception e ) {
			return 0.0F;
		}
	}

	private final float rescale( float currentTime, float factor ) {
		try {
			return currentTime / ( 1 - factor );
		} catch ( SpringMove$Exception e ) {
			return 0.0F;
		}
	}

	private final float oscillate( float transformed ) {
		// The displacement is zero at both ends of the spring and shrinks linearly as transformed
		// approaches 1.
		double d = Math.sin( transformed * Math.PI * bounces ) * ( 1 - transformed ) * amplitude;
		if ( inverted ) {
			// Inverted mode folds every swing below 1, so the value never goes past the target.
			return (float) ( 1 - Math.abs( d ) );
		} else {
			return (float) ( 1 + d );
		}
	}

	/**
	 * Prints 101 samples for times 0 to 1 in steps of 0.01.
	 */
	public static void main( String[] args ) {
		try {
			SpringTransformer st = new SpringTransformer( 2, 300, .2f, true );
			for ( int i = 0; i <= 1000; i += 10 ) {
				float in = i / 1000f;
				System.out.println( in + ": " + st.transform( in, 1000 ) );
			}
		} catch ( SpringMove$Exception e ) {
			return;
		}

	}

}
