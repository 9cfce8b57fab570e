/*
 * Declares the single z-index getter that ZIndexOrder sorts by.
 */
package unnamed;

public interface ZIndexed {
	public int getZIndex();
}
