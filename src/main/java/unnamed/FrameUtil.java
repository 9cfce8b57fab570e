package unnamed;

import java.awt.Frame;

/**
 * Sets up the client's windows.
 */
public class FrameUtil {

	/**
	 * Before the window gets its content: it opens in the middle of the screen.
	 */
	public static void prepare(Frame frame) {
		frame.setLocationRelativeTo(null);
	}

	/**
	 * After the window got its content: it is laid out.
	 */
	public static void finish(Frame frame) {
		frame.validate();
	}
}
