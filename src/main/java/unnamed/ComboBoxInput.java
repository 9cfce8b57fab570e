/*
 * Provides a text field sprite that suggests completions from a fixed list of options. Each key
 * event runs refreshSuggestions, which filters the options by case-insensitive prefix, flags the
 * input invalid when nothing matches, and fills and shows a lazily created PulldownList. doPaint
 * draws a background colored by state, a border, a cross near the right edge and the unmatched
 * tail of the selected suggestion in grey behind the typed text, or a hint when the field is
 * empty. A press on the cross clears the text, and choosing an item from the list sets the text
 * through actionPerformed.
 */
package unnamed;

import ani.ComboBoxInputSprite$IOException;
import ani.PaintContext;
import ani.Stage;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Vector;

public class ComboBoxInput extends SpriteWithComponent implements ActionListener, ComponentListener {

    // <editor-fold defaultstate="collapsed" desc="Members">
    private String[] options;
    private Color background;
    private Color focusColor;
    private int fontSize = 12;
    /**
     * Created on first need by createPopup and reused afterwards; null until then.
     */
    private PulldownList popup;
    private Color errorColor;
    private Color borderColor;
    private Color arrowColor;
    private Color suggestionColor;
    private String hint = null;
    private Color hintColor;
    /**
     * Set by refreshSuggestions when no option starts with the typed text and cleared by a press
     * on the cross; it makes doPaint use the error color.
     */
    private boolean invalid = false;
    // </editor-fold>

    public ComboBoxInput(int zIndex, String id, Stage stage) {
        super(zIndex, stage, id, 0, 0, new StageAwtTextField("", stage));
        getTextField().setFont(FontFactory.getFont(false, false, fontSize));
        getTextField().addKeyListener(new KeyHandler());
        setMouseCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setTextForeground(Color.black);
        getTextField().setBackground(Color.black);
        background = Color.white;
        // Focus starts with the same color as the background, so it shows only after
        // setFocusColor, setFocusTint or useHighlightFocusColor.
        focusColor = background;
        errorColor = Color.red;
        borderColor = new Color(133, 150, 174);
        arrowColor = new Color(0, 0, 255);
        suggestionColor = new Color(174, 174, 174);
        hintColor = suggestionColor;
    }

    public PulldownList getSuggestionPopup() {
        try {
            // Builds the popup on first use, so callers get the same instance every time.
            createPopup();
            return popup;
        } catch (ComboBoxInputSprite$IOException e) {
            return null;
        }
    }

    public void setTextForeground(Color value) {
        try {
            getTextField().setForeground(value);
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    public void useHighlightFocusColor() {
        try {
            Color color = new Color(253, 255, 215);  // New focus color.
            setFocusColor(color);
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    public void setFocusColor(Color value) {
        try {
            focusColor = value;
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    @Override
    public void doPaint(PaintContext paintCtx) {
        Graphics2D g = paintCtx.getGraphics();
        // Precedence is invalid, then internal stage focus, then the plain background.
        if (invalid) {
            g.setColor(errorColor);
        } else if (getStage() != null && getStage().isInternalFocus(this)) {
            g.setColor(focusColor);
        } else {
            g.setColor(background);
        }
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(borderColor);
        g.drawRect(0, 0, getWidth(), getHeight());
        g.setColor(arrowColor);
        // The cross is vertically centered 9 pixels left of the right edge; each diagonal is drawn
        // twice one pixel apart to make it two pixels wide, and convertAndProcessMouseEvent tests
        // the same box.
        int arrowX = getWidth() - 9;
        int arrowY = getHeight() / 2;
        g.drawLine(arrowX + 3, arrowY + 3, arrowX - 3, arrowY - 3);
        g.drawLine(arrowX + 3, arrowY - 3, arrowX - 3, arrowY + 3);
        g.drawLine(arrowX + 3 + 1, arrowY + 3, arrowX - 3 + 1, arrowY - 3);
        g.drawLine(arrowX + 3 + 1, arrowY - 3, arrowX - 3 + 1, arrowY + 3);
        // Everything drawn below, including the field's own painting, is shifted 5 pixels right of
        // the left edge.
        g.translate(5, 0);
        FontMetrics metrics = g.getFontMetrics();
        // <editor-fold defaultstate="collapsed" desc="Paint possible appended suggestion">
        if (popup != null && popup.getSelectedItem() != null) {
            g.setColor(suggestionColor);
            String input = getTextField().getText();
            g.setFont(getTextField().getFont());
            String suggestion = "";
            if (popup.getSelectedItem() == null) {
                suggestion = popup.getItems()[0];
            } else {
                suggestion = popup.getSelectedItem();
            }
            // Only the part of the suggestion beyond the typed text is drawn, right after the
            // typed text: input "ber" with selection "Berlin" draws "lin" at x =
            // stringWidth("ber").
            if (suggestion.length() > input.length()) {
                suggestion = StringUtils.abbreviate(  // Trim too long string.
                        suggestion,
                        getWidth() - 25,
                        g.getFont(),
                        "");
                // Math.min guards against abbreviation having made the suggestion shorter than the
                // input.
                suggestion = suggestion.substring(Math.min(input.length(), suggestion.length()));
                g.drawString(suggestion, metrics.stringWidth(input), metrics.getAscent() + 2);
            }
        }
        // </editor-fold>
        if (getTextField().getText().length() > 0) {
            g.setColor(getTextField().getForeground());
            super.doPaint(paintCtx);
        } else if (getHint() != null && (popup == null || popup.getSelectedItem() == null)) {  // Display hint.
            g.setColor(hintColor);
            g.drawString(getHint(), 0, metrics.getAscent() + 2);
        }
    }

    public void setText(String value) {
        try {
            getTextField().setText(value);
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    public void setOptions(String[] value) {
        try {
            options = value;
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    @Override
    public boolean handlesMouse() {
        return true;
    }

    @Override
    public void convertAndProcessMouseEvent(java.awt.event.MouseEvent e) {
        int arrowX = getWidth() - 9;
        int arrowY = getHeight() / 2;
        int x1 = arrowX + 3;
        int x2 = arrowX - 3;
        int y1 = arrowY + 3;
        int y2 = arrowY - 3;
        // For a sprite 100 by 20, arrowX is 91 and arrowY is 10, so the hit box is x 88 to 95 and
        // y 7 to 13; the extra pixel on the right covers the doubled line.
        Point2D pt = convertScreenCoordinatesToLocalCoordinates(e.getX(), e.getY());
        int localX = (int) pt.getX();
        int localY = (int) pt.getY();
        if (x2 <= localX && localX <= x1 + 1 && y2 <= localY && localY <= y1) {
            // Only a press clears the field; other mouse events just switch the cursor.
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                getTextField().setText("");
                invalid = false;
            }
            setMouseCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setMouseCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
    }

    public void createPopup() {
        if (popup == null) {
            popup = new PulldownList(this, null, options, this);
            // The list takes the field's current font size; later changes reach it through
            // setFontSize.
            popup.setFontSize(getTextField().getFont().getSize());
        }
    }

    private final void refreshSuggestions() {
        createPopup();
        // With no options the list is closed and emptied, and invalid keeps its previous value.
        if (options == null || options.length == 0) {
            popup.close();
            popup.setItems(null, null);
            return;
        }
        // Matching ignores case: options Berlin, Bern and Rome with input "BER" yield Berlin and
        // Bern.
        String input = getTextField().getText().toLowerCase();
        if (input.endsWith("\t")) {
            input = input.substring(0, input.length() - 1);  // Remove final tabulator.
        }
        Vector suggestions = new Vector(); // Options starting with the input.
        for (int i = 0; i < options.length; i++) {
            if (options[i].toLowerCase().startsWith(input)) {
                suggestions.add(options[i]);
            }
        }
        // When nothing matches the list is still shown, with an empty item array.
        invalid = suggestions.isEmpty();
        String[] items = new String[suggestions.size()];
        for (int i = 0; i < suggestions.size(); i++) {
            items[i] = suggestions.get(i).toString();
        }
        popup.setItems(null, items);
        // typedPrefix gets the raw text in its original case, trailing tab included, not the
        // lowercased copy used for matching.
        popup.typedPrefix = getTextField().getText();
        popup.show();
    }

    public void onDeselect() {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The chosen item arrives as the action command; a null command leaves the text
            // unchanged.
            String selectedItem = e.getActionCommand();
            if (selectedItem == null) {
                return;
            }
            getTextField().setText(selectedItem);
        } catch (ComboBoxInputSprite$IOException ex) {
        }
    }

    public void setHint(String value) {
        try {
            hint = value;
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    @Override
    public boolean noFocusChangeOnTab() {
        try {
            createPopup();
            // While the suggestion list is open the field reports that Tab must not move focus.
            return getSuggestionPopup().open;  // Ignore Tab key.
        } catch (ComboBoxInputSprite$IOException e) {
            return false;
        }
    }

    public String getHint() {
        return hint;
    }

    public void setFontSize(int value) {
        // deriveFont keeps family and style; the popup is updated only if it exists, since
        // createPopup copies the size when it builds one.
        getTextField().setFont(getTextField().getFont().deriveFont((float) value));
        if (popup != null) {
            popup.setFontSize(value);
        }
    }

    public void setFocusTint(Color color) {
        try {
            focusColor = color;
        } catch (ComboBoxInputSprite$IOException e) {
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        try {
            // The text field is 20 pixels narrower than the sprite, leaving the right strip, where
            // the cross is drawn, outside it.
            getTextField().setSize(getWidth() - 20, getHeight());
        } catch (ComboBoxInputSprite$IOException ex) {
        }
    }

    private class KeyHandler implements KeyListener {

        @Override
        public void keyPressed(KeyEvent e) {
            try {
                // keyPressed and keyReleased both forward to keyTyped, so most keys refresh
                // suggestions on press and again on release.
                keyTyped(e);
            } catch (ComboBoxInputSprite$IOException ex) {
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_ENTER) {
                // With the list open, releasing Tab or Enter does not refresh, so the list is not
                // filtered and shown again by that key; otherwise it refreshes like any other key.
                if (getPopup(ComboBoxInput.this) == null || !getPopup(ComboBoxInput.this).open) {
                    keyTyped(e);
                }
            } else {
                keyTyped(e);
            }
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // Key-typed events carry VK_UNDEFINED as key code, so only a press or release of Shift
            // itself is skipped.
            if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                return;  // The Shift of a Shift-Tab.
            }
            try {
                refreshSuggestionsOf(ComboBoxInput.this);
            } catch (ComboBoxInputSprite$IOException ex) {
            }
        }
    }

    private final StageAwtTextField getTextField() {
        try {
            // The component is the StageAwtTextField handed to the superclass in the constructor.
            return (StageAwtTextField) super.getComponent();
        } catch (ComboBoxInputSprite$IOException e) {
            return null;
        }
    }

    /**
     * For use in inner class KeyHandler.
     */
    public static PulldownList getPopup(ComboBoxInput instance) {
        return instance.popup;
    }

    /**
     * For use in inner class KeyHandler.
     */
    public static void refreshSuggestionsOf(ComboBoxInput instance) {
        instance.refreshSuggestions();
    }
}
