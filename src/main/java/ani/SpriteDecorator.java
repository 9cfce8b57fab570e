package ani;

/**
 * Sprites can be "decorated" by instances of this interface.
 */
public interface SpriteDecorator {

	/**
	 * paints the sprite and performs some additional action.
	 */
	public void paint(Sprite sprite, PaintContext context);
	
}
