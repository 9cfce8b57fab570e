package unnamed;

import java.util.Set;

/**
 * Something that paints images: it adds the images it uses to the set, so they stay cached.
 */
public interface ImageUser {
	/**
	 * A raw Set, so the compiler checks no element type.
	 */
	public void getAllImagesInUse(Set images);
}
