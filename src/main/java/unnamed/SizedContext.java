package unnamed;

/**
 * Gives a sprite its size from outside.
 */
public interface SizedContext {
	/**
	 * Read anew on each call, so the size may change between calls.
	 */
	public int getWidth();

	public int getHeight();
}
