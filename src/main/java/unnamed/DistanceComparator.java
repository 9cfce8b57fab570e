/*
 * Orders sprites by how far each one's centre on screen lies from a fixed point, nearest first.
 */
package unnamed;

import ani.Sprite;

import java.awt.geom.Point2D;
import java.util.Comparator;

public class DistanceComparator implements Comparator {

	private final int sx;
	private final int sy;
	
	public DistanceComparator(int sx, int sy) {
		this.sx = sx;
		this.sy = sy;
	}
	
	public int compare(Object o1, Object o2) {
		final Sprite s1= (Sprite)o1;
		final Sprite s2= (Sprite)o2;
		final double d1 = sqrDistance(s1);
		final double d2 = sqrDistance(s2);
		// Squared distances keep the same order as real ones without a square root; e.g. from
		// (0,0), centres at (3,4) and (6,8) give 25 and 100, so the first sorts earlier.
		return d1<d2 ? -1 : (d1==d2 ? 0 : 1);
	}
	private final double sqrDistance(final Sprite sprite) {
		final Point2D cos = sprite.getCenterOnScreen();
		final double x = cos.getX()-sx;
		final double y = cos.getY()-sy;
		return x*x+y*y;
	}
}
