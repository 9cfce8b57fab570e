package ani;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * a listener notified before and after the normal drawing step
 */
public interface PaintListener {

	/**
	 * before paint
	 */
	public void beforePaint(Graphics graphics, int width, int height, ImageObserver imageObserver);

	/**
	 * after paint
	 */
	public void afterPaint(Graphics graphics, int width, int height, ImageObserver imageObserver);
	
}
