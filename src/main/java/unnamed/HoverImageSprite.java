/*
 * Paints a row of base images and, while hovered, a row of overlay images, cross-fading between
 * the two rows over separate hover and unhover fade times. Images are fetched lazily from a
 * Server. doPaint calls loadImages(true), which only schedules a task, and that task loads the
 * images if the sprite is still on a stage and its last paint was in view. updateSize measures the
 * base images to set the preferred size, and paintImages lays images out left to right, centred in
 * the sprite. While any image is missing, a fallback image is painted once the timeout has passed,
 * and a repaint is requested. Setting new names clears the matching loaded array so that the next
 * paint reloads it.
 */
package unnamed;

import ani.MultiImageSprite$NullPointerException;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import base.KImage;
import base.TextPanel;
import base.Timeoutable;
import base.module.Server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.Arrays;
import java.util.Set;

public class HoverImageSprite extends Sprite implements ImageUser {

    private final Server imageServer;
    private final String baseUrl;
    private String[] imageNames;
    private String[] overlayNames;
    /**
     * Null means not loaded yet, or cleared by a setter, which makes loadImages rebuild the array;
     * doPaint and updateSize copy these into locals before using them.
     */
    private volatile KImage[] images;
    private volatile KImage[] overlayImages;
    /**
     * Fallback image painted while base or overlay images are still pending.
     */
    private KImage image;
    /**
     * Milliseconds to wait before the fallback appears; zero or less shows it at once.
     */
    private long timeout = 0;
    /**
     * Opacities on a 0 to 255 scale; doPaint divides them by 255 into a factor.
     */
    private int imageOpacity = 255;
    private int overlayOpacity = 255;
    private int baseZIndex;
    private int hoverZIndex;
    private Area clipArea;
    private Area hoverClipArea;
    /**
     * Computed by updateSize: the summed layout width and the tallest height of the base images;
     * paintImages uses them for centring.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private Color backgroundColor;
    /**
     * Written by each doPaint and read by the deferred loader through isInView.
     */
    private boolean inView;
    /**
     * Time of the first pending paint, used for the fallback timeout; reset to 0 once nothing is
     * pending.
     */
    private long startTime;
    /**
     * Fade durations in milliseconds; 0 turns fading off for that direction.
     */
    private long unhoverFadeTime;
    private long hoverFadeTime;
    /**
     * Hover state of the previous paint; a change stamps transitionStart, which stays 0 until the
     * first change, so no fade runs before it.
     */
    private boolean wasHovered;
    private long transitionStart;

    /**
     * True only while a synchronous load runs inside loadImages.
     */
    private volatile boolean loading;
    private boolean hoverEnabled = true;
    private volatile boolean hovered;
    private boolean autoSize;


    public HoverImageSprite(int zIndex, String id, String imagePath, String[] imageNames, String[] overlayNames, Server imgServer) {
        super(zIndex, id);
        // Z-index changes are enabled so that doPaint can switch between the base and hover
        // z-index; both start at the given value.
        setZIndexChangeEnabled(true);
        baseZIndex = zIndex;
        hoverZIndex = zIndex;


        // Normalises the base so that names can be appended directly, e.g. "img" becomes "img/"
        // while "img/" stays unchanged.
        baseUrl = imagePath.endsWith("/") ? imagePath : imagePath + "/";
        this.imageNames = imageNames != null ? imageNames : new String[0];
        this.overlayNames = overlayNames != null ? overlayNames : new String[0];
        this.imageServer = imgServer;
    }

    /**
     * Returns at once if a load is running or both arrays exist. With true it only schedules a
     * zero-delay task that calls back with false. With false it fills each null array now, storing
     * the array before filling it, so an exception leaves the later slots null, and paintImages
     * then reports them as pending.
     */
    public void loadImages(boolean retryIfElsewhere) {
        if (!loading && (images == null || overlayImages == null)) {
            loading = true;
            try {
                if (retryIfElsewhere) {
                    // load later, and only if the sprite is still on a stage and visible
                    TaskScheduler.schedule(new Timeoutable(0L, null) {
                        public void timeIsUpImpl() {
                            try {
                                // The scheduled load is dropped if the sprite has left its stage
                                // or was out of view at its last paint; a later paint schedules it
                                // again.
                                if (HoverImageSprite.this.getStage() == null) {
                                    return;
                                }
                                if (!isInView(HoverImageSprite.this)) {
                                    return;
                                }
                                HoverImageSprite.this.loadImages(false);
                                return;
                            }
                            catch (MultiImageSprite$NullPointerException e) {
                                return;
                            }
                        }
                    });
                    return;
                }
                if (images == null) {
                    images = new KImage[imageNames.length];
                    for (int i = 0; i < imageNames.length; i++) {
                        // A name starting with "|" gets KImage.NULLIMAGE instead of a server
                        // fetch.
                        if (imageNames[i].startsWith("|")) images[i] = KImage.NULLIMAGE;
                        else images[i] = imageServer.getImage(resolvePath(imageNames[i]));
                        if (images[i] == null) throw new NullPointerException();
                        // Each image is prepared with the stage passed as its ImageObserver.
                        images[i].prepare(new ImageObserver[]{super.stage});
                    }
                }
                if (overlayImages == null) {
                    overlayImages = new KImage[overlayNames.length];
                    for (int i = 0; i < overlayNames.length; i++) {
                        if (overlayNames[i].startsWith("|")) overlayImages[i] = KImage.NULLIMAGE;
                        else overlayImages[i] = imageServer.getImage(resolvePath(overlayNames[i]));
                        if (overlayImages[i] == null) throw new NullPointerException();
                        overlayImages[i].prepare(new ImageObserver[]{super.stage});
                    }
                }
            }
            finally {
                // Clearing the flag in finally lets a later paint retry after a failed fetch.
                loading = false;
            }
        }
    }
    private final String resolvePath(String path) {
        try {
            if (path.regionMatches(true, 0, "http", 0, 4)) {
                return path;
            }
            return baseUrl + path;
        }
        catch (MultiImageSprite$NullPointerException e) {
            return null;
        }
    }

    @Override
    public void getAllImagesInUse(Set set) {
        try {
            // Reports the base images, overlays and fallback image as in use.
            addAllImagesInUse(set, images);
            addAllImagesInUse(set, overlayImages);
            addAllImagesInUse(set, image);
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    @Override
    public void doPaint(PaintContext context) {
        long now = System.currentTimeMillis();
        // Hover is on only if it is enabled and either forced through setHovered or the mouse is
        // inside.
        boolean hover = hoverEnabled && (hovered || isMouseInside(context));
        Shape clip = context.getClip();
        // Picks the hover or normal clip and intersects it with the current clip; a null result
        // counts as in view.
        Shape area = AppWindow.intersect(hover ? hoverClipArea : clipArea, clip);
        inView = area == null || !area.getBounds().isEmpty();
        // Returning here skips loadImages, so sprites that are out of view never trigger loading.
        if (!inView) {
            return;
        }
        context.setClip(area);
        Stage stage = getStage();
        // In debug mode, outlines the sprite in cyan and draws both of its diagonals.
        if (stage != null && stage.isDebug()) {
            Graphics2D g = context.getGraphics();
            g.setColor(Color.CYAN);
            g.setStroke(new BasicStroke(2.0f));
            g.drawRect(0, 0, getWidth(), getHeight());
            g.drawLine(0, 0, getWidth(), getHeight());
            g.drawLine(0, getHeight(), getWidth(), 0);
        }
        Graphics2D g = context.getGraphics();
        if (backgroundColor != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        if (hover != wasHovered) {
            transitionStart = now;
        }
        wasHovered = hover;
        loadImages(true);
        // Local copies keep one paint on a single pair of arrays even if a setter clears the
        // fields meanwhile.
        KImage[] currentImages = images;
        KImage[] currentOverlays = overlayImages;

        // Raises or lowers the sprite to the hover or base z-index on every paint.
        super.setZIndex(hover ? hoverZIndex : baseZIndex);

        long fadeTime = hover ? hoverFadeTime : unhoverFadeTime;
        // E.g. with a hoverFadeTime of 300 and a flip at t=1000, the paint at t=1100 is still
        // fading and the one at t=1300 is not.
        boolean fading = fadeTime > 0 && transitionStart > 0 && transitionStart + fadeTime > System.currentTimeMillis();

        float origOpacity = context.getOpacity();
        float imageOp = imageOpacity / 255f;
        float overlayOp = overlayOpacity / 255f;

        // With remaining 200 of 300, progress is 0.667. When hovered, base images get 0.667 and
        // overlays 0.333, so the base fades out. When unhovered, progress becomes 0.333, so the
        // base fades back in.
        if (fading) {
            long remaining = (transitionStart + fadeTime - System.currentTimeMillis());
            float progress = (float) remaining / fadeTime;
            if (!hover) {
                progress = 1.0f - progress;
            }
            imageOp *= progress;
            overlayOp *= 1.0f - progress;
        }

        boolean pending = false;
        // The base row is drawn when not hovered or while fading; the overlay row is drawn when
        // hovered or while fading.
        if (!hover || fading) {
            // The opacity is reset to its original value before each row, so one row's factor does
            // not carry into the other.
            context.setOpacity(origOpacity);
            context.applyOpacity();
            context.addOpacity(imageOp);
            context.applyOpacity();
            pending = paintImages(context, g, currentImages, true);
        }

        if (hover || fading) {
            context.setOpacity(origOpacity);
            context.applyOpacity();
            context.addOpacity(overlayOp);
            context.applyOpacity();
            pending |= paintImages(context, g, currentOverlays, true);
        }

        // Any missing image shows the fallback and keeps repainting; otherwise the fallback
        // timeout is reset for the next missing period.
        if (pending) {
            paintImage(context, g);
            context.requestRepaint();
        } else {
            startTime = 0;
        }
        context.setClip(clip);
    }

    @Override
    public void updateSize(PaintContext context) {
        // Sums the layout widths (only while on a stage) and takes the tallest height, e.g. widths
        // 40 and 60 with heights 30 and 50 give 100 by 50. Null slots are skipped, and a null
        // array keeps the previous size.
        try {
            KImage[] currentImages = images;
            if (currentImages != null) {
                layoutWidth = layoutHeight = 0;
                int totalWidth = 0;
                for (int i = 0; i < currentImages.length; i++) {
                    KImage image = currentImages[i];
                    if (image == null) continue;
                    ImageObserver observer = context.getImageObserver(image);
                    Stage stage = getStage();
                    if (stage != null) {
                        totalWidth += image.getLayoutWidth(observer, stage.getWidth());
                    }
                    layoutWidth = totalWidth > layoutWidth ? totalWidth : layoutWidth;
                    int height = image.getLayoutHeight(observer);
                    layoutHeight = height > layoutHeight ? height : layoutHeight;
                }
            }
            setPreferredSize(layoutWidth, layoutHeight);
            // With autoSize set, the sprite is resized only when its size differs from the
            // measured layout.
            if (autoSize && (super.getWidth() != layoutWidth || super.getHeight() != layoutHeight)) {
                setSize(layoutWidth, layoutHeight);
            }
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    // Shown while images are still missing, once the timeout (if any) has passed.
    private final void paintImage(PaintContext context, Graphics2D g) {
        // The timeout counts from the first pending paint: with a timeout of 500 and pending from
        // t=2000, the fallback appears from t=2500, offset by its "mx" and "my" values.
        long curTime = System.currentTimeMillis();

        if (timeout > 0 && startTime == 0) {
            startTime = curTime;
        }
        if (timeout <= 0 || startTime + timeout <= curTime) {
            KImage image = this.image;
            if (image != null) {
                image.paint(g, image.getInt("mx", 0), image.getInt("my", 0), context.getImageObserver(image));
            }
        }
    }

    // Returns true if images are missing and a repaint is needed.
    private final boolean paintImages(PaintContext context, Graphics2D g, KImage[] imgs, boolean paint) {
        try {
            // A null array counts as pending; null slots inside the array mark it pending but do
            // not stop the other images from being drawn.
            if (imgs == null) return true;

            int x = 0;
            boolean pending = false;

            for (int i = 0; i < imgs.length; i++) {
                KImage img = imgs[i];
                if (img == null) {
                    pending = true;
                    continue;
                }

                ImageObserver observer = context.getImageObserver(img);
                int imgHeight = img.getHeight(observer);
                int y;

                if (img.getBoolean("b")) {
                    // With "b" set, in a sprite 100 high, a 40-high image gets y=50-40+8=18, and a
                    // 120-high image gets y=50-120+8+40=-22.
                    y = super.height / 2 - imgHeight + 8;
                    if (imgHeight > super.height) {
                        y += super.height / 2 - 10;
                    }
                } else if (img.getBoolean("vtop")) {
                    y = 0;
                } else {
                    // Default placement centres the layout height, e.g. (100-50)/2=25.
                    y = (super.height - layoutHeight) / 2;
                }

                if (paint) {
                    int mx = img.getInt("mx", 0);
                    int my = img.getInt("my", 0);
                    int quadCut = img.getInt("quadcut", -1);

                    // A positive "quadcut" draws through TextPanel.drawQuadCut instead of a plain
                    // paint.
                    if (quadCut > 0) {
                        // The x offset (width - layoutWidth)/2 centres the whole row horizontally.
                        TextPanel.drawQuadCut(g, img, x + mx + (super.width - layoutWidth) / 2, y + my, quadCut, observer, new KImage.PaintParams(observer));
                    } else {
                        img.paint(g, x + mx + (super.width - layoutWidth) / 2, y + my, observer);
                    }
                }

                Stage stage = getStage();
                if (stage != null) {
                    // Advances to the next slot by this image's layout width, the same measure
                    // that updateSize sums.
                    x += img.getLayoutWidth(observer, stage.getWidth());
                }
            }
            return pending;
        }
        catch (MultiImageSprite$NullPointerException e) {
            return false;
        }
    }

    @Override
    public Shape getClip() {
        return clipArea;
    }

    @Override
    public void setClip(Shape shape) {
        try {
            // Stores a new Area built from the shape; null clears the clip used when not hovered.
            clipArea = shape == null ? null : new Area(shape);
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public Shape getHoverClip() {
        return hoverClipArea;
    }

    public void setHoverClip(Shape shape) {
        // Clip used in place of the normal one while hovered.
        hoverClipArea = shape == null ? null : new Area(shape);
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        try {
            backgroundColor = color;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    /**
     * Takes effect at the next paint that is not hovered.
     */
    public void setBaseZIndex(int zIndex) {
        try {
            baseZIndex = zIndex;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public int getBaseZIndex() {
        return baseZIndex;
    }

    public int getHoverZIndex() {
        return hoverZIndex;
    }

    /**
     * Takes effect at the next hovered paint.
     */
    public void setHoverZIndex(int i) {
        try {
            hoverZIndex = i;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public int getImageOpacity() {
        return imageOpacity;
    }
    public void setImageOpacity(int opacity) {
        try {
            imageOpacity = opacity;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public int getOverlayOpacity() {
        return overlayOpacity;
    }
    public void setOverlayOpacity(int opacity) {
        try {
            overlayOpacity = opacity;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }
    public void setImageNames(String[] names) {
        if (names == null) {
            imageNames = new String[0];
            images = null;
        } else if (!Arrays.equals(names, imageNames)) {
            imageNames = names;
            images = null;
        }
    }
    /**
     * Same rules as setImageNames, applied to the overlay row.
     */
    public void setOverlayNames(String[] names) {
        try {
            if (names == null) {
                overlayNames = new String[0];
                overlayImages = null;
            } else if (!Arrays.equals(names, overlayNames)) {
                overlayNames = names;
                overlayImages = null;
            }
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    /**
     * Returns the stored array itself.
     */
    public String[] getImageNames() {
        return imageNames;
    }

    public String[] getOverlayNames() {
        return overlayNames;
    }

    public KImage getImage() {
        return image;
    }
    /**
     * Sets the fallback painted while images are pending.
     */
    public void setImage(KImage img) {
        try {
            image = img;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public long getTimeout() {
        return timeout;
    }
    /**
     * Milliseconds before the fallback appears; zero or less means at once.
     */
    public void setTimeout(long time) {
        try {
            timeout = time;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public long getUnhoverFadeTime() {
        return unhoverFadeTime;
    }

    /**
     * Duration of the fade back to the base row after hover ends.
     */
    public void setUnhoverFadeTime(long time) {
        try {
            unhoverFadeTime = time;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }
    public long getHoverFadeTime() {
        return hoverFadeTime;
    }
    /**
     * Duration of the fade to the overlay row when hover starts.
     */
    public void setHoverFadeTime(long time) {
        try {
            hoverFadeTime = time;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }

    public boolean isLoading() {
        return loading;
    }
    public boolean isHovered() {
        return hovered;
    }
    /**
     * Forces the hover state even without the mouse, as long as hover is enabled.
     */
    public void setHovered(boolean state) {
        try {
            hovered = state;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }
    /**
     * When false, doPaint treats the sprite as not hovered, whatever the mouse or setHovered say.
     */
    public void setHoverEnabled(boolean state) {
        try {
            hoverEnabled = state;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }
    /**
     * When set, updateSize resizes the sprite to its measured layout.
     */
    public void setAutoSize(boolean state) {
        try {
            autoSize = state;
        }
        catch (MultiImageSprite$NullPointerException e) {
        }
    }
    /**
     * Reflects the last doPaint and starts false, so the deferred loader does nothing until the
     * sprite has been painted in view.
     */
    public static boolean isInView(HoverImageSprite sprite) {
        return sprite.inView;
    }
}
