/*
 * Contract pairing a check of whether to take an AWT event with its handling, alongside ZIndexed.
 */
package ani.handler;

import java.awt.AWTEvent;

import unnamed.ZIndexed;

public interface EventInterceptor extends ZIndexed {

    boolean shouldDispatchEvent(AWTEvent event);

    void dispatchEvent(AWTEvent event);
}
