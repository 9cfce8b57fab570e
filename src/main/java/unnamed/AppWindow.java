package unnamed;

import java.awt.Toolkit;

public class AppWindow {

	public static Toolkit getToolkit() {
		return Toolkit.getDefaultToolkit();
	}
}
