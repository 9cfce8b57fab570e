/*
 * Drives a TextPanelSprite on a StageDriver stage, 400x300 with a chat client. The tests print
 * text, paint, and send mouse, wheel and key events on the event thread. They check text height,
 * sprite height and size events, the scroll bar value, the cursor, and which link commands reach
 * the panel's command interceptor, which records them in visited. JUnit makes a new instance for
 * each test, so each test gets its own stage and its own list.
 */
package ani;

import static ani.StageDriver.click;
import static ani.StageDriver.key;
import static ani.StageDriver.mouse;
import static ani.StageDriver.paint;
import static ani.StageDriver.wheel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import base.TextPanel;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollBar;

import org.junit.jupiter.api.Test;

class TextPanelSpriteTest {

	private static final String LINK = "\u00b0>Go|/go<\u00b0";

	private final Stage stage = StageDriver.stage();
	private final List<String> visited = new ArrayList<>();

	/** a chat panel 200 wide with its top left corner at 100/100 */
	private TextPanelSprite panel(int height) {
		// With TOP_LEFT alignment, the step's 100/100 is the panel's top-left corner, so stage
		// points map to the panel by subtracting 100 from each coordinate.
		TextPanelSprite sprite = new TextPanelSprite(1, stage.getServer(), "chat", 200, height);
		sprite.setAlignmentPoint(AlignmentPoint.TOP_LEFT);
		sprite.addAnimationStep(new AnimationStep(100, 100));
		sprite.getPanel().setChatCommandIntercept((gc, pf, top, panel, element, passive, decode, server, repliable) -> visited.add(element));
		stage.addSprite(sprite);
		return sprite;
	}

	private static void printLines(TextPanelSprite sprite, int count) {
		for (int i = 0; i < count; i++)
			sprite.print("line " + i);
	}

	private static JScrollBar bar(TextPanelSprite sprite) {
		return (JScrollBar) sprite.getSchieber().getComponent();
	}

	/**
	 * Rounds odd heights up: 33 gives 34, and 34 stays 34.
	 */
	private static int even(int height) {
		return height + height % 2;
	}

	@Test
	void printedTextGrowsThePanelAndAClickOnAPrintedLinkReachesItsInterceptor() throws Exception {
		TextPanelSprite sprite = panel(100);
		int empty = sprite.getPanel().getTextHeight();
		sprite.print(LINK);
		sprite.print("second line");
		paint(stage);
		assertTrue(sprite.getPanel().getTextHeight() > empty);
		click(stage, 108, 108);
		assertEquals(List.of("/go"), visited);
	}

	@Test
	void printReplaceAndClearSetTheTextAndThePaintAfterAChangeReportsItOnce() throws Exception {
		TextPanelSprite sprite = panel(100);
		TextPanel panel = sprite.getPanel();
		int emptyWidth = panel.inhalt.getTextWidth();
		int[] changes = { 0 };
		sprite.setChangeListener(e -> changes[0]++);
		sprite.print("one");
		int oneLine = panel.getTextHeight();
		sprite.print("two");
		assertTrue(panel.getTextHeight() > oneLine);
		sprite.printReplace("three");
		assertEquals(oneLine, panel.getTextHeight());
		paint(stage);
		paint(stage);
		assertEquals(1, changes[0]);
		sprite.setTextBorderSize(12);
		assertEquals(oneLine + 20, panel.getTextHeight());
		sprite.clearTextPanel();
		assertEquals(emptyWidth + 20, panel.inhalt.getTextWidth());
	}

	@Test
	void anAutoAdjustedHeightFollowsTheTextRoundedUpToEvenAndFiresSize() throws Exception {
		TextPanelSprite sprite = panel(10);
		sprite.setAutoAdjustHeight(true);
		List<String> sizes = new ArrayList<>();
		sprite.getPropertyChangeSupport().addPropertyChangeListener(e -> sizes.add(e.getPropertyName() + " " + e.getOldValue() + "->" + e.getNewValue()));
		sprite.print("one");
		paint(stage);
		int oneLine = even(sprite.getPanel().getTextHeight());
		sprite.print("two");
		paint(stage);
		paint(stage);
		int twoLines = sprite.getPanel().getTextHeight();
		assertEquals(even(twoLines), sprite.getHeight());
		assertEquals(twoLines, sprite.getPreferredSize().height);
		assertEquals(List.of("SIZE 10->" + oneLine, "SIZE " + oneLine + "->" + even(twoLines)), sizes);
	}

	@Test
	void aDynamicHeightGrowsWithTheTextUpToItsMaximumAndScrollsDownWhenItGrows() throws Exception {
		TextPanelSprite sprite = panel(20);
		sprite.setDynamicResizeHeightEnabled(true, 60, true);
		printLines(sprite, 2);
		paint(stage);
		assertEquals(sprite.getPanel().getTextHeight(), sprite.getHeight());
		printLines(sprite, 3);
		paint(stage);
		assertEquals(60, sprite.getHeight());
		assertEquals(sprite.getPanel().getTextHeight() - 60, bar(sprite).getValue());
	}

	@Test
	void bottomFollowingKeepsTheLastPrintedLineInView() throws Exception {
		TextPanelSprite sprite = panel(100);
		printLines(sprite, 10);
		assertEquals(0, bar(sprite).getValue());
		sprite.setBottomFollowingEnabled(true);
		sprite.print("last");
		assertEquals(sprite.getPanel().getTextHeight() - 100, bar(sprite).getValue());
	}

	@Test
	void theHandShowsOverALinkAndADragLeavingTheSpriteStillReachesThePanel() throws Exception {
		TextPanelSprite sprite = panel(100);
		sprite.print(LINK);
		List<Point> drags = new ArrayList<>();
		sprite.getPanel().inhalt.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				drags.add(e.getPoint());
			}
		});
		paint(stage);
		mouse(stage, MouseEvent.MOUSE_MOVED, 108, 108);
		paint(stage);
		assertEquals(Cursor.HAND_CURSOR, stage.getCursor().getType());
		mouse(stage, MouseEvent.MOUSE_MOVED, 108, 180);
		paint(stage);
		assertEquals(Cursor.DEFAULT_CURSOR, stage.getCursor().getType());
		mouse(stage, MouseEvent.MOUSE_PRESSED, 108, 180);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 350, 250);
		mouse(stage, MouseEvent.MOUSE_RELEASED, 350, 250);
		assertEquals(List.of(new Point(250, 150)), drags);
		sprite.setReceiveMouseEventsEnabled(false);
		click(stage, 108, 108);
		assertEquals(List.of(), visited);
	}

	@Test
	void theWheelOverTheSpriteScrollsThePanelByItsScrollSpeed() throws Exception {
		TextPanelSprite sprite = panel(100);
		sprite.setScrollSpeed(10);
		printLines(sprite, 20);
		paint(stage);
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 150, 150, 1);
		assertEquals(30, bar(sprite).getValue());
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 50, 50, 1);
		assertEquals(30, bar(sprite).getValue());
		wheel(stage, MouseWheelEvent.WHEEL_UNIT_SCROLL, 150, 150, -1);
		assertEquals(0, bar(sprite).getValue());
	}

	@Test
	void keysScrollThePanelOnlyWhileItHasTheStageFocus() throws Exception {
		TextPanelSprite sprite = panel(100);
		printLines(sprite, 20);
		paint(stage);
		click(stage, 150, 150);
		key(stage, KeyEvent.VK_PAGE_DOWN, 0);
		assertEquals(100, bar(sprite).getValue());
		stage.setInternalFocus(sprite, false);
		key(stage, KeyEvent.VK_PAGE_DOWN, 0);
		assertEquals(100, bar(sprite).getValue());
	}
}
