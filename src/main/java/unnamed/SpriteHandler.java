package unnamed;

import ani.Sprite;

/**
 * Interface for handlers attached to sprites.
 */
public interface SpriteHandler {

	/**
	 * Attaches this handler to a sprite.
	 *
	 * @param sprite The sprite to attach to.
	 * @param args The handler's parameter string.
	 */
	public void attach(Sprite sprite, String args);
}
