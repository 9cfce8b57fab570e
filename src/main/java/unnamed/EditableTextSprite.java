/*
 * Shows an editable text box on a stage by keeping the real text, caret and selection in a
 * StageAwtTextField and redrawing them through a markup-based TextPanel. Each call to setText,
 * each key release, each caret-moving key, each mouse press or drag and each focus change goes
 * through refreshText. refreshText lays out the panel, clears it and reprints the field's text
 * with markup characters escaped and with selection and caret markers spliced in. Painting draws
 * the background and border, then the panel's inhalt inside a clip, and fires the change listener
 * when the panel reports changed text. An optional scroll bar sprite from getScrollBar narrows the
 * text area while the text can be scrolled.
 */
package unnamed;

import ani.AnimationStep;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;
import ani.TextAreaSpriteException;

import base.GroupChat;
import base.TextPanel;
import base.module.Server;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;

/**
 * Receives keys from its own input field (registered in the constructor) and from the stage while
 * focused, then passes them on to an optional outside listener.
 */
public class EditableTextSprite extends Sprite implements KeyListener {

    private final TextPanel textPanel;
    /**
     * Holds the text, caret and selection that are shown; the TextPanel only ever shows a
     * reprinted copy of them.
     */
    private final StageAwtTextField inputField;
    /**
     * When false, doPaint draws the text at device resolution instead of letting the stage
     * transform scale it.
     */
    private boolean scaleContent = true;
    /**
     * Widens the paint clip by this many pixels left and right beyond the sprite size; paddingY
     * does the same at top and bottom.
     */
    private int paddingX = 0;
    private int paddingY = 0;
    private Cursor mouseCursor;
    /**
     * Paired by index with escapeTo; escapeText applies each pair in order and ignores entries
     * past the end of the shorter array.
     */
    public String[] escapeFrom;
    public String[] escapeTo;
    /**
     * Number of nested one-pixel rectangles drawn as the border; it is also subtracted when sizing
     * and placing the scroll bar.
     */
    private int borderWidth = 1;
    private java.awt.Color borderColor;
    private java.awt.Color backgroundColor;
    private SpriteWithComponent scrollBar;
    /**
     * Set only by the stage focus callbacks; printWithCaret shows the caret only while it is true.
     */
    private boolean hasFocus;
    /**
     * Gets each key event after this sprite has handled it.
     */
    private KeyListener keyListener = null;

    public EditableTextSprite(Server server, int zIndex, String ID, Stage stage) {
        super(zIndex, ID);
        // The cast means the server passed in must be a GroupChat, otherwise construction fails
        // with a ClassCastException.
        textPanel = new TextPanel((GroupChat) server, 200, 2000, true, true, true, false);
        textPanel.inhalt.setRepaintComponent(stage);
        inputField = new StageAwtTextField("", stage);
        textPanel.setBounds(0, 0, getWidth(), getHeight());
        textPanel.STANDARDFONTSIZE = 12;
        textPanel.breakLineFont = FontFactory.getFont(false, false, 12);
        textPanel.inhalt.setImageCreator(stage);
        textPanel.inhalt.setRepaintComponent(stage);
        textPanel.inhalt.setMouseCursorComponent(inputField);
        textPanel.setTranslutientModeEnabled(true, false);
        textPanel.inhalt.setBackground(backgroundColor = Color.white);
        textPanel.setBackground(Color.white);
        borderColor = new java.awt.Color(126, 143, 171);
        // Key events from the field come here so that caret keys can be mapped onto the panel's
        // wrapped lines.
        inputField.addKeyListener(this);
        // regular expressions for the markup characters of TextPanel and their escaped replacements
        escapeFrom = new String[]{"\\\\", "[\u00b0]", "\u00a7", "\"", ">", "<", "\\|", "_", "#"};
        // Backslash is escaped first so that the backslashes added by the later pairs are not
        // doubled again; for example "a<b" becomes "a\<b" and "a\b" becomes "a\\b".
        escapeTo = new String[]{"\\\\\\\\", "\\\\\u00b0", "\\\\\u00a7", "\\\\\"", "\\\\>", "\\\\<", "\\\\|", "\\\\_", "\\\\#"};
    }

    public ani.Sprite getScrollBar(ani.Stage stage) {
        if (scrollBar == null) {
            // The height leaves out the border on both sides (borderWidth << 1 is twice the
            // border, so 2 px with the default of 1); the width is fixed at 17.
            scrollBar = new SpriteWithComponent(getZIndex(), stage, getID() + "-scrollbar", 17, getHeight() - (borderWidth << 1), textPanel.schieber.getComponent());
            scrollBar.setGroupID(getID());
            // Goes through the overridden setSize so that, when the size is accepted, updateLayout
            // places the new scroll bar and narrows the text.
            setSize(getWidth(), -1);
        }
        return scrollBar;
    }

    public TextPanel getTextPanel() {
        return textPanel;
    }

    /**
     * Reports false until a scroll bar has been created, so without one the text keeps the full
     * width.
     */
    public boolean isScrollable() {
        try {
            if (scrollBar != null && textPanel != null) {
                return textPanel.checkIfScrollable();
            } else {
                return false;
            }
        } catch (TextAreaSpriteException i) {
            return false;
        }
    }

    public void doPaint(PaintContext paintCtx) {
        java.awt.Graphics2D g = paintCtx.getGraphics();
        java.awt.Shape clip = g.getClip();
        java.awt.geom.AffineTransform at = paintCtx.getTransform();
        // These start as sprite-space sizes and are replaced by device-space sizes only when
        // content is not scaled.
        int swidth = super.width;
        int sheight = super.height;
        double arx = at.getScaleX();
        double ary = at.getScaleY();
        base.TextPanel inArea = getTextPanel();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(borderColor);

        for (int i = 0; i < borderWidth; ++i) {
            g.drawRect(i, i, getWidth() - 1 - 2 * i, getHeight() - 1 - 2 * i);
        }

        // In unscaled mode the panel's inhalt is sized to the transformed size and placed at the
        // transform's translation, and the graphics scale is undone so text is drawn pixel for
        // pixel; for example, width 200 with scale 1.5 gives an inhalt 300 wide drawn under a
        // 1/1.5 scale.
        if (!scaleContent) {
            int sx = 0, sy = 0;
            if (at != null) {
                sx = (int) at.getTranslateX();
                sy = (int) at.getTranslateY();
            }
            swidth = (int) (super.width * arx);
            sheight = (int) (super.height * ary);
            java.awt.Rectangle r = inArea.inhalt.getBounds();
            // When the size is unchanged only a move is needed; a resize also needs the scroll
            // position adjusted.
            if (r.width == swidth && r.height == sheight) {
                inArea.setLocation(sx, sy);
            } else {
                inArea.inhalt.setBounds(sx, sy, swidth, sheight);
                inArea.adjustScrollPosAfterResize();
            }
            g.scale(1 / arx, 1 / ary);
        }
        try {
            // Clips to the text area grown by the padding on every side, but never beyond the clip
            // the caller already set.
            java.awt.Rectangle r = new java.awt.Rectangle(0 - paddingX, 0 - paddingY, swidth + paddingX * 2, sheight + paddingY * 2);
            java.awt.Rectangle clipBounds = g.getClip() == null ? null : g.getClip().getBounds();
            if (clipBounds != null) {
                r = r.intersection(clipBounds);
            }
            g.setClip(r);
            inArea.inhalt.paint(g);
        } finally {
            if (!scaleContent) {
                g.scale(arx, ary);
            }
            g.setClip(clip);
            // The panel's flag is reset before the event is sent, so the listener fires once per
            // change.
            if (inArea.hasTextChanged() && super.changeListener != null) {
                inArea.setTextChanged(false);
                super.changeListener.stateChanged(new ChangeEvent(this));
                inArea.inhalt.getTextWidth();
            }
        }
        if (this.isCursorChangeNeeded(paintCtx)) {
            paintCtx.setMouseCursor(inputField.getCursor());
        }

    }

    /**
     * Returns the plain field text, not the escaped markup printed into the panel.
     */
    public String getText() {
        try {
            return inputField.getText();
        } catch (TextAreaSpriteException i) {
            return null;
        }
    }

    /**
     * Layout is redone only when the superclass accepts the new size by returning true.
     */
    public boolean setSize(int width, int height) {
        boolean b = super.setSize(width, height);
        if (b) {
            updateLayout();
        }
        return b;
    }

    public boolean setBounds(int x, int y, int width, int height) {
        boolean b = super.setBounds(x, y, width, height);
        if (b) {
            updateLayout();
        }
        return b;
    }

    private final void updateLayout() {
        try {
            if (scrollBar != null) {
                // For example, width 200, a scroll bar 17 wide and a border of 1 give sx = 100 - 8
                // - 1 = 91, and sy = 1 / 2 = 0 by integer division.
                int sx = getWidth() / 2 - scrollBar.getWidth() / 2 - borderWidth;
                int sy = borderWidth / 2;
                if (scrollBar != null) {
                    scrollBar.getComponent().repaint();
                }
                // The two steps differ only in their sixth argument, which is chosen by whether
                // the text can currently be scrolled.
                if (isScrollable()) {
                    scrollBar.addAnimationStep(new AnimationStep(
                            0, sx, sy, 1, 0, -1, false));
                } else {
                    scrollBar.addAnimationStep(new AnimationStep(
                            0, sx, sy, 1, 0, 0, false));
                }
            }
            // leave room for the scroll bar when the text can be scrolled
            int textWidth = getWidth() - (isScrollable() ? 18 : 0);
            // forceSize and both setBounds calls get the same width, so the text wraps in the area
            // left beside the scroll bar; for example, width 200 gives 182 while scrollable.
            textPanel.forceSize(textWidth, getHeight());
            textPanel.setBounds(0, 0, textWidth, getHeight());
            textPanel.inhalt.setBounds(0, 0, textWidth, getHeight());
        } catch (TextAreaSpriteException i) {
        }
    }

    private final StageAwtTextField getInputField() {
        return inputField;
    }

    public boolean wantsFocus() {
        try {
            return getInputField() != null;
        } catch (TextAreaSpriteException i) {
            return false;
        }
    }

    /**
     * Undoes gotStageFocus: it detaches the editor, stops listening to stage keys and reprints
     * without the caret.
     */
    public void lostStageFocus() {
        StageAwtTextField myInputField = getInputField();
        if (myInputField != null) {
            myInputField.detachEditor();
        }
        Stage usedStage = getStage();
        if (usedStage != null) {
            usedStage.removeKeyListener(this);
        }
        hasFocus = false;
        refreshText();
    }

    /**
     * Attaches the editor, listens to stage keys and reprints so that the caret appears; here
     * getStage() is used without a null check, so the sprite must already be on a stage.
     */
    public void gotStageFocus() {
        StageAwtTextField myInputField = getInputField();
        if (myInputField != null) {
            myInputField.attachEditor();
        }
        getStage().addKeyListener(this);
        hasFocus = true;
        refreshText();
    }

    public void setMouseCursor(Cursor cursor) {
        try {
            mouseCursor = cursor;
        } catch (TextAreaSpriteException i) {
        }
    }

    public Cursor getMouseCursor() {
        return mouseCursor;
    }

    /**
     * Maps a stage mouse event into local coordinates and then to a text index clamped to 0..text
     * length; for example, 57 in a 40-character text becomes 40 and -1 becomes 0. A left-button
     * press places the caret, and a left-button drag extends the selection to that index.
     */
    public void convertAndProcessMouseEvent(MouseEvent original) {
        boolean shiftDown = (original.getModifiers() & (MouseEvent.SHIFT_MASK)) != 0;
        boolean altDown = (original.getModifiers() & (MouseEvent.ALT_MASK)) != 0;
        boolean ctrlDown = (original.getModifiers() & (MouseEvent.CTRL_MASK)) != 0;
        boolean leftButton = (original.getModifiers() & (MouseEvent.BUTTON1_MASK)) != 0;
        java.awt.geom.Point2D p = new java.awt.geom.Point2D.Double(original.getX(), original.getY());
        convertScreenCoordinatesToLocalCoordinates(p);

        int pos;
        if (original.getID() == MouseEvent.MOUSE_DRAGGED) {
            pos = Math.max(0, Math.min(textPanel.getTextIndexUnderPos((int) p.getX(), (int) p.getY(), false), inputField.getText().length()));
            // Drags are consumed here, while presses are left unconsumed.
            original.consume();
            if (leftButton) {
                moveCaret(pos, false);
                refreshText();
            }

        } else if (original.getID() == MouseEvent.MOUSE_PRESSED) {
            pos = Math.max(0, Math.min(textPanel.getTextIndexUnderPos((int) p.getX(), (int) p.getY(), false), inputField.getText().length()));
            if (leftButton) {
                moveCaret(pos, true);
            }
            // A press reprints even without the left button, so the display follows any caret
            // change.
            refreshText();
        }
    }

    public boolean handlesMouse() {
        return true;
    }

    public void setTextColor(Color c) {
        try {
            getTextPanel().setForeground(c);
        } catch (TextAreaSpriteException i) {
        }
    }

    public void setText(String text) {
        try {
            inputField.setText(text);
            refreshText();
        } catch (TextAreaSpriteException i) {
        }
    }

    /**
     * Layout runs first so the text wraps at the current width. Repaint stays disabled while the
     * panel is cleared and reprinted. The panel's delta is saved before clear and restored after,
     * so the reprint keeps it.
     */
    private final void refreshText() {
        updateLayout();

        getTextPanel().disableRepaint();
        int delta = getTextPanel().inhalt.getDelta();
        getTextPanel().clear();
        printWithCaret(inputField.getText());
        getTextPanel().inhalt.setDelta(delta);
        getTextPanel().enableRepaint();
        this.repaint();
        textPanel.inhalt.scrollToCaret();
        if (scrollBar != null) {
            scrollBar.repaint();
        }
    }

    // prints the text with selection and caret markers inserted at their positions
    private final void printWithCaret(String text) {
        // A caret needs focus, the stage's internal focus on this sprite and a position within
        // 0..length; a selection needs 0 <= start < end <= length. Markers are emitted in the
        // order selection start, caret, selection end, each after the text since the previous
        // marker, so the loop expects these positions not to decrease in that order.
        try {
            int caretPosition = inputField.getCaretPosition();
            int selectionStart = inputField.getSelectionStart();
            int selectionEnd = inputField.getSelectionEnd();
            boolean useCaret = hasFocus && (getStage() != null && getStage().isInternalFocus(this));
            useCaret = useCaret
                    && caretPosition > -1 && caretPosition <= text.length();
            boolean useSelection = -1 < selectionStart && selectionStart < selectionEnd && selectionEnd <= text.length();
            if (!useCaret && !useSelection) {
                printPlain(text);
            } else {

                if (!useSelection) {
                    selectionStart = selectionEnd = -1;
                }
                if (!useCaret) {
                    caretPosition = -1;
                }

                // For example, text "hello" with selection 1..3 and caret 3 gives markers {1,3,3},
                // printed as "h", SELECTION_START, "el", SELECTION_END, CARET_TEXT, "lo". A
                // disabled marker is -1 and is skipped.
                int[] markers = new int[]
                {selectionStart, caretPosition, selectionEnd};
                StringBuilder sb = new StringBuilder();
                int p = 0;
                boolean hasSelectionStart = false;
                boolean hasSelectionEnd = false;
                boolean hasCaret = false;
                for (int i = 0; i < markers.length; i++) {
                    int ref = markers[i];
                    if (ref > -1) {
                        sb.append(escapeText(text.substring(p, ref)));
                        // The has-flags stop a position shared by two markers from producing the
                        // same marker twice; the second match falls through to the next kind.
                        if (ref == selectionStart && !hasSelectionStart) {
                            sb.append(TextPanel.SELECTION_START_TEXT);
                            hasSelectionStart = true;
                        } else if (ref == selectionEnd && !hasSelectionEnd) {
                            sb.append(TextPanel.SELECTION_END_TEXT);
                            hasSelectionEnd = true;
                        } else if (ref == caretPosition) {
                            if (!hasCaret) {
                                sb.append(TextPanel.CARET_TEXT);
                                hasCaret = true;
                            }
                        } else {
                            sb.append("\u00b0>{wordbreak}<\u00b0");
                        }
                        p = ref;
                    }
                }
                sb.append(escapeText(text.substring(p)));
                textPanel.print(sb.toString(), false, false);
                textPanel.inhalt.scrollToCaret();
            }
        } catch (TextAreaSpriteException i) {
        }
    }

    private final void printPlain(String text) {
        try {
            text = escapeText(text);
            getTextPanel().print(text, false, false);
        } catch (TextAreaSpriteException i) {
        }
    }

    /**
     * Each pair goes through String.replaceAll, so escapeFrom holds regular expressions and
     * escapeTo holds replacement strings in which a literal backslash must itself be doubled.
     */
    private final String escapeText(String plain) {
        for (int i = 0; i < Math.min(escapeFrom.length, escapeTo.length); ++i) {
            plain = plain.replaceAll(escapeFrom[i], escapeTo[i]);
        }
        return plain;
    }

    /**
     * Only the four vertical navigation keys are handled and consumed here; other keys are left to
     * the input field. Holding Shift extends the selection instead of just moving the caret. Each
     * key press is followed by a reprint and then by forwarding to the outside listener.
     */
    public void keyPressed(KeyEvent e) {
        try {
            boolean shiftDown = (e.getModifiers() & (KeyEvent.SHIFT_MASK)) != 0;
            boolean altDown = (e.getModifiers() & (KeyEvent.ALT_MASK)) != 0;
            boolean ctrlDown = (e.getModifiers() & (KeyEvent.CTRL_MASK)) != 0;
            int pos = -1;
            if (e.getKeyCode() == KeyEvent.VK_UP) {
                e.consume();
                java.awt.Point p = textPanel.getLineOverCaret();
                // When no point is returned, the caret is left unchanged.
                if (p != null) {
                    pos = textPanel.getTextIndexUnderPos(p.x, p.y, true);
                    moveCaret(pos, !shiftDown);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                e.consume();
                java.awt.Point p = textPanel.getLineBelowCaret();
                if (p != null) {
                    pos = textPanel.getTextIndexUnderPos(p.x, p.y, false);
                    moveCaret(pos, !shiftDown);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                e.consume();
                java.awt.Point p = textPanel.getLineOverCaret();
                if (p != null) {
                    // Page up looks one panel height above the line over the caret; page down uses
                    // the same offset below the line under it.
                    pos = textPanel.getTextIndexUnderPos(p.x, p.y - textPanel.getHeight(), true);
                    moveCaret(pos, !shiftDown);
                }
            } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                e.consume();
                java.awt.Point p = textPanel.getLineBelowCaret();
                if (p != null) {
                    pos = textPanel.getTextIndexUnderPos(p.x, p.y + textPanel.getHeight(), false);
                    moveCaret(pos, !shiftDown);
                }
            }
            refreshText();
            if (keyListener != null) {
                keyListener.keyPressed(e);
            }
        } catch (TextAreaSpriteException i) {
        }
    }

    /**
     * With moveOnly true the caret is set; with false it goes through moveCaretPosition, which
     * this class uses for Shift navigation and mouse drags. A negative index puts the caret at 0.
     */
    private final void moveCaret(int pos, boolean moveOnly) {
        if (pos > -1) {
            if (moveOnly) {
                inputField.setCaretPosition(pos);
            } else {
                inputField.moveCaretPosition(pos);
            }
        } else {
            inputField.setCaretPosition(0);
        }
    }

    /**
     * Reprints after the outside listener has run, so edits the field made for this key are shown.
     */
    public void keyReleased(KeyEvent e) {
        if (keyListener != null) {
            keyListener.keyReleased(e);
        }
        refreshText();
    }

    public void keyTyped(KeyEvent e) {
        if (keyListener != null) {
            keyListener.keyTyped(e);
        }
    }

    public void repaint() {
        super.repaint();
    }

    /**
     * Only sets the panel's standard size; nothing is reprinted or laid out here.
     */
    public void setFontSize(int size) {
        try {
            getTextPanel().STANDARDFONTSIZE = size;
        } catch (TextAreaSpriteException e) {
            return;
        }
    }

    public void getAllImagesInUse(java.util.Set allImages) {
    }

    public void setKeyListener(KeyListener listener) {
        try {
            keyListener = listener;
        } catch (TextAreaSpriteException e) {
            return;
        }
    }

    /**
     * Returns the field that holds the text, caret and selection, not the TextPanel that displays
     * them.
     */
    @Override
    public Component getTextComponent() {
        return inputField;
    }
}
