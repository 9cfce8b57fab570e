package base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

/**
 * An image of the client with its name. A name may carry settings after "...", each key_value,
 * separated by dots: "w2/close...mx_72.my_8.png" is the file "w2/close.png" with mx=72 and my=8.
 */
public class KImage {

	/** stands for a missing image */
	public static final KImage NULLIMAGE = new KImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "");

	private final Image image;
	private final Map<String, String> settings = new HashMap<>();

	private KImage(Image image, String name) {
		this.image = image;
		int start = name.indexOf("...");
		int end = name.lastIndexOf('.');
		if (start >= 0 && end > start + 2)
			for (String setting : name.substring(start + 3, end).split("\\.")) {
				int i = setting.indexOf('_');
				settings.put(i < 0 ? setting : setting.substring(0, i), i < 0 ? "1" : setting.substring(i + 1));
			}
	}

	public static KImage create(Image image, String name) {
		return new KImage(image, name);
	}

	/**
	 * @return the file of the image name, without its settings
	 */
	public static String fileName(String name) {
		int start = name.indexOf("...");
		return start < 0 ? name : name.substring(0, start) + name.substring(name.lastIndexOf('.'));
	}

	public int getInt(String key, int defaultValue) {
		String value = settings.get(key);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public boolean getBoolean(String key) {
		String value = settings.get(key);
		return value != null && !value.equals("0") && !value.equals("false");
	}

	public Image getImage() {
		return image;
	}

	public int getWidth(ImageObserver observer) {
		return image.getWidth(observer);
	}

	public int getHeight(ImageObserver observer) {
		return image.getHeight(observer);
	}

	/**
	 * @return the width the image takes in a layout: its setting w or its width, at most the available width
	 */
	public int getLayoutWidth(ImageObserver observer, int availableWidth) {
		int width = getInt("w", getWidth(observer));
		return availableWidth > 0 ? Math.min(width, availableWidth) : width;
	}

	public int getLayoutHeight(ImageObserver observer) {
		return getInt("h", getHeight(observer));
	}

	/**
	 * Starts loading the image; the observers are told about its progress.
	 */
	public void prepare(ImageObserver[] observers) {
		for (ImageObserver observer : observers)
			Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, observer);
	}

	private int status() {
		return Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null);
	}

	/**
	 * @return true, if loading the image has ended, successfully or not
	 */
	public boolean isReady() {
		return (status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR | ImageObserver.ABORT)) != 0;
	}

	/**
	 * @return true, if the image is loaded completely and can be painted
	 */
	public boolean isRenderable() {
		return (status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0;
	}

	public void paint(Graphics2D g, int x, int y, ImageObserver observer) {
		g.drawImage(image, x, y, observer);
	}

	public boolean paint(Graphics2D g, int x, int y, int width, int height, ImageObserver observer) {
		return g.drawImage(image, x, y, width, height, observer);
	}

	/**
	 * How an image is painted.
	 */
	public static class PaintParams {
		public final ImageObserver observer;

		public PaintParams(ImageObserver observer) {
			this.observer = observer;
		}
	}
}
