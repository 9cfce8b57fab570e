/*
 * Lets a Swing JTextField do the editing while it is painted onto a Stage, and mirrors it into the
 * stage's own text component while an editor is attached. The field holds the state: getText also
 * syncs, pushing the field's text and caret into the attached editor whenever the two texts
 * differ, and paint, setText and the caret setters keep both sides aligned. Events are forwarded
 * to an optional target, double and triple clicks get word and whole-text selection, and every key
 * event rechecks the text against an optional pattern. When a display character is set, painting
 * goes through a shared password field so each character shows masked.
 */
package unnamed;

import ani.Stage;
import ani.StageTextField2$Exception;

import base.CommonTextField;
import base.GroupChat;
import base.IInsertTextHandler;
import base.TextPanelTextfield;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.regex.Pattern;

import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.Caret;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class StageSwingTextField extends JTextField implements CommonTextField, EventProcessor, ComponentListener {

  private static final long serialVersionUID = 1L;

  /**
   * Host stage: it is the editor that attachEditor installs, the target of repaints, and the
   * source of isShowing and the screen location.
   */
  private final Stage stage;

  private Component eventTarget;

  private Pattern validationPattern;

  private String lastValidText = "";

  /**
   * Non-null only between attachEditor and detachEditor; while set, it mirrors the field's text,
   * caret and selection.
   */
  private JTextComponent activeEditor;

  private JTextComponent defaultEditor;

  private IInsertTextHandler insertTextHandler = null;

  /**
   * Shared by all instances and set up again from the painting field on every masked paint, so one
   * field's settings never carry over to another.
   */
  private static JPasswordField passwordMask;

  /**
   * Stored and returned only; nothing in this class uses it for drawing.
   */
  private float alignmentX = 0;

  private char displayedChar = (char) 0;

  private boolean allowInsert = true;

  private int offsetX;

  private int offsetY;

  static {
    try {
      passwordMask = new JPasswordField();
    } catch (StageTextField2$Exception e) {
    }
  }

  /**
   * setText runs before any pattern or editor exists, so the initial text is taken as it is. The
   * field is transparent and borderless so the stage shows through, and the selection is shown
   * even without focus.
   */
  public StageSwingTextField(String text, Stage stage) {
    super();
    this.stage = stage;
    setText(text);
    setVisible(true);
    defaultEditor = stage;
    addComponentListener(this);
    setOpaque(false);
    setBorder(null);
    getCaret().setSelectionVisible(true);
    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }

  public void setForeground(Color fg) {
    try {
      super.setForeground(fg);
      // Selected text is drawn in the same color as the rest.
      setSelectedTextColor(fg);
    } catch (StageTextField2$Exception e) {

    }
  }

  public void setValidationPattern(String pattern) {
    try {
      validationPattern = Pattern.compile(pattern);
    } catch (StageTextField2$Exception e) {

    }
  }

  public void setEventTarget(Component target) {
    try {
      eventTarget = target;
    } catch (StageTextField2$Exception e) {

    }
  }

  public void processEvent(AWTEvent evt) {

    if (evt instanceof MouseEvent) {
      // Triple click: mark at 0 and dot at the end selects all the text. Multi-click events never
      // reach Swing's own handling, so its default selection is replaced.
      if (((MouseEvent) evt).getClickCount() > 2) {
        // overwrite the behavior of triple click (let it select the complete text)
        getCaret().setDot(0);
        getCaret().moveDot(getText().length());
      } else if (((MouseEvent) evt).getClickCount() > 1) {
        // Double click selects the space-delimited word around the current dot. Example: "foo bar
        // baz" with the dot at 5 finds a space at 3 and one 2 chars ahead, selecting 4..7, "bar".
        String text = getText();
        int mousePosition = getCaret().getDot();
        int wordStartPos = text.substring(0, mousePosition).lastIndexOf(' ');
        int wordEndPos = text.substring(mousePosition).indexOf(' ');
        getCaret().setDot(wordStartPos < 0 ? 0 : wordStartPos + 1);
        getCaret().moveDot(wordEndPos < 0 ? text.length() : mousePosition + wordEndPos);
      } else {
        // Single-click and non-mouse events are re-sourced to this field before Swing handles
        // them, and the same object is then forwarded to eventTarget.
        evt.setSource(this);
        super.processEvent(evt);
      }
    } else {
      evt.setSource(this);
      super.processEvent(evt);
    }

    if (eventTarget != null)
      eventTarget.dispatchEvent(evt);

    if (evt instanceof KeyEvent) {
      KeyEvent kEvt = (KeyEvent) evt;
      // An unmodified press of the dead circumflex key inserts a literal "^". After every key
      // event resolveText reverts text that no longer matches the pattern.
      if (kEvt.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX && kEvt.getID() == KeyEvent.KEY_PRESSED && !kEvt.isShiftDown()
              && !kEvt.isAltDown() && !kEvt.isControlDown()) {
        insertText("^");
      }
      resolveText();
    }
  }

  /**
   * setText silently refuses text that fails the pattern, so the caret moves only when the field
   * really holds the new text. Otherwise the text and caret stay as they were after the selection
   * was cut.
   */
  public void insertText(String text) {
    try {
      deleteSelection();
      String oldText = getText();
      int cpos = getCaretPosition();
      String newText = oldText.substring(0, cpos) + text + oldText.substring(cpos);
      setText(newText);
      if (newText.equals(getText()))
        setCaretPosition(cpos + text.length());
    } catch (StageTextField2$Exception e) {

    }
  }

  /**
   * A negative caret counts as 0 and a negative selection bound as the caret. Equal bounds delete
   * nothing; otherwise the range is cut and the caret placed at its start.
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
    AffineTransform trans = ((Graphics2D) g).getTransform();
    // The translation is kept for getLocationOnScreen.
    offsetX = (int) trans.getTranslateX();
    offsetY = (int) trans.getTranslateY();
    if (displayedChar == 0) {
      // keeps the attached editor in sync
      getText();
      getCaret().setSelectionVisible(true);
      super.paint(g);
    } else {
      // The shared mask is given this field's look, bounds and text on each paint and then painted
      // in its place.
      passwordMask.setOpaque(false);
      passwordMask.setBorder(null);
      passwordMask.getCaret().setSelectionVisible(true);
      passwordMask.setForeground(getForeground());
      passwordMask.setFont(getFont());
      passwordMask.setEchoChar(displayedChar);
      passwordMask.setBounds(getBounds());
      passwordMask.setText(getText());
      if (activeEditor == null) {
        passwordMask.getCaret().setVisible(false);
      } else {
        passwordMask.getCaret().setVisible(TextPanelTextfield.caretIsInVisibleBlinkingPhase());
        // Setting the mark and then moving the dot copies both the selection and the caret's side
        // of it.
        passwordMask.getCaret().setDot(getCaret().getMark());
        passwordMask.getCaret().moveDot(getCaret().getDot());
      }
      passwordMask.paint(g);
    }

    if (activeEditor != null) {
      // While editing, the field's own caret follows the blink phase, and every paint also passes
      // the stage to this update call.
      getCaret().setVisible(TextPanelTextfield.caretIsInVisibleBlinkingPhase());
      GroupChat.instance.stageInput.update(stage);
    }
  }

  public int getSelectionEnd() {
    return super.getSelectionEnd();
  }

  public void setSelectionEnd(int selectionEnd) {
    try {
      super.setSelectionEnd(selectionEnd);
    } catch (StageTextField2$Exception e) {

    }
  }

  public int getSelectionStart() {
    return super.getSelectionStart();
  }

  public void setSelectionStart(int selectionStart) {
    try {
      super.setSelectionStart(selectionStart);
    } catch (StageTextField2$Exception e) {

    }
  }

  /**
   * Text that fails the pattern is ignored without notice. When an editor is attached, the getText
   * call afterwards pushes the accepted text to it.
   */
  public void setText(String text) {
    try {
      if (validationPattern != null && !validationPattern.matcher(text).matches()) {
        return;
      }
      lastValidText = text;
      if (activeEditor == null) {
        super.setText(text);
      } else {
        super.setText(text);
        getText();
      }
    } catch (StageTextField2$Exception e) {

    }
  }

  public void setHighlighter(Highlighter highlighter) {
    try {
      super.setHighlighter(highlighter);
    } catch (StageTextField2$Exception e) {

    }
  }

  /**
   * With an editor attached, the field's text wins: if the editor differs, it gets the field's
   * text and its caret is set to the field's mark and dot. Either way, the field's text is
   * returned.
   */
  public String getText() {
    try {
      if (activeEditor != null) {
        String editorText = activeEditor.getText();
        String fieldText = super.getText();
        if (!editorText.equals(fieldText)) {
          activeEditor.setText(fieldText);
          Caret fieldCaret = super.getCaret();
          Caret editorCaret = activeEditor.getCaret();
          editorCaret.setDot(fieldCaret.getMark());
          editorCaret.moveDot(fieldCaret.getDot());
        }
        return fieldText;
      } else {
        return super.getText();
      }
    } catch (StageTextField2$Exception e) {
    }
    return null;

  }

  /**
   * Returns text that matches, or any text when there is no pattern, recording it as last valid.
   * Otherwise it puts lastValidText back through setText.
   */
  private final String resolveText() {
    String text = getText();
    if (validationPattern != null && !validationPattern.matcher(text).matches()) {
      setText(lastValidText);
      return lastValidText;
    } else {
      lastValidText = text;
      return text;
    }
  }

  /**
   * Moves the field's caret and, when attached, the editor's, so both stay the same.
   */
  public void setCaretPosition(int pos) {
    super.setCaretPosition(pos);
    if (activeEditor != null) {
      activeEditor.setCaretPosition(pos);
    }
  }

  public void moveCaretPosition(int pos) {
    super.moveCaretPosition(pos);
    if (activeEditor != null) {
      activeEditor.moveCaretPosition(pos);
    }
  }

  public int getCaretPosition() {
    return super.getCaretPosition();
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
    return super.isEditable();
  }

  public void selectAll() {
    try {
      // With an editor attached, only the editor's selection changes here.
      if (activeEditor != null) {
        activeEditor.selectAll();
      } else {
        super.selectAll();
      }
    } catch (StageTextField2$Exception e) {
    }
  }

  public float getAlignmentX() {
    return alignmentX;
  }

  public void setAlignmentX(float alignmentX) {
    try {
      this.alignmentX = alignmentX;
    } catch (StageTextField2$Exception e) {

    }
  }

  public void setEditable(boolean editable) {
    super.setEditable(editable);
    if (activeEditor != null)
      activeEditor.setEditable(editable);
  }

  /**
   * Copies the editor's state into the field through the superclass methods, which skips the
   * pattern check and the editor sync, then drops the editor and hides the field's caret.
   */
  public void detachEditor() {

    if (activeEditor != null) {
      super.setText(activeEditor.getText());
      super.setCaretPosition(activeEditor.getCaretPosition());
      super.setSelectionStart(activeEditor.getSelectionStart());
      super.setSelectionEnd(activeEditor.getSelectionEnd());
      activeEditor = null;
      getCaret().setVisible(false);
    }
  }

  /**
   * Copies the field's font, text, selection, caret and editable flag into the stage's editor.
   */
  public void attachEditor() {
    try {
      activeEditor = defaultEditor;
      activeEditor.setFont(super.getFont());
      activeEditor.setText(super.getText());
      activeEditor.setSelectionStart(super.getSelectionStart());
      activeEditor.setSelectionEnd(super.getSelectionEnd());
      activeEditor.setCaretPosition(super.getCaretPosition());
      activeEditor.setEditable(super.isEditable());
    } catch (StageTextField2$Exception e) {
    }
  }

  public void setDisplayedChar(char c) {
    displayedChar = c;
    if (displayedChar != 0) {
      // A non-zero character also makes the field paint itself once into a 1x1 image that is then
      // thrown away.
      BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
      Graphics g = image.getGraphics();
      super.paint(g);
    }
  }

  public char getDisplayedChar() {
    return displayedChar;
  }

  public void setEmptyText(String string) {
    // NOOP
  }

  public void componentHidden(ComponentEvent arg0) {
    // NOOP
  }

  public void componentMoved(ComponentEvent arg0) {
    // NOOP
  }

  public void componentResized(ComponentEvent arg0) {
    try {
      // Re-applies the field's current size on each resize.
      super.setSize(getSize());
    } catch (StageTextField2$Exception e) {
    }
  }

  public void componentShown(ComponentEvent arg0) {
    // NOOP
  }

  public void bringWindowToFront() {
    try {
      FontFactory.bringToFront(stage);
    } catch (StageTextField2$Exception e) {
    }
  }

  /**
   * Stored and returned only; nothing in this class calls the handler.
   */
  public IInsertTextHandler getInsertTextHandler() {
    return insertTextHandler;
  }

  public void setInsertTextHandler(IInsertTextHandler insertTextHandler) {
    try {
      this.insertTextHandler = insertTextHandler;
    } catch (StageTextField2$Exception e) {
    }
  }

  public boolean isAllowInsert() {
    return allowInsert;
  }

  public void setAllowInsert(boolean allowInsert) {
    try {
      this.allowInsert = allowInsert;
    } catch (StageTextField2$Exception e) {
    }
  }

  /**
   * Visibility is taken from the stage, not from this component.
   */
  public boolean isShowing() {
    try {
      return stage.isShowing();
    } catch (StageTextField2$Exception e) {
    }
    return false;
  }

  /**
   * The stage's screen location is shifted by the translation from the last paint. Example: (100,
   * 200) plus (10, 20) gives (110, 220).
   */
  public java.awt.Point getLocationOnScreen() {
    try {
      java.awt.Point pLocation = stage.getLocationOnScreen();
      return new java.awt.Point(pLocation.x + offsetX, pLocation.y + offsetY);
    } catch (StageTextField2$Exception e) {
    }
    return null;
  }
}
