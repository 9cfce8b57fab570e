package base;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Hands out the image observers that repaint a component when an image has loaded.
 */
public interface ImageObserverMonitor {
	public ImageObserver getImageObserver(Image image);

	public ImageObserver getImageObserver(KImage image);
}
