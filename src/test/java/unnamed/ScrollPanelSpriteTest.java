/*
 * Tests a scroll panel that puts a scroll bar beside a text panel only when the text overflows,
 * and a wheel handler that moves a JScrollBar. Wheel events go to the stage through
 * StageDriver.wheel, and paint is called after each content change before the bar's state is
 * checked.
 */
package unnamed;

import static ani.StageDriver.paint;
import static ani.StageDriver.wheel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AlignmentPoint;
import ani.Sprite;
import ani.Stage;
import ani.StageDriver;
import ani.TextPanelSprite;

import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;

import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class ScrollPanelSpriteTest {

	/**
	 * JUnit's default per-method lifecycle gives each test a fresh instance, and so a fresh stage.
	 */
	private final Stage stage = StageDriver.stage();

	/**
	 * Position and size as the sprite reports them, for comparison with the laid-out rectangles.
	 */
	private static Rectangle bounds(Sprite sprite) {
		return new Rectangle(sprite.getX(), sprite.getY(), sprite.getWidth(), sprite.getHeight());
	}

	@Test
	void theBarStandsBesideTheTextOnlyWhileItCanScrollAndTheWheelScrollsIt() throws Exception {
		TextPanelSprite text = new TextPanelSprite(1, stage.getServer(), "text", 200, 100);
		stage.addSprite(text);
		ScrollPanelSprite panel = new ScrollPanelSprite("scroll", 1, 1, text, stage);
		panel.setAlignmentPoint(AlignmentPoint.TOP_LEFT);
		stage.addSprite(panel);
		panel.setBounds(50, 50, 220, 100);
		// The bar is looked up by a name built from the text sprite's id.
		Sprite bar = stage.getSprite("ScrBar:text");
		// Called after each content change, before painting, so the bar's visibility matches the
		// current text.
		text.checkIfScrollBarEnabled();
		paint(stage);
		assertFalse(bar.isVisible());
		assertEquals(new Rectangle(50, 50, 220, 100), bounds(text));
		for (int i = 0; i < 20; i++)
			text.print("line " + i);
		text.checkIfScrollBarEnabled();
		paint(stage);
		assertTrue(bar.isVisible());
		int width = bar.getWidth();
		// With the bar showing, the text loses the bar's width and the bar sits flush with the
		// panel's right edge at x 270.
		assertEquals(new Rectangle(50, 50, 220 - width, 100), bounds(text));
		assertEquals(new Rectangle(270 - width, 50, width, 100), bounds(bar));
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 100, 80, 1);
		// the panel's own wheel listener and the text panel's wheel handler both scroll it
		assertTrue(panel.getScrollBar().getValue() > 15, "scrolled " + panel.getScrollBar().getValue());
	}

	@Test
	void aScrollWheelHandlerMovesAnEnabledBarByUnitsOrOneBlockWithinItsRange() throws Exception {
		JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL, 0, 10, 0, 100);
		bar.setUnitIncrement(4);
		bar.setBlockIncrement(20);
		stage.addMouseWheelListener(new ScrollWheelHandler<>(bar, stage));
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 10, 10, 1);
		// One unit notch with a unit increment of 4 moves the value from 0 to 12.
		assertEquals(12, bar.getValue());
		wheel(stage, MouseWheelEvent.WHEEL_BLOCK_SCROLL, 10, 10, 2);
		// Two block notches move it by one block of 20, from 12 to 32; one notch back returns it
		// to 12.
		assertEquals(32, bar.getValue());
		wheel(stage, MouseWheelEvent.WHEEL_BLOCK_SCROLL, 10, 10, -1);
		assertEquals(12, bar.getValue());
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 10, 10, -5);
		// Five unit notches back would go below the minimum, so the value stops at 0.
		assertEquals(0, bar.getValue());
		bar.setEnabled(false);
		// A disabled bar ignores the wheel.
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 10, 10, 1);
		assertEquals(0, bar.getValue());
	}
}
