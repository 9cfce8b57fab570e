package base;

/**
 * Hands out the image observers that repaint a component when an image has loaded.
 */
public interface ImageObserverMonitor {
}
