/*
 * Sends synthetic mouse events to an EventDelegator and to an EventDelegatorCanvas, both wrapping
 * a TextPanel's content, and checks where each event arrives. Two Interceptor stubs with different
 * z indexes claim overlapping x ranges and log the ids delivered to them. A MouseAdapter logs what
 * reaches the content, and the chat command intercept logs link clicks. The expected lists show
 * enter and exit events produced as the receiver under the pointer changes.
 */
package ani.handler;

import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_ENTERED;
import static java.awt.event.MouseEvent.MOUSE_EXITED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import base.GroupChat;
import base.TextPanel;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.EventDelegatorCanvas;

class EventDelegatorTest {

	/** takes the mouse events from x = from up to x = to */
	private static class Interceptor extends Component implements EventInterceptor {
		private final int zIndex, from, to;
		final List<Integer> got = new ArrayList<>();

		Interceptor(int zIndex, int from, int to) {
			this.zIndex = zIndex;
			this.from = from;
			this.to = to;
			// Enabling the mouse masks makes AWT hand these events to processEvent even though no
			// listener is registered.
			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}

		@Override
		public int getZIndex() {
			return zIndex;
		}

		@Override
		public boolean shouldDispatchEvent(AWTEvent event) {
			int x = ((MouseEvent) event).getX();
			return x >= from && x < to;
		}

		@Override
		protected void processEvent(AWTEvent e) {
			got.add(e.getID());
		}
	}

	private final TextPanel panel = new TextPanel(new GroupChat(), 200, 2000, true, true, true, false);
	private final List<String> visited = new ArrayList<>();
	private final List<Integer> content = new ArrayList<>();
	private final Interceptor low = new Interceptor(1, 100, 200), high = new Interceptor(5, 150, 200);

	/** a panel 200x100 showing a link at its top left corner */
	EventDelegatorTest() {
		panel.forceSize(200, 100);
		panel.print("\u00b0>Go|/go<\u00b0", false, false);
		// Link clicks reach this intercept, which records the element passed in; the tests expect
		// /go.
		panel.setChatCommandIntercept((gc, pf, top, p, element, passive, decode, server, repliable) -> visited.add(element));
		MouseAdapter recorder = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				content.add(e.getID());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				content.add(e.getID());
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				content.add(e.getID());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				content.add(e.getID());
			}
		};
		panel.inhalt.addMouseListener(recorder);
		panel.inhalt.addMouseMotionListener(recorder);
	}

	private static void send(Component delegator, int id, int x) {
		// Press and drag carry the button-1 mask as if the button were held, while click and
		// release carry none; every event is at y 8.
		int modifiers = id == MOUSE_PRESSED || id == MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0;
		delegator.dispatchEvent(new MouseEvent(delegator, id, System.currentTimeMillis(), modifiers, x, 8, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void aClickOnALinkPassesTheInterceptorsThatDeclineItAndReachesTheTextPanel() {
		EventDelegator delegator = new EventDelegator(panel.inhalt);
		delegator.addEventInterceptor(low);
		delegator.addEventInterceptor(high);
		List<Object> announced = new ArrayList<>();
		PropertyChangeListener l = e -> announced.add(e.getNewValue());
		// propertySupport is static, so the listener is removed in finally to keep it from seeing
		// other tests' events.
		GroupChat.propertySupport.addPropertyChangeListener("GLOBAL_AWT_EVENT", l);
		try {
			// x 8 lies outside both ranges, so both interceptors decline and the click reaches the
			// link.
			send(delegator, MOUSE_CLICKED, 8);
		} finally {
			GroupChat.propertySupport.removePropertyChangeListener("GLOBAL_AWT_EVENT", l);
		}
		assertEquals(List.of("/go"), visited);
		assertEquals(List.of(), low.got);
		assertEquals(1, announced.size());
	}

	@Test
	void theHighestInterceptorThatAcceptsTakesTheEventAndADragItDeclinesGoesToTheContent() {
		EventDelegator delegator = new EventDelegator(panel.inhalt);
		delegator.addEventInterceptor(low);
		delegator.addEventInterceptor(high);
		// At x 170 both ranges match and high, with z index 5, gets the click; at x 120 only low
		// matches.
		send(delegator, MOUSE_CLICKED, 170);
		send(delegator, MOUSE_CLICKED, 120);
		send(delegator, MOUSE_PRESSED, 120);
		// x 250 is beyond both ranges, so this drag goes to the content; the drag back to 170
		// gives high an enter and a move while the content still gets the drag and the release.
		send(delegator, MOUSE_DRAGGED, 250);
		send(delegator, MOUSE_DRAGGED, 170);
		send(delegator, MOUSE_RELEASED, 170);
		assertEquals(List.of(MOUSE_ENTERED, MOUSE_CLICKED, MOUSE_EXITED, MOUSE_ENTERED, MOUSE_MOVED), high.got);
		assertEquals(List.of(MOUSE_ENTERED, MOUSE_CLICKED, MOUSE_PRESSED), low.got.subList(0, 3));
		assertFalse(low.got.contains(MOUSE_DRAGGED));
		assertEquals(List.of(MOUSE_DRAGGED, MOUSE_DRAGGED, MOUSE_RELEASED, MOUSE_EXITED), content);
	}

	@Test
	void theCanvasRoutesByTheSameRulesButKeepsADragWithTheInterceptorOfThePress() {
		EventDelegatorCanvas canvas = new EventDelegatorCanvas(panel.inhalt);
		canvas.addInterceptor(low);
		canvas.addInterceptor(high);
		send(canvas, MOUSE_CLICKED, 8);
		assertEquals(List.of("/go"), visited);
		send(canvas, MOUSE_CLICKED, 120);
		// high claims the press at 170, and the drag and release at x 8 still go to high although
		// its range is 150 to 200.
		send(canvas, MOUSE_PRESSED, 170);
		send(canvas, MOUSE_DRAGGED, 8);
		send(canvas, MOUSE_RELEASED, 8);
		assertEquals(List.of(MOUSE_ENTERED, MOUSE_CLICKED, MOUSE_EXITED), low.got);
		assertEquals(List.of(MOUSE_ENTERED, MOUSE_PRESSED, MOUSE_DRAGGED, MOUSE_RELEASED, MOUSE_EXITED), high.got);
		assertEquals(List.of(MOUSE_ENTERED, MOUSE_EXITED, MOUSE_ENTERED), content);
	}
}
