package base;

import java.util.Set;

/**
 * A box painted from images.
 */
public class ImageBox {

	private final KImage[] images = new KImage[0];

	public void getAllImagesInUse(Set images) {
		for (KImage image : this.images)
			images.add(image);
	}
}
