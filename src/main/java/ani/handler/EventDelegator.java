/*
 * Sends mouse events from the underlying content to the topmost interceptor that accepts them, or
 * else to the content itself. Each listener callback goes into dispatchToDelegate. That method
 * remembers the chosen target in activeInterceptor and creates ENTERED and EXITED events when the
 * target changes. After a drag starts, events stay with that target until the button is released.
 * The interceptor list is kept in descending z order. It is changed under a lock, while dispatch
 * reads it without one. Size, visibility, hit tests and the cursor are taken from the content or
 * the active target.
 */
package ani.handler;

import base.GroupChat;
import base.TextPanel;

import java.awt.AWTEvent;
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

import unnamed.CursorProvider;
import unnamed.ZIndexOrder;

public class EventDelegator extends Component implements MouseMotionListener, MouseListener, MouseWheelListener {
  private static final long serialVersionUID= 3097815766777971608L;
  private final TextPanel.Content content;
  private final List<EventInterceptor> interceptors= new CopyOnWriteArrayList<>();
  private Object lock= new Object();
  private volatile EventInterceptor activeInterceptor= null;
  /**
   * Set when a drag starts on the active target, cleared on release, so moves and the release in
   * between go to that target.
   */
  private boolean forwarding;

  public EventDelegator(TextPanel.Content content) {
    this.content= content;
    setFocusable(false);
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseWheelListener(this);
  }

  public void dispatchToDelegate(AWTEvent aEvt) {
    // Keeps the original event, because aEvt may be replaced by a MOUSE_MOVED copy, and the
    // finally block must test the original id.
    final AWTEvent evt= aEvt;
    try {
      EventInterceptor n= activeInterceptor;
      // When the mouse leaves, only the active target is told, and it is cleared without choosing
      // a new one.
      if (aEvt.getID() == MouseEvent.MOUSE_EXITED) {
        if (n != null) {
          aEvt.setSource(n);
          n.dispatchEvent(aEvt);
          activeInterceptor= null;
        }
        return;
      }
      // drags keep going to the active interceptor until the button is released
      if (n != null && (aEvt.getID() == MouseEvent.MOUSE_DRAGGED || forwarding)) {
        aEvt.setSource(n);
        if (n.shouldDispatchEvent(aEvt)) {
          n.dispatchEvent(aEvt);
        }
        else {
          // If the active target no longer accepts the drag, the content takes it over and becomes
          // active.
          activeInterceptor= n= content;
          aEvt.setSource(n);
          n.dispatchEvent(aEvt);
        }
        forwarding= aEvt.getID() != MouseEvent.MOUSE_RELEASED;
        if (!forwarding) {
          // After a release, a synthetic move goes through normal hit testing, so whatever lies
          // under the pointer now gets its enter and exit events.
          aEvt= copyEvent((MouseEvent) aEvt, null, MouseEvent.MOUSE_MOVED);
        }
        else
          return;
      }
      EventInterceptor previous= n;
      n= content;
      // The list is in descending z order, so the first interceptor that accepts is the topmost
      // one. The source is set before the test because the test may depend on it.
      for (EventInterceptor interceptor : interceptors) {
        aEvt.setSource(interceptor);
        if (interceptor.shouldDispatchEvent(aEvt)) {
          n= interceptor;
          break;
        }
      }
      if (aEvt instanceof MouseEvent) {
        // The new target gets an ENTERED event before the event itself, unless the event already
        // is an ENTERED.
        if (n != previous && aEvt.getID() != MouseEvent.MOUSE_ENTERED)
          n.dispatchEvent(copyEvent((MouseEvent) aEvt, n, MouseEvent.MOUSE_ENTERED));
      }
      aEvt.setSource(n);
      n.dispatchEvent(aEvt);
      if (aEvt instanceof MouseEvent) {
        // The old target gets its EXITED event after the new target has handled the event.
        if (n != previous) {
          if (previous != null)
            previous.dispatchEvent(copyEvent((MouseEvent) aEvt, previous, MouseEvent.MOUSE_EXITED));
        }
      }
      this.activeInterceptor= n;
    } finally {
      // Press, release and click are also announced globally, even if dispatch threw.
      if (evt.getID() == MouseEvent.MOUSE_PRESSED || evt.getID() == MouseEvent.MOUSE_RELEASED || evt.getID() == MouseEvent.MOUSE_CLICKED) {
        GroupChat.propertySupport.firePropertyChange("GLOBAL_AWT_EVENT", null, evt);
      }
      updateCursor();
    }
  }

  /**
   * The cursor comes first from a CursorProvider, then from a Component target, then from the
   * content. It is set on the cursor component only when the reference differs.
   */
  private final void updateCursor() {
    EventInterceptor n= activeInterceptor;
    Cursor cursor;
    if (n instanceof CursorProvider) {
      cursor= ((CursorProvider) n).getProvidedCursor();
    }
    else if (n instanceof Component) {
      cursor= ((Component) n).getCursor();
    }
    else
      cursor= content.getCursor();
    final Component com= content.getMouseCursorComponent();
    if (cursor != com.getCursor()) {
      com.setCursor(cursor);
    }
  }

  /**
   * The copy keeps the original coordinates, time and button. If the constructor with screen
   * coordinates throws, a copy without them is made instead.
   */
  private final MouseEvent copyEvent(MouseEvent aMe, Object target, int evtId) {
    MouseEvent newEvt= null;
    try {
      newEvt= new MouseEvent(this, evtId, aMe.getWhen(), aMe.getModifiers(), aMe.getX(), aMe.getY(), aMe.getXOnScreen(), aMe.getYOnScreen(), aMe.getClickCount(), aMe.isPopupTrigger(), aMe.getButton());
    } catch (Exception e) {
      newEvt= new MouseEvent(this, evtId, aMe.getWhen(), aMe.getModifiers(), aMe.getX(), aMe.getY(), aMe.getClickCount(), aMe.isPopupTrigger(), aMe.getButton());
    }
    newEvt.setSource(target);
    return newEvt;
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    dispatchToDelegate(e);
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {
    dispatchToDelegate(e);
  }

  /**
   * These overrides take geometry, visibility and hit testing from the content, so this component
   * behaves as if it were the content.
   */
  @Override
  public int getWidth() {
    return content.getWidth();
  }

  @Override
  public int getHeight() {
    return content.getHeight();
  }

  @Override
  public Dimension getSize() {
    return content.getSize();
  }

  @Override
  public Dimension getSize(Dimension rv) {
    return content.getSize(rv);
  }

  @Override
  public boolean isVisible() {
    return content.isVisible();
  }

  @Override
  public boolean isShowing() {
    return content.isShowing();
  }

  @Override
  public boolean contains(int x, int y) {
    return content.contains(x, y);
  }

  @Override
  public boolean contains(Point p) {
    return content.contains(p);
  }

  public Component getDelegate() {
    return content;
  }

  public void addEventInterceptor(EventInterceptor interceptor) {
    synchronized (lock) {
      // A negative result gives the insertion point as -idx - 1. For example, -3 means insert at
      // index 2. A result of zero or more means an interceptor that compares equal is already
      // there, and nothing is added.
      int idx= Collections.binarySearch(interceptors, interceptor, Collections.reverseOrder(new ZIndexOrder()));
      if (idx < 0) {
        interceptors.add(-idx - 1, interceptor);
      }
    }
  }

  public void removeEventInterceptor(EventInterceptor interceptor) {
    synchronized (lock) {
      interceptors.remove(interceptor);
      // If the removed interceptor was active, it is cleared so the cursor falls back.
      if (activeInterceptor == interceptor) {
        activeInterceptor= null;
        updateCursor();
      }
    }
  }

  public void clearEventInterceptors() {
    synchronized (lock) {
      interceptors.clear();
      activeInterceptor= null;
      updateCursor();
    }
  }

  @Override
  public Cursor getCursor() {
    // Follows the same order as updateCursor, but ends with the cursor component's own cursor.
    EventInterceptor n= activeInterceptor;
    if (n instanceof CursorProvider)
      return ((CursorProvider) n).getProvidedCursor();
    if (n instanceof Component)
      return ((Component) n).getCursor();
    return content.getMouseCursorComponent().getCursor();
  }

  public List<EventInterceptor> getEventInterceptors() {
    // Returns the live list, not a copy.
    return interceptors;
  }

  @Override
  public Point getLocationOnScreen() {
    // AWT throws when asked for the screen location of a component that is not showing, so an
    // undisplayable one reports the origin instead.
    if (!this.isDisplayable()) {
      return new Point();
    }
    return super.getLocationOnScreen();
  }
}
