/*
 * Returns its argument unchanged, throwing NullPointerException at once when it is null.
 */
package unnamed;

import java.util.Objects;

public class Checks {

	public static <T> T notNull(T value) {
		return Objects.requireNonNull(value);
	}
}
