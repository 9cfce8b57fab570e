/*
 * Paints one java.awt Shape as a sprite, filled or outlined, in its color or an optional Paint,
 * with an optional stroke, antialiasing, interpolation hint and centering on the origin. The
 * sprite's width and height follow the shape's integer bounds each time a non-null shape is set.
 * doPaint changes the shared Graphics2D only for its own drawing, and a finally block puts back
 * the translation, paint, stroke and the two rendering hints, so later sprites see the earlier
 * state. The setters only store values, which take effect on the next paint.
 */
package unnamed;

import ani.ColorShapeSprite$NullPointerException;
import ani.PaintContext;
import ani.Sprite;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.Set;

public class ColorShape extends Sprite {

    // <editor-fold defaultstate="collapsed" desc="Members">
    private Color color;
    private Paint paint;
    private Shape shape;
    /**
     * When true doPaint draws the outline with the current stroke; when false it fills the
     * interior.
     */
    private final boolean outlined;
    /**
     * A hidden sprite paints nothing; it starts hidden when built with a null color and becomes
     * visible through setPaint or setHidden(false).
     */
    private boolean hidden = false;
    private final String clickFunction;
    private Stroke stroke;
    private boolean centered;
    private boolean antialiased;
    /**
     * A RenderingHints interpolation value, or null to leave the graphics' interpolation setting
     * untouched.
     */
    private Object interpolationHint;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    public ColorShape(int zIndex, String id, Color color, Shape shape) {
        this(zIndex, id, color, shape, false);
    }

    public ColorShape(int zIndex, String id, Color color, Shape shape, boolean outlined) {
        this(zIndex, id, color, shape, outlined, null);
    }

    public ColorShape(int zIndex, String id, Color color, Shape shape, boolean outlined, String clickFunction) {
        super(zIndex, id);
        this.color = color;
        this.outlined = outlined;
        this.clickFunction = clickFunction;
        // With no color there is nothing to paint, so the sprite starts hidden; a later setColor
        // does not unhide it.
        if (color == null) {
            hidden = true;
        }
        setShape(shape);
    }

    public void setShape(Shape shape) {
        this.shape = shape;
        // Width and height follow the shape bounds.
        if (shape != null) {
            // getBounds gives the smallest enclosing integer rectangle, so an ellipse at (0.5,
            // 0.5) sized 10 by 10 yields width and height 11. A null shape keeps the previous
            // width and height.
            java.awt.Rectangle bounds = shape.getBounds();
            super.width = bounds.width;
            super.height = bounds.height;
        }
    }

    public Shape getShape() {
        return shape;
    }

    public void setHidden(boolean value) {
        try {
            hidden = value;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    @Override
    public void doPaint(PaintContext paintCtx) {
        if (hidden) {
            return;
        }
        Graphics2D g2d = paintCtx.getGraphics();
        g2d.setColor(color);
        Paint oldPaint = g2d.getPaint();
        // A non-null paint overrides the color just set; otherwise the color is what fills or
        // outlines the shape.
        if (paint != null) {
            g2d.setPaint(paint);
        }
        Stroke oldStroke = g2d.getStroke();
        if (stroke != null) {
            g2d.setStroke(stroke);
        }
        double tx = 0;
        double ty = 0;
        Object antialiasHintBackup = null;
        if (antialiased) {
            antialiasHintBackup = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            // The old hint is kept only when it is actually replaced, so nothing is restored if
            // antialiasing was already on.
            if (antialiasHintBackup != RenderingHints.VALUE_ANTIALIAS_ON) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                antialiasHintBackup = null;
            }
        }
        Object oldInterpolationHint = null;
        if (interpolationHint != null) {
            oldInterpolationHint = g2d.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
            // Same pattern as antialiasing: the old value is kept only when the hint really
            // changes.
            if (oldInterpolationHint != interpolationHint) {
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolationHint);
            } else {
                oldInterpolationHint = null;
            }
        }
        try {
            if (centered) {
                // Translating by the negated center of the bounds puts the shape's center on the
                // origin; bounds at (10, 20) sized 40 by 60 give a translation of (-30, -50).
                Rectangle2D bounds = shape.getBounds2D();
                tx = -bounds.getCenterX();
                ty = -bounds.getCenterY();
                g2d.translate(tx, ty);
            }
            if (outlined) {
                g2d.draw(shape);
            } else {
                g2d.fill(shape);
            }
        } finally {
            // Undoes the centering shift, and is a no-op when tx and ty stayed 0; it runs even if
            // drawing throws.
            g2d.translate(-tx, -ty);
            g2d.setPaint(oldPaint);
            g2d.setStroke(oldStroke);
            if (antialiasHintBackup != null) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasHintBackup);
            }
            if (oldInterpolationHint != null) {
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldInterpolationHint);
            }
        }
    }

    @Override
    public final Object getClickFunction() {
        // The name passed to the six-argument constructor, or null when a shorter constructor was
        // used.
        return this.clickFunction;
    }

    public void setColor(Color value) {
        try {
            color = value;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    @Override
    public void getAllImagesInUse(Set imageIDs) {
        // It is not image, so that's ok.
    }

    public void setStroke(Stroke stroke) {
        try {
            this.stroke = stroke;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setCentered(boolean centered) {
        try {
            this.centered = centered;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    public boolean isCentered() {
        return centered;
    }

    public void setAntialiased(boolean antialiased) {
        try {
            this.antialiased = antialiased;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    public boolean isAntialiased() {
        return antialiased;
    }

    public void setPaint(Paint paint) {
        try {
            this.paint = paint;
            // Setting a paint also makes the sprite visible, including one hidden because it was
            // built with a null color.
            hidden = false;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setInterpolationHint(Object o) {
        try {
            interpolationHint = o;
        } catch (ColorShapeSprite$NullPointerException e) {
        }
    }

    public Object getInterpolationHint() {
        return interpolationHint;
    }
    // </editor-fold>
}
