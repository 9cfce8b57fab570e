package base.module;

import base.KImage;

import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's connection to the chat server and its site.
 */
public class Server {

	/** the chat site, the setting chat.site */
	private final String siteUrl = System.getProperty("chat.site", "http://chat.example/");
	private final Map<String, KImage> images = new ConcurrentHashMap<>();

	/**
	 * @return the image of the chat site, once it has loaded
	 */
	public KImage getImage(String path) {
		KImage image = getImageFromCacheOrInitAsyncLoading(path, null);
		long end = System.currentTimeMillis() + 10000;
		while (!image.isReady() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		return image;
	}

	/**
	 * @return the image of the chat site, which may still be loading; the observer is told when it has loaded
	 */
	public KImage getImageFromCacheOrInitAsyncLoading(String path, ImageObserver observer) {
		KImage image = images.computeIfAbsent(path, p -> KImage.create(Toolkit.getDefaultToolkit().createImage(url(KImage.fileName(p))), p));
		Toolkit.getDefaultToolkit().prepareImage(image.getImage(), -1, -1, observer);
		return image;
	}

	private URL url(String path) {
		try {
			return new URL(path.regionMatches(true, 0, "http", 0, 4) ? path : siteUrl + path);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(path, e);
		}
	}
}
