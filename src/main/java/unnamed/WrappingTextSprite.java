package unnamed;

import ani.PaintContext;
import ani.Sprite;
import ani.TextSprite$Exception;

import base.module.FontCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sprite that draws a string with optional outline, shadow, hover colors and a font that shrinks
 * to fit. Text with several lines is split into one child sprite per line. Children are laid out
 * by this sprite and only painted through paintText(), either stacked or sliding one after
 * another.
 */
public class WrappingTextSprite extends Sprite
{
    /**
     * Extra character count added per line in the typewriter animation.
     */
    public int lengthPadding = 5;

    /**
     * Milliseconds per displayed character in a "typewriter" animation mode.
     */
    public int msPerChar = 30;

    /**
     * counter used to build default sprite ids
     */
    private static volatile int instanceCounter = 0;

    /**
     * base color
     */
    private Color baseColor;

    /**
     * border color
     */
    private Color outlineColor;

    /**
     * Shadow color
     */
    private Color shadowColor;

    /**
     * max width for the text sprite, in pixels
     */
    private int maxWidth;

    /**
     * whether to try to wrap the text
     */
    private boolean wrapText = false;

    /**
     * abbreviation used for lines that are too long (maxWidth), or null
     */
    private String ellipsis = null;

    /**
     * font size
     */
    private final int fontSize;

    /**
     * font style
     */
    private final int fontStyle;

    /**
     * text
     */
    private String text;

    /** font */
    private Font font;

    /** font ascent */
    public int ascent;

    /**
     * alternatively, we're holding sub sprites for multiple lines of wrapping text here
     */
    private WrappingTextSprite[] lines;

    /**
     * Whether to draw a shadow
     */
    private boolean shadowed;

    /**
     * outline width, in pixels
     */
    private int outlineWidth = 2;

    /** font cache */
    private FontCache fontCache;

    /** font name */
    private String fontName;

    /**
     * whether to antialias
     */
    private boolean antialiased = false;

    /**
     * Animation start time
     */
    public long startTime = System.currentTimeMillis();

    /**
     * layout mode
     */
    private int layoutMode = 0;

    /**
     * animation mode
     */
    private int animationMode = 0;

    /**
     * Animation mode "no animation - instantly display everything"
     */
    public static final int ANIM_NONE = 0;

    /**
     * Animation mode "typewriter style text reveal"
     */
    public static final int ANIM_TYPEWRITER = 1;

    /**
     * Animation mode "typewriter style text reveal, centered lines"
     */
    public static final int ANIM_TYPEWRITER_ALT = 2;

    /**
     * Animation mode 3
     */
    public static final int ANIM_3 = 3;

    /**
     * Animation mode "slide through a list of strings"
     */
    public static final int ANIM_SLIDE = 4;

    /**
     * Animation mode 5
     */
    public static final int ANIM_5 = 5;

    /**
     * Animation mode 6
     */
    public static final int ANIM_6 = 6;

    /**
     * horizontal text alignment
     */
    private int alignment = 0;

    /**
     * vertical alignment (1 centers the text vertically)
     */
    private int verticalAlignment = 5;

    /**
     * In ANIM_SLIDE animation mode, the amount of milliseconds one of the strings
     * is shown without animation/"flip over"
     */
    private int slideVisibleMillis = 1000;

    /**
     * In ANIM_SLIDE animation mode, the amount of milliseconds in which one string
     * is turned over until the next one is shown
     */
    private int slideTransitionMillis = 1000;

    /**
     * Alignment constant "left justified"
     */
    public static final int ALIGN_LEFT = 0;
    /**
     * Alignment constant "center justified"
     */
    public static final int ALIGN_CENTER = 1;
    /**
     * Alignment constant "right justified"
     */
    public static final int ALIGN_RIGHT = 2;
    /**
     * Alignment constant "justified"
     */
    public static final int ALIGN_JUSTIFY = 4;

    /**
     * Whether a time-based animation has ended.
     */
    private boolean animationFinished = false;

    /**
     * Padding around text, in pixels
     */
    public int padding = 0;

    /**
     * text as last passed to setText()
     */
    private String rawText;

    /**
     * the sprite holding this line sprite, if any
     */
    private WrappingTextSprite parentSprite = null;

    /**
     * widest line sprite, or -1
     */
    private int maxLineWidth;

    /**
     * text color while the mouse is inside
     */
    private Color hoverColor;

    /**
     * outline color while the mouse is inside
     */
    private Color hoverOutlineColor;

    /**
     * Constructor - default size and color.
     *
     * @param   zIndex    z-index
     * @param   text      Text
     * @param   fontSize  Font size.
     * @param   fontStyle Font style.
     */
    public WrappingTextSprite(int zIndex, String text, int fontSize, int fontStyle)
    {
        this(zIndex, text, fontSize, fontStyle, Color.black, null);
    }

    /**
     * Constructor - default color.
     *
     * @param   id        Sprite id
     * @param   zIndex    z-index
     * @param   text      Text
     * @param   fontSize  Font size.
     * @param   fontStyle Font style.
     */
    public WrappingTextSprite(String id, int zIndex, String text, int fontSize, int fontStyle)
    {
        this(id, zIndex, text, fontSize, fontStyle, Color.black, null, -1);
    }

    /**
     * Constructor with color.
     *
     * @param  zIndex    z-index
     * @param  text      Text
     * @param  fontSize  Font size.
     * @param  fontStyle Font style.
     * @param  fontColor Color of the text.
     */
    public WrappingTextSprite(int zIndex, String text, int fontSize, int fontStyle, Color fontColor)
    {
        this(zIndex, text, fontSize, fontStyle, fontColor, null);
    }

    /**
     * Constructor with color and border.
     *
     * @param  zIndex       z-index
     * @param  text         Text
     * @param  fontSize     Font size.
     * @param  fontStyle    Font style.
     * @param  fontColor    Color of the text.
     * @param  outlineColor Color of the border - null = no border.
     */
    public WrappingTextSprite(int zIndex, String text, int fontSize, int fontStyle,
        Color fontColor, Color outlineColor)
    {
        this(zIndex, text, fontSize, fontStyle, fontColor, outlineColor, -1);
    }

    /**
     * Constructor with color, border and maximum width.
     *
     * @param  zIndex       z-index
     * @param  text         Text
     * @param  fontSize     Font size.
     * @param  fontStyle    Font style.
     * @param  fontColor    Color of the text.
     * @param  outlineColor Color of the border - null = no border.
     * @param  maxWidth     Maximum width in pixels.
     */
    public WrappingTextSprite(int zIndex, String text, int fontSize, int fontStyle, Color fontColor,
        Color outlineColor, int maxWidth)
    {
        // The % binds tighter than the +, so the id is instanceCounter plus a 0..6 offset from the
        // thread hash (the mask keeps the hash non-negative). For example, counter 14 and offset 3
        // give "textsp-17".
        this("textsp-" + (instanceCounter + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), zIndex, text, fontSize, fontStyle, fontColor, outlineColor, maxWidth);
    }

    /**
     * Constructor with color, border and maximum width.
     *
     * @param  zIndex       z-index
     * @param  text         Text
     * @param  fontName     Name of the font.
     * @param  fontSize     Font size.
     * @param  fontStyle    Font style.
     * @param  fontColor    Color of the text.
     * @param  outlineColor Color of the border - null = no border.
     * @param  maxWidth     Maximum width in pixels.
     */
    public WrappingTextSprite(int zIndex, String text, String fontName, int fontSize, int fontStyle,
        Color fontColor, Color outlineColor, int maxWidth)
    {
        this("textsp-" + (instanceCounter + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), zIndex,
            text, fontName, fontSize, fontStyle, fontColor, outlineColor, maxWidth);
    }

    /**
     * Constructor with sprite id.
     *
     * @param id       id
     * @param zIndex   zIndex
     * @param text     Text to display.
     * @param fontSize Font size.
     * @param fontStyle Font style.
     * @param fontColor Color of text.
     * @param outlineColor Stroke color.
     * @param maxWidth Maximum width in pixels.
     */
    public WrappingTextSprite(String id, int zIndex, String text, int fontSize, int fontStyle,
        Color fontColor, Color outlineColor, int maxWidth)
    {
        this(id, zIndex, text, null, fontSize, fontStyle, fontColor, outlineColor, maxWidth);
    }

    /**
     * Constructor with sprite id and font name.
     *
     * @param id       id
     * @param zIndex   zIndex
     * @param text     Text to display.
     * @param fontName Name of the font.
     * @param fontSize Font size.
     * @param fontStyle Font style.
     * @param fontColor Color of text.
     * @param outlineColor Stroke color.
     * @param maxWidth Maximum width in pixels.
     */
    public WrappingTextSprite(String id, int zIndex, String text, String fontName, int fontSize, int fontStyle,
        Color fontColor, Color outlineColor, int maxWidth)
    {
        this(id, zIndex, text, fontName, fontSize, fontStyle, fontColor, outlineColor, maxWidth, 0);
    }

    /**
     * Constructor with sprite id, font name and padding.
     */
    public WrappingTextSprite(String id, int zIndex, String text, String fontName, int fontSize, int fontStyle,
        Color fontColor, Color outlineColor, int maxWidth, int padding)
    {
        super(zIndex, id);

        // The counter advances by 7, one block per instance, matching the 0..6 range of the thread
        // offset in the default id.
        instanceCounter += 7;

        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.baseColor = fontColor;
        this.outlineColor = outlineColor;
        this.maxWidth = maxWidth;
        this.padding = padding;

        // This must come before setText(), because the layout looks fonts up in the cache set
        // here.
        applyFontName(fontName);

        // This computes the font, size and line sprites. A child line sprite runs this on a single
        // token with wrapping off, so line sprites never have lines of their own.
        setText(text);

        this.addComponentListener(this);
    }

    /**
     * Set whether the text has a shadow or not.
     *
     * @param shadow true to draw a shadow.
     */
    public void setShadowed(boolean shadow)
    {
        this.shadowed = shadow;
        if (this.outlineColor != null)
        {
            // The shadow is the outline color at alpha 166 of 255. Without an outline color the
            // shadow color is left unchanged, and paintText() draws no shadow while it is null.
            this.shadowColor = new Color(this.outlineColor.getRed(), this.outlineColor.getGreen(),
                    this.outlineColor.getBlue(), 166);
        }

        updateLines();
    }

    /**
     * Get base color
     */
    public Color getBaseColor()
    {
        return this.baseColor;
    } /* getBaseColor() */

    /**
     * change base color
     *
     * @param baseColor Color of text.
     */
    public void setBaseColor(Color baseColor)
    {
        try
        {
            this.baseColor = baseColor;
            updateLines();
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* setBaseColor() */

    /**
     * Get outline color
     */
    public Color getOutlineColor()
    {
        return this.outlineColor;
    } /* getOutlineColor() */

    /**
     * Set an outline color for the text - pass null to remove
     *
     * @param outlineColor Stroke color.
     */
    public void setOutlineColor(Color outlineColor)
    {
        try
        {
            this.outlineColor = outlineColor;
            updateLines();
        }
        catch (TextSprite$Exception e1)
        {
        }
    } /* setOutlineColor() */

    /**
     * Set the font name
     *
     * @param fontName
     */
    public void setFontName(String fontName)
    {
        try
        {
            applyFontName(fontName);
            refresh();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * Set text wrapping. Sets the max width field and refreshes the text.
     *
     * @param wrap wrap
     * @param maxWidth maxWidth
     */
    public void setWrapping(boolean wrap, int maxWidth)
    {
        try
        {
            this.wrapText = wrap;
            this.maxWidth = maxWidth;
            refresh();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * Set ellipsis
     *
     * @param   abbreviation
     * @param   maxWidth
     */
    public void setEllipsis(String abbreviation, int maxWidth)
    {
        try
        {
            this.ellipsis = abbreviation;
            this.maxWidth = maxWidth;
            refresh();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * set sprite padding
     *
     * @param padding
     */
    public void setPadding(int padding)
    {
        try
        {
            this.padding = padding;
            refresh();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * Get layout mode
     */
    public int getLayoutMode()
    {
        return this.layoutMode;
    } /* getLayoutMode() */

    /**
     * Set layout mode
     *
     * @param m m
     */
    public void setLayoutMode(int m)
    {
        try
        {
            this.layoutMode = m;
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* setLayoutMode() */

    /**
     * Sets the animation mode. 0 for no animation (instant text display),
     * 1-2 for typewriter text reveal, 4 for sliding through the lines.
     */
    public void setAnimationMode(int m)
    {
        try
        {
            this.animationMode = m;
            refresh();
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* setAnimationMode() */

    /**
     * Get Animation mode
     */
    public int getAnimationMode()
    {
        return this.animationMode;
    } /* getAnimationMode() */

    /** Returns true if there is no animation or the time-based
    * animation has ended.
    */
    public boolean isAnimationFinished()
    {
        try
        {
            return (this.animationMode == WrappingTextSprite.ANIM_NONE) ||
                this.animationFinished;
        }
        catch (TextSprite$Exception e)
        {
        }

        return false;
    } /* isAnimationFinished() */

    /**
     * Restarts the current animation (if time-based)
     */
    public void restartAnimation()
    {
        try
        {
            this.startTime = System.currentTimeMillis();
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* restartAnimation() */

    /**
     * Skips the current animation (i.e. pretends the animation start point
     * was far enough in the past so that the animation finished quite a
     * while ago.)
     */
    public void skipAnimation()
    {
        try
        {
            // Moving the start 1,000,000,000 ms back means that at 30 ms per character about 33
            // million characters count as typed, so the typewriter reports finished on the next
            // paint.
            this.startTime = (System.currentTimeMillis() - 1000000000L);
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* skipAnimation() */

    /**
     * Stores the font name and looks up its font cache.
     */
    private final void applyFontName(final String fontName)
    {
        try
        {
            this.fontName = fontName;
            // A null name leaves the cache null, and getFittingFont() then falls back to
            // FontFactory.getFont().
            this.fontCache = (fontName == null) ?
                null : FontFactory.getFontCache(fontName);
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * whether the text is antialiased
     */
    public boolean isAntialiased()
    {
        return this.antialiased;
    }

    /**
     * set whether the text is antialiased
     */
    public void setAntialiased(boolean antialiased)
    {
        try
        {
            this.antialiased = antialiased;
            updateLines();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * handling stage resizing for ellipsis
     */
    @Override
    public void componentResized(final ComponentEvent e)
    {
        super.componentResized(e);

        if (this.ellipsis != null)
        {
            // With an ellipsis set, the width limit follows the component's current width, and the
            // text is laid out again for it.
            this.maxWidth = getWidth();
            refresh();
        }
    }

    /**
     * Lays out the last set text again.
     */
    private final void refresh()
    {
        try
        {
            // This lays out again from the raw text, which also restarts any animation.
            setText(this.rawText);
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * sets the text to be displayed.
     * Just change the text attribute, without repainting...
     */
    public void setDisplayText(String text)
    {
        try
        {
            this.text = text;
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * Sets the text to be displayed.
     */
    public void setText(String text)
    {
        // Every layout, including refresh(), restarts the time-based animation.
        restartAnimation();
        this.animationFinished = false;
        this.rawText = text;

        /*
         * Support for multiline
         */
        text = text.replace('\n', '#');
        String[] tokens = StringUtils.split(text, '#');

        /*
         * Wrap each line to the maximum width.
         */
        if (this.wrapText && (this.maxWidth > 0))
        {
            // In wrap mode the font is fitted with no width limit (0), so the full size is kept
            // and long lines are broken instead of shrunk.
            this.font = getFittingFont(text, this.fontSize, this.fontStyle, 0, this.fontCache);

            final List allTokens = new ArrayList();

            for (int i = 0; i < tokens.length; i++)
            {
                String[] subTokens = StringUtils.wrap(
                    tokens[i], this.maxWidth, this.font, StringUtils.getFontMetrics(this.font),
                    1000, "...");

                for (int j = 0; j < subTokens.length; j++)
                {
                    allTokens.add(subTokens[j]);
                }
            }

            tokens = new String[allTokens.size()];

            for (int i = 0; i < tokens.length; i++)
            {
                tokens[i] = (String) allTokens.get(i);
            }
        }

        // Get desired font with a size under max size possible
        int maxLineWidth = -1;

        // The ellipsis path does not pick a new font. It abbreviates with the font already held
        // from the wrap step or an earlier layout.
        if ((this.ellipsis != null) && (this.maxWidth > 0))
        {
            for (int i = 0; i < tokens.length; i++)
            {
                // The width is measured before abbreviating, so maxLineWidth holds the widest full
                // line.
                maxLineWidth = Math.max(maxLineWidth, StringUtils.stringWidth(tokens[i], this.font));
                tokens[i] = StringUtils.abbreviate(
                        tokens[i], this.maxWidth, this.font, this.ellipsis);
            }
        }
        else
        {
            // The font is shrunk until the whole string, with its '#' separators, fits maxWidth.
            // It is not measured line by line.
            this.font = getFittingFont(text, this.fontSize, this.fontStyle, this.maxWidth, this.fontCache);
        }

        /*
         * Multiline texts have to be broken down into a WrappingTextSprite
         * per line.
         */
        if (tokens.length > 1)
        {
            // The array is replaced under the same monitor that paintText() and updateLines()
            // hold, so a paint never sees it half filled.
            synchronized (this)
            {
                this.lines = new WrappingTextSprite[tokens.length];

                this.height = 0;
                this.width = 0;

                for (int i = 0; i < tokens.length; i++)
                {
                    // Each child fits its own font to maxWidth, so lines can end up in different
                    // sizes.
                    WrappingTextSprite helperSprite =
                        new WrappingTextSprite(this.getZIndex(),
                            tokens[i], this.fontName, this.fontSize, this.fontStyle,
                            this.baseColor, this.outlineColor, this.maxWidth);
                    helperSprite.parentSprite = this;

                    this.lines[i] = helperSprite;
                    // Slide mode shows one line at a time, so the height is that of the tallest
                    // line. Otherwise the heights add up: three 20 px lines give 20 in slide mode
                    // and 60 otherwise.
                    if (this.animationMode == WrappingTextSprite.ANIM_SLIDE)
                    {
                        this.height = Math.max(this.height, helperSprite.getHeight());
                    }
                    else
                    {
                        this.height += helperSprite.getHeight();
                    }
                    this.width = Math.max(this.width, helperSprite.getWidth());
                } // for
                // This hands colors, shadow, antialiasing and alignment to the new children and
                // records maxLineWidth for justified layout.
                updateLines();
            } // synchronized
        }
        else
        {
            this.text = tokens[0];
            FontMetrics fontMetrics = StringUtils.getFontMetrics(this.font);
            this.width = fontMetrics.stringWidth(this.text);
            this.height = fontMetrics.getHeight();
            this.ascent = fontMetrics.getAscent();
            synchronized (this)
            {
                this.lines = null;
            }
        }

        // Padding applies on both sides, so a padding of 4 adds 8 to the height and to the width.
        this.height += (this.padding << 1); // double for x and y
        this.width += (this.padding << 1); // double for x and y

        // When the ellipsis path measured the full lines, the preferred width is the widest
        // unabbreviated line plus padding. For example, 300 plus 2 * 4 gives 308.
        setPreferredSize(maxLineWidth > -1 ? (maxLineWidth + (this.padding << 1)) : this.width,
            this.height);

        if (getStage() != null)
        {
            getStage().repaint();
        }
    } /* setText() */

    /**
     * Get the largest font, starting at the given size, in which the string fits the maximum width.
     *
     * @param text     text
     * @param fontSize font size
     * @param fontStyle font style
     * @param maxWidth maximum width in pixels, 0 or less for no limit
     *
     * @return a font
     */
    public static Font getFittingFont(final String text, int fontSize, final int fontStyle,
        final int maxWidth, FontCache customCache)
    {
        Font returnFont;

        // Only the bold and italic bits are read from the style, and any other bits are ignored.
        final boolean bold = ((fontStyle & Font.BOLD) > 0);
        final boolean italic = ((fontStyle & Font.ITALIC) > 0);

        int stringWidth;

        // The first size is always tried, and with maxWidth of 0 or less the loop ends after it.
        // Otherwise the size drops by one point per pass until the text fits. For example, 24 pt
        // at 250 px against a limit of 200 steps down until the width is 200 or less. The
        // decrement follows the measurement, so the returned font is the one that was measured.
        do
        {
            returnFont = (customCache != null) ?
                customCache.getFont(bold, italic, fontSize) :
                FontFactory.getFont(bold, italic, fontSize);
            stringWidth = StringUtils.getFontMetrics(returnFont).stringWidth(
                    text);
            fontSize--;
        }
        while ((maxWidth > 0) && (stringWidth > maxWidth));

        return returnFont;
    } /* getFittingFont() */

    /**
     * Paints the sprite.
     *
     */
    @Override
    public void doPaint(PaintContext g)
    {
        try
        {
            long now = System.currentTimeMillis();

            int totalLength = 0;

            /*
             * Typewriter modes: count the characters to show so far.
             */
            if (this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER ||
                    this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER_ALT)
            {
                // This is clamped at 0 so that a start time in the future counts as no characters
                // typed.
                final long deltaT = Math.max(0, now - this.startTime);
                if (this.lines != null)
                {
                    for (int i = 0; i < this.lines.length; i++)
                    {
                        final WrappingTextSprite line = this.lines[i];
                        // The children are kept in the parent's mode, so their own paintText()
                        // cuts text by the count they are given.
                        line.setAnimationMode(this.animationMode);
                        // Each line counts its length plus lengthPadding, and the padding acts as
                        // a pause after the line. For example, lines of 10 and 6 characters with
                        // padding 5 give 26, which is finished after 780 ms at 30 ms per
                        // character.
                        totalLength += (line.getDisplayText().length() + lengthPadding);
                    }
                }
                else if (this.text != null)
                {
                    totalLength = this.text.length();
                }

                // msPerChar must be positive. For example, 450 ms at 30 ms per character gives 15
                // characters.
                final int renderedChars = (int) (deltaT / this.msPerChar);
                // Once finished, totalLength keeps the full count, so everything is shown.
                this.animationFinished = (renderedChars >= totalLength);
                if (!this.animationFinished)
                {
                    totalLength = renderedChars;
                }
            }
            else
            {
                // In non-typewriter modes totalLength stays 0, but paintText() applies the count
                // only in typewriter modes.
                this.animationFinished = true;
            }

            // Antialiasing is only switched on when requested. The previous setting is restored
            // after painting so that the shared Graphics is left as it was found.
            final Boolean previousAntialiasingSetting;
            if (this.antialiased)
            {
                previousAntialiasingSetting = new Boolean(
                        GraphicsUtils.isAntialiased(g.getGraphics()));
                GraphicsUtils.setAntialiased(g.getGraphics(), this.antialiased);
            }
            else
            {
                previousAntialiasingSetting = null;
            }

            paintText(g, totalLength);

            if (previousAntialiasingSetting != null)
            {
                GraphicsUtils.setAntialiased(g.getGraphics(), previousAntialiasingSetting.booleanValue());
            }

            // Repaints are requested only while characters remain to be revealed.
            if (!this.animationFinished)
            {
                g.requestRepaint();
            }
        }
        catch (final TextSprite$Exception e)
        {
        }
    } /* doPaint() */

    /**
     * Passes the current appearance settings on to the line sprites.
     */
    private final void updateLines()
    {
        if (this.lines != null)
        {
            // The outer check avoids locking when there are no lines. The check is repeated inside
            // because setText() may clear the lines in between.
            synchronized (this)
            {
                if (this.lines != null)
                {
                    this.maxLineWidth = -1;

                    for (int i = 0; i < this.lines.length; i++)
                    {
                        final WrappingTextSprite line = this.lines[i];

                        line.setBaseColor(this.baseColor);
                        line.setHoverColor(this.hoverColor);
                        line.setOutlineColor(this.outlineColor);
                        line.setHoverOutlineColor(this.hoverOutlineColor);
                        line.setShadowed(this.shadowed);
                        line.setAntialiased(this.antialiased);
                        line.setAlignment(this.alignment);

                        // This reads the field reset just above, so the loop leaves the widest
                        // child width in it.
                        if (maxLineWidth < line.getWidth())
                        {
                            this.maxLineWidth = line.getWidth();
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints the text, showing at most the given number of characters in typewriter mode.
     */
    public void paintText(PaintContext g, int renderedChars)
    {
        final Shape clip;
        // Painting is limited to the sprite's own rectangle intersected with any existing clip.
        // The previous clip is restored at the end.
        if (this.clipToBounds)
        {
            clip = g.getClip();
            final Area area = new Area(new Rectangle(getWidth(), getHeight()));
            if (clip != null)
            {
                area.intersect(new Area(clip));
            }
            g.setClip(area);
        }
        else
        {
            clip = null;
        }

        final Graphics2D graphics = g.getGraphics();
        final float opa = g.getOpacity();

        /*
         * With multiline text and normal layout, the line WrappingTextSprites are
         * rendered one after another.
         */
        synchronized (this)
        {
            if (this.lines != null)
            {
                // The block starts below the top padding and is centered in any spare height,
                // using integer division.
                double y = (this.padding + (getHeight() - this.height) / 2);

                if ((this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER) ||
                        (this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER_ALT))
                {
                    // This pass only moves the starting y. For each line after a started line, y
                    // moves down by half a line height, less the share of lengthPadding the
                    // previous line has already used (lineKillFactor 0..1). With 20 px lines and a
                    // factor of 0.4 the shift is 6 px, and once a line's padding is used up the
                    // shift is 0.
                    int posInSentence = 0;
                    double lineKillFactor = -1;
                    for (int i = 0; i < this.lines.length; i++)
                    {
                        final WrappingTextSprite line = this.lines[i];
                        if ((line != null) && (line.getDisplayText() != null))
                        {
                            if (lineKillFactor >= 0)
                            {
                                y += (line.getHeight() / 2.0) - (
                                     ((double) line.getHeight()) *
                                     lineKillFactor) / 2.0;
                            }

                            final String displayText = line.getDisplayText();

                            int lineDisplayLength = Math.min(renderedChars -
                                    posInSentence, displayText.length() + this.lengthPadding);
                            posInSentence += lineDisplayLength;
                            lineKillFactor = 0f;

                            if (lineDisplayLength > displayText.length())
                            {
                                lineKillFactor = ((double) (lineDisplayLength -
                                    displayText.length())) / this.lengthPadding;
                            }
                        }
                    }
                }

                if (this.animationMode == WrappingTextSprite.ANIM_SLIDE)
                {
                    final long delta = Math.max(0, System.currentTimeMillis() - this.startTime);

                    // One slide cycle is the visible time plus the transition time, and this sum
                    // must be positive. With 1000 + 1000, a delta of 4500 gives cycle 2 at offset
                    // 500, which is shown still. A delta of 5600 gives offset 1600, which is 0.6
                    // of the way through turning over.
                    final long modulo = delta % (this.slideVisibleMillis + this.slideTransitionMillis);

                    // Lines exist only for two or more tokens, and the index wraps around to the
                    // first line after the last.
                    final int lineIndex =
                        (int) (delta / (this.slideVisibleMillis + this.slideTransitionMillis)) %
                        this.lines.length;

                    // The boundary value counts as still, so the turn-over factor starts just
                    // above 0.
                    if (modulo <= this.slideVisibleMillis)
                    {
                        this.lines[lineIndex].paintText(g, renderedChars);
                    }
                    else
                    {
                        final int lineHeight = this.lines[lineIndex].getHeight();
                        final Shape clipTmp = g.getClip();
                        final Area area = new Area(new Rectangle(getWidth(), getHeight()));
                        if (clipTmp != null)
                        {
                            area.intersect(new Area(clipTmp));
                        }
                        g.setClip(area);

                        double turnOverFactor = (((double) (modulo - this.slideVisibleMillis)) /
                            ((double) this.slideTransitionMillis));
                        final int nextLineIndex = (lineIndex + 1) % this.lines.length;
                        // The current line moves up by the turn-over share of its height, and the
                        // next line is drawn one line height below it. The clip keeps both inside
                        // the sprite.
                        y -= lineHeight * turnOverFactor;
                        graphics.translate(0, y);
                        this.lines[lineIndex].paintText(g, renderedChars);
                        graphics.translate(0, -y);
                        y += lineHeight;
                        graphics.translate(0, y);
                        this.lines[nextLineIndex].paintText(g, renderedChars);
                        graphics.translate(0, -y);

                        g.setClip(clipTmp);
                    }
                }

                // All modes other than slide, including no animation, draw the lines stacked from
                // the starting y.
                if (this.animationMode != WrappingTextSprite.ANIM_SLIDE)
                {
                    /*
                     * ANIM_TYPEWRITER handling...
                     */
                    int posInSentence = 0;
                    double lineKillFactor = -1;
                    for (int i = 0; i < this.lines.length; i++)
                    {
                        final WrappingTextSprite line = this.lines[i];
                        if ((line != null) && (line.getDisplayText() != null))
                        {
                            int lineDisplayLength = line.getDisplayText().length();

                            if ((this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER) ||
                                    (this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER_ALT))
                            {
                                // This uses the same budget as doPaint(): each line takes up to
                                // its length plus lengthPadding from the characters typed so far.
                                lineDisplayLength = Math.min(renderedChars -
                                        posInSentence, lineDisplayLength + this.lengthPadding);
                                posInSentence += lineDisplayLength;
                            }

                            // Each line sprite is centered in this sprite. In justify mode every
                            // line instead starts at the offset of the widest line, so the lines
                            // share one left edge.
                            double x = (getWidth() - line.getWidth()) / 2;
                            if ((this.alignment == WrappingTextSprite.ALIGN_JUSTIFY) &&
                                    (this.maxLineWidth != -1))
                            {
                                x = (getWidth() - this.maxLineWidth) / 2;
                            }
                            graphics.translate(x, y);
                            line.paintText(g, lineDisplayLength);
                            graphics.translate(-x, -y);

                            y += line.getHeight();

                            // Painting stops after the line in which the typed count runs out.
                            if (((this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER) ||
                                    (this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER_ALT)) &&
                                    (posInSentence >= renderedChars))
                            {
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                if (this.text != null)
                {
                    String textToDisplay = this.text;
                    // The count is applied only in typewriter modes. A count above the length is
                    // clamped to it, and a negative count shows the whole text.
                    if (((this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER) ||
                            (this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER_ALT)) && (
                             renderedChars > -1))
                    {
                        textToDisplay = textToDisplay.substring(0,
                                Math.min(textToDisplay.length(), renderedChars));
                    }

                    double x = (this.padding + (getWidth() - this.width) / 2);
                    double y = (this.padding + (getHeight() - this.height) / 2);
                    final FontMetrics fontMetrics = StringUtils.getFontMetrics(this.font);

                    if ((this.alignment == WrappingTextSprite.ALIGN_CENTER) ||
                            (this.animationMode == WrappingTextSprite.ANIM_TYPEWRITER_ALT))
                    {
                        // A line sprite aligns against its parent's width, so all lines align
                        // across the whole block. TYPEWRITER_ALT always centers, and it measures
                        // the shown part only, so a partly typed line grows from the middle.
                        x += ((this.parentSprite != null ? this.parentSprite : this).getWidth() -
                            fontMetrics.stringWidth(textToDisplay)) / 2;
                    }
                    else if (this.alignment == WrappingTextSprite.ALIGN_RIGHT)
                    {
                        x += ((this.parentSprite != null ? this.parentSprite : this).getWidth() -
                            fontMetrics.stringWidth(textToDisplay));
                    }

                    // This centers on the parent's height, using the font height without descent.
                    // For example, a parent height of 40, font height 16 and descent 4 give 20 - 6
                    // = 14.
                    if (this.verticalAlignment == 1)
                    {
                        y += (((this.parentSprite != null ? this.parentSprite : this).getHeight() / 2) -
                            ((fontMetrics.getHeight() - fontMetrics.getDescent()) / 2));
                    }

                    graphics.translate(x, y);

                    graphics.setFont(this.font);

                    // Shadow and outline exclude each other: a shadowed sprite never draws an
                    // outline.
                    if (this.shadowed)
                    {
                        if (this.shadowColor != null)
                        {
                            graphics.setColor(this.shadowColor);
                            // The shadow is the text drawn one pixel below its baseline.
                            graphics.drawString(textToDisplay, 0, this.ascent + 1);
                        }
                    }
                    else
                    {
                        Color outLineColor = this.outlineColor;
                        if ((this.hoverOutlineColor != null) && isMouseInside(g))
                        {
                            outLineColor = this.hoverOutlineColor;
                        }

                        if (outLineColor != null)
                        {
                            graphics.setColor(outLineColor);

                            /*
                             * The outline is drawn as copies of the text offset
                             * around its position, with falling opacity.
                             */
                            for (int x2 = -this.outlineWidth; x2 <= this.outlineWidth;
                                    x2++)
                            {
                                for (int y2 = -this.outlineWidth;
                                        y2 <= this.outlineWidth; y2++)
                                {
                                    if ((x2 | y2) != 0)
                                    {
                                        // Copies fade with distance. At full opacity the side
                                        // neighbours get 1 / 1.5, about 0.67, and the corner at
                                        // (2, 2) gets 1 / 5.5, about 0.18. Opacity also enters
                                        // cubed, so a sprite at half opacity gets much fainter
                                        // outlines. Width 2 draws 24 copies.
                                        g.setOpacity((opa * opa * opa) / (1.5f + (Math.abs(x2) * Math.abs(y2))));
                                        graphics.drawString(textToDisplay, x2, this.ascent + y2);
                                    }
                                }
                            }
                            // The opacity is restored before the main text is drawn.
                            g.setOpacity(opa);
                        }
                    }

                    if ((this.hoverColor != null) && isMouseInside(g))
                    {
                        graphics.setColor(this.hoverColor);
                    }
                    else
                    {
                        graphics.setColor(this.baseColor);
                    }
                    // The main text is drawn last, over the outline or shadow, at the ascent as
                    // its baseline.
                    graphics.drawString(textToDisplay, 0, this.ascent);

                    graphics.translate(-x, -y);
                } // if text!=null
            }
        } // sync

        if (this.clipToBounds)
        {
            g.setClip(clip);
        }
    } /* paintText() */

    /**
     * set outline width in pixels
     */
    public void setOutlineWidth(final int w)
    {
        try
        {
            this.outlineWidth = w;
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * whether the text is split into line sprites
     */
    public boolean hasLines()
    {
        try
        {
            return this.lines != null;
        }
        catch (TextSprite$Exception e)
        {
            return false;
        }
    }

    /**
     * text shown by this sprite
     */
    public String getDisplayText()
    {
        return this.text;
    }

    /**
     * Text sprites use no images.
     */
    @Override
    public void getAllImagesInUse(Set images)
    {
    }

    /**
     * Get slide visible time
     */
    public int getSlideVisibleMillis()
    {
        return this.slideVisibleMillis;
    }

    /**
     * Set slide visible time
     */
    public void setSlideVisibleMillis(int slideVisibleMillis)
    {
        try
        {
            this.slideVisibleMillis = slideVisibleMillis;
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * Get slide transition time
     */
    public int getSlideTransitionMillis()
    {
        return this.slideTransitionMillis;
    }

    /**
     * Set slide transition time
     */
    public void setSlideTransitionMillis(int slideTransitionMillis)
    {
        try
        {
            this.slideTransitionMillis = slideTransitionMillis;
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * get text alignment
     *
     * @return alignment
     */
    public int getAlignment()
    {
        return this.alignment;
    } /* getAlignment() */

    /**
     * set text alignment
     *
     * @param alignment alignment
     */
    public void setAlignment(final int alignment)
    {
        try
        {
            this.alignment = alignment;
            updateLines();
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* setAlignment() */

    /**
     * @param vertAlign the vertical alignment to set
     */
    public void setVerticalAlignment(final int vertAlign)
    {
        try
        {
            this.verticalAlignment = vertAlign;
            updateLines();
        }
        catch (TextSprite$Exception e)
        {
        }
    } /* setVerticalAlignment() */

    /**
     * set text color used while the mouse is inside
     */
    public void setHoverColor(Color hoverColor)
    {
        try
        {
            this.hoverColor = hoverColor;
            updateLines();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * get text color used while the mouse is inside
     */
    public Color getHoverColor()
    {
        return this.hoverColor;
    }

    /**
     * set outline color used while the mouse is inside
     */
    public void setHoverOutlineColor(Color hoverOutlineColor)
    {
        try
        {
            this.hoverOutlineColor = hoverOutlineColor;
            updateLines();
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * get outline color used while the mouse is inside
     */
    public Color getHoverOutlineColor()
    {
        return this.hoverOutlineColor;
    }

    /**
     * Ensures painting in bounds
     */
    private boolean clipToBounds;

    /**
     * set whether painting is clipped to the sprite bounds
     */
    public void setClipToBounds(boolean clipToBounds)
    {
        try
        {
            this.clipToBounds = clipToBounds;
        }
        catch (TextSprite$Exception e)
        {
        }
    }

    /**
     * whether painting is clipped to the sprite bounds
     */
    public boolean isClipToBounds()
    {
        return this.clipToBounds;
    }
}
