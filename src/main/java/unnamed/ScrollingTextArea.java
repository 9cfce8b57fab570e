/*
 * Wraps a line-wrapping JTextArea in a scroll pane that scrolls only vertically, and routes mouse,
 * wheel and key events itself instead of through listeners. A mouse press goes to whichever scroll
 * bar or the text area lies under the pointer, with coordinates translated, and the component hit
 * on a press or drag keeps getting mouse events until the release. Key events are fed into the
 * text area, and each handled event can then be passed on to a forward target. After every key
 * event the text is checked against an optional regex and rolled back to the last accepted text if
 * it fails. While showEditor has set the editor field, caret and selection calls go through that
 * editor, and repaints go to the stage when one is given.
 */
package unnamed;

import ani.Stage;
import ani.StageTextArea$ParseException;

import base.CommonTextField;
import base.GroupChat;
import base.IInsertTextHandler;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class ScrollingTextArea extends JScrollPane implements CommonTextField, EventProcessor {
	
	/**
	 * Null means no check; otherwise validateText needs the whole text to match, since it uses
	 * matches() rather than find().
	 */
	private Pattern validationPattern;
	// last text that passed validation
	private String committedText = "";
	private final TextAreaCore textArea;
	/**
	 * Null until showEditor runs; while set, selection and caret reads come from it and getText
	 * copies the area's text and selection into it when they differ.
	 */
	private JTextComponent editor;
	private final JTextComponent fallbackEditor;
	// component that receives mouse events while a press/drag is in progress
	public JComponent grabbedComponent = null;
	/**
	 * Only stored and returned here; nothing in this class reads it for drawing.
	 */
	private char displayedChar = '\0';
	private boolean allowInsert = true;

	private final Stage stage;

	/**
	 * Gets each handled event after this component has processed it, except mouse events that go
	 * to a grabbed component.
	 */
	private Component forwardTarget = null;
		
	/**
	 * Kept here and returned by getAlignmentX, so the JScrollPane alignment is overridden.
	 */
	private float alignmentX = 0.0f;
	private static final long serialVersionUID = 1;

	/**
	 * Pane and viewport take the text area's background so no other colour shows around the text.
	 */
	public ScrollingTextArea(String text, Stage stage) {
		super(new TextAreaCore());
	
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The cast holds because the viewport's only child is the TextAreaCore passed to super,
		// which cannot be kept in a field before super returns.
		textArea = (TextAreaCore)getViewport().getComponent(0);
		textArea.setLineWrap(true);
		super.setBackground(textArea.getBackground());
		getViewport().setBackground(textArea.getBackground());
		this.stage = stage;
		// The editor field is still null here, so the text goes only to the text area and also
		// becomes the committed text.
		setText(text);
		fallbackEditor = stage;

		for (JComponent comp : new JComponent[] {this, textArea, getViewport()}) {
			comp.setEnabled(true);
			comp.setVisible(true);
			comp.setOpaque(true);
		}
		
		
		
		textArea.setFont(getFont());
		textArea.getCaret().setSelectionVisible(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		// Enabling these masks makes processEvent receive the events even though no listeners are
		// added.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
					| AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
		enableInputMethods(true);
	}
	
	
	/**
	 * setFont, setForeground and setBackground can run from the JScrollPane constructor while
	 * textArea is still null, hence the null checks.
	 */
	public void setFont(Font f) {
		super.setFont(f);
		if (textArea != null) {
			textArea.setFont(f);
		}
	}
	
	public void setForeground(Color fg) {
		super.setForeground(fg);
		if (textArea != null) {
			// Selected text uses the same colour as normal text.
			textArea.setSelectedTextColor(fg);
			textArea.setForeground(fg);
		}
	}
	
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (textArea != null) {
			textArea.setBackground(bg);
		}
	}
	
	
	private final Caret getTextCaret() {
		try {
			return textArea.getCaret();
		} catch (StageTextArea$ParseException ex) {
			return null;
		}
	}
	
	/**
	 * For example "[0-9]*" accepts "123" and the empty text but rolls back "12a".
	 */
	public void setValidationPattern(String plainText) {
		try {
			validationPattern = Pattern.compile(plainText);
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	public void setForwardTarget(Component comp) {
		try {
			forwardTarget = comp;
		} catch (StageTextArea$ParseException ex) {
		}
	}
		
	@Override
	public void processEvent(AWTEvent e) {
				
			if (e instanceof MouseEvent) {
				// During a grab, mouse events other than wheel events go straight to the grabbed
				// component in its own coordinates; the release ends the grab, and the early
				// return skips the repaint and the forward target.
				if (grabbedComponent != null && !(e instanceof MouseWheelEvent)) {
					MouseEvent me = (MouseEvent)e;
					Point p = SwingUtilities.convertPoint(this, me.getPoint(), grabbedComponent);
					e = new MouseEvent(grabbedComponent, me.getID(), me.getWhen(), me.getModifiers(),
							p.x, p.y, me.getClickCount(), me.isPopupTrigger(), me.getButton());
					grabbedComponent.dispatchEvent(e);
					if (e.getID() == MouseEvent.MOUSE_RELEASED)
						grabbedComponent = null;
					return;
				} else if (e instanceof MouseWheelEvent) {
					// Wheel events go through JScrollPane's own handling, which scrolls the
					// viewport.
					e.setSource(this);
					super.processEvent(e);
				} else {
					MouseEvent me = (MouseEvent)e;
					JScrollBar vsb = getVerticalScrollBar();
					JScrollBar hsb = getHorizontalScrollBar();
					// Hit tests use pane coordinates, and the rebuilt event is made relative to
					// the bar: a bar at x=180 clicked at x=185 receives x=5.
					if (vsb != null && vsb.isVisible() && vsb.getBounds().contains(me.getPoint())) {
						Rectangle bounds = vsb.getBounds();
						e = new MouseEvent(textArea, me.getID(), me.getWhen(), me.getModifiers(),
								me.getX() - bounds.x, me.getY() - bounds.y, me.getClickCount(),
								me.isPopupTrigger(), me.getButton());
						vsb.dispatchEvent(e);
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						updateGrab(me, vsb);
					} else if (hsb  != null && hsb.isVisible() && hsb.getBounds().contains(me.getPoint())) {
						Rectangle bounds = hsb.getBounds();
						e = new MouseEvent(textArea, me.getID(), me.getWhen(), me.getModifiers(),
								me.getX() - bounds.x, me.getY() - bounds.y, me.getClickCount(),
								me.isPopupTrigger(), me.getButton());
						hsb.dispatchEvent(e);
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						updateGrab(me, hsb);
					} else {
						// Over the text the point is shifted by the view position: with the view
						// scrolled down 40 pixels, a click at y=10 lands at y=50 in the text area.
						setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
						Rectangle rect = getViewport().getViewRect();
						e = new MouseEvent(textArea, me.getID(), me.getWhen(), me.getModifiers(),
								me.getX() + rect.x, me.getY() + rect.y, me.getClickCount(),
								me.isPopupTrigger(), me.getButton());
						e.setSource(textArea);
						textArea.dispatchEvent(e);
						updateGrab(me, textArea);
					}
				}
				
				repaint();
			} else {
				// Key events use dispatchKey so the text area handles them without holding focus;
				// afterwards viewport, pane and bars are laid out again so the scroll bars match
				// the changed text.
				e.setSource(textArea);
				if (e instanceof KeyEvent)
					TextAreaCore.dispatchKey(textArea, (KeyEvent)e);
				else
					textArea.dispatchEvent(e);
				getViewport().doLayout();
				doLayout();
				JScrollBar vsb = getVerticalScrollBar();
				JScrollBar hsb = getHorizontalScrollBar();
				if (vsb != null)
					vsb.doLayout();
				if (hsb != null)
					hsb.doLayout();
				repaint();
			}

			// The forward target receives the rebuilt event, so mouse events carry the translated
			// coordinates.
			if (forwardTarget != null)
				forwardTarget.dispatchEvent(e);
			
			if (e instanceof KeyEvent) {
				KeyEvent ke = (KeyEvent)e;
				// a plain dead-circumflex key press inserts a literal '^'
				if (ke.getKeyCode() == KeyEvent.VK_DEAD_CIRCUMFLEX && ke.getID() == KeyEvent.KEY_PRESSED && !ke.isShiftDown() && !ke.isAltDown() && !ke.isControlDown()) {
					insertText("^");
				}
				// Runs after every key event, releases included, so an edit that breaks the
				// pattern is undone at once.
				validateText();
			}
				
	}
	
	/**
	 * Only a press or drag starts a grab; moves and clicks leave the current grab as it is.
	 */
	private final void updateGrab(MouseEvent e, JComponent grab) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_DRAGGED)
			grabbedComponent = grab;
	}
	
	/**
	 * The selection is deleted first, so the text replaces it. Example: "abcd" with the caret at 2
	 * and no selection, inserting "^" gives "ab^cd" with the caret at 3. Because setText is used,
	 * the result also becomes the committed text.
	 */
	public void insertText(String text) {
		try {
			deleteSelection();
			String str = getText();
			int caret = getCaretPosition();
			setText(str.substring(0, caret) + text + str.substring(caret));
			setCaretPosition(caret + text.length());
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	/**
	 * Negative positions fall back to the caret; with an empty selection nothing changes. Example:
	 * "hello" with selection 1 to 3 becomes "hlo", caret 1.
	 */
	private final void deleteSelection() {
		String str = getText();
		int caret = getCaretPosition(), selStart = getSelectionStart(),
				selEnd = getSelectionEnd();
		if (caret < 0)
			caret = 0;
		if (selStart < 0)
			selStart = caret;
		if (selEnd < 0)
			selEnd = caret;
		if (selStart != selEnd) {
				setText(str.substring(0, selStart) +
					str.substring(selEnd));
				setCaretPosition(selStart);
		}
	}

	@Override
	public void paint(Graphics g) {
		try {
			// The getText call brings the editor in line with the text area before drawing; the
			// stage manager is told only after the pane has painted.
			getText();
			textArea.getCaret().setSelectionVisible(true);
			super.paint(g);
			GroupChat.instance.stageManager.onPaint(stage);
		} catch (StageTextArea$ParseException ex) {
		}
	}

	/**
	 * Reads from the editor when one is set; 0 if the exception is caught.
	 */
	public int getSelectionEnd() {
		try {
			if (editor != null) {
				return editor.getSelectionEnd();
			} else {
				return textArea.getSelectionEnd();
			}
		} catch (StageTextArea$ParseException ex) {
			return 0;
		}
	}

	public void setSelectionEnd(int newEnd) {
		try {
			if (editor != null) {
				editor.setSelectionEnd(newEnd);
			} else {
				textArea.setSelectionEnd(newEnd);
			}
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	public int getSelectionStart() {
		try {
			if (editor != null) {
				return editor.getSelectionStart();
			} else {
				return textArea.getSelectionStart();
			}
		} catch (StageTextArea$ParseException ex) {
			return 0;
		}
	}

	public void setSelectionStart(int newStart) {
		try {
			if (editor != null) {
				editor.setSelectionStart(newStart);
			} else {
				textArea.setSelectionStart(newStart);
			}
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	@Override
	public void setText(String text) {
		try {
			// Recorded first, so text set from code becomes the rollback target even if it does
			// not match the pattern.
			committedText = text;
			if (editor == null) {
				textArea.setText(text);
			} else {
				textArea.setText(text);
				// This call copies the new text and selection into the editor.
				getText();
			}
		} catch (StageTextArea$ParseException ex) {
		}
	}

	public void setHighlighter(Highlighter hl) {
		try {
			textArea.setHighlighter(hl);
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	@Override
	public String getText() {
		try {
			if (editor != null) {
				String eTxt = editor.getText();
				String str = textArea.getText();
				if (!eTxt.equals(str)) {
					editor.setText(str);
					Caret ourCaret = getTextCaret();
					Caret theirCaret = editor.getCaret();
					// The mark is placed first and then the dot is moved, so the editor gets the
					// same selection in the same direction.
					theirCaret.setDot(ourCaret.getMark());
					theirCaret.moveDot(ourCaret.getDot());
				}
				return str;
			} else {
				return textArea.getText();
			}
		} catch (StageTextArea$ParseException ex) {
			return null;
		}
	}

	// reverts to the last accepted text when the current one does not match the pattern
	private final String validateText() {
		try {
			String str = getText();
			if (validationPattern != null && !validationPattern.matcher(str).matches()) {
				// Rolling back goes through setText, which stores committedText again unchanged.
				setText(committedText);
				return committedText;
			}
			committedText = str;
			return str;
		} catch (StageTextArea$ParseException ex) {
			return null;
		}
	}
	
	/**
	 * Both the text area and the editor are moved so they stay at the same position.
	 */
	@Override
	public void setCaretPosition(int pos) {
			textArea.setCaretPosition(pos);
			if (editor != null)
				editor.setCaretPosition(pos);
	}

	/**
	 * Moves the dot but keeps the mark, which extends or shrinks the selection.
	 */
	public void moveCaretPosition(int pos) {
			textArea.moveCaretPosition(pos);
			if (editor != null)
				editor.moveCaretPosition(pos);
	}

	public int getCaretPosition() {
		try {
			if (editor != null) {
				return editor.getCaretPosition();
			} else {
				return textArea.getCaretPosition();
			}
		} catch (StageTextArea$ParseException ex) {
			return 0;
		}
	}

	/**
	 * With a stage, the whole stage is repainted and the given region is ignored.
	 */
	@Override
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
			return textArea.isEditable();
	}

	public void select(int start, int end) {
		try {
			if (editor != null) {
				editor.select(start, end);
			} else {
				textArea.select(start, end);
			}
		} catch (StageTextArea$ParseException ex) {
		}
	}

	public void selectAll() {
		try {
			if (editor != null) {
				editor.selectAll();
			} else {
				textArea.selectAll();
			}
		} catch (StageTextArea$ParseException ex) {
		}
	}

	public float getAlignmentX() {
			return alignmentX;
	}

	public void setAlignmentX(float alignmentX) {
		try {
			this.alignmentX = alignmentX;
		} catch (StageTextArea$ParseException ex) {
		}
	}

	public void setEditable(boolean editable) {
		textArea.setEditable(editable);
		if (editor != null)
			editor.setEditable(editable);
	}

	/**
	 * Later selection and caret calls go back to the text area alone, and its caret is hidden.
	 */
	public void hideEditor() {
		try {
			editor = null;
			getTextCaret().setVisible(false);
		} catch (StageTextArea$ParseException ex) {
		}
	}

	public void showEditor() {
		try {
			// The editor becomes the text area itself, and the caret is shown.
			editor = textArea;
			getTextCaret().setVisible(true);
		} catch (StageTextArea$ParseException ex) {
		}
	}

	@Override
	public void setDisplayedChar(char ch) {
		try {
			displayedChar = ch;
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	public char getDisplayedChar() {
			return displayedChar;
	}


	/**
	 * Calls the protected processKeyEvent through the static dispatchKey, so the outer pane can
	 * push key events into the area.
	 */
	public static class TextAreaCore extends JTextArea {
		private static final long serialVersionUID = -5305572015931300025L;

		private final void processKey(KeyEvent e) {
			try {
				processKeyEvent(e);
			} catch (StageTextArea$ParseException ex) {
			}
		}
		
		public static void dispatchKey(TextAreaCore tac, KeyEvent e) {
			try {
				tac.processKey(e);
			} catch (StageTextArea$ParseException ex) {
			}
		}
	}


	
	
	/**
	 * Lays out at once so the viewport and scroll bars fit the new bounds before the next paint.
	 */
	public void setBounds(int x, int y, int width, int height) {
		try {
			super.setBounds(x, y, width, height);
			doLayout();
			getViewport().doLayout();
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	
	public void setBounds(Rectangle r) {
		try {
			super.setBounds(r);
			doLayout();
			getViewport().doLayout();
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	public void setSize(int width, int height) {
		try {
			super.setSize(width, height);
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	public void setSize(Dimension d) {
		try {
			super.setSize(d);
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	public void bringWindowToFront() {
		try {
			FontFactory.bringToFront(stage);
		} catch (StageTextArea$ParseException ex) {
		}
	}
	
	/**
	 * No insert handler is offered.
	 */
	public IInsertTextHandler getInsertTextHandler() {
		return null;
	}

	public boolean isAllowInsert() {
			return allowInsert;
	}

	@Override
	public void setAllowInsert(boolean ai) {
		try {
			allowInsert = ai;
		} catch (StageTextArea$ParseException ex) {
		}
	}

	public void setEmptyText(String s) {
			// Stub only.
	}

	@Override
	public boolean isShowing() {
		try {
			// Counts as showing when either the stage or the pane is showing.
			return stage != null ? stage.isShowing() || super.isShowing() : super.isShowing();
		} catch (StageTextArea$ParseException ex) {
			return false;
		}
	}
	
	@Override
	public Point getLocationOnScreen() {
		try {
			// With a stage, screen positions are taken from the stage, not from this pane.
			return stage != null ? stage.getLocationOnScreen() : super.getLocationOnScreen();
		} catch (StageTextArea$ParseException ex) {
			return null;
		}
	}
}
