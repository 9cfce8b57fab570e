/*
 * Draws a clickable button from nine image slices: four corners at natural size, top and bottom
 * edges stretched sideways, side edges stretched vertically and the centre stretched both ways.
 * Centred text goes on top and can carry a faint multi-pass outline and an underline. The
 * constructor loads the slices through the shared static server, picks the font and sizes the
 * sprite from padding, corner width and text width, and updateSize repeats that width calculation
 * later. doPaint swaps to the hover set when the pointer is over an enabled button and drops
 * everything two pixels while it is pressed. setServer must be called before any button with
 * images is built.
 */
package unnamed;

import ani.ButtonSprite$ArrayOutOfBoundsException;
import ani.PaintContext;
import ani.Sprite;

import base.KImage;
import base.module.Server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class NineSliceButton extends Sprite {
    /**
     * Shared by every button; loadImage dereferences it for each slice, so it has to be set before
     * any images load.
     */
    private static Server server;
    private String  text;
    private Object  clickFunction;
    
    /**
     * Slice suffixes in row order from top-left to bottom-right; the index of each is the slot
     * doPaint draws it into, e.g. index 4 is the centre stretched in both directions.
     */
    private static final String[] IMAGE_SUFFIXES;
    /**
     * Nine slices, or null when the button was built without a normal image, in which case doPaint
     * paints only the text.
     */
    private KImage[] normalImages;
    /**
     * Optional hover slices; while null, the normal set is used even under the mouse.
     */
    private KImage[] hoverImages;
    private int fontStyle;
    private int padding;    // the padding around the text (on the left and the right)
    private Color outlineColor = null;
    private Color textColor;
    private Font font;
    /**
     * Radius in pixels of the outline ring; with 2 the text is stamped at 24 surrounding offsets.
     */
    private int outlineWidth = DEFAULT_OUTLINE_WIDTH;
    private boolean pressEffect = true;
    private boolean fixedWidth = false;
    private boolean enabled = true;
    private boolean underlined;
    private final static int DEFAULT_OUTLINE_WIDTH = 2;    
    /**
     * Extra vertical shift added to the computed text baseline; negative values move the text up.
     */
    private int textOffsetY = 0;
    /**
     * When true, image names are used as given instead of being prefixed with pics/layout/.
     */
    private boolean absolutePaths = false;
    /**
     * Decides whether updateSize also applies the new width to the actual size or only to the
     * preferred size.
     */
    private boolean autoSize = false;
    
    public static void setServer(Server server)
    {
        NineSliceButton.server = server;
    }
    
    static {
        IMAGE_SUFFIXES = new String[] { "_tl.png", "_tc.png", "_tr.png", "_cl.png", "_cc.png", 
                                        "_cr.png", "_bl.png", "_bc.png", "_br.png" };            
    }
    /**
     * Order matters here: absolutePaths must be set before loadImages builds the paths, and both
     * the slices and the font must exist before computeWidth reads the corner width and measures
     * the text. The given height is used unchanged for size and preferred size.
     */
    public NineSliceButton(int id, String title, String normalImage, String hoverImage, 
                            int height, int padding, String text, 
                            int fontStyle, Color textColor, Color outlineColor, 
                            String actionCommand, boolean fixedWidth, boolean absolutePaths) {
        super(id, title);
        this.text = text;
        this.clickFunction = actionCommand;        
        this.fontStyle = fontStyle;
        this.height = height;
        
        this.setTextColor(textColor);
        this.outlineColor = outlineColor;
        this.padding = padding;
        this.absolutePaths = absolutePaths;
        
        if (normalImage != null) {
            this.loadImages(normalImage, hoverImage);
        }                
        
        this.font =  FontFactory.getFont(true, false, fontStyle);
        this.fixedWidth = fixedWidth;
        int width = computeWidth();
        this.setSize(width, height);
        this.setPreferredSize(width, height);        
        this.setMouseCursor(Sprite.HAND_CURSOR);
    }
    
    /**
     * Adds padding on both sides, one corner width per side when slices are loaded, and the
     * measured text width unless the width is fixed. Example: padding 10, 8 px wide corners and 60
     * px of text give 20 + 16 + 60 = 96; with fixedWidth the same button is 36 wide whatever its
     * text.
     */
    private final int computeWidth()
    {
        int width = padding << 1;
        if (normalImages != null) {
            width += normalImages[0].getWidth(null) << 1;
        }
        if (!fixedWidth) {
            width += StringUtils.stringWidth(text, font);
        }        
        
        return width;
    }
    
    public void setAutoSize(boolean autoSize)
    {
        try {
            this.autoSize = autoSize;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    
    public boolean isAutoSize()
    {
        return autoSize;
    }
    
     @Override
     public void updateSize(PaintContext ctx) {
        int width = computeWidth();
        int height = this.getPreferredSize().height;
        
        this.setPreferredSize(width, height);
        if (this.autoSize) {
            this.setSize(width, height);
        }
    }
    
    public NineSliceButton(int id, String title, String normalImage, String hoverImage, 
                            int height, int padding, 
                            String text, int fontStyle, Color textColor, Color outlineColor, 
                            String actionCommand, boolean fixedWidth) {
        this(id, title, normalImage, hoverImage, height, padding,
                text, fontStyle, textColor, outlineColor, actionCommand, fixedWidth, false);
    }
    
    public NineSliceButton(int id, String title, String normalImage, String hoverImage, 
                            int height, int padding, String text, 
                            int fontStyle, Color textColor, Color outlineColor, 
                            String actionCommand) {
        this(id, title, normalImage, hoverImage, height, padding, text, 
            fontStyle, textColor, outlineColor, actionCommand, false);
    }
    
    /**
     * Each name is the optional prefix, the base name and a suffix, so base btn gives
     * pics/layout/btn_tl.png through pics/layout/btn_br.png. The normal array is assigned before
     * it is filled, which is why setImages and doPaint share the instance lock. Hover slices load
     * only when a hover name is given.
     */
    private final void loadImages(String normalImage, String hoverImage)
    {   
        try {
            normalImages = new KImage[9];
            int i = 0;
            for (;i < 9;i++) {
                normalImages[i] = this.loadImage((!this.absolutePaths ? "pics/layout/" : "") + normalImage + NineSliceButton.IMAGE_SUFFIXES[i]);
            }
            if (hoverImage != null) {
                hoverImages = new KImage[9];
                for (i = 0;i < 9;i++) {
                    hoverImages[i] = this.loadImage((!this.absolutePaths ? "pics/layout/" : "") + hoverImage + NineSliceButton.IMAGE_SUFFIXES[i]);
                }
            }
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    
    /**
     * Asks the shared server for the image, passing this sprite's stage; the result is stored
     * straight into the slice array.
     */
    private final KImage loadImage(String string) {
        try {
            return NineSliceButton.server.getImageFromCacheOrInitAsyncLoading(string, super.stage);
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
            return null;
        }
    }
    
    @Override
    public synchronized void doPaint(PaintContext ctx) {
        boolean mouseOverMe = false;
        boolean pressed = false;
        Graphics2D g2 = ctx.getGraphics();
        
        if (ctx.isMousePosValid() && this.enabled) {
            mouseOverMe = this.containsScreenPoint(ctx.getMouseXPos(), ctx.getMouseYPos());
            pressed = mouseOverMe && ctx.isMouseDown() && this.pressEffect;
        }
        
        KImage[] imagesToUse = normalImages;
        if (mouseOverMe && hoverImages != null && this.enabled) {
            imagesToUse = hoverImages;
        }
        if (imagesToUse == null) { // no image, just skip image painting...
        }
        else {
            // Corner size comes from slice 0 alone, so every corner is laid out with the
            // top-left's width and height. For example, 96 wide with 8 px corners leaves 80 px for
            // the stretched top edge between x 8 and 88.
            ImageObserver im = ctx.getImageObserver(imagesToUse[0]);
            // first of all paint the top left image
            g2.drawImage(imagesToUse[0].getImage(),             // this is the image
                                0,                              // this is the dest x position
                                pressed ? 2 : 0,                // and this the dest y position            
                                im                              // this is the observer                        
                        );
            int imageWidth = imagesToUse[0].getWidth(null);                        
            im = ctx.getImageObserver(imagesToUse[1]);
            
            // paint the middle top part and scale it so that it fits between left and right border
            
            g2.drawImage(imagesToUse[1].getImage(),
                                imageWidth,
                                pressed ? 2 : 0,
                                width - (imageWidth << 1), // this is the width                                
                                imagesToUse[1].getHeight(im),// height, kept as is                                
                                im                          // observer                                
                        );
                        
            // draw the top right part
            im = ctx.getImageObserver(imagesToUse[2]);
            // this is the image
            g2.drawImage(imagesToUse[2].getImage(),             
                                width - imageWidth,            // this is the position x 
                                pressed ? 2 : 0,                                                               
                                im // observer
                        );
                        
            // paint the middle left side
            int imageHeight = imagesToUse[0].getHeight(null);
            // Side edges and centre fill the height left between the top and bottom corners: with
            // height 30 and 8 px corners they are 14 px tall, starting at y 8.
            im = ctx.getImageObserver(imagesToUse[3]);
            g2.drawImage(imagesToUse[3].getImage(),
                                0,                              // position x                     
                                imageHeight + (pressed ? 2 : 0),// position y                                
                                imageWidth,                     // image width
                                height - (imageHeight<<1),      // remaining height
                                im                              // observer
                        );                        
             // middle part
            im = ctx.getImageObserver(imagesToUse[4]);
            g2.drawImage(imagesToUse[4].getImage(), 
                                imageWidth,                     // dest x pos
                                imageHeight + (pressed ? 2 : 0),// dest y pos
                                width - (imageWidth<<1),        // dest width
                                height - (imageHeight<<1),      // dest height
                                im
                        );
            // paint the middle right side
            im = ctx.getImageObserver(imagesToUse[5]);
            g2.drawImage(imagesToUse[5].getImage(), 
                                width - imageWidth, // dest x pos
                                imageHeight + (pressed ? 2 : 0), // dest y pos
                                imageWidth,        // width
                                height - (imageHeight<<1),
                                im                          
                        );                        
            // painting the bottom part
            im = ctx.getImageObserver(imagesToUse[6]);
            // The bottom row is anchored to the button's bottom edge, at height minus corner
            // height, not placed right under the middle row.
            g2.drawImage(imagesToUse[6].getImage(), 
                                0,   // x pos
                                height - imageHeight + (pressed ? 2 : 0),
                                im
                        );
            im = ctx.getImageObserver(imagesToUse[7]);
            g2.drawImage(imagesToUse[7].getImage(), 
                                imageWidth,     // x pos
                                height - imageHeight + (pressed ? 2 : 0),
                                width - (imageWidth<<1),    // width
                                imagesToUse[7].getHeight(im),
                                im
                        );            
            im = ctx.getImageObserver(imagesToUse[8]);
            g2.drawImage(imagesToUse[8].getImage(), 
                                width - imageWidth,     // x pos
                                height - imageHeight + (pressed ? 2 : 0),
                                im
                        );
        }
        
        g2.setFont(font);
        FontMetrics fm = g2.getFontMetrics();         
        // One measurement serves the outline passes, the main text and the underline, so they stay
        // aligned.
        Rectangle2D r = fm.getStringBounds(text, g2);
        double fontHeight  = r.getHeight();
        // Horizontal centring: width 96 and text 60 wide give a free width of 37 and destX 18.
        double freeWidth = (int)(width - r.getWidth() + 1);                
        
        int destX = ((int)freeWidth)/2; // center the text horizontally
        // The baseline sits at half the text height plus 45 % of the button height, minus 1:
        // height 30 and text height 14 give (int)(7 + 13.5) - 1 = 19, plus 2 when pressed and plus
        // textOffsetY.
        int destY = (pressed ? 2 : 0) + 
                    (int)((fontHeight/2) + height*0.45) - 1 + textOffsetY;        
        // text ending in a control character is shifted one pixel to the right
        if (this.endsWithControlChar(text)) {
            destX++;
        }                 
        int shadowX, shadowY;
        
        // The outline is the text stamped in the outline colour at every offset within
        // outlineWidth on both axes, before the real text is drawn on top.
        if (outlineColor != null) { // display outline?         
            float oldAlpha = ctx.getOpacity();
            g2.setColor(this.outlineColor);     
            for (shadowX = -(outlineWidth);shadowX <= outlineWidth;shadowX++) {
                for (shadowY = -(outlineWidth);shadowY <= outlineWidth;shadowY++) {
                    // The OR is zero only when both offsets are zero, which skips the spot the
                    // real text occupies.
                    if ((shadowX | shadowY) != 0) {
                        // Opacity falls with the product of the offsets. At full context opacity,
                        // offsets on an axis get 1/1.5 ≈ 0.67, (1,1) gets 0.4 and (2,2) gets 1/5.5
                        // ≈ 0.18. The base opacity is cubed, so a half-transparent button gets a
                        // much fainter outline.
                        ctx.setOpacity(oldAlpha * oldAlpha * oldAlpha / (1.5f + Math.abs(shadowX) * Math.abs(shadowY)));
                        g2.drawString(text, destX + shadowX, destY + shadowY);
                        if (underlined) {
                            g2.drawLine(destX + shadowX, 2 + destY + shadowY, (int)((double)(destX + shadowX) + r.getWidth()), 2 +  destY + shadowY);
                        }
                    }
                }
            }
            // Restores the opacity changed inside the loop so the main text paints at the original
            // level.
            ctx.setOpacity(oldAlpha);
        }
        // draw text...
        
        
        g2.setColor(this.getTextColor());
        g2.drawString(text, destX, destY);        
        
        if (this.underlined) {
            // The underline runs 2 pixels below the baseline across the measured text width.
            g2.drawLine(destX, 2 +   destY, 
                        (int)(destX + r.getWidth()), 2 + destY);
        }
    }
    
    public void setTextOffsetY(int offsetY) {
        try {
            this.textOffsetY = offsetY;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    
    /**
     * Underlining applies to the main text and to every outline pass.
     */
    public void setUnderlined(boolean state) {
        try {
            this.underlined = state;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    @Override
    public void setClickFunction(Object o) {
        try {
            this.clickFunction = o;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    @Override
    public Object getClickFunction() {
        return this.clickFunction;
    }       
    /**
     * Sets the outline width used for the text behind
     * this button
     * @param outlineWidth The outline width in pixels for the text behind
     * this button.
     */
    public void setOutlineWidth(int outlineWidth) {
        try {
            this.outlineWidth = outlineWidth;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    /**
     * With false, hovering still swaps images but a held button no longer shifts down.
     */
    public void setPressEffect(boolean e) {
        try {
            this.pressEffect = e;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    /**
     * Only replaces the string; the width changes only when updateSize runs, while doPaint at once
     * centres the new text in the current width.
     */
    public void setText(String s) {
        try {
            this.text = s;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    /**
     * Drops any hover set and loads a single normal set; synchronized with doPaint so painting
     * never reads a half-filled array. The width is not recomputed here.
     */
    public synchronized void setImages(String imagePath) {
        try {
            this.hoverImages = null;
            this.loadImages(imagePath, null);
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }    
    /**
     * A disabled button ignores the mouse in doPaint: no hover slices and no press shift.
     */
    public void setEnabled(boolean b) {
        try {
            this.enabled = b;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    /**
     * True when the last character has a code from 0 to 9, a range that includes tab; the empty
     * string gives false.
     */
    public boolean endsWithControlChar(String s) {
        try {
            return !s.equals("") && s.charAt(s.length() - 1)>=0 && s.charAt(s.length() - 1)<=9;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
            return false;
        }
    }
    @Override
    public void getAllImagesInUse(Set imagesInUse) {
        try {
            this.addAllImagesInUse(imagesInUse, this.hoverImages);
            this.addAllImagesInUse(imagesInUse, this.normalImages);
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }

    /**
     * @return the textColor
     */
    public Color getTextColor() {
        return textColor;
    }

    /**
     * @param textColor the textColor to set
     */
    public void setTextColor(Color textColor) {
        try {
            this.textColor = textColor;
        }
        catch (ButtonSprite$ArrayOutOfBoundsException kte) {
        }
    }
    
}
