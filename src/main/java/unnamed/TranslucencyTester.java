package unnamed;

import base.KImage;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.PixelGrabber;

public class TranslucencyTester {

	/**
	 * @return true, if the image is (mostly) transparent at the point, or the point lies outside of it
	 */
	public static boolean isTranslucentAt(KImage image, Point2D p) {
		if (image == null)
			return false;
		Image img = image.getImage();
		int x = (int) p.getX(), y = (int) p.getY();
		if (x < 0 || y < 0 || x >= img.getWidth(null) || y >= img.getHeight(null))
			return true;
		int[] pixel = new int[1];
		try {
			new PixelGrabber(img, x, y, 1, 1, pixel, 0, 1).grabPixels();
		} catch (InterruptedException e) {
			return false;
		}
		return (pixel[0] >>> 24) < 128;
	}
}
