package ani;

/**
 * the interface for listening to a Sprite
 */
public interface SpriteListener {

	public void spriteAdded(Sprite sprite);
	
	public void spriteRemoved(Sprite sprite);
	
}
