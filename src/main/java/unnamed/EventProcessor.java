package unnamed;

import java.awt.AWTEvent;

/**
 * A component that takes the events a sprite forwards to it.
 */
public interface EventProcessor {
	/**
	 * Public, so sprites can call what Component keeps protected.
	 */
	public void processEvent(AWTEvent e);
}
