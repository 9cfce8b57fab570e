/*
 * A plain Swing frame type; it declares nothing beyond what JFrame has.
 */
package unnamed;

import javax.swing.JFrame;

public class BaseFrame extends JFrame {
}
