/*
 * Paints a box sprite that is either a plain rectangle with selectable border edges or a rounded
 * rectangle with an optional shadow and pressed glow. Its fill and border colors switch among
 * normal, hover and pressed sets, where pressed overrides win over hover and any null override
 * falls back to the normal color. Given a parent sprite, the box joins the parent's group and
 * sizes itself from the parent plus insets on every side. The setters only store state that
 * doPaint reads on the next paint, and setShadowColor turns one color into a four-step shadow
 * gradient.
 */
package unnamed;

import ani.AnimationStep;
import ani.ColorBoxSprite$IOException;
import ani.PaintContext;
import ani.Sprite;

import base.TextPanel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Set;

public class ColorBox extends Sprite {

    // <editor-fold defaultstate="collapsed" desc="Members">
    private Color fillTop;
    /**
     * Base fill, set by the constructor; it is the only fill used when fillTop is null or equal to
     * it.
     */
    private Color fillBottom;
    private Color border;
    /**
     * Hover overrides are used only while the box is not pressed; a null one keeps the normal
     * color.
     */
    private Color hoverFillTop;
    private Color hoverFillBottom;
    private Color hoverBorder;
    /**
     * Pressed overrides take priority over hover ones; a null one keeps the normal color.
     */
    private Color pressedFillTop;
    private Color pressedFillBottom;
    private Color pressedBorder;
    /**
     * When non-null, the box size is taken from this sprite and the stored width and height are
     * ignored.
     */
    private final Sprite parent;
    /**
     * Each inset is added on both sides, so it counts twice in the derived size.
     */
    private int insetY;
    private int insetX;
    /**
     * Used as both arc width and arc height; null selects square corners and per-edge borders.
     */
    private Integer cornerArc = null;
    /**
     * The edge flags apply only to the square border; a rounded border is always drawn whole.
     */
    private boolean showTop = true;
    private boolean showRight = true;
    private boolean showBottom = true;
    private boolean showLeft = true;
    private boolean pressed = false;
    private boolean shadowEnabled = false;
    /**
     * Only takes effect on a rounded box with a single fill color.
     */
    private boolean pressedGradient = false; // Paints a glow around the rounded rectangle while it is pressed.
    /**
     * Replaced as a whole by setShadowColor.
     */
    private Color[] shadowColors = ShadowPainter.DEFAULT_SHADOW_COLORS;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    public ColorBox(int zIndex, String id, Color color, int width, int height) {
        // Passes a null parent, so the given width and height are used directly.
        this(zIndex, id, color, width, height, null);
    }

    public ColorBox(int zIndex, String id, Color color, int width, int height, Sprite parent) {
        super(zIndex, id);
        fillBottom = color;
        this.width = width;
        this.height = height;
        this.parent = parent;
        if (parent != null) {
            // A parent without an ID cannot supply a group ID, so construction fails with a
            // RuntimeException.
            if (parent.getID() == null) {
                throw new RuntimeException("Parent of ColorBox has no ID. (myID: " + id + "  Parent: null)");
            }
            setGroupID(parent.getID());
            // Default insets for a child box, e.g. a 100x20 parent gives a 108x26 box.
            setInsets(3, 4, 128);
        }
    }

    /**
     * when is narrowed to a byte, so values above 127 wrap, e.g. the constructor's 128 becomes
     * -128.
     */
    public void setInsets(int y, int x, int when) {
        try {
            this.insetY = y;
            this.insetX = x;
            // A fresh step is built on each call and passed to addAnimationStep.
            AnimationStep step = new AnimationStep(0, 0, 0, 1f, 0f, (byte) when, false);
            addAnimationStep(step);
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    @Override
    public void doPaint(PaintContext paintCtx) {
        // Start from the normal colors and replace only those that have a non-null pressed or
        // hover override.
        Color colorTop = fillTop;
        Color colorBottom = fillBottom;
        Color colorBorder = border;
        if (pressed) {
            if (pressedFillTop != null) {
                colorTop = pressedFillTop;
            }
            if (pressedFillBottom != null) {
                colorBottom = pressedFillBottom;
            }
            if (pressedBorder != null) {
                colorBorder = pressedBorder;
            }
        } else if (isMouseInside(paintCtx)) {
            if (hoverFillTop != null) {
                colorTop = hoverFillTop;
            }
            if (hoverFillBottom != null) {
                colorBottom = hoverFillBottom;
            }
            if (hoverBorder != null) {
                colorBorder = hoverBorder;
            }
        }
        Graphics2D g = paintCtx.getGraphics();
        GraphicsUtils.setAntialiased(g, true);
        // Goes through the getters so that parent-derived sizes are used.
        int paintWidth = getWidth();
        int paintHeight = getHeight();
        // Two distinct colors take this path, which draws no rounded corners, shadow or glow.
        if (colorTop != null && !colorTop.equals(colorBottom)) {
            TextPanel.drawTrendRect(g, 0, 0, paintWidth, paintHeight, colorTop, colorBottom);
        } else if (colorBottom != null) {
            g.setColor(colorBottom);
            if (cornerArc != null) {
                // Width is shortened by one but height is not; the rounded border below uses the
                // same shape.
                RoundRectangle2D.Float rr = new RoundRectangle2D.Float(0f, 0f, paintWidth - 1, paintHeight, cornerArc, cornerArc);
                if (shadowEnabled) {  // Draw shadow around box.
                    // Shadow shape is moved 2 right and 4 down and shrunk by 4 each way, e.g. a
                    // 100x30 box gives a 95x26 shape at (2,4).
                    RoundRectangle2D.Float boxForShadow = new RoundRectangle2D.Float(2f, 4f, paintWidth - 1 - 4, paintHeight - 4, cornerArc, cornerArc);
                    ShadowPainter.paintSoftEdge(g, boxForShadow, 6.5f, ShadowPainter.SOFT_EDGE_COLOR, shadowColors);
                }
                // Shadow and glow are painted before the fill so the box covers their inner part.
                if (pressed && pressedGradient) {
                    ShadowPainter.paintSoftEdge(g, rr, 9f, ShadowPainter.SOFT_EDGE_COLOR, ShadowPainter.GLOW_COLORS);
                }
                // The color is set again because the soft-edge calls are given g and may leave
                // another color on it.
                g.setColor(colorBottom);
                g.fill(rr);
            } else {
                g.fillRect(0, 0, paintWidth, paintHeight);
            }
        }
        // The border is drawn last, on top of the fill.
        if (colorBorder != null) {
            g.setColor(colorBorder);
            if (cornerArc != null) {
                g.draw(new RoundRectangle2D.Float(0f, 0f, paintWidth - 1, paintHeight, cornerArc, cornerArc));
            } else {
                // Lines run to width-1 and height-1 to stay inside the box, e.g. width 10 spans x
                // 0..9.
                if (showTop) {
                    g.drawLine(0, 0, paintWidth - 1, 0);
                }
                if (showRight) {
                    g.drawLine(paintWidth - 1, 0, paintWidth - 1, paintHeight - 1);
                }
                if (showBottom) {
                    g.drawLine(0, paintHeight - 1, paintWidth - 1, paintHeight - 1);
                }
                if (showLeft) {
                    g.drawLine(0, 0, 0, paintHeight - 1);
                }
            }
        }
    }

    /**
     * Returns height of this painting rectangle. Returns always parent+2*insetY if parent is not null.
     * @return height or parent+2*insetY.
     */
    @Override
    public int  getHeight() {
        try {
            // If the call raises ColorBoxSprite$IOException, the height is reported as 0.
            return parent == null ? super.height : parent.getHeight() + 2 * insetY;
        } catch (ColorBoxSprite$IOException e) {
            return 0;
        }
    }

    /**
     * Returns width of this painting rectangle. Returns always parent.width+2*insetX if parent is not null.
     * @return width of parent+2*insetX.
     */
    @Override
    public int getWidth() {
        // A parent that is itself a ColorBox with a parent adds its own insets too, so insets add
        // up along the chain.
        return (parent == null ? super.width : parent.getWidth() + 2 * insetX);
    }

    /**
     * It is not image, so never returns something.
     * @param imageIDs Not used at all.
     */
    @Override
    public void getAllImagesInUse(Set imageIDs) {
    }

    public Color getFillTop() {
        return fillTop;
    }

    public Color getFillBottom() {
        return fillBottom;
    }

    /**
     * Setters only store the value; nothing is repainted here, so the change shows at the next
     * doPaint.
     */
    public void setFillTop(Color value) {
        try {
            fillTop = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public void setFillBottom(Color value) {
        try {
            fillBottom = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public Color getHoverFillTop() {
        return hoverFillTop;
    }

    public void setHoverFillTop(Color value) {
        try {
            hoverFillTop = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public Color getHoverFillBottom() {
        return hoverFillBottom;
    }

    public void setHoverFillBottom(Color value) {
        try {
            hoverFillBottom = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public Color getBorder() {
        return border;
    }

    public void setBorder(Color value) {
        try {
            border = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public Color getHoverBorder() {
        return hoverBorder;
    }

    public void setHoverBorder(Color value) {
        try {
            hoverBorder = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * Showing/hiding the individual edges for the ColorBox.
     * This doesn't affect rounded rectangle - use {@link #setCornerArc(java.lang.Integer) setCornerArc} with null for that.
     * @param top value
     * @param right value
     * @param bottom value
     * @param left value
     */
    public void setBorderEdges(boolean top, boolean right, boolean bottom, boolean left) {
        try {
            showTop = top;
            showRight = right;
            showBottom = bottom;
            showLeft = left;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * Set diameter of rounded rectangle. If null then there is no rounded rectangle (standard rectangle is used).
     * @param value New cornerArc value. Null means standard rectangle (no curve).
     */
    public void setCornerArc(Integer value) {
        try {
            cornerArc = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * Showing/hiding the individual colors the ColorBox - set it null to hide them.
     * @param cornerArc value
     * @param fillBottom value
     * @param border value
     * @param fillTop value
     */
    public void setAppearance(Integer cornerArc, Color fillBottom, Color border, Color fillTop) {
        // A null fillTop with a non-null fillBottom gives a single-color box, the only case that
        // can draw shadow or glow.
        try {
            setCornerArc(cornerArc);
            setFillBottom(fillBottom);
            setBorder(border);
            setFillTop(fillTop);
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * Unlike setAppearance, a null here does not hide anything; the normal color is painted
     * instead.
     */
    public void setHoverColors(Color colorBottom, Color colorBorder, Color colorTop) {
        try {
            setHoverFillBottom(colorBottom);
            setHoverBorder(colorBorder);
            setHoverFillTop(colorTop);
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * Pressed colors show only after setPressed(true).
     */
    public void setPressedColors(Color colorBottom, Color colorBorder, Color colorTop) {
        try {
            setPressedFillBottom(colorBottom);
            setPressedBorder(colorBorder);
            setPressedFillTop(colorTop);
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public boolean isPressed() {
        return pressed;
    }

    /**
     * The pressed state is kept only by this flag; doPaint does not detect mouse presses itself.
     */
    public void setPressed(boolean value) {
        try {
            pressed = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public void setPressedFillTop(Color value) {
        try {
            pressedFillTop = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public void setPressedFillBottom(Color value) {
        try {
            pressedFillBottom = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public void setPressedBorder(Color value) {
        try {
            pressedBorder = value;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * The shadow is drawn only when cornerArc is non-null and the fill is one color.
     */
    public void setShadowEnabled(boolean enabled) {
        try {
            shadowEnabled = enabled;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    /**
     * The glow is drawn only while pressed, on a rounded box with a single fill color.
     */
    public void setPressedGradient(boolean enabled) {
        try {
            this.pressedGradient = enabled;
        } catch (ColorBoxSprite$IOException e) {
        }
    }

    public void setShadowColor(Color color) {
        // A null color turns the shadow off and leaves the previous shadowColors in place.
        shadowEnabled = color != null;
        if (color == null) {
            return;
        }
        // Gradient of the shadow color with different alphas.
        ArrayList gradientList = new ArrayList();
        // Keeps the RGB of the color at four alphas, e.g. (200,0,0) gives two opaque steps, one
        // with alpha 60 and one fully transparent.
        int[] alphas = new int[]{255, 255, 60, 0};
        for (int alpha : alphas) {
            gradientList.add(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
        }
        // The array is sized to the list, so toArray fills this array rather than allocating
        // another.
        Color[] gradientArray = new Color[gradientList.size()];
        gradientArray = (Color[]) gradientList.toArray(gradientArray);
        shadowColors = gradientArray;
    }
    // </editor-fold>
}
