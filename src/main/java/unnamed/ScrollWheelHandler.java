package unnamed;

import ani.Stage;
import ani.handler.ScrollMouseWheelListener$ArrayOutOfBoundsException;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Vector;

/**
 * This wheel handler adjusts a scrollbar and consumes the mouse wheel event.
 */
public class ScrollWheelHandler<Scrollbar extends Component & Adjustable>
implements MouseWheelListener {

	/** The scrollbar this mouse wheel is changing. */
	private final Scrollbar scrollbar;

	private final Stage stage;

	public ScrollWheelHandler(final Scrollbar scrollbar, final Stage stage) {
		this.scrollbar = scrollbar;
		this.stage = stage;
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		try {
			if (!scrollbar.isEnabled()) {
				return;
			}

			if (stage != null) {
				Vector sprites = stage.getSpritesAt(e.getX(), e.getY(),
					stage.getClickHandlingSpriteFilter());

				// A pulldown list under the pointer keeps the wheel, and the event is returned
				// unconsumed so it can still reach the list.
				if (sprites.size() > 0) {

					for(int i = 0; i < sprites.size(); i++) {

						if (sprites.elementAt(i) instanceof PulldownList) {
							// Leave the wheel to a pulldown list under the pointer.
							return;
						}
					}
				}
			}

			// Unit scrolling uses getUnitsToScroll, so the platform's lines per notch are
			// included: 3 units with a unit increment of 10 move the value by 30.
			int newAdd;
			if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				newAdd = e.getUnitsToScroll() * scrollbar.getUnitIncrement();
			} else {
				// Block scrolling moves by a single block.
				int amount = e.getWheelRotation() < 0 ? -1 : 1;
				newAdd = amount * scrollbar.getBlockIncrement();
			}

			int old = scrollbar.getValue();
			int newValue = old + newAdd;

			// The new value is clamped to the range 0 through getMaximum().
			if (newValue < 0){
				newValue = 0;
			} else if (newValue > scrollbar.getMaximum()){
				newValue = scrollbar.getMaximum();
			}

			if (newValue != scrollbar.getValue()){
				scrollbar.setValue(newValue);
			}

			// Only events that reach this point are consumed, so a disabled scrollbar lets them
			// pass on.
			e.consume();
		} catch (ScrollMouseWheelListener$ArrayOutOfBoundsException ex) {
			return;
		}
	}
}
