/*
 * Keeps one nine-part box for each key and border size, and paints it scaled into any rectangle.
 * The first paint fetches the nine images from GroupChat's cache and keeps them; later paints
 * reuse them. Each paint splits the rectangle into a 3x3 grid and draws one part into each cell.
 * The grid's edges come from the top-left image's size on the leading side and the bottom-right
 * image's size on the trailing side, unless a fixed border size is set. getAllImagesInUse reports
 * the parts only once a paint has fetched them.
 */
package base;

import java.awt.Component;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A box painted from nine images of the chat site, pics/layout/&lt;key&gt;_tl.png ... _br.png: the corners
 * keep their size (or the border size), the edges and the center are stretched.
 */
public class ImageBox {

	private static final String[] PARTS = { "_tl", "_tc", "_tr", "_cl", "_cc", "_cr", "_bl", "_bc", "_br" };
	/**
	 * Keyed by key and border size together, so "frame" with -1 and "frame" with 4 are separate
	 * boxes.
	 */
	private static final Map<String, ImageBox> instances = new HashMap<>();

	private final String key;
	private final int borderSize;
	private volatile KImage[] images;

	private ImageBox(String key, int borderSize) {
		this.key = key;
		this.borderSize = borderSize;
	}

	public static ImageBox getInstance(String key) {
		return getInstance(key, -1);
	}

	public static synchronized ImageBox getInstance(String key, int borderSize) {
		return instances.computeIfAbsent(key + "/" + borderSize, k -> new ImageBox(key, borderSize));
	}

	public void paint(Graphics2D g, int x, int y, int width, int height, ImageObserverMonitor observer, Component repaintComponent) {
		KImage[] parts = images;
		if (parts == null) {
			parts = new KImage[PARTS.length];
			for (int i = 0; i < parts.length; i++)
				parts[i] = GroupChat.instance.getImageFromCacheOrInitAsyncLoading("pics/layout/" + key + PARTS[i] + ".png", repaintComponent);
			images = parts;
		}
		// Example: x=0, width=100, a top-left part 8 wide and a bottom-right part 10 wide give xs
		// {0, 8, 90, 100}, so the columns are 8, 82 and 10 wide.
		int[] xs = { x, x + border(parts[0].getWidth(null)), x + width - border(parts[8].getWidth(null)), x + width };
		int[] ys = { y, y + border(parts[0].getHeight(null)), y + height - border(parts[8].getHeight(null)), y + height };
		for (int i = 0; i < parts.length; i++) {
			// The column is i%3 and the row is i/3, which matches the order of PARTS from _tl to
			// _br.
			int c = i % 3, r = i / 3;
			g.drawImage(parts[i].getImage(), xs[c], ys[r], xs[c + 1] - xs[c], ys[r + 1] - ys[r], observer.getImageObserver(parts[i]));
		}
	}

	private int border(int size) {
		// A borderSize of -1 means the image's own size is used; a negative size, such as that of
		// an image still loading, counts as 0.
		return borderSize >= 0 ? borderSize : Math.max(size, 0);
	}

	public void getAllImagesInUse(Set images) {
		if (this.images != null)
			Collections.addAll(images, this.images);
	}
}
