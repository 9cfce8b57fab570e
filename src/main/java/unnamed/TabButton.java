/*
 * Draws a tab as a three-slice background (left, stretched centre, right) with text, an optional
 * icon and an optional text outline. The constructors pick the image arrays and take an icon from
 * a fourth array entry. setPadding derives the tab width from the text width. doPaint chooses
 * images, icon and text colour by state: selected when this tab or any sub tab is active,
 * otherwise hovered, otherwise normal. Tabs built without images share static default arrays, so
 * loadImages must run before such a tab is constructed; otherwise those arrays are still null when
 * the constructor copies them.
 */
package unnamed;

import ani.AlignmentPoint;
import ani.PaintContext;
import ani.Sprite;

import base.KImage;
import base.TextPanel;
import base.module.Server;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.Vector;

/**
 * Tab sprite drawn from three images (left, center, right) with a text, an
 * optional icon and optional sub tabs.
 */
public class TabButton extends Sprite {

    /**
     * Padding used by the constructor that takes no padding argument.
     */
    private static final int defaultPadding = 20;

    private String text;

    private boolean active;

    /**
     * Entries are cast to TabButton in anyChildBold and anyChildActive, so only TabButton objects
     * may be added.
     */
    private Vector subTabs;

    private int fontStyle;

    /**
     * Pixels added to the measured text width to give the tab width.
     */
    private int padding;

    /**
     * Index 0 is the left cap, 1 the stretched centre and 2 the right cap. An optional index 3
     * becomes the icon.
     */
    private KImage[] normalImages;

    private KImage[] selectedImages;

    private KImage[] hoverImages;

    /**
     * If set, this is the fourth image of the normal images array.
     */
    private KImage icon;
    
    /**
     * Overrides <code>icon</code> if the tab button is selected.
     */
    private KImage selectedIcon;
    
    /**
     * Overrides <code>icon</code> if the mouse hovers over the tab button.
     */
    private KImage hoverIcon;
    
    /**
     * Where to place the <code>icon</code> relative to the tab button's text.
     */
    private AlignmentPoint iconAlignment = AlignmentPoint.LEFT;
    
    /**
     * Pixels between the icon and the text, applied on whichever side iconAlignment puts the icon.
     */
    private int iconGap = 5;
    
    private Color textColor;

    private Color selectedTextColor;

    private Color hoverTextColor;

    /**
     * Caller-supplied value stored as given and returned unchanged by getData.
     */
    private Object data;

    /**
     * If set, the text is drawn with an outline of this color while the mouse
     * is not over the tab.
     */
    private Color outlineColor;

    /**
     * Vertical text position as a fraction of the tab height.
     */
    private double verticalOffset = 0.45;

    /**
     * Set the Font as Bold, or not
     */
    private boolean bold = true;

    /**
     * Set the Font as Italic, or not
     */
    private boolean italic = false;
    
    /**
     * Shared default normal images. They stay null until loadImages runs.
     */
    private static KImage[] tabIconImages;
    
    private static KImage[] tabAlphaImages;
    
    /**
     * This cursor can be set to be used while the cursor is over a non-selected
     * tab. If this one is null, the default will be used.
     */
    private Cursor hoverCursor = null;
    
    private boolean clickable = true;
    
    /**
     * Guards loadImages so the defaults are requested only once per class, whatever Server is
     * passed later.
     */
    private static boolean imagesLoaded = false;
    
    /**
     * Fills both default arrays from the server's image cache, starting asynchronous loading for
     * entries not yet cached.
     */
    public static void loadImages(Server main) {
    	if (!imagesLoaded) {
    		tabIconImages = new KImage[3];
    		tabAlphaImages = new KImage[3];
    		
    		tabIconImages[0] = main.getImageFromCacheOrInitAsyncLoading(
    				"pics/layout/tab-alpha_i_l.png", null);
    		
    		tabIconImages[1] = main.getImageFromCacheOrInitAsyncLoading(
                    "pics/layout/tab-alpha_i_c.png", null);
    		
    		tabIconImages[2] = main.getImageFromCacheOrInitAsyncLoading(
                    "pics/layout/tab-alpha_i_r.png", null);
    		
    		tabAlphaImages[0] = main.getImageFromCacheOrInitAsyncLoading(
                    "pics/layout/tab-alpha_l.png", null);
    		
    		tabAlphaImages[1] = main.getImageFromCacheOrInitAsyncLoading(
                    "pics/layout/tab-alpha_c.png", null);
    		
    		tabAlphaImages[2] = main.getImageFromCacheOrInitAsyncLoading(
                    "pics/layout/tab-alpha_r.png", null);

    		imagesLoaded = true;
    	}
    }

    /**
     * Builds a tab with no outline and the shared default images.
     */
    public TabButton(int id, String name, String text,
            int height, int fontStyle, boolean active,
            int padding, Color textColor, Object data) {
        this(id, name, text, height, fontStyle, active, padding, textColor, null,
                null, null, null, data);
    }

    /**
     * Same as above, with a padding of defaultPadding (20).
     */
    public TabButton(int id, String name, String text,
            int height, int fontStyle, boolean active,
            Color textColor, Object data) {
        this(id, name, text, height, fontStyle, active, defaultPadding, textColor, data);
    }

    public TabButton(int id, String name, String text,
            int height, int fontStyle, boolean active, int padding,
            Color textColor, Color outlineColor, KImage[] normalImages,
            KImage[] selectedImages, KImage[] hoverImages, Object data) {

        super(id, name);

        // A null text becomes the empty string so that measuring and the prefix checks in doPaint
        // do not fail.
        this.text = (text == null) ? "" : text;
        super.height = height;
        this.fontStyle = fontStyle;
        this.active = active;
        this.textColor = textColor;
        // The selected colour starts equal to the normal colour until setSelectedTextColor changes
        // it.
        this.selectedTextColor = textColor;
        subTabs = new Vector();
        hoverTextColor = TextPanel.requestColorInverted(textColor);

        // A fourth array entry is taken as that state's icon, separate from the three background
        // slices.
        if (normalImages != null && normalImages.length > 3) icon = normalImages[3];
        if (selectedImages != null && selectedImages.length > 3) selectedIcon = selectedImages[3];
        if (hoverImages != null && hoverImages.length > 3) hoverIcon = hoverImages[3];

        // Custom selected and hover images are used only when normal images are also given.
        // Otherwise the static defaults are copied in as they are now, so a later loadImages call
        // does not reach this tab.
        if (normalImages != null) {
            this.normalImages = normalImages;
            this.selectedImages = selectedImages;
            this.hoverImages = hoverImages;
        } else {
            this.normalImages = tabIconImages;
            this.selectedImages = tabAlphaImages;
            this.hoverImages = null;
        }

        // Must run after text and fontStyle are set, because it measures the text to compute the
        // width.
        setPadding(padding);
        this.data = data;
        this.outlineColor = outlineColor;
    }

    @Override
    public void doPaint(PaintContext pcontext) {
        boolean hovered = isMouseInside(pcontext);
        // A parent tab is drawn as selected when any direct sub tab is active.
        boolean isSelected = active || anyChildActive();

        // The hover cursor is set only over a tab that is not selected.
        if (hovered && !isSelected && getHoverCursor() != null)
            pcontext.setMouseCursor(getHoverCursor());
        Graphics2D theGraphics = pcontext.getGraphics();

        GraphicsUtils.applyQualityHints(theGraphics, true);

        // Images and icon fall back to the normal ones when the state-specific versions are null.
        KImage[] theImages = normalImages;
        KImage theIcon = icon;
        if (isSelected) {
            theImages = (selectedImages != null) ? selectedImages : theImages;
            theIcon = (selectedIcon != null) ? selectedIcon : theIcon;
        } else if (hovered) {
            theImages = (hoverImages != null) ? hoverImages : theImages;
            theIcon = (hoverIcon != null) ? hoverIcon : theIcon;
        }

            // Left:
            theGraphics.drawImage(theImages[0].getImage(), 0, 0,
                theImages[0].getWidth(null), theImages[0].getHeight(null),
                null);
            
            // Center:
            theGraphics.drawImage(theImages[1].getImage(), theImages[0].getWidth(null), 0,
			super.width-(theImages[0].getWidth(null)+theImages[2].getWidth(null)),theImages[0].getHeight(null), null);
            
            // Right:
            theGraphics.drawImage(theImages[2].getImage(), super.width-(theImages[2].getWidth(null)), 0,
				theImages[2].getWidth(null),theImages[0].getHeight(null), null);
        // Bold is used if this tab or any direct sub tab is bold.
        theGraphics.setFont(FontFactory.getFont(bold || anyChildBold(), italic,
                fontStyle));
        FontMetrics fm = theGraphics.getFontMetrics();
        
        String text_ = text;
        boolean alignToRight = false;
        boolean alignToLeft = false;
        
        // A leading alignment marker, matched case-insensitively, is removed from the drawn text
        // and sets the alignment.
        if (text_.toLowerCase().startsWith("\u00b0>right<\u00b0")) {
            text_ = text_.substring("\u00b0>right<\u00b0".length());
            alignToRight = true;
        } else if (text_.toLowerCase().startsWith("\u00b0>left<\u00b0")) {
            text_ = text_.substring("\u00b0>left<\u00b0".length());
            alignToLeft = true;
        }

        Rectangle2D stringBounds = fm.getStringBounds(text_, theGraphics);
        double stringBoundsHeight = stringBounds.getHeight();
        double stringBoundsWidth = stringBounds.getWidth();

        int stringPlaceX = 0;

        if (alignToLeft) {
            // Left alignment insets by a third of the height, e.g. height 30 gives x = 9.
            stringPlaceX = super.height / 3 - 1;
        } else if (alignToRight) {
            // Right alignment, e.g. width 120, text width 60 and height 30 give 120 - 60 + 1 - 10
            // = 51.
            stringPlaceX = (int) (super.width - stringBoundsWidth + 1 - super.height / 3);
        } else {
            // Centred, e.g. width 120 and text width 60 give 60 - 30 + 1 = 31.
            stringPlaceX = (int) ((super.width / 2.0) - (stringBoundsWidth / 2) + 1);
        }

        // Baseline is half the text height plus verticalOffset times the tab height, e.g. 8 + 30 *
        // 0.45 = 21.5, truncated to 21.
        int stringPlaceY = (int) (stringBoundsHeight / 2 + (super.height * verticalOffset));
        
        if (theIcon != null) {
        	ImageObserver io = pcontext.getImageObserver(theIcon);
        	int iconWidth = theIcon.getWidth(io);
        	int iconPlaceX = 0;
            int iconPlaceY = 0;
        	// iconPlaceY briefly holds the new text x before it is set to the icon's vertical
        	// centre. Right example: x 31, text width 60, icon 16, gap 5 puts the icon at 88 and
        	// moves the text to 23.
        	if (iconAlignment == AlignmentPoint.RIGHT) {
        		iconPlaceX = stringPlaceX + (int)stringBoundsWidth - iconWidth / 2 + iconGap;
        		iconPlaceY = stringPlaceX - iconWidth / 2;
        		stringPlaceX = iconPlaceY;
        		iconPlaceY = (super.height - theIcon.getHeight(io)) / 2;
        	}
        	else { // AlignmentPoint.LEFT
        		// Left example: x 31, icon 16, gap 5 puts the icon at 18 and moves the text to 39.
        		// A 16 px icon in a 30 px tab gets y = 7.
        		iconPlaceX = stringPlaceX - iconWidth / 2 - iconGap;
        		iconPlaceY = stringPlaceX + iconWidth / 2;
        		stringPlaceX = iconPlaceY;
        		iconPlaceY = (super.height - theIcon.getHeight(io)) / 2;
        	}
        	theIcon.paint(theGraphics, iconPlaceX, iconPlaceY, io);
        }

        // The outline is drawn only when the mouse is not over the tab.
        if (outlineColor != null && !hovered) {
            float opacity = pcontext.getOpacity();

            theGraphics.setColor(outlineColor);
            // Draws the text at each of the 24 offsets within two pixels, skipping the centre
            // where (x | y) is zero.
            for (int x = -2; x <= 2; x++)
                for (int y = -2; y <= 2; y++)
                    if ((x | y) == 0) {
                        // Midpoint
                    } else {
                        // Outer Ring
                        int abs_x = Math.abs(x);
                        int abs_y = Math.abs(y);
                        // Fades with distance. At opacity 1, offset (1,0) gets 1 / 1.5 ≈ 0.67 and
                        // (2,2) gets 1 / 5.5 ≈ 0.18.
                        pcontext.setOpacity(opacity * opacity * opacity / (1.5f + abs_x * abs_y));
                        theGraphics.drawString(text_, stringPlaceX + x,
                                stringPlaceY + y);
                    }
            // Restores the opacity so the main text and later sprites are not affected.
            pcontext.setOpacity(opacity);
        }

        if (isSelected) {
            theGraphics.setColor(selectedTextColor);
        } else if (hovered) {
            theGraphics.setColor(hoverTextColor);
        } else {
            theGraphics.setColor(textColor);
        }
        
        // The main text is drawn last so it sits on top of the icon and outline.
        theGraphics.drawString(text_, stringPlaceX, stringPlaceY);
    }

    /**
     * Checks only direct sub tabs, not deeper levels.
     */
    private final boolean anyChildBold() {
        for (int i = 0; i < subTabs.size(); i++) {
            if (((TabButton) subTabs.get(i)).bold) return true;
        }
        return false;
    }

    private final boolean anyChildActive() {
        for (int i = 0; i < subTabs.size(); i++) {
            if (((TabButton) subTabs.get(i)).isActive())
                return true;
        }
        return false;
    }

    /**
     * Adds without checking for duplicates. The sub tab then affects this tab's selected state and
     * bold font.
     */
    public void addSubTab(TabButton subtab) {
        subTabs.add(subtab);

    }

    public void setActive(boolean active) {

        this.active = active;
    }

    @Override
    public Object getClickFunction() {
        // A non-clickable tab reports no click function. Otherwise it reports its id.
        return clickable ? getID() : null;
    }

    public Object getData() {
        return data;
    }

    public boolean isActive() {
        return active;
    }

    public void setVerticalOffset(double verticalOffset) {

        this.verticalOffset = verticalOffset;
    }

    public void setBold(boolean bold) {

        this.bold = bold;
    }

    public void setItalic(boolean italic) {

        this.italic = italic;
    }

    /**
     * Width is always measured with the bold, non-italic font, whatever bold and italic are set
     * to. For example, text 80 px plus padding 20 gives width 100. Changing the text font flags
     * later does not recompute it.
     */
    public void setPadding(int padding) {

        this.padding = padding;
        super.width = StringUtils.stringWidth(this.text,
                FontFactory.getFont(true, false, this.fontStyle)) + padding;
    }

    public int getPadding() {
        return padding;
    }

    public Color getHoverTextColor() {
        return hoverTextColor;
    }

    public void setHoverTextColor(Color hoverTextColor) {

        this.hoverTextColor = hoverTextColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {

        this.textColor = textColor;
    }

    public Color getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(Color selectedTextColor) {

        this.selectedTextColor = selectedTextColor;
    }

    @Override
    public void getAllImagesInUse(Set set) {
        // Reports only the shared default arrays, not images passed to the constructor.
        addAllImagesInUse(set, tabIconImages);
        addAllImagesInUse(set, tabAlphaImages);
    }

    public void setHoverCursor(Cursor hoverCursor) {

        this.hoverCursor = hoverCursor;
    }

    public Cursor getHoverCursor() {
        return hoverCursor;
    }

    public void setClickable(boolean clickable) {

        this.clickable = clickable;
    }
    
    /**
     * Returns the live vector, so changes made through it affect anyChildActive and anyChildBold.
     */
    public Vector getSubTabs() {
        return subTabs;
    }

    /**
     * Returns the {@link #icon}.
     *
     * @return the {@link #icon}.
     */
    public KImage getIcon() {
        return icon;
    }

    /**
     * Sets the {@link #icon}.
     *
     * @param icon the {@link #icon} to set
     */
    public void setIcon(KImage icon) {
        this.icon = icon;
    }

    /**
     * Returns the {@link #selectedIcon}.
     *
     * @return the {@link #selectedIcon}.
     */
    public KImage getSelectedIcon() {
        return selectedIcon;
    }

    /**
     * Sets the {@link #selectedIcon}.
     *
     * @param selectedIcon the {@link #selectedIcon} to set
     */
    public void setSelectedIcon(KImage selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * Returns the {@link #hoverIcon}.
     *
     * @return the {@link #hoverIcon}.
     */
    public KImage getHoverIcon() {
        return hoverIcon;
    }

    /**
     * Sets the {@link #hoverIcon}.
     *
     * @param hoverIcon the {@link #hoverIcon} to set
     */
    public void setHoverIcon(KImage hoverIcon) {
        this.hoverIcon = hoverIcon;
    }

    /**
     * Sets the {@link #iconAlignment}.
     *
     * @param iconAlignment the {@link #iconAlignment} to set
     */
    public void setIconAlignment(AlignmentPoint iconAlignment) {
        this.iconAlignment = iconAlignment;
    }

    /**
     * Returns the {@link #iconAlignment}.
     *
     * @return the {@link #iconAlignment}.
     */
    public AlignmentPoint getIconAlignment() {
        return iconAlignment;
    }

    /**
     * Returns the {@link #iconGap}.
     *
     * @return the {@link #iconGap}.
     */
    public int getIconGap() {
        return iconGap;
    }

    /**
     * Sets the {@link #iconGap}.
     *
     * @param iconGap the {@link #iconGap} to set
     */
    public void setIconGap(int iconGap) {
        this.iconGap = iconGap;
    }
}
