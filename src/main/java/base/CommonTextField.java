/*
 * Declares the text-input operations the client relies on: text, caret and selection, editing
 * rules, shown character, font, colours, size, key listeners and painting.
 * Stage.addTextFieldSprite returns its field through this type.
 */
package base;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyListener;

/**
 * A text input of the client.
 */
public interface CommonTextField {
	public String getText();

	public void setText(String text);

	public int getCaretPosition();

	public void setCaretPosition(int pos);

	public void moveCaretPosition(int pos);

	public int getSelectionStart();

	public int getSelectionEnd();

	public void setEditable(boolean editable);

	public void setValidationPattern(String pattern);

	public void setAllowInsert(boolean allowInsert);

	public void setDisplayedChar(char c);

	public void setAlignmentX(float alignmentX);

	public void addKeyListener(KeyListener l);

	public Font getFont();

	public void setFont(Font f);

	public Color getForeground();

	public void setForeground(Color c);

	public void setBackground(Color c);

	public int getHeight();

	public void setSize(int width, int height);

	public void paint(Graphics g);
}
