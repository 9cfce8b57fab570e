/*
 * Eases out quadratically: elapsed 0.5 gives 1-(0.5*0.5) = 0.75.
 */
package unnamed;

public class EaseOutQuad extends QuadraticEaseInTransformer {

	public float transform(float elapsed, long duration) {
		final float eq = 1- elapsed;
		return 1-(eq*eq);
	}

}
