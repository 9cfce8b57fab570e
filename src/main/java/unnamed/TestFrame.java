/*
 * A bare Swing frame that can be made with or without a title.
 */
package unnamed;

import javax.swing.JFrame;

public class TestFrame extends JFrame {

	public TestFrame() {
	}

	public TestFrame( String title ) {
		super( title );
	}
}
