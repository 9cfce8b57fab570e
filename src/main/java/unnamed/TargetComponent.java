package unnamed;

import ani.handler.EventInterceptor;

import java.awt.Component;

/**
 * The component under interceptors, which gets the events they leave.
 */
public abstract class TargetComponent extends Component implements EventInterceptor {

	/**
	 * Each target names the component whose cursor it shows.
	 */
	public abstract Component getCursorComponent();
}
