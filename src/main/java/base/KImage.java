package base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
 * An image of the client with its name.
 */
public class KImage {

	/** stands for a missing image */
	public static final KImage NULLIMAGE = new KImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "");

	private final Image image;
	private final String name;

	private KImage(Image image, String name) {
		this.image = image;
		this.name = name;
	}

	public static KImage create(Image image, String name) {
		return new KImage(image, name);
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

	public boolean paint(Graphics2D g, int x, int y, int width, int height, ImageObserver observer) {
		return g.drawImage(image, x, y, width, height, observer);
	}

	@Override
	public String toString() {
		return "KImage[" + name + "]";
	}
}
