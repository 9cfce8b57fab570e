package unnamed;

import ani.PaintContext;
import ani.Sprite;

/**
 * Reads and writes one value of a sprite.
 */
public abstract class SpriteAccessor implements Accessors.Accessor {

	/**
	 * A boxed Double, so a null may come back; unboxing it throws.
	 */
	public abstract Double getValue(PaintContext pc, Sprite sprite);

	public abstract void setValue(Double value, PaintContext pc, Sprite sprite);
}
