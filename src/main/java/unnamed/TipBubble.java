/*
 * Shows a tip bubble: wrapped text on a stretchable background box, with a tail image pointing
 * toward an anchor rectangle on one of four sides. On opening, doPaint grows the box from 20 px to
 * a little past its full height and settles it back, drawing the text only once that finishes.
 * Adding the bubble to a stage creates a companion GroupSprite carrying a placement step and
 * optional fade steps, and puts the bubble in that group. Removing it from the stage removes the
 * group and its members again. loadTailImages must run before construction, since each bubble
 * copies the shared tail array at that moment.
 */
package unnamed;

import ani.AnimationStep;
import ani.BubbleSprite$ArrayOutOfBoundsException;
import ani.GroupSprite;
import ani.PaintContext;
import ani.Stage;

import base.ImageBox;
import base.KImage;
import base.module.Server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Set;

public class TipBubble extends WrappingTextSprite{
    /**
     * Loaded once and shared; indexed by the side constants, so slot 0 holds the bottom tail.
     */
    public static KImage[] sharedTailImages;
    public KImage[] tailImages;
    public static final byte
        SIDE_BOTTOM = 0,
        SIDE_LEFT   = 1,
        SIDE_TOP    = 2,
        SIDE_RIGHT  = 3;
    /**
     * One of the SIDE_ constants; it indexes tailImages and selects both the tail position and the
     * placement direction.
     */
    public byte side;
    /**
     * Shift used, negated, both for the placement point in setStage and for the frame the tail is
     * drawn in.
     */
    public int offsetX=0, offsetY=0;
    public String clickFunction;
    private GroupSprite group;
    public ImageBox background;
    /**
     * The opening animation is timed from construction, not from being added to a stage.
     */
    private long openingStart=System.currentTimeMillis();
    /**
     * Length in ms of the opening animation; 0 draws the box at full size at once.
     */
    private int duration=0;
    private Color highlightColor = new Color(255, 246, 169);
    /**
     * Area the bubble points at; only its width and height are read here, to keep the bubble clear
     * of it.
     */
    public final Rectangle anchor;
    /**
     * Translation applied to the text content only, once the opening has finished.
     */
    private int tailX;
    private int tailY;
    public boolean dismissed = false;

    /**
     * Only the first call loads; later calls keep the existing array even when a different server
     * is passed.
     */
    public static void loadTailImages(Server server) {
        if (TipBubble.sharedTailImages == null) {
            TipBubble.sharedTailImages = new KImage[4];
            TipBubble.sharedTailImages[0] = server.getImage("pics/layout/tipbubble_tail-s.png");
            TipBubble.sharedTailImages[1] = server.getImage("pics/layout/tipbubble_tail-w.png");
            TipBubble.sharedTailImages[2] = server.getImage("pics/layout/tipbubble_tail-n.png");
            TipBubble.sharedTailImages[3] = server.getImage("pics/layout/tipbubble_tail-e.png");
        }
    }
    public TipBubble(int zIndex, String id, String text, byte side, int fontSize, int fontStyle, Rectangle anchor) {
        // Defaults to no click action and 16 px padding.
        this(zIndex, id, text, side, null, fontSize, fontStyle, 16, anchor);
    }

    public TipBubble(int zIndex, String id, String text, byte side, String actionCommand, int fontSize, int fontStyle, int padding, Rectangle anchor) {
        this(zIndex, id, text, side, actionCommand, fontSize, fontStyle, padding, anchor, ImageBox.getInstance("tipbubble"));
    }
    public TipBubble(int zIndex, String id, String text, byte side, String actionCommand, int fontSize, int fontStyle, int padding, Rectangle anchor, ImageBox background) {
        super(id, zIndex, text, null, fontSize, fontStyle, Color.BLACK, null, -1, padding);
        this.setActionCommand(actionCommand);
        this.side = side;
        this.anchor = anchor;
        this.background = background;
        // Copies the shared reference as it is now; if loadTailImages has not run, this stays null
        // and drawTail draws nothing.
        this.tailImages = TipBubble.sharedTailImages;
    }

    /**
     * Applies the standard look: typewriter text animation and a 200 ms opening, which setDuration
     * also passes on as the slide transition time.
     */
    public void refresh() {
        try {
            this.setFontName("itckrist");
            this.setAnimationMode(ANIM_TYPEWRITER);
            this.setAntialiased(true);
            this.setDuration(200);
        } catch (BubbleSprite$ArrayOutOfBoundsException e) {
        }
    }
    @Override
    public void doPaint(PaintContext ctx) {
        // Debug mode outlines the bounds and crosses them with both diagonals.
        if (getStage().isDebug()) {
            Graphics2D g2 = ctx.getGraphics();
            g2.setColor(Color.YELLOW);
            g2.setStroke(new BasicStroke(2));
            g2.drawRect(0, 0, getWidth(), getHeight());
            g2.drawLine(0, 0, getWidth(), getHeight());
            g2.drawLine(0, getHeight(), getWidth(), 0);
        }
        long now = System.currentTimeMillis();
        long elapsed = 0;
        float progress = 0.0f;
        // Progress runs from 0 to 1 across the duration and clamps at 1; 100 ms into a 200 ms
        // opening gives 0.5.
        if (this.duration > 0) {
            elapsed = now - this.openingStart;
            if (elapsed >= this.duration) {
                progress = 1.0f;
            }
            else {
                progress = elapsed / (float)this.duration;
            }
        }
        else {
            progress = 1.0f;
        }
        Graphics2D g2 = ctx.getGraphics();

        int currWidth = getWidth();
        int currHeight = getHeight();

        // while opening, the bubble grows past its height and then settles back
        if (progress < 1f) {
            // The first phase grows the box from 20 px to full height plus 10, and the second
            // shrinks it back to full height. The split is at step = H/(H+10): for H = 100, step ≈
            // 0.909, progress 0.5 gives round(20 + 90 × 0.55) = 70, and at the split the box is
            // 110 tall.
            int fixedHeight = 20 ;
            int extra = 10;
            final float step = (float)getHeight() / (getHeight() + extra);
            if (progress < step) {
                final float work = progress / step;
                currHeight = Math.round(fixedHeight * 1 + (getHeight() - fixedHeight + extra) * work);
            }
            else {
                final float work = (progress - step) / (1 - step);
                currHeight = Math.round(getHeight() + extra - extra * work);
            }
            // Keeps the box centred vertically on its final position: at 110 px for H = 100 it is
            // shifted up 5.
            g2.translate(0, getHeight() / 2 - currHeight / 2);
        }
        this.background.paint(g2, 0, 0, currWidth, currHeight, ctx.getImageObserverMonitor(), this.getStage().getRepaintComponent());
        // The tail is drawn in a frame shifted back by the placement offset, and the shift is
        // undone right after.
        g2.translate(-this.offsetX, -this.offsetY);
        this.drawTail(ctx, currWidth, currHeight);
        g2.translate(this.offsetX, this.offsetY);
        // Text is painted only after the opening completes, moved by the tail position.
        if (progress >= 1.0f) {
            g2.translate(this.tailX, this.tailY);
            this.paintBase(ctx);
            g2.translate(-this.tailX, -this.tailY);
        }
        // The hand cursor shows only when the context is visible enough and the bubble still
        // counts as active: dismissed but not finished animating, not dismissed and finished, or
        // not dismissed while it or its group is animating.
        if (this.isCursorChangeNeeded(ctx) && ctx.getOpacity() >= 0.01 && ((this.dismissed != this.isAnimationFinished()) || (!this.dismissed && (this.isAnimationRunning() || (this.getGroup() != null && this.getGroup().isAnimationRunning()))))) {
            ctx.setMouseCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        // Repainting continues until the text animation finishes, so the opening and typewriter
        // effect keep advancing.
        if (!this.isAnimationFinished()) {
            ctx.requestRepaint();
        }
    }

    /**
     * Each tail is centred along its side and overlaps the box edge so it joins the background.
     * The bottom tail starts at height - 6, the left and top tails end 6 px inside the box, and
     * the right tail starts 5 px inside the right edge.
     */
    public void drawTail(PaintContext ctx, int currWidth, int currHeight) {
        try {
            if (this.tailImages != null) {
                Graphics2D g2 = ctx.getGraphics();
                ImageObserver im = ctx.getImageObserver(this.tailImages[this.side]);
                Image i = this.tailImages[this.side].getImage();
                int h = this.tailImages[this.side].getHeight(im);
                int w = this.tailImages[this.side].getWidth(im);
                switch (side) {
                    case SIDE_BOTTOM: {
                        g2.drawImage(i, currWidth / 2 - w / 2, currHeight - 7 + 1, im);
                        break;
                    }
                    case SIDE_LEFT: {
                        g2.drawImage(i, -w + 6, currHeight / 2 - h / 2, im);
                        break;
                    }
                    case SIDE_TOP: {
                        g2.drawImage(i, currWidth / 2 - w / 2, -h + 6, im);
                        break;
                    }
                    case SIDE_RIGHT: {
                        g2.drawImage(i, currWidth - 5, currHeight / 2 - h / 2, im);
                        break;
                    }
                }
            }
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    /**
     * Lets doPaint reach the inherited text painting after it has drawn the box and tail.
     */
    public void paintBase(PaintContext ctx) {
        try {
            super.doPaint(ctx);
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    /**
     * Moves the point away from the anchor on the bubble's side by the anchor size, half the
     * bubble size and a 15 px gap. With side bottom, an anchor 40 high and a bubble 60 high, y
     * grows by 40 + 30 + 15 = 85. A null anchor leaves the point unchanged.
     */
    public void offsetToTail(Point t) {
        try {
            if (this.anchor != null) {
                int dist = 15;
                switch (this.side) {
                    case TipBubble.SIDE_BOTTOM: {
                        t.y += this.anchor.height + this.getHeight() / 2 + dist;
                        break;
                    }
                    case TipBubble.SIDE_LEFT: {
                        t.x -= this.anchor.width + this.getWidth() / 2 + dist;
                        break;
                    }
                    case TipBubble.SIDE_TOP: {
                        t.y -= this.anchor.height + this.getHeight() / 2 + dist;
                        break;
                    }
                    case TipBubble.SIDE_RIGHT: {
                        t.x += this.anchor.width + this.getWidth() / 2 + dist;
                        break;
                    }
                }
            }
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }

    public boolean isDismissed() {
        return this.dismissed;
    }
    public void setDismissed(boolean dismissed) {
        try {
            this.dismissed = dismissed;
        } catch (BubbleSprite$ArrayOutOfBoundsException e) {
        }
    }
    @Override
    public Object getClickFunction() {
        // Once dismissed and finished animating, the bubble reports no click action.
        return (this.dismissed && this.isAnimationFinished() ? null : this.clickFunction);
    }
    public void setActionCommand(String actionCommand) {
        try {
            this.clickFunction = actionCommand;
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    public void setOffset(int x, int y) {
        try {
            this.offsetX = x;
            this.offsetY = y;
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    public void setTailPosition(int x, int y) {
        try {
            this.tailX = x;
            this.tailY = y;
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    public Color getHighlightColor() {
        return this.highlightColor;
    }
    public void setHighlightColor(Color c) {
        try {
            this.highlightColor = c;
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    @Override
    public void setStage(Stage s) {
        if (s != null) {
            this.group = new GroupSprite(this.getID() + "Group");
            this.group.setGroupID(this.getGroupID());
            Point p = new Point(-this.offsetX, -this.offsetY);
            this.offsetToTail(p);
            this.group.addAnimationStep(new AnimationStep(-p.x, -p.y));
            if (this.duration > 0) {
                this.group.addAnimationStep(new SimpleAnimationStep(0, 0, false));
                this.group.addAnimationStep(new SimpleAnimationStep(this.duration / 2, 255, false));
            }
            s.addSprite(this.group);
            // The bubble joins the group it just created, so removing that group's sprites from
            // the stage removes the bubble too.
            this.setGroupID(this.getID() + "Group");
        }
        else {
            Stage oldStage = this.getStage();
            if (oldStage != null) {
                oldStage.removeSprite(this.group);
                oldStage.removeSpritesOfGroup(this.getID() + "Group");
            }
        }
        super.setStage(s);
    }
    /**
     * Needs the group, which exists only after setStage; a delay of 2000 appends steps of 1500 at
     * 255 and 500 at 0. A negative delay skips the fade and only marks the bubble dismissed.
     */
    public void fadeOut(int delay) {
        this.requireStage();
        if (delay >= 0) {
            this.group.addAnimationStep(new SimpleAnimationStep(delay - 500, 255, false));
            this.group.addAnimationStep(new SimpleAnimationStep(500, 0, true));
        }
        else {
            this.dismissed = true;
        }
    }
    /**
     * Throws IllegalStateException when the bubble is not on a stage, which guards the group
     * access in fadeOut.
     */
    public void requireStage() {
        try {
            if (this.getStage() == null) {
                throw new IllegalStateException("Stage is null. This method must be called AFTER this Sprite has been added to the Stage!!!");
            }
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    public GroupSprite getGroup() {
        return this.group;
    }
    public int getDuration() {
        return this.duration;
    }
    /**
     * Also passed on as the inherited slide transition time; values of 0 or less make doPaint skip
     * the opening.
     */
    public void setDuration(int i) {
        try {
            this.duration = i;
            this.setSlideTransitionMillis(this.duration);
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
    @Override
    public void getAllImagesInUse(Set objectset) {
        try {
            this.addAllImagesInUse(objectset, this.background);
            this.addAllImagesInUse(objectset, this.tailImages);
        }
        catch (BubbleSprite$ArrayOutOfBoundsException kte) {
            return;
        }
    }
}
