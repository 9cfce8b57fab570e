package unnamed;

import base.TextPanel;

import javax.swing.JScrollBar;

/**
 * Scrolls a text panel with the mouse wheel.
 */
public class WheelScrollHandler extends ScrollWheelHandler<JScrollBar> {

	public WheelScrollHandler(TextPanel panel) {
		super((JScrollBar) panel.schieber.getComponent(), null);
	}
}
