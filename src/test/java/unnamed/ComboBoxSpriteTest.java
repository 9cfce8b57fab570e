/*
 * Puts a ComboBoxSprite of the group combo, with twenty fruit names, on a SiteStage stage at
 * 200,40, 120 by 20 pixels, and records each ActionEvent it fires. Each test opens the list with
 * Enter or a click, moves the highlight with keys, the mouse or the wheel, and checks row colours
 * in painted stage images. An event must be fired only when a row is chosen, by Enter, Tab or a
 * click; Escape and an outside click close the list without one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SiteStage.GREY;
import static unnamed.SiteStage.click;
import static unnamed.SiteStage.hit;
import static unnamed.SiteStage.mouse;
import static unnamed.SiteStage.paint;
import static unnamed.SiteStage.rgb;
import static unnamed.SiteStage.wheel;

import ani.AnimationStep;
import ani.Stage;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ComboBoxSpriteTest {

	static final int WHITE = 0xFFFFFF, HIGHLIGHT = 0xFDFFD7;
	/**
	 * twenty items, more than the list shows at once, so the list scrolls, has a scrollbar and can
	 * be paged.
	 */
	static final String[] FRUIT = { "Apple", "Banana", "Blueberry", "Cherry", "Date", "Elder", "Fig", "Grape", "Hazel", "Kiwi",
			"Lemon", "Lime", "Mango", "Nectarine", "Olive", "Peach", "Pear", "Plum", "Quince", "Raisin" };
	/** the list opens under the combo box, which spans 140..260 x 30..50 */
	static final int LIST_TOP = 51, ROW_X = 235;

	Stage stage;
	ComboBoxSprite combo;
	/**
	 * JUnit creates a fresh instance for each test, so every test starts with an empty list.
	 */
	List<ActionEvent> events = new ArrayList<>();

	@BeforeAll
	static void startSite() throws Exception {
		SiteStage.startSite();
	}

	@AfterAll
	static void stopSite() {
		SiteStage.stopSite();
	}

	@BeforeEach
	void comboBox() {
		stage = SiteStage.stage();
		combo = new ComboBoxSprite("combo", 1, 0, FRUIT, null, SiteStage.gc);
		combo.setSize(120, 20);
		combo.addAnimationStep(new AnimationStep(200, 40));
		stage.addSprite(combo);
		combo.addActionListener(events::add);
		paint(stage);
	}

	PulldownList list() {
		return (PulldownList) stage.getSpritesOfGroup("combo").iterator().next();
	}

	/** the middle of the visible row */
	int rowY(int row) {
		PulldownList list = list();
		// the middle of a visible row: for rowHeight h and rowGap g, row 2 lies at 51 + 2(h+g) +
		// h/2.
		return LIST_TOP + row * (list.rowHeight + list.rowGap) + list.rowHeight / 2;
	}

	static int[] label(BufferedImage img) {
		// reads a 90 by 16 block from 142,32, inside the combo box where its label is painted.
		return img.getRGB(142, 32, 90, 16, null, 0, 90);
	}

	void openWithEnter() {
		// Enter only reaches the combo once it holds the stage's internal focus.
		stage.setInternalFocus(combo, true);
		hit(stage, KeyEvent.VK_ENTER, '\n');
		paint(stage);
	}

	@Test
	void keysOpenTheListUnderTheComboBoxAndChooseAnItemForItsListeners() {
		stage.setInternalFocus(combo, true);
		BufferedImage before = paint(stage);
		hit(stage, KeyEvent.VK_ENTER, '\n');
		BufferedImage img = paint(stage);
		assertEquals(HIGHLIGHT, rgb(img, ROW_X, rowY(0)), "the selected item is highlighted in the open list");
		assertEquals(WHITE, rgb(img, ROW_X, rowY(1)));

		// two Downs move the highlight from Apple in row 0 to Blueberry in row 2, and nothing
		// fires while it moves.
		hit(stage, KeyEvent.VK_DOWN);
		hit(stage, KeyEvent.VK_DOWN);
		img = paint(stage);
		assertEquals(WHITE, rgb(img, ROW_X, rowY(0)));
		assertEquals(HIGHLIGHT, rgb(img, ROW_X, rowY(2)));
		assertTrue(events.isEmpty());

		hit(stage, KeyEvent.VK_ENTER, '\n');
		assertEquals("Blueberry", combo.getSelectedItem());
		assertEquals(1, events.size());
		assertSame(combo, events.get(0).getSource());
		img = paint(stage);
		assertEquals(GREY, rgb(img, ROW_X, rowY(0)), "closed");
		assertFalse(Arrays.equals(label(before), label(img)), "the chosen item is painted");

		// reopening highlights the chosen item; Escape then closes the list without an event and
		// keeps the choice.
		hit(stage, KeyEvent.VK_ENTER, '\n');
		assertEquals(HIGHLIGHT, rgb(paint(stage), ROW_X, rowY(2)), "open again, at the chosen item");
		hit(stage, KeyEvent.VK_ESCAPE, (char) 27);
		assertEquals(GREY, rgb(paint(stage), ROW_X, rowY(2)));
		assertEquals(1, events.size());
		assertEquals("Blueberry", combo.getSelectedItem());
	}

	@Test
	void clickOutsideClosesTheListTheWheelScrollsItAndAClickOnARowChoosesIt() {
		openWithEnter();
		// a click far below and left of the list closes it.
		click(stage, 20, 280);
		assertEquals(GREY, rgb(paint(stage), ROW_X, rowY(0)));
		assertTrue(events.isEmpty());

		hit(stage, KeyEvent.VK_ENTER, '\n');
		paint(stage);
		mouse(stage, MouseEvent.MOUSE_MOVED, 180, rowY(1));
		BufferedImage img = paint(stage);
		assertEquals(HIGHLIGHT, rgb(img, ROW_X, rowY(1)), "the row under the pointer");
		assertEquals(WHITE, rgb(img, ROW_X, rowY(0)));
		// x 252 is near the list's right edge, inside the combo's 140..260 span, where the
		// scrollbar sits.
		assertTrue(rgb(img, 252, rowY(1)) != WHITE, "a scrollbar beside the rows of a long list");

		// three wheel notches scroll by three rows, so the first visible row then holds Cherry,
		// the fourth item, which the click at row 0 chooses.
		wheel(stage, 180, rowY(1), 3);
		paint(stage);
		click(stage, 180, rowY(0));
		assertEquals("Cherry", combo.getSelectedItem());
		assertFalse(events.isEmpty());
		assertSame(combo, events.get(0).getSource());
		assertEquals(GREY, rgb(paint(stage), ROW_X, rowY(0)));
		assertTrue(stage.isInternalFocus(combo), "a click in its open list leaves the focus with the combo");
		// a click on the closed combo at 200,40 opens the list.
		click(stage, 200, 40);
		assertTrue(rgb(paint(stage), ROW_X, rowY(0)) != GREY, "a click opens the list");
	}

	@Test
	void keysMoveTheHighlightByFirstLetterRowAndPageAndTabChoosesWithoutClosing() {
		openWithEnter();
		PulldownList list = list();
		// repeated b cycles through the items that start with b, Banana and then Blueberry, and
		// wraps back to Banana; p jumps to Peach.
		hit(stage, KeyEvent.VK_B, 'b');
		assertEquals("Banana", list.getSelectedItem());
		hit(stage, KeyEvent.VK_B, 'b');
		assertEquals("Blueberry", list.getSelectedItem());
		hit(stage, KeyEvent.VK_B, 'b');
		assertEquals("Banana", list.getSelectedItem(), "from the last b back to the first");
		hit(stage, KeyEvent.VK_P, 'p');
		assertEquals("Peach", list.getSelectedItem());

		int page = PulldownList.getVisibleRows(list);
		assertTrue(page > 4 && page < FRUIT.length, "rows in view: " + page);
		// Peach is item 15; since a page holds more than 4 rows, a page down would pass item 19,
		// so it stops at Raisin.
		hit(stage, KeyEvent.VK_PAGE_DOWN);
		assertEquals("Raisin", list.getSelectedItem(), "a page down stops at the last item");
		assertEquals(HIGHLIGHT, rgb(paint(stage), ROW_X, rowY(page - 1)), "scrolled to the last row in view");
		hit(stage, KeyEvent.VK_PAGE_UP);
		// a page up from item 19 lands one page earlier, on item 19 minus page.
		assertEquals(FRUIT[FRUIT.length - 1 - page], list.getSelectedItem());
		hit(stage, KeyEvent.VK_PAGE_UP);
		assertEquals("Apple", list.getSelectedItem());
		// Up on the first item stays there.
		hit(stage, KeyEvent.VK_UP);
		assertEquals("Apple", list.getSelectedItem());
		hit(stage, KeyEvent.VK_DOWN);
		hit(stage, KeyEvent.VK_DOWN);
		hit(stage, KeyEvent.VK_DOWN);
		assertEquals("Cherry", list.getSelectedItem());
		assertTrue(events.isEmpty());

		// Tab commits Cherry and fires one event, but the list stays open and scrolls back so that
		// Cherry is in row 0.
		hit(stage, KeyEvent.VK_TAB, '\t');
		assertEquals("Cherry", combo.getSelectedItem());
		assertEquals(1, events.size());
		assertEquals(HIGHLIGHT, rgb(paint(stage), ROW_X, rowY(0)), "still open, scrolled back to it");
	}

	@Test
	void anEmptyItemListClearsTheChoice() {
		combo.setItems(new String[0]);
		assertEquals(null, combo.getSelectedItem());
		// the alpha byte is masked off, so each pixel compares as plain RGB.
		assertTrue(Arrays.stream(label(paint(stage))).allMatch(p -> (p & 0xFFFFFF) == WHITE), "no label");
	}
}
