/*
 * Holds one global switch that any code can read or set; false until set.
 */
package unnamed;

public class StageFlags {
	public static boolean enabled;
}
