/*
 * Interaction with the stage runs through StageDriver. Fields and areas are placed as sprites and
 * the stage is painted; then clicks, key presses, typed text or raw mouse events are sent to it,
 * and the test reads back text, caret, selection, scroll position or painted pixels. A click
 * focuses the sprite under the point, and later keys go to that sprite. The stage also reports the
 * focused field's selection itself. Each test paints the stage before its first pointer event.
 */
package unnamed;

import static ani.StageDriver.click;
import static ani.StageDriver.key;
import static ani.StageDriver.mouse;
import static ani.StageDriver.paint;
import static ani.StageDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AnimationStep;
import ani.Stage;
import ani.StageDriver;

import base.CommonTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class StageTextInputTest {

	/**
	 * JUnit 5 creates a new test instance for each test method by default, so every test starts
	 * with its own empty stage.
	 */
	private final Stage stage = StageDriver.stage();

	/** a field 100x20 centred at 200/y, in black as the layout builder sets it */
	private CommonTextField field(String id, String text, int y) {
		// The last flag is the one the read-only test sets to false to get a field that takes no
		// keys. At y 100 the field covers x 150 to 249 and rows 90 to 109.
		CommonTextField field = stage.addTextFieldSprite(1, id, text, 12, 100, 20, new AnimationStep(200, y), false, false, false, true);
		field.setForeground(Color.BLACK);
		return field;
	}

	/**
	 * The caller must size the component first. A 100x60 area placed at y 200 thus covers x 150 to
	 * 249 and y 170 to 229, the box the pixel tests scan.
	 */
	private void sprite(Component input, int y) {
		SpriteWithComponent sprite = new SpriteWithComponent(1, stage, null, input);
		sprite.addAnimationStep(new AnimationStep(200, y));
		stage.addSprite(sprite);
	}

	@Test
	void aClickFocusesAStageFieldAndTypedKeysEditIt() throws Exception {
		CommonTextField field = field("name", "ab", 100);
		paint(stage);
		click(stage, 200, 100);
		type(stage, "c");
		// The click leaves the caret at 0, so "c" goes in front and the caret moves to 1. VK_RIGHT
		// then moves it to 2, so "d" lands between "a" and "b", giving "cadb".
		assertEquals("cab", field.getText());
		key(stage, KeyEvent.VK_RIGHT, 0);
		type(stage, "d");
		assertEquals("cadb", field.getText());
	}

	@Test
	void fieldsShareTheStageAsEditorAndKeepTheirTextCaretAndSelectionBetweenFocuses() throws Exception {
		CommonTextField first = field("first", "one", 100);
		CommonTextField second = field("second", "two", 150);
		paint(stage);
		click(stage, 200, 100);
		key(stage, KeyEvent.VK_END, 0);
		// END puts the caret after "one", so "!" makes "one!" and leaves the caret at 4.
		type(stage, "!");
		click(stage, 200, 150);
		// Shift+END from the caret at 0 selects all three characters of "two", and the typed "2"
		// replaces them.
		key(stage, KeyEvent.VK_END, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(0, second.getSelectionStart());
		assertEquals(3, second.getSelectionEnd());
		type(stage, "2");
		// Refocusing by a click keeps the first field's caret at 4, so "?" is appended rather than
		// inserted at the click point.
		click(stage, 200, 100);
		type(stage, "?");
		assertEquals("one!?", first.getText());
		assertEquals("2", second.getText());
		// Selecting 1 to 3 on the field directly shows up in the stage's own selection getters,
		// since the stage edits the focused field.
		first.setCaretPosition(1);
		first.moveCaretPosition(3);
		assertEquals(1, stage.getSelectionStart());
		assertEquals(3, stage.getSelectionEnd());
	}

	@Test
	void theValidationPatternRollsABadKeyBackAtTheNextPaint() throws Exception {
		CommonTextField field = field("code", "ab", 100);
		field.setValidationPattern("[a-z]*");
		paint(stage);
		click(stage, 200, 100);
		type(stage, "c");
		// This paint accepts "cab". The "1" typed next makes "c1ab", which [a-z]* rejects, and
		// that text stays until the next paint puts "cab" back.
		paint(stage);
		type(stage, "1");
		assertEquals("c1ab", field.getText());
		paint(stage);
		assertEquals("cab", field.getText());
	}

	@Test
	void aReadOnlyFieldTakesNoKeysAndSaysSo() throws Exception {
		CommonTextField field = stage.addTextFieldSprite(1, "fixed", "ab", 12, 100, 20, new AnimationStep(200, 100), false, false, false, false);
		paint(stage);
		click(stage, 200, 100);
		type(stage, "c");
		assertEquals("ab", field.getText());
		// The returned field is a StageAwtTextField and reports itself as not editable.
		assertFalse(((StageAwtTextField) field).isEditable());
	}

	@Test
	void aSwingFieldRefusesADeadCircumflexItsPatternBarsAndTakesTheNextKey() throws Exception {
		StageSwingTextField field = new StageSwingTextField("12", stage);
		field.setSize(100, 20);
		field.setValidationPattern("[0-9]*");
		sprite(field, 100);
		paint(stage);
		// x 240 lies past the end of "12", so the caret goes to the end.
		click(stage, 240, 100);
		key(stage, KeyEvent.VK_DEAD_CIRCUMFLEX, 0);
		// The dead circumflex does not match [0-9]*. The result shows it neither entered the text
		// nor combined with the next key, so "3" is appended plainly.
		type(stage, "3");
		assertEquals("123", field.getText());
	}

	@Test
	void aDisplayedCharMasksThePaintedTextOnly() throws Exception {
		CommonTextField secret = field("secret", "abcd", 100);
		field("stars", "****", 200);
		secret.setDisplayedChar('*');
		BufferedImage img = paint(stage);
		boolean painted = false;
		for (int x = 150; x < 250; x++)
			for (int y = 0; y < 20; y++) {
				// Rows 90 to 109 of the masked field must match, pixel for pixel, rows 190 to 209
				// of a field that really holds "****".
				assertEquals(img.getRGB(x, 190 + y), img.getRGB(x, 90 + y));
				// This flag fails the test when both boxes are plain background, which would make
				// the comparisons pass trivially.
				painted |= img.getRGB(x, 90 + y) != stage.getBackground().getRGB();
			}
		assertTrue(painted);
		assertEquals("abcd", secret.getText());
	}

	@Test
	void aSwingFieldAndAScrollingTextAreaTakeTypedTextWhileFocused() throws Exception {
		StageSwingTextField field = new StageSwingTextField("hi", stage);
		field.setSize(100, 20);
		ScrollingTextArea area = new ScrollingTextArea("", stage);
		area.setSize(100, 60);
		sprite(field, 100);
		sprite(area, 200);
		paint(stage);
		click(stage, 240, 100);
		type(stage, "!");
		// Clicking the area takes focus from the field, so "ok" goes only into the area.
		click(stage, 200, 200);
		type(stage, "ok");
		assertEquals("hi!", field.getText());
		assertEquals("ok", area.getText());
	}

	@Test
	void aScrollingTextAreaPaintsItsTextInItsForeground() throws Exception {
		ScrollingTextArea area = new ScrollingTextArea("WWWW", stage);
		area.setSize(100, 60);
		area.setForeground(Color.RED);
		sprite(area, 200);
		BufferedImage img = paint(stage);
		int red = 0;
		for (int x = 150; x < 250; x++)
			for (int y = 170; y < 230; y++)
				red += img.getRGB(x, y) == Color.RED.getRGB() ? 1 : 0;
		// More than 20 exact red pixels in the area box show that the text is drawn in the
		// foreground colour.
		assertTrue(red > 20, red + " red pixels");
	}

	@Test
	void aScrollbarDragGoesOnWhenThePointerLeavesTheBarOrTheStage() throws Exception {
		// Nine lines overflow a 60 pixel high area, so it can scroll.
		ScrollingTextArea area = new ScrollingTextArea("1\n2\n3\n4\n5\n6\n7\n8\n9", stage);
		area.setSize(100, 60);
		sprite(area, 200);
		paint(stage);
		// x 241 lies in the right-most 9 pixels of the area, the spot this test presses as its
		// vertical scroll bar.
		mouse(stage, MouseEvent.MOUSE_MOVED, 241, 190);
		mouse(stage, MouseEvent.MOUSE_PRESSED, 241, 190);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 200, 190);
		// The pointer leaves the bar sideways and then the stage. The drag must still move the bar
		// when the next drag event arrives at y 215, 25 pixels below the press.
		mouse(stage, MouseEvent.MOUSE_EXITED, 200, 150);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 200, 215);
		mouse(stage, MouseEvent.MOUSE_RELEASED, 200, 215);
		assertTrue(area.getVerticalScrollBar().getValue() > 0);
		// A press that starts on the bar must not start a text selection.
		assertEquals(area.getSelectionStart(), area.getSelectionEnd(), "no text selected");
	}

	@Test
	void aDragInAScrolledAreaSelectsTheTextUnderThePointer() throws Exception {
		ScrollingTextArea area = new ScrollingTextArea("a1\nb2\nc3\nd4\ne5\nf6\ng7\nh8\ni9", stage);
		area.setSize(100, 60);
		sprite(area, 200);
		paint(stage);
		click(stage, 200, 200);
		// Ctrl+END moves the caret to the end of the text, which scrolls the area down to its last
		// line before the repaint.
		key(stage, KeyEvent.VK_END, InputEvent.CTRL_DOWN_MASK);
		paint(stage);
		// y 222 is near the bottom of the area (170 to 229), and x 152 is just inside its left
		// edge. Getting "i9" rather than an earlier line shows that the scroll offset is applied
		// when the point is mapped to text.
		mouse(stage, MouseEvent.MOUSE_PRESSED, 152, 222);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 170, 222);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 171, 222);
		assertEquals("i9", area.getText().substring(area.getSelectionStart(), area.getSelectionEnd()));
	}
}
