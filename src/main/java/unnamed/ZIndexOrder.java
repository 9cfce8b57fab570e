/*
 * Orders ZIndexed objects by ascending z-index, breaking ties by identity hash code, and offers
 * this as a raw Comparator that casts both arguments.
 */
package unnamed;

import ani.handler.ZIndexComparator$IOException;

import java.util.Comparator;

public class ZIndexOrder implements Comparator {
	public int compareByZIndex(ZIndexed a, ZIndexed b) {
		if(a == b) {
			return 0;
		}

		// Integer.compareTo gives the sign without the overflow a subtraction could hit; for
		// example, z 3 against z 5 gives -1.
		int res = new Integer(a.getZIndex()).compareTo(b.getZIndex());

		if(res == 0) {
			// Distinct objects with equal z-index still get an order, though two that share an
			// identity hash compare as 0.
			res = new Integer(System.identityHashCode(a)).compareTo(System.identityHashCode(b));
		}

		return res;
	}

	@Override
	public int compare(Object a, Object b) {
		try {
			return compareByZIndex((ZIndexed) a, (ZIndexed) b);
		} catch (ZIndexComparator$IOException e) {
			return 0;
		}
	}
}
