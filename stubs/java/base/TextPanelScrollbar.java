/*
 * Stand-in for the chat client's text panel scrollbar (part of the TextPanel stand-in): a plain JScrollBar
 * whose value is the panel's scroll offset in pixels.
 */
package base;

import java.awt.Component;

import javax.swing.JScrollBar;

public class TextPanelScrollbar {

	final JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL);

	public Component getComponent() {
		return bar;
	}
}
