/*
 * Shows a dropdown list of text items, each with an optional icon, as a sprite tied to an anchor
 * sprite whose width it takes. showAt puts it on the anchor's stage, registers stage mouse and key
 * listeners and takes focus; close removes those listeners. doPaint works out how many rows fit in
 * the clip, lays out and paints a scroll bar when they don't, and keeps the selection in view.
 * Mouse events and the inner KeyNavigator both move selectedIndex; picking an item sends the
 * listener an action whose command is the item text, and closing after a pick sends a second
 * action with a null command.
 */
package unnamed;

import ani.AnimationStep;
import ani.PaintContext;
import ani.PulldownSelectSprite$Exception;
import ani.Sprite;

import base.KImage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.Set;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * A pulldown (combobox) visual control for Animations. It lists selectable options
 * that you can choose among, each with an optional icon. It has a selectedItem, an items String array, and a
 * selectedIndex int.
 * 
 * Takes focus while open.
 * 
 * Also known as a combo-box, combobox, value spinner, or select list.
 */
public class PulldownList extends Sprite implements MouseListener {

    /**
     * Backing array as handed to setItems; may be null, which getItems turns into an empty array.
     */
    private String[] items;

    public Sprite anchor; // Anchor associated with this pulldown

    public Color borderColor;
    public Color backgroundColor;
    public Color highlightColor;

    /**
     * Index into items, or -1 for no selection; close, mouse exit and unmatched selectItem all
     * reset it to -1.
     */
    public int selectedIndex;

    public int fontSize;
    public int fontStyle; // e.g. Font.PLAIN

    public String typedPrefix; // label some text as the existing prefix

    public ActionListener listener;

    public Color textColor;

    public Font font;
    public Font matchFont;

    public int offset;

    /**
     * Pixel height of one row, recomputed from the font's metrics by updateFonts on every paint.
     */
    public int rowHeight;

    public int rowGap; // Gap between rows

    /**
     * Left x of each row's icon; text starts here when a row has no icon.
     */
    public int iconX;

    /**
     * True between showAt and close; gates handlesMouse, wantsFocus, key handling and
     * outside-click closing.
     */
    public boolean open = false;

    public int unselected = -1;

    /**
     * Scroll bar for longer lists
     */
    public JScrollBar scrollBar;

    /**
     * Key listener instance
     */
    public KeyNavigator keyHandler;

    /**
     * Number of rows visible at once
     */
    private int visibleRows;

    /**
     * Full clip gives maximum size
     */
    public boolean fullClip;

    /**
     * Set to true to scroll the selection into view on the next paint. Used internally.
     */
    public boolean scrollToSelection;

    /**
     * Allow key handling to be ignored for a moment
     */
    private boolean suppressKeys;

    /**
     * Icon picture names for some or all items in the pulldown.
     */
    private String[] iconNames;

    /**
     * The anchor must be non-null: its ID becomes the group ID and its width drives getWidth and
     * so updateFonts. close() here leaves the list hidden until showAt, and skips listener removal
     * while there is no stage.
     */
    public PulldownList(Sprite anchor, String[] iconNames, String[] items, ActionListener listener) {
        // Very high z-index
        super(2147483547);
        this.anchor = anchor;
        setItems(iconNames, items);
        this.listener = listener;

        rowGap = 2;
        offset = 0;
        iconX = 4;

        backgroundColor = Color.white;
        borderColor = new Color(126, 143, 171);

        textColor = Color.black;

        fontSize = 12;
        fontStyle = Font.PLAIN;
        highlightColor = new Color(253, 255, 215);

        // Groups this sprite with its anchor.
        setGroupID(anchor.getID());

        selectedIndex = -1;

        close();

        updateFonts();

        scrollBar = new JScrollBar();
        scrollBar.setUnitIncrement(1);
        scrollBar.setBlockIncrement(1);

        keyHandler = new KeyNavigator();

        fullClip = true;
        scrollToSelection = true;

    }

    public void setFontStyle(int fontStyle) {
        try {
            this.fontStyle = fontStyle;
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    /**
     * With full clipping everything counts as inside.
     */
    public boolean isInsideClipping(Point2D worldCoordinate) {
        try {
            if (fullClip) {
                return true;
            }
            return super.isInsideClipping(worldCoordinate);
        } catch (final PulldownSelectSprite$Exception t) {
            return false;
        }
    }

    public void doPaint(PaintContext c) {
        Graphics2D g2 = c.getGraphics();

        // Establish full clipping region
        Rectangle clip = g2.getClipBounds();
        if (fullClip) {
            try {
                clip = new Rectangle(getStage().getSize());

                // Transform to drawing system
                clip = g2.getTransform().createInverse().createTransformedShape(clip).getBounds();
                g2.setClip(clip);
            } catch (final Exception e) {
                ;
            }
        }

        int verticalCutoff = getHeight(); // Height overall

        boolean showingScroll = false;
        int viewportOffset = 0;

        // Vertical extent in scrolled viewport area
        if (clip != null) {
            // Compute cutoff size for scrolling
            Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
            Rectangle intersection = bounds.intersection(clip);
            verticalCutoff = intersection.height - 1;

            // Metrics for drawing
            showingScroll = this.getItems().length * (rowHeight + rowGap) > verticalCutoff;

            // Counts rows that fit in the clipped height. Example: rowHeight 15, rowGap 2, 20
            // items, cutoff 199 gives 340 > 199 so the scroll bar shows; (199 - 4) / 17 + 1 = 12
            // rows, then one fewer below, and the cutoff shrinks to 2 + 11 * 17 = 189.
            visibleRows = (verticalCutoff - 2 * rowGap) / (rowHeight + rowGap) + 1;

            // doLayout for scrollbar
            if (showingScroll) {
                visibleRows--;

                verticalCutoff = rowGap + visibleRows * (rowHeight + rowGap);

                // Get current scroll offset first
                viewportOffset = scrollBar.getValue();

                // Handle scrolling to selection
                if (this.selectedIndex > -1 && scrollToSelection) {
                    scrollToSelection = false; // Only do this once

                    // Moves the viewport only when the selection lies outside it. Example with 11
                    // visible of 20: offset 5 and selection 2 gives min(2, 9) = 2; offset 0 and
                    // selection 17 gives 17 - 11 + 1 = 7, so rows 7 to 17 show.
                    if (viewportOffset > this.selectedIndex) {
                        viewportOffset = Math.min(selectedIndex, items.length - visibleRows);
                        scrollBar.setValue(viewportOffset);
                    } else if (this.selectedIndex >= viewportOffset + visibleRows) {
                        viewportOffset = Math.max(this.selectedIndex - visibleRows + 1, 0);
                        scrollBar.setValue(viewportOffset);
                    }
                }

                // With extent visibleRows and maximum items.length, the scroll bar's value runs
                // from 0 to items.length - visibleRows, and that value is the index of the first
                // drawn row.
                scrollBar.getModel().setMinimum(0);
                scrollBar.getModel().setExtent(visibleRows);
                scrollBar.getModel().setMaximum(items.length);
                scrollBar.setUnitIncrement(1);
                scrollBar.setBlockIncrement(1);
                Dimension size = new Dimension(17, verticalCutoff);
                scrollBar.setSize(size);
                scrollBar.setPreferredSize(size);
                scrollBar.setMaximumSize(size);
                scrollBar.setMinimumSize(size);
                scrollBar.setBounds(this.getWidth() - 19, 0, 19, verticalCutoff);
                scrollBar.doLayout();
            }

            scrollBar.setVisible(showingScroll);

        }

        updateFonts();

        g2.setColor(backgroundColor);
        g2.fillRect(0, 0, getWidth(), verticalCutoff);
        g2.setFont(font);
        g2.setColor(textColor);

        int len;
        // nextY is the text baseline of the current row; each row moves it down by rowHeight +
        // rowGap.
        int nextY = rowHeight;
        for (int i = 0; i + viewportOffset < this.getItems().length && i < visibleRows; i++) {
            if (selectedIndex == i + viewportOffset) {
                g2.setColor(this.highlightColor);

                // The highlight starts just under the previous row's baseline and spans the row
                // plus both gaps.
                g2.fillRect(0, nextY - rowHeight + 1, getWidth(), rowHeight + rowGap + rowGap);

                g2.setColor(textColor);
            }

            String itemNow = this.getItems()[i + viewportOffset];

            // Rows past the end of iconNames, or all rows when it is null, use the "-" name; icons
            // otherwise load from the pics/ folder through the stage's server.
            String fileName =
                    iconNames == null || i + viewportOffset >= iconNames.length ? "-" : "pics/"
                            + iconNames[i + viewportOffset];
            KImage iconNow = getStage().getServer().getImage(fileName);

            g2.drawImage(iconNow.getImage(), iconX, nextY - rowHeight
                    - rowHeight / 2 + iconNow.getHeight(null) / 2 + 1,
                    null);

            // Text is shifted past the icon plus 4 pixels only when the server returned a real
            // image rather than KImage.NULLIMAGE.
            int xNow = iconX
                    + (iconNow == KImage.NULLIMAGE ? 0
                            : iconNow.getImage().getWidth(null) + 4);
            // Draw the typed prefix in the match font
            if (typedPrefix != null
                    && typedPrefix.length() > 0
                    && itemNow.toLowerCase().startsWith(typedPrefix.toLowerCase())) {
                // A case-insensitive prefix match draws the matching part in matchFont, measures
                // it, then draws the remainder in the normal font right after it, each part
                // abbreviated to the space left.
                g2.setFont(matchFont);
                String toDraw = itemNow.substring(0, typedPrefix.length());
                String drawn = StringUtils.abbreviate(toDraw, getWidth() - xNow * 2, g2.getFont(), "...");
                g2.drawString(drawn, xNow, nextY);

                g2.setFont(font);
                len = StringUtils.getFontMetrics(
                        matchFont).stringWidth(drawn);
                g2.drawString(
                        StringUtils.abbreviate(itemNow.substring(typedPrefix.length()), getWidth()
                                - (xNow * 2 + len), g2.getFont(), "..."),
                        xNow + len, nextY);
            } else {
                g2.setFont(font);
                g2.drawString(StringUtils.abbreviate(itemNow, getWidth() - xNow, g2.getFont(), "..."),
                        xNow, nextY);
            }

            nextY += rowHeight + rowGap;
        }

        if (showingScroll) {
            // The scroll bar paints at its own origin, so the graphics are shifted to the right
            // edge and shifted back afterwards.
            g2.translate(getWidth() - scrollBar.getWidth(), 0);
            scrollBar.paint(g2);
            g2.translate(-(getWidth() - scrollBar.getWidth()), 0);
        }

        // Border
        g2.setColor(borderColor);
        g2.drawRect(0, 0, getWidth(), verticalCutoff); // against background (usually)

        // The stage cannot set the cursor here, so an arrow is set by hand when needed.
        if (isCursorChangeNeeded(c)) {
            c.setMouseCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); // Need manual cursor
        }
    }

    /**
     * Fonts depend on getWidth, which reads the anchor, so this runs after the anchor is set and
     * again on every paint to follow width changes.
     */
    private final void updateFonts() {
        try {
            font = WrappingTextSprite.getFittingFont("Tg", fontSize, fontStyle,
                    getWidth(), null);
            // Clearing the BOLD bit keeps other style bits, so BOLD | ITALIC gives ITALIC for the
            // prefix font.
            matchFont = WrappingTextSprite.getFittingFont("Tg", fontSize, fontStyle
                    & ~Font.BOLD, getWidth(), null);
            rowHeight = StringUtils.getFontMetrics(font).getHeight();
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    /**
     * The stage routes mouse events here only while open and a listener exists to be told of a
     * pick.
     */
    public boolean handlesMouse() {
        try {
            return open && listener != null;
        } catch (final PulldownSelectSprite$Exception t) {
            return false;
        }
    }

    public void convertAndProcessMouseEvent(MouseEvent e) {
        try {
            // Leaving the list clears the highlight.
            if (e.getID() == MouseEvent.MOUSE_EXITED) {
                this.selectedIndex = -1;
                return;
            }

            Point2D local = this.convertScreenCoordinatesToLocalCoordinates(e
                    .getX(), e.getY());

            // if falls on scroll bar, pass directly through to there

            int scrollLeft = this.getWidth() - scrollBar.getWidth();
            // Points right of the scroll bar's left edge go to the scroll bar, with x made
            // relative to that edge.
            if (scrollBar.isVisible() && local.getX() > scrollLeft) {
                MouseEvent out = new MouseEvent(scrollBar, e.getID(), e.getWhen(), e.getModifiers(),
                        (int) local.getX() - scrollLeft, (int) local.getY(), e.getClickCount(), e
                                .isPopupTrigger());
                scrollBar.dispatchEvent(out);
                return;
            }

            // Row number is y divided by the row pitch plus the scroll offset. Example: rowHeight
            // 15, rowGap 2, y 40 gives row 2, which with scroll value 3 becomes item 5.
            int itemNum = (int) (local.getY() / (rowHeight + rowGap))
                    + (scrollBar.isVisible() ? scrollBar.getValue() : 0);

            this.selectedIndex = itemNum;
            // A release also goes to a visible scroll bar, while the wheel moves it by one row per
            // notch and repaints.
            if (scrollBar.isVisible() && e.getID() == MouseEvent.MOUSE_RELEASED) {
                MouseEvent out = new MouseEvent(scrollBar, e.getID(), e.getWhen(), e.getModifiers(),
                        (int) local.getX() - scrollLeft, (int) local.getY(), e.getClickCount(), e
                                .isPopupTrigger());
                scrollBar.dispatchEvent(out);
            } else if (scrollBar.isVisible() && e.getID() == MouseEvent.MOUSE_WHEEL) {
                MouseWheelEvent we = (MouseWheelEvent) e;
                scrollBar.setValue(scrollBar.getValue() + we.getWheelRotation());
                repaint();
            }

            // A release over a real item sends the item, closes, then sends a null command marking
            // the close; a release past the last item only closes.
            if (e.getID() == MouseEvent.MOUSE_RELEASED && listener != null) {
                if (this.getItems().length > itemNum) {
                    ActionEvent action = new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                            getItems()[itemNum]);

                    listener.actionPerformed(action);
                    close();
                    action = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null); // CLOSED
                    listener.actionPerformed(action);
                } else {
                    close();
                }
            }
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    private final KeyListener getKeyListener() {
        return this.keyHandler;
    }

    /**
     * Null when there are no items or selectedIndex is outside 0 to length - 1.
     */
    public String getSelectedItem() {
        return items == null ? null : (items.length > this.selectedIndex && this.selectedIndex >= 0 ? items[this.selectedIndex]
                : null);
    }

    /**
     * Height of all rows plus the gaps
     */
    public int getHeight() {
        try {
            // Example: 3 items, rowHeight 15 and rowGap 2 give 3 * 17 + 2 + 2 = 55.
            return this.getItems().length * (rowHeight + rowGap) + rowGap + rowGap;
        } catch (final PulldownSelectSprite$Exception t) {
            return 0;
        }
    }

    /**
     * Same width as anchor
     */
    public int getWidth() {
        try {
            return anchor.getWidth();
        } catch (final PulldownSelectSprite$Exception t) {
            return 0;
        }
    }

    /**
     * Undoes the listener registration made by showAt, so open and close calls need to stay paired
     * through these two methods.
     */
    public void close() {
        this.selectedIndex = -1;

        if (this.getStage() != null) {
            this.getStage().removeMouseListener(this);
            this.getStage().removeKeyListener(getKeyListener());
        }
        open = false;
        this.addAnimationStep(new AnimationStep(0, 0, 0, 1.0F, 0.0F, 0, false));
    }

    public boolean wantsFocus() {
        return open;
    }

    public void show() {
        try {
            // Places the list just below the anchor from half of each height. Example: list 55 and
            // anchor 20 give 1 + 27 + 10 = 38.
            this.showAt(1 + this.getHeight() / 2 + anchor.getHeight() / 2);
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    public void showAt(int localY) {
        try {
            // Auto-assign
            if (anchor.getStage() != this.getStage() && anchor.getStage() != null) {
                anchor.getStage().addSprite(this);
            }

            // Listeners are added only when going from closed to open, so repeated calls never
            // register them twice.
            if (!open && this.getStage() != null) {
                this.getStage().addMouseListener(this);
                this.getStage().addKeyListener(getKeyListener());
            }
            open = true;

            scrollToSelection = true;

            this.addAnimationStep(new AnimationStep(0, 0, localY, 1.0F, 0.0F, -1, false));

            // Takes internal focus unless the anchor, or the stage's sprite with the anchor's ID,
            // already holds it.
            if (this.getStage() != null
                    && !(this.getStage().isInternalFocus(anchor) || this.getStage().isInternalFocus(
                            this.getStage().getSprite(anchor.getID())))) {
                this.getStage().setInternalFocus(this, true);
            }
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    public void mouseClicked(MouseEvent e) {
        try {
            closeIfOutside(e);
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        try {
            closeIfOutside(e);
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    public void mouseReleased(MouseEvent e) {
        try {
            closeIfOutside(e);
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    /**
     * Stage-level clicks, presses and releases end up here; the list stays open when the hit
     * sprites include this list or its anchor, so clicking the anchor leaves the list open.
     */
    public void closeIfOutside(MouseEvent e) {
        if (this.getStage() == null) {
            return;
        }

        Vector hit = this.getStage().getSpritesAt(e.getX(), e.getY());
        if (open && !hit.contains(this) && !hit.contains(anchor)) {
            this.close();
        }
    }

    /**
     * This is set implicitly in construction, but also modifiable thereafter. The list is not copied so don't mess with
     * it.
     */
    public void setItems(String[] iconNames, String[] items) {
        // visibleRows falls back to the full item count, or -1 for null, until the next paint
        // measures it.
        this.iconNames = iconNames;
        this.items = items;
        visibleRows = (items == null ? -1 : items.length);
    }

    public String[] getItems() {
        try {
            return items == null ? new String[0] : items;
        } catch (final PulldownSelectSprite$Exception t) {
            return null;
        }
    }

    /**
     * Selects the item matching the given name (ignoring case), or clears the choice if it's not in the list.
     */
    public void selectItem(String name) {
        try {
            if (items == null) {
                this.selectedIndex = -1;
            } else {
                // Case-insensitive exact match; the first of any duplicates wins. name must be
                // non-null whenever items is set.
                name = name.toLowerCase();
                for (int i = 0; i < items.length; i++) {
                    if (items[i].toLowerCase().equals(name)) {
                        this.selectedIndex = i;
                        return;
                    }
                }
                this.selectedIndex = -1;
            }
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    public void setFontSize(int fontSize) {
        try {
            this.fontSize = fontSize;
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    public void getAllImagesInUse(Set v) {
    }

    /**
     * key is expected lower case already; only the item's first character is lowered. Empty or
     * null items never match.
     */
    private final boolean matchesFirstChar(String item, char key) {
        try {
            if (StringUtils.isEmpty(item)) {
                return false;
            } else {
                return key == Character.toLowerCase(item.charAt(0));
            }
        } catch (final PulldownSelectSprite$Exception t) {
            return false;
        }
    }

    public void setSuppressKeys(boolean b) {
        try {
            suppressKeys = b;
        } catch (final PulldownSelectSprite$Exception t) {
            ;
        }
    }

    /**
     * Static accessors give KeyNavigator the private fields and methods of its outer list.
     */
    public static boolean isSuppressKeys(PulldownList l) {
        return l.suppressKeys;
    }

    public static String[] getRawItems(PulldownList l) {
        return l.items;
    }

    public static boolean matchesKey(PulldownList l, String item, char key) {
        try {
            return l.matchesFirstChar(item, key);
        } catch (final PulldownSelectSprite$Exception t) {
            return false;
        }
    }

    public static boolean setSuppressFlag(PulldownList l, boolean b) {
        try {
            return l.suppressKeys = b;
        } catch (final PulldownSelectSprite$Exception t) {
            return false;
        }
    }

    public static int getVisibleRows(PulldownList l) {
        return l.visibleRows;
    }

    /**
     * Attached to the stage by showAt. Presses handle first-letter jumps; releases handle Tab,
     * Enter, Escape and arrow or page movement, then repaint.
     */
    public class KeyNavigator implements KeyListener {

        public void keyPressed(KeyEvent e) {
            try {
                if (isSuppressKeys(PulldownList.this)) {
                    return;
                }

                // Instant keyboard selection by first letter
                char ck = e.getKeyChar();
                // Searches forward from the item after the selection, then wraps to the start.
                // Example: Apple, Banana, Avocado with Apple selected; 'a' picks Avocado, and
                // pressing again wraps back to Apple. With no selection the first loop covers
                // every item.
                if (Character.isLetter(ck)) {
                    ck = Character.toLowerCase(ck);
                    for (int i = selectedIndex + 1; i < getRawItems(PulldownList.this).length; i++) {
                        if (matchesKey(PulldownList.this, getRawItems(PulldownList.this)[i], ck)) {
                            selectedIndex = i;
                            scrollToSelection = true;
                            return;
                        }
                    }

                    // Wrap around to the start
                    for (int i = 0; i < selectedIndex; i++) {
                        if (matchesKey(PulldownList.this, getRawItems(PulldownList.this)[i], ck)) {
                            selectedIndex = i;
                            scrollToSelection = true;
                            return;
                        }
                    }
                }

                keyTyped(e);
            } catch (final PulldownSelectSprite$Exception t) {
                ;
            }
        }

        /**
		 * Handles navigation, selection and closing keys.
		 */
        public void keyReleased(KeyEvent e) {
            if (!PulldownList.this.open) {
                return;
            }

            // A suppressed key skips exactly one release, which also clears the flag.
            if (isSuppressKeys(PulldownList.this)) {
                setSuppressFlag(PulldownList.this, false);
                return;
            }

            // Both keys send the current selection; Enter also closes and sends the null close
            // action, while Tab leaves the list open.
            if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
                if (getSelectedItem() != null && listener != null) {
                    ActionEvent action = new ActionEvent(PulldownList.this, ActionEvent.ACTION_PERFORMED, getSelectedItem());
                    listener.actionPerformed(action);
                }
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    PulldownList.this.close();
                    e.consume();

                    ActionEvent action = new ActionEvent(PulldownList.this, ActionEvent.ACTION_PERFORMED, null); // CLOSED
                    if (listener != null) {
                        listener.actionPerformed(action);
                    }
                } else {
                    keyTyped(e);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                PulldownList.this.close();
                e.consume();
            } else if ((e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_PAGE_UP)
                    && PulldownList.this.open) {
                // Math.max keeps a step of at least one when visibleRows is zero or -1. Example:
                // page size 11 and selection 5 clamps to 0.
                int vis = Math.max(e.getKeyCode() == KeyEvent.VK_PAGE_UP ? getVisibleRows(PulldownList.this) : 1, 1);
                if (selectedIndex >= vis) {
                    selectedIndex -= vis;
                } else {
                    selectedIndex = 0;
                }
                scrollToSelection = true;
            } else if ((e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
                    && PulldownList.this.open) {
                int vis = Math.max(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ? getVisibleRows(PulldownList.this)
                        : 1, 1);
                // Clamps to the last item. Example: 20 items, selection 15, page 11: 15 < 9 fails,
                // so the selection becomes 19. With no items it stays -1.
                if (selectedIndex < PulldownList.this.getItems().length - vis) {
                    selectedIndex += vis;
                } else {
                    selectedIndex = PulldownList.this.getItems().length - 1;
                }
                scrollToSelection = true;
            } else {
                keyTyped(e);
            }

            PulldownList.this.repaint();
        }

        /**
		 * Does nothing.
		 */
        public void keyTyped(KeyEvent e) {
        }

    }

}
