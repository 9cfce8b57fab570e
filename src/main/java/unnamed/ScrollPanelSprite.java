/*
 * Wraps a content sprite and a JScrollBar into one group sprite and lays them side by side: the
 * content takes the remaining width and the bar keeps its preferred width. The bar sits in its own
 * sprite on the stage and is shown only while the JScrollBar is enabled. Wheel events on the
 * content move the bar's value. Changes to the bar's enabled property reach propertyChange, which
 * keeps the bar sprite's visibility in step.
 */
package unnamed;

import ani.AnimationStep;
import ani.GroupSprite;
import ani.ScrollbarWrapperSprite$ArrayOutOfBoundsException;
import ani.Sprite;
import ani.Stage;
import ani.TextPanelSprite;
import ani.layout.MultiLayout;
import ani.layout.Orientation;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollBar;

/**
 * Integriert eine Sprite o. ä. (z. B. TextPanelSprite) zusammen mit einer Scrollbar in einen
 * {@link ani.GroupSprite}, damit diese scrollbar wird.
 * Horizontal wird per {@link ani.layout.MultiLayout "w1"} fitting eingefügt.
 */
public class ScrollPanelSprite extends GroupSprite implements PropertyChangeListener {

    /**
     * Sprite that carries the scroll bar on the stage; it is 20 pixels wide and as tall as the
     * content was when created.
     */
    private final SpriteWithComponent scrollBarSprite;
    private final MultiLayout layout;
    private Sprite content;
    private final JScrollBar scrollBar;

    public ScrollPanelSprite(String name, int z, int numberOfUnits, TextPanelSprite content, Stage stage) {
        // Takes the scroll bar from the text panel's schieber component, which must be a
        // JScrollBar or the cast throws.
        this(name, z, numberOfUnits, content, (JScrollBar)content.getPanel().schieber.getComponent(), stage);
    }

    public ScrollPanelSprite(String name, int z, int numberOfUnits, Sprite content, JScrollBar scrollBar, Stage stage) {
        super(name);
        this.content = content;
        this.scrollBar = scrollBar;
        scrollBar.setUI(new CustomScrollBarUI());
        // The bar sprite shares the content's z index, group and attachment point, so both stack
        // and move together.
        scrollBarSprite = new SpriteWithComponent(content.getZIndex(), stage, "ScrBar:" + content.getID(), 20, content.getHeight(), scrollBar);
        scrollBarSprite.addAnimationStep(new AnimationStep(0,0,0,0));
        scrollBarSprite.setGroupID(content.getGroupID());
        scrollBarSprite.setAttachmentPoint(content.getAttachmentPoint());
        setAttachmentPoint(content.getAttachmentPoint());
        stage.addSprite(scrollBarSprite);

        layout = new MultiLayout(name);
        addComponentListener(layout);
        // w1 lets the content fill whatever width is left after the bar's fixed preferred width.
        layout.add(content, Orientation.Horizontal, "w1");
        layout.add(scrollBarSprite, Orientation.Horizontal, "FIX_PREFERRED_SIZE");

        // Starts hidden, so updateVisibility below animates it in only if the bar is enabled.
        scrollBarSprite.setVisible(false);

        content.setMouseEventListener(new MouseAdapter() {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                Adjustable scrBar = scrollBarOf(ScrollPanelSprite.this);
                Component scrComp = (Component)scrBar;
                if (scrComp.isEnabled()) {
                    // Each wheel unit moves the bar by 5 values, e.g. 3 units down add 15; a
                    // disabled bar ignores the wheel.
                    scrBar.setValue(scrBar.getValue() + e.getUnitsToScroll() * 5);
                }
            }
        });
        scrollBar.addPropertyChangeListener("enabled", this);

        updateVisibility();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        updateVisibility();
    }

    public void updateVisibility() {
        // Acts only when sprite visibility and the enabled state disagree, so repeated enabled
        // events don't restart the animation; the layout is registered as the animation's stop
        // observer.
        if (scrollBarSprite.isVisible() != scrollBar.isEnabled()) {
            scrollBarSprite.setVisibleAnim(scrollBar.isEnabled()).setStopObserver(layout);
        }
    }

    @Override
    public void destroy() {
        try {
            super.destroy();
            // Removing the listener keeps a destroyed panel from reacting to later enabled changes
            // of the shared scroll bar.
            scrollBar.removePropertyChangeListener("enabled", this);
        } catch (ScrollbarWrapperSprite$ArrayOutOfBoundsException e) {
        }
    }

    @Override
    public Dimension getPreferredSize() {
        try {
            Dimension ps = super.getPreferredSize();
            // Falls back to the content's preferred size when the group reports none.
            return ps != null ? ps : content.getPreferredSize();
        } catch (ScrollbarWrapperSprite$ArrayOutOfBoundsException e) {
        }
        return null;
    }

    public JScrollBar getScrollBar() {
        return scrollBar;
    }

    public static JScrollBar scrollBarOf(ScrollPanelSprite sps) {
        return sps.scrollBar;
    }

}
