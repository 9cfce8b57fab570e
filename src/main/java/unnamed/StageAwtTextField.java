/*
 * Draws a single-line text field straight onto a Stage with its own painting code. Text, caret and
 * selection live in local fields, or in the stage's text component while an editor is attached.
 * attachEditor copies the local state into that editor and detachEditor copies it back, so each
 * getter and setter first checks activeEditor and uses whichever side holds the state. Each paint
 * checks the text against the optional pattern, scrolls horizontally to keep the caret in view,
 * and draws the left, selected and right segments separately. Repaint requests go to the stage,
 * and the screen location is the stage's plus the translation seen during the last paint.
 */
package unnamed;

import ani.Stage;
import ani.StageTextField$IOException;

import base.CommonTextField;
import base.GroupChat;
import base.IInsertTextHandler;
import base.TextPanelTextfield;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.swing.text.JTextComponent;

public class StageAwtTextField extends Component implements CommonTextField, EventProcessor {

  private static final long serialVersionUID = 1L;

  /**
   * Host stage: it is the editor that attachEditor installs, the target of repaints, and the
   * source of isShowing and the screen location.
   */
  private final Stage stage;

  /**
   * When set, this component receives every event that this one processes, after this component's
   * own handling.
   */
  private Component eventTarget;

  /**
   * Optional pattern the whole text must match; lastValidText holds the last text that passed and
   * is restored when a check fails.
   */
  private Pattern validationPattern;

  private String lastValidText = "";

  /**
   * Non-null only between attachEditor and detachEditor; while set, text, caret and selection are
   * read from and written to it instead of the local fields.
   */
  private JTextComponent activeEditor;

  private JTextComponent defaultEditor;

  private float alignmentX = 0;

  /**
   * The local text, caret and selection hold the state only while no editor is attached.
   */
  private String text;

  private int caretPosition;

  private int selectionStart;

  private int selectionEnd;

  private boolean editable = true;

  /**
   * Zero draws the text as it is; any other value replaces every character with this one when
   * painting.
   */
  private char displayedChar = (char) 0;

  private static final Color highlightColor = new Color(128, 128, 255);

  /**
   * Graphics translation recorded during the last paint; getLocationOnScreen adds it to the
   * stage's screen location.
   */
  private int offsetX;

  private int offsetY;

  /**
   * Horizontal scroll in pixels, kept between paints so the view only shifts when the caret would
   * leave it.
   */
  private float scrollOffset = 0;

  private boolean allowInsert = true;

  /**
   * Starts with the given text and no editor attached. Enabling the key, mouse, motion and wheel
   * masks makes processEvent receive these events even when no listeners are registered.
   */
  public StageAwtTextField(String text, Stage stage) {
    super();
    this.text = text;
    this.stage = stage;
    defaultEditor = stage;
    enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
            | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    enableInputMethods(true);

  }

  public void setValidationPattern(String pattern) {
    try {
      validationPattern = Pattern.compile(pattern);
    } catch (StageTextField$IOException e) {

    }
  }

  public void setEventTarget(Component target) {
    try {
      eventTarget = target;
    } catch (StageTextField$IOException e) {

    }
  }

  /**
   * Handles the event normally, then forwards the same event object to eventTarget and repaints
   * while an editor is attached, so caret and selection changes show up.
   */
  public void processEvent(AWTEvent evt) {

    super.processEvent(evt);

    if (eventTarget != null) {
      eventTarget.dispatchEvent(evt);
    }

    if (activeEditor != null) {
      repaint();
    }
  }

  /**
   * Replaces the selection with the string: the selection is cut first, which leaves the caret
   * where it was. Example: "hello" with 1..3 selected and "EY" inserted becomes "hlo", then
   * "hEYlo" with the caret at 3.
   */
  public void insertText(String text) {
    try {
      deleteSelection();
      String oldText = getText();
      int cpos = getCaretPosition();
      // setText moves both selection ends to the end of the new text, so the caret is set
      // afterwards to land just after the inserted string.
      setText(oldText.substring(0, cpos) + text + oldText.substring(cpos));
      setCaretPosition(cpos + text.length());
    } catch (StageTextField$IOException e) {

    }
  }

  /**
   * A negative caret counts as 0, and a negative selection bound counts as the caret. Equal bounds
   * mean nothing is deleted. Otherwise the range is cut and the caret placed at its start.
   */
  private final void deleteSelection() {
    String oldText = getText();
    int cpos = getCaretPosition();
    int selbegin = getSelectionStart();
    int selend = getSelectionEnd();

    if (cpos < 0) {
      cpos = 0;
    }
    if (selbegin < 0) {
      selbegin = cpos;
    }
    if (selend < 0) {
      selend = cpos;
    }

    if (selbegin != selend) {
      setText(oldText.substring(0, selbegin) + oldText.substring(selend));
      setCaretPosition(selbegin);
    }
  }

  public void paint(Graphics g) {
    // The translation is kept for getLocationOnScreen.
    AffineTransform trans = ((Graphics2D) g).getTransform();
    offsetX = (int) trans.getTranslateX();
    offsetY = (int) trans.getTranslateY();
    g.setFont(getFont());
    // resolveText may first revert invalid text to the last valid one, so only text that matches
    // the pattern is drawn.
    String text = resolveText();
    int cpos = getCaretPosition();
    int selbegin = getSelectionStart();
    int selend = getSelectionEnd();

    // Masking keeps the length, so every width below is measured on the mask characters.
    if (displayedChar != 0) {
      char[] cText = new char[text.length()];
      Arrays.fill(cText, displayedChar);
      text = new String(cText);
    }

    if (cpos < 0) {
      cpos = 0;
    }
    if (selbegin < 0) {
      selbegin = cpos;
    }
    if (selend < 0) {
      selend = cpos;
    }

    // The text is split into three segments and each is measured on its own, so the selection can
    // be highlighted and the caret placed at either end of it.
    boolean isCaretAtSelStart = cpos == selbegin;
    String unselTextLeft = text.substring(0, selbegin);
    String currText = text.substring(selbegin, selend);
    String unselTextRight = text.substring(selend, text.length());

    Graphics2D g2 = (Graphics2D) g;
    FontMetrics fontMetrics = g.getFontMetrics();
    Rectangle2D unselTextLeftRec = fontMetrics.getStringBounds(unselTextLeft, g2);
    Rectangle2D currTextRec = fontMetrics.getStringBounds(currText, g2);
    Rectangle2D unselTextRightRec = fontMetrics.getStringBounds(unselTextRight, g2);

    // The caret sits at the selection start when the caret equals it, otherwise at the selection
    // end. Example: a 40 px left part and a 25 px selection with the caret at the end give caretX
    // 65.
    float caretX = (float) (unselTextLeftRec.getWidth() + (isCaretAtSelStart ? 0 : currTextRec.getWidth()));

    // Calculate the scroll offset
    Dimension s = getSize();
    float totalWidth = (float) (unselTextLeftRec.getWidth() + currTextRec.getWidth() + unselTextRightRec.getWidth());
    scrollOffset = computeScrollOffset(scrollOffset, caretX, totalWidth, s.width);

    int y = fontMetrics.getMaxAscent() + 2;
    float x = -scrollOffset;

    // Right alignment applies only when alignmentX is above 0.99 and the text fits with a 2 px
    // margin. Example: width 100 and text 50 give x = 48, so the text ends 2 px before the right
    // edge.
    if (totalWidth + 2 < s.width && getAlignmentX() > 0.99F)
      x += s.width - totalWidth - 2;

    if (activeEditor != null) {
      // Draw the caret line (only if it is visible)
      if (TextPanelTextfield.caretIsInVisibleBlinkingPhase()) {
        g2.setColor(getForeground());
        // The caret line runs from y 3 down to 2 px below the baseline, and only in the visible
        // phase of the blink.
        g2.drawLine((int) (caretX + x), 3, (int) (caretX + x), y + 2);
      }
      // While editing, every paint also passes the stage to this update call.
      GroupChat.instance.stageInput.update(stage);
    }

    g2.setColor(getForeground());
    g2.drawString(unselTextLeft, x, y);
    x += unselTextLeftRec.getWidth();

    g2.setColor(highlightColor);
    // The string bounds are relative to the baseline, so offsetting by x and y makes the rectangle
    // cover the full height of the selected glyphs.
    g2.fill(new Rectangle2D.Double(x + currTextRec.getX(), y + currTextRec.getY(), currTextRec.getWidth(),
            currTextRec.getHeight()));

    // Selected text is drawn in white over the highlight; the unselected parts use the foreground
    // color.
    g2.setColor(Color.white);
    g2.drawString(currText, x, y);
    x += currTextRec.getWidth();

    g2.setColor(getForeground());
    g2.drawString(unselTextRight, x, y);
  }

  public int getSelectionEnd() {
    try {
      // Reads from the attached editor if there is one, otherwise from the local field.
      return (activeEditor != null) ? activeEditor.getSelectionEnd() : selectionEnd;
    } catch (StageTextField$IOException e) {

    }
    return 0;
  }

  public void setSelectionEnd(int selectionEnd) {
    if (activeEditor != null) {
      activeEditor.setSelectionEnd(selectionEnd);
    } else {
      this.selectionEnd = selectionEnd;
    }
  }

  public int getSelectionStart() {
    try {
      return (activeEditor != null) ? activeEditor.getSelectionStart() : selectionStart;
    } catch (StageTextField$IOException e) {

    }
    return 0;
  }

  public void setSelectionStart(int selectionStart) {
    if (activeEditor != null) {
      activeEditor.setSelectionStart(selectionStart);
    } else {
      this.selectionStart = selectionStart;
    }
  }

  /**
   * Accepts text without checking the pattern and records it as the last valid text. It collapses
   * the selection to the end of the text, or to 0 for null, and pushes text and selection to an
   * attached editor.
   */
  public void setText(String text) {
    lastValidText = text;
    this.text = text;
    selectionStart = (text != null) ? text.length() : 0;
    selectionEnd = (text != null) ? text.length() : 0;

    if (activeEditor != null) {
      activeEditor.setText(text);
      activeEditor.setSelectionStart(selectionStart);
      activeEditor.setSelectionEnd(selectionEnd);
    }
  }

  public String getText() {
    try {
      return (activeEditor != null) ? activeEditor.getText() : text;
    } catch (StageTextField$IOException e) {

    }
    return null;
  }

  /**
   * Returns the current text when there is no pattern or the text matches, recording it as last
   * valid. Otherwise it restores lastValidText through setText, which also moves the selection to
   * the end.
   */
  private final String resolveText() {
    try {
      String text = getText();
      if (validationPattern != null && !validationPattern.matcher(text).matches()) {
        setText(lastValidText);
        return lastValidText;
      } else {
        lastValidText = text;
        return text;
      }
    } catch (StageTextField$IOException e) {
    }
    return null;

  }

  /**
   * Keeps the caret at least 2 px inside the visible width s, then keeps the text from scrolling
   * more than 2 px past its end, and never below 0. Example: offset 0, caret 150, total 200, s 100
   * gives 150 + 2 - 100 = 52. A later caret at 30 then gives 28.
   */
  private final float computeScrollOffset(float scrollOffset, float caretX, float totalWidth, int s) {
    float retVal = scrollOffset;

    if (scrollOffset > caretX - 2)
      retVal = caretX - 2;
    else if (caretX > scrollOffset + s - 2)
      retVal = caretX + 2 - s;

    if (retVal + s > totalWidth + 2)
      retVal = totalWidth + 2 - s;

    if (retVal < 0)
      retVal = 0;

    return retVal;
  }

  /**
   * The local caret is updated even while an editor is attached, but getCaretPosition reads the
   * editor in that case.
   */
  public void setCaretPosition(int pos) {
    caretPosition = pos;
    if (activeEditor != null) {
      activeEditor.setCaretPosition(pos);
    }
  }

  public void moveCaretPosition(int pos) {
    caretPosition = pos;
    if (activeEditor != null) {
      activeEditor.moveCaretPosition(pos);
    }
  }

  public int getCaretPosition() {
    try {
      return (activeEditor != null) ? activeEditor.getCaretPosition() : caretPosition;
    } catch (StageTextField$IOException e) {
    }
    return 0;
  }

  /**
   * With a stage present, every repaint request repaints the whole stage, and the delay and
   * rectangle are ignored.
   */
  public void repaint(long tm, int x, int y, int width, int height) {
    if (stage == null)
      super.repaint(tm, x, y, width, height);
    else
      stage.repaint();
  }

  public Component getComponent() {
    return this;
  }

  public boolean isEditable() {
    return editable;
  }

  /**
   * Without an editor the caret moves to the selection end, matching what a selection made by
   * dragging leaves.
   */
  public void select(int selectionStart, int selectionEnd) {
    if (activeEditor != null) {
      activeEditor.select(selectionStart, selectionEnd);
    } else {
      this.selectionStart = selectionStart;
      this.selectionEnd = selectionEnd;
      caretPosition = selectionEnd;
    }
  }

  public void selectAll() {
    if (activeEditor != null) {
      activeEditor.selectAll();
    } else {
      selectionStart = 0;
      selectionEnd = text.length();
      caretPosition = selectionEnd;
    }
  }

  public float getAlignmentX() {
    return alignmentX;
  }

  public void setAlignmentX(float alignmentX) {
    try {
      this.alignmentX = alignmentX;
    } catch (StageTextField$IOException e) {

    }
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
    if (activeEditor != null)
      activeEditor.setEditable(editable);
  }

  /**
   * Copies the editor's text, caret and selection back into the local fields before dropping it.
   * Later changes to the editor no longer reach this field.
   */
  public void detachEditor() {

    if (activeEditor != null) {
      text = activeEditor.getText();
      caretPosition = activeEditor.getCaretPosition();
      selectionStart = activeEditor.getSelectionStart();
      selectionEnd = activeEditor.getSelectionEnd();
      activeEditor = null;
    }
  }

  /**
   * The caret is set before the selection bounds because setCaretPosition on a JTextComponent
   * collapses the selection; the bounds applied afterwards restore it.
   */
  public void attachEditor() {
    try {
      activeEditor = defaultEditor;
      activeEditor.setFont(getFont());
      activeEditor.setText(text);
      activeEditor.setCaretPosition(caretPosition);
      activeEditor.setSelectionStart(selectionStart);
      activeEditor.setSelectionEnd(selectionEnd);
      activeEditor.setEditable(editable);
    } catch (StageTextField$IOException e) {

    }
  }

  public void setDisplayedChar(char c) {
    try {
      displayedChar = c;
    } catch (StageTextField$IOException e) {

    }
  }

  public char getDisplayedChar() {
    return displayedChar;
  }

  public void setEmptyText(String string) {

  }

  public void bringWindowToFront() {
    try {
      FontFactory.bringToFront(stage);
    } catch (StageTextField$IOException e) {

    }
  }

  /**
   * No insert handler is provided; always null.
   */
  public IInsertTextHandler getInsertTextHandler() {
    return null;
  }

  public boolean isAllowInsert() {
    return allowInsert;
  }

  public void setAllowInsert(boolean allowInsert) {
    try {
      this.allowInsert = allowInsert;
    } catch (StageTextField$IOException e) {

    }
  }

  /**
   * Visibility is taken from the stage, not from this component.
   */
  public boolean isShowing() {
    try {
      return stage.isShowing();
    } catch (StageTextField$IOException e) {
    }
    return false;
  }

  /**
   * Example: stage at (100, 200) and a last paint translated by (10, 20) give (110, 220). Before
   * any paint the offsets are 0.
   */
  public java.awt.Point getLocationOnScreen() {
    try {
      java.awt.Point pLocation = stage.getLocationOnScreen();
      return new java.awt.Point(pLocation.x + offsetX, pLocation.y + offsetY);
    } catch (StageTextField$IOException e) {
    }
    return null;
  }
}
