/*
 * Layout node contract for setting position and size, toggling visibility, and assigning a layout
 * manager and a clip shape.
 */
package ani.layout;

import java.awt.Shape;

import unnamed.LayoutNode;

public interface Layoutable extends LayoutNode {

    boolean setPosition(int x, int y);

    boolean setSize(int width, int height);

    boolean isVisible();

    void setVisible(boolean visible);

    void setLayoutManager(MultiLayout layoutManager);

    void setClip(Shape clip);

}
