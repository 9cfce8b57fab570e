/*
 * Two directions; GroupFrameStage passes Horizontal when it adds the chat spacer to its ad layout.
 */
package ani.layout;

public enum Orientation {
	Horizontal, Vertical
}
