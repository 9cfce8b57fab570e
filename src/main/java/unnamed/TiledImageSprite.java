/*
 * Draws one image repeated across a width by height rectangle, row by row, with edge tiles
 * clipped, and reports that image to image-in-use queries. Width and height come back negated when
 * the latest animation step has a negative scale.
 */
package unnamed;

import ani.AnimationStep;
import ani.PaintContext;
import ani.RepeatingImageSprite$Exception;
import ani.Sprite;

import base.KImage;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * <p>
 * A stamp created by image tiling, e.g. "grass", to fill in an area flashier than a rectilinear background. Repeats to
 * fill a rectangle, vertical and horizontal, from 0,0 to width,height.
 * </p>
 */
public class TiledImageSprite extends Sprite {

    private int width;
    private int height;
    private KImage image;

    public TiledImageSprite(int zIndex, String name, KImage image, int width, int height) {
        super(zIndex, name);
        this.width = width;
        this.height = height;
        this.image = image;
    }

    /**
     * Tiles the image over the sprite's area.
     */
    public void doPaint(PaintContext context) {
        try {
            Graphics2D graphics = context.getGraphics();

            // Each row is as tall as the image, or shorter for the last row. Example: height 50
            // with a 20 pixel image gives rows of 20, 20 and 10.
            for (int y = 0; y < height;) {
                ImageObserver observer =
                        context.getImageObserver(image.getImage());
                int iH = image.getHeight(observer);
                // Painting stops while the image size is not yet known; a zero size would also
                // keep the loops from advancing.
                if (iH <= 0 || image.getWidth(observer) <= 0) {
                    return;
                }

                int toH = height - y > iH ? iH : height - y;
                for (int x = 0; x < width;) {
                    int iW = image.getWidth(observer);
                    int toW = width - x > iW ? iW : width - x;

                    // Source and target rectangles share a size, so edge tiles show the image's
                    // top-left part unscaled instead of squeezing the whole image.
                    graphics.drawImage(image.getImage(), x, y, x + toW, y + toH, 0, 0,
                            toW, toH, observer);
                    x += toW;
                }
                y += toH;
            }
        } catch (final RepeatingImageSprite$Exception t) {
            ;
        }
    }

    public int getWidth() {
        try {
            AnimationStep curState = this.lastAnimationStep();
            // A negative x scale in the latest step reports a negative width, so mirrored sprites
            // keep their sign.
            if (curState != null && curState.scalex < 0) {
                return -width;
            } else {
                return width;
            }
        } catch (final RepeatingImageSprite$Exception t) {
            return 0;
        }
    }

    public int getHeight() {
        try {
            AnimationStep curState = this.lastAnimationStep();
            if (curState != null && curState.scaley < 0) {
                return -height;
            } else {
                return height;
            }
        } catch (final RepeatingImageSprite$Exception t) {
            return 0;
        }
    }

    /**
     * Reports the tiled image as in use.
     */
    public void getAllImagesInUse(Set byRef) {
        try {
            this.addAllImagesInUse(byRef, image);
        } catch (final RepeatingImageSprite$Exception t) {
            ;
        }
    }
}
