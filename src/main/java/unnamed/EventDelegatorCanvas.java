/*
 * Sits as a non-focusable AWT canvas over a target component and routes every mouse event to
 * exactly one EventInterceptor. The receiver is the first interceptor in descending z order whose
 * shouldDispatchEvent accepts the event, or the target itself if none does. It remembers the last
 * receiver, so it can synthesize MOUSE_ENTERED and MOUSE_EXITED when the receiver changes and keep
 * drags with the interceptor that started them. Size, visibility, hit testing and cursor come from
 * the target or from the current Stage. Add, remove and clear change the copy-on-write list under
 * a lock while routing iterates it without locking.
 */
package unnamed;

import ani.Stage;
import ani.handler.EventInterceptor;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDelegatorCanvas extends Canvas implements MouseListener, MouseMotionListener, MouseWheelListener {

	private static final long serialVersionUID = 3097815766777971608L;
	private final TargetComponent target;
	/** List has to be sorted (Reverse) by z-Index */
	private final List<EventInterceptor> interceptors;
	/**
	 * Guards the combined updates to interceptors and currentTarget in add, remove and clear;
	 * routeEvent reads both without taking it.
	 */
	private Object lock; 
	
	public EventDelegatorCanvas(final TargetComponent target) {
		this.interceptors = new CopyOnWriteArrayList<EventInterceptor>();
		this.lock = new Object();
		this.target = target;
		this.currentTarget = null;
		setFocusable(false);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
	}
	private volatile EventInterceptor currentTarget = null;
	/**
	 * Set once a drag has gone to currentTarget; stays true until a MOUSE_RELEASED arrives.
	 */
	private boolean buttonHeld;
	public void routeEvent(AWTEvent e) {
		EventInterceptor ei = currentTarget;
		// An exit goes only to the current receiver and clears it, so the next event picks a
		// receiver afresh.
		if(e.getID() == MouseEvent.MOUSE_EXITED) {
			if(ei != null) {
				e.setSource(ei);
				ei.dispatchEvent(e);
				currentTarget = null;
			}
			return;
		}
		// While dragging, events stay with the captured receiver. The release itself is delivered
		// there, then a MOUSE_MOVED copy continues through normal selection so hover can pass to
		// whatever is now under the pointer.
		if(ei != null && (e.getID() == MouseEvent.MOUSE_DRAGGED || buttonHeld)) {
			e.setSource(ei);
			ei.dispatchEvent(e);
			buttonHeld = e.getID() != MouseEvent.MOUSE_RELEASED;
			if(buttonHeld) {
				return;
			}
			e = cloneEvent((MouseEvent) e,null,MouseEvent.MOUSE_MOVED);
		}
		// Each interceptor is probed with itself set as the event source; the target is the
		// fallback when none accepts.
		EventInterceptor et = target;
		for(final EventInterceptor i : interceptors) {
			e.setSource(i);
			if(i.shouldDispatchEvent(e)) {
				et = i;
				break;
			}
		}
		
		if(e instanceof MouseEvent) {
			// A new receiver gets a synthetic ENTERED before the real event, unless the event is
			// itself an ENTERED. The previous receiver gets an EXITED afterwards.
			if(et != ei && e.getID() != MouseEvent.MOUSE_ENTERED) {
				et.dispatchEvent(cloneEvent((MouseEvent) e,et,MouseEvent.MOUSE_ENTERED));
			}
		}
		e.setSource(et);
		et.dispatchEvent(e);
		
		if(e instanceof MouseEvent) {
			if(et != ei) {
				if(ei != null) {
					ei.dispatchEvent(cloneEvent((MouseEvent) e,ei,MouseEvent.MOUSE_EXITED));
				}
			}
		}
		currentTarget = et;
	}
	
	/**
	 * Copies time, modifiers, position, clicks and button under a new id. The first constructor
	 * also copies screen coordinates; if it throws, the shorter constructor is used. The source is
	 * set to o last.
	 */
	private final MouseEvent cloneEvent(MouseEvent e, Object o, int id) {
		MouseEvent me;
		try {
			me = new MouseEvent(
				this, 
				id,
				e.getWhen(), 
				e.getModifiers(), 
				e.getX(), 
				e.getY(), 
				e.getXOnScreen(), 
				e.getYOnScreen(), 
				e.getClickCount(), 
				e.isPopupTrigger(), 
				e.getButton());
		} catch (Exception ex) {
			// fallback without screen coordinates
			me = new MouseEvent(
				this, 
				id,
				e.getWhen(), 
				e.getModifiers(), 
				e.getX(), 
				e.getY(), 
				e.getClickCount(), 
				e.isPopupTrigger(), 
				e.getButton());
		}
		me.setSource(o);
		return me;
	}

	public void mouseClicked(final MouseEvent e) {
		routeEvent(e);
	}
	public void mousePressed(final MouseEvent e) {
		routeEvent(e);
	}
	public void mouseReleased(final MouseEvent e) {
		routeEvent(e);
	}
	public void mouseEntered(final MouseEvent e) {
		routeEvent(e);
	}
	public void mouseExited(final MouseEvent e) {
		routeEvent(e);
	}
	public void mouseDragged(final MouseEvent e) {
		routeEvent(e);
	}
	public void mouseMoved(final MouseEvent e) {
		routeEvent(e);
	}
	public void mouseWheelMoved(final MouseWheelEvent e) {
		routeEvent(e);
	}
	/**
	 * These overrides make the canvas report the target's geometry and visibility as its own.
	 */
	public int getWidth() {
		return target.getWidth();
	}
	public int getHeight() {
		return target.getHeight();
	}
	public Dimension getSize() {
		return target.getSize();
	}
	public Dimension getSize(Dimension rv) {
		return target.getSize(rv);
	}
	public boolean isVisible() {
		return target.isVisible();
	}
	public boolean contains(int x, int y) {
		return target.contains(x, y);
	}
	public boolean contains(Point point) {
		return target.contains(point);
	}

	public Component getTargetComponent() {
		return target;
	}
	public void addInterceptor(final EventInterceptor ei) {
		synchronized (lock) {
			// The reversed ZIndexOrder keeps the list in descending z order, and -pos-1 turns a
			// miss into the insertion point (-3 becomes index 2). An interceptor comparing equal
			// to one already present is not added.
			int newPos = Collections.binarySearch(interceptors, ei, Collections.reverseOrder(new ZIndexOrder()));
			if(newPos < 0) {
				newPos = -newPos-1;
				interceptors.add(newPos,ei);
			}
		}
	}
	public void removeInterceptor(final EventInterceptor ei) {
		synchronized (lock) {
			interceptors.remove(ei);
			// Clearing the receiver stops captured drags and exit events from reaching a removed
			// interceptor.
			if(currentTarget == ei) {
				currentTarget = null;
			}
		}
	}

	public void clearInterceptors() {
		synchronized (lock) {
			interceptors.clear();
			currentTarget = null;
		}
	}
	public Cursor getCursor() {
		final EventInterceptor ei = currentTarget;
		// The cursor of a Stage receiver takes priority; otherwise the target's cursor component
		// supplies it.
		if(ei instanceof Stage) {
			return ((Stage)ei).getCursor();
		} else {
			return target.getCursorComponent().getCursor();
		}
	}
	public List<EventInterceptor> getInterceptors() {
		return interceptors;
	}
}
