/*
 * Draws a vertical list of rows, each with an icon, a label and an optional mark, and reports a
 * newly chosen row to one ActionListener. Items live in a vector of five-slot arrays. The row
 * under the mouse is the local y position divided by the row height. A release on a row other than
 * the selected one selects it and fires an event carrying the item's ID from slot 2. Selection,
 * marking, removal and getItemKeys all match on the link ID in slot 3. Backgrounds come from image
 * keys, with separate images for the first and last rows and for highlighted rows.
 */
package unnamed;

import ani.PaintContext;
import ani.RoundedConerMenu$NullPointerException;
import ani.Sprite;
import ani.Stage;

import base.ImageBox;
import base.KImage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;
import java.util.Vector;

public class SelectionListSprite extends Sprite {
    /**
     * Pixel height of each row; row i spans y from i * rowHeight to (i + 1) * rowHeight.
     */
    private int rowHeight;
    private int menuWidth;
    /**
     * -1 means the mouse is outside the list.
     */
    private int hoveredIndex = -1;
    /**
     * Becomes -1 when selectItemByKey finds no match, and then no row is drawn as selected.
     */
    private int selectedIndex = 0;

    private int iconCenterX;
    private int iconY;
    private int textX;
    private int textY;

    /**
     * Slots are read by position everywhere, so the order written in addItem must stay as listed.
     */
    private Vector<Object[]> items; // {KImage icon, String name, String ID, String linkID, Boolean marked}
    private Stage stage;
    private ImageBox firstItemBackground;
    private ImageBox itemBackground;
    private ImageBox lastItemBackground;
    private ImageBox firstSelectedBackground;
    private ImageBox selectedBackground;
    private ImageBox lastSelectedBackground;
    private Color textColor;
    private Color selectedTextColor;
    private int fontSize = 12;
    private int fontStyle = Font.BOLD;
    private Cursor hoverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private ActionListener actionListener = null;
    private String iconKey;

    public SelectionListSprite(Stage stage, int zIndex, String name, String backgroundImageKey,
            String firstItemBackgroundImageKey, String lastItemBackgroundImageKey,
            String selectedBackgroundImageKey, String firstSelectedItemBackgroundImageKey,
            String lastSelectedItemBackgroundImageKey, Color textColor, Color selectedTextColor,
            int rowHeight, int menuWidth, int iconCenterX, int iconY, int textX, int textY) {
        super(zIndex, name);
        this.stage = stage;
        this.rowHeight = rowHeight;
        this.menuWidth = menuWidth;
        items = new Vector<Object[]>();
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        this.firstItemBackground = firstItemBackgroundImageKey == null ? null : ImageBox.getInstance(firstItemBackgroundImageKey);
        // The plain row background has no null check and is painted for every row that matches no
        // other image, so it must resolve.
        itemBackground = ImageBox.getInstance(backgroundImageKey);
        lastItemBackground = lastItemBackgroundImageKey == null ? null : ImageBox.getInstance(lastItemBackgroundImageKey);
        firstSelectedBackground = firstSelectedItemBackgroundImageKey == null ? null : ImageBox.getInstance(firstSelectedItemBackgroundImageKey);
        selectedBackground = selectedBackgroundImageKey == null ? null : ImageBox.getInstance(selectedBackgroundImageKey);
        lastSelectedBackground = lastSelectedItemBackgroundImageKey == null ? null : ImageBox.getInstance(lastSelectedItemBackgroundImageKey);
        this.textX = textX;
        this.textY = textY;
        this.iconCenterX = iconCenterX;
        this.iconY = iconY;
    }

    @Override
    public boolean handlesMouse() {
        return true;
    }

    @Override
    public void convertAndProcessMouseEvent(MouseEvent me) {
        if (me.getID() == MouseEvent.MOUSE_EXITED) {
            // Leaving the sprite clears the hover, so no row is highlighted and the hand cursor is
            // no longer set.
            hoveredIndex = -1;
        } else {
            Point2D position = convertScreenCoordinatesToLocalCoordinates(me.getX(), me.getY());
            updateHoverFromPoint(position);
            // Only a release on a row other than the current selection changes anything; releasing
            // on the already selected row fires no event.
            if (me.getID() == MouseEvent.MOUSE_RELEASED && selectedIndex != hoveredIndex) {
                // The hover index can point past the last row when the mouse is below it, hence
                // the bound check.
                if (hoveredIndex > -1 && hoveredIndex < items.size()) {
                    Object eventValue = items.elementAt(hoveredIndex)[2];
                    selectedIndex = hoveredIndex;
                    if (actionListener != null) {
                        // The action command is the item's ID from slot 2, e.g. addItem("L1",
                        // icon, "Home", "7") reports "7".
                        actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(eventValue)));
                    }
                }
            }
        }
    }

    public void selectItemByKey(String ID){
        for (int i = 0; i < items.size(); i++) {
            // Matches on the link ID in slot 3, not on the value passed to addItem as ID.
            if (items.elementAt(i)[3].equals(ID)) {
                selectedIndex = i;
                return;
            }
        }
        // With no match, nothing is selected.
        selectedIndex = -1;
    }

    public void addItem(String linkID,KImage icon, String name, String ID) {
        try {
            // New items start unmarked; the ID goes to slot 2 and the link ID to slot 3.
            items.add(new Object[]{icon, name, ID, linkID, false});
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }
    public void markItem(String itemLinkID) {
        try {
            setItemMarked(itemLinkID, true);
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    public void unmarkItem(String itemLinkID) {
        try {
            setItemMarked(itemLinkID, false);
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    public void setItemMarked(String itemLinkID, Boolean bool) {
        try {
            if (itemLinkID == null || bool == null) {
                return;
            }
            // Every item with that link ID is changed, not only the first; a null link ID or flag
            // returns early.
            for (int i = 0; i < items.size(); i++) {
                if (itemLinkID.equals(items.elementAt(i)[3])) {
                    items.elementAt(i)[4]=bool;
                }
            }
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    public void removeItem(String itemID) {
        if (itemID == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (itemID.equals(items.elementAt(i)[3])) {
                // Stepping i back after a removal rechecks the element that moved into this index,
                // so adjacent duplicates are all removed.
                items.remove(i);
                --i;
            }
		}
	}
    @Override
    public void doPaint(PaintContext pc) {
        // The hand cursor is set whenever any row index is hovered.
        if (hoveredIndex >= 0 && hoverCursor != null) {
            pc.setMouseCursor(hoverCursor);
        }
        for (int i = 0; i < items.size(); ++i) {
            ImageBox backgroundImage = itemBackground;
            boolean hovered = (hoveredIndex == i);
            boolean selected = (selectedIndex == i);
            boolean first = (i == 0), last = (i == items.size() - 1);
            // Background choice per row: the first row before the last row before the middle rows,
            // with the highlighted variant when the row is hovered or selected and that image is
            // set, else the plain background. A single item counts as first. E.g. with three rows
            // and row 1 hovered, row 1 uses selectedBackground if one is set.
            if (first && (hovered | selected) && firstSelectedBackground != null) {
                backgroundImage = firstSelectedBackground;
            } else if (first && firstItemBackground != null) {
                backgroundImage = firstItemBackground;
            } else if (last && (hovered | selected) && lastSelectedBackground != null) {
                backgroundImage = lastSelectedBackground;
            } else if (last && lastItemBackground != null) {
                backgroundImage = lastItemBackground;
            } else if ((hovered | selected) && selectedBackground != null) {
                backgroundImage = selectedBackground;
            }
            // A height of rowHeight + 1 overlaps the next row by one pixel, so adjacent rows leave
            // no gap.
            backgroundImage.paint(pc.getGraphics(), 0, i * rowHeight, getWidth(), rowHeight + 1, pc.getImageObserverMonitor(), getStage().getRepaintComponent());
        }
        Font font = FontFactory.getFont((fontStyle & Font.BOLD) != 0, (fontStyle & Font.ITALIC) != 0, fontSize);
        // Without an icon key, marks are drawn as a text star instead of an image.
        KImage starIcon = getIconKey() == null ? KImage.NULLIMAGE : stage.getServer().getImage(getIconKey());

        for (int i = 0; i < items.size(); i++) {
            pc.getGraphics().setFont(font);
            // Here hovered also covers the selected row; either one uses selectedTextColor when it
            // is set.
            boolean hovered = hoveredIndex == i || selectedIndex == i;

            KImage image = (KImage) items.elementAt(i)[0];
            String text = (String) items.elementAt(i)[1];
            Image iconImage = image.getImage();
            if (hovered && selectedTextColor != null) {
                pc.getGraphics().setColor(selectedTextColor);
            } else {
                pc.getGraphics().setColor(textColor);
            }
            // Centres the icon on iconCenterX and vertically in its row, e.g. rowHeight 30 and a
            // 16 pixel tall icon put its top at 30 * i + 7.
            image.paint(pc.getGraphics(), iconCenterX - iconImage.getWidth(null) / 2, rowHeight * i + (rowHeight - iconImage.getHeight(null)) / 2, null);
            // textY is the baseline in the first row, shifted down one row height per item.
            pc.getGraphics().drawString(text, textX, textY + rowHeight * i);
            // marked items get the star icon, or a large " * " if no icon is set
            boolean marked = (Boolean) items.elementAt(i)[4];
            if (marked && starIcon == KImage.NULLIMAGE) {
                int width = pc.getGraphics().getFontMetrics().stringWidth(text);
                // Shift binds weaker than +, so the star font size is (fontSize + 1) * 2, e.g. 26
                // for size 12.
                Font starFont = FontFactory.getFont((fontStyle & Font.BOLD) != 0, (fontStyle & Font.ITALIC) != 0, fontSize + 1 << 1);
                pc.getGraphics().setFont(starFont);
                // The star starts right after the label, whose width is measured in the label font
                // before the switch, and sits at the row's middle plus half the star font's
                // height.
                pc.getGraphics().drawString(" * ", textX + width, rowHeight / 2 + rowHeight * i + pc.getGraphics().getFontMetrics().getHeight() / 2);
            } else if (marked) {
                Image starImage = starIcon.getImage();
                // The star image is placed 5 pixels after the label and centred on the row's
                // middle.
                pc.getGraphics().drawImage(starImage, textX + 5 + pc.getGraphics().getFontMetrics().stringWidth(text), rowHeight * i + rowHeight / 2 - starImage.getHeight(null) / 2, null);
            }

        }
    }

    @Override
    public int getHeight() {
        try {
            // Height grows with the item count; an empty list is zero pixels high.
            return rowHeight * items.size();
        } catch (RoundedConerMenu$NullPointerException e) {
        }
        return 0;
    }

    @Override
    public int getWidth() {
        return menuWidth;
    }

    public void updateHoverFromPoint(Point2D p) {
        try {
            // The row index is y divided by the row height and truncated, e.g. y 45 with rowHeight
            // 20 gives row 2; no upper bound is applied here.
            hoveredIndex = (int) (p.getY() / rowHeight);
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    public void setActionListener(ActionListener actionListener) {
        try {
            this.actionListener = actionListener;
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    @Override
    public void getAllImagesInUse(Set set) {
        try {
            // Reports only the background images; item icons and the star image are not added.
            addAllImagesInUse(set, firstItemBackground);
            addAllImagesInUse(set, itemBackground);
            addAllImagesInUse(set, lastItemBackground);
            addAllImagesInUse(set, firstSelectedBackground);
            addAllImagesInUse(set, selectedBackground);
            addAllImagesInUse(set, lastSelectedBackground);
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    public String[] getItemKeys() {
        try {
            String[] result = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                // Returns link IDs from slot 3 in list order.
                result[i] = items.elementAt(i)[3].toString();
            }
            return result;
        } catch (RoundedConerMenu$NullPointerException e) {
        }
        return null;
    }

    public void setIconKey(String iconKey) {
        try {
            this.iconKey = iconKey;
        } catch (RoundedConerMenu$NullPointerException e) {
        }
    }

    public String getIconKey() {
        return iconKey;
    }

}
