/*
 * Drives an EditableTextSprite through StageDriver's synthetic clicks, keys and typing on a stage,
 * checking caret placement, moves by wrapped line, shift selection and drag selection. sprite()
 * builds a 120x80 sprite aligned at its top-left corner on 100/100, so stage coordinates minus 100
 * are positions inside the text area.
 */
package unnamed;

import static ani.StageDriver.click;
import static ani.StageDriver.key;
import static ani.StageDriver.mouse;
import static ani.StageDriver.paint;
import static ani.StageDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AlignmentPoint;
import ani.AnimationStep;
import ani.Stage;
import ani.StageDriver;

import base.CommonTextField;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

class EditableTextSpriteTest {

	private final Stage stage = StageDriver.stage();

	/** 120x80 with its top left corner at 100/100 */
	private EditableTextSprite sprite(String text) throws Exception {
		// The order here is add to the stage, then set the text, then paint. The paint comes last
		// so the text is laid out before any click is resolved against it.
		EditableTextSprite sprite = new EditableTextSprite(stage.getServer(), 1, "edit", stage);
		sprite.setSize(120, 80);
		sprite.setAlignmentPoint(AlignmentPoint.TOP_LEFT);
		sprite.addAnimationStep(new AnimationStep(100, 100));
		stage.addSprite(sprite);
		sprite.setText(text);
		paint(stage);
		return sprite;
	}

	private static CommonTextField input(EditableTextSprite sprite) {
		return (CommonTextField) sprite.getTextComponent();
	}

	@Test
	void aPressPlacesTheCaretAndTypedKeysGoInThereThroughTheStage() throws Exception {
		EditableTextSprite sprite = sprite("hello");
		// x=210 lies right of "hello" inside the 120-wide box, so "!" goes at the end. x=101 is
		// the first column, so "X" goes at index 0.
		click(stage, 210, 105);
		type(stage, "!");
		click(stage, 101, 105);
		type(stage, "X");
		assertEquals("Xhello!", sprite.getText());
		// Coordinates here are relative to the sprite. Local x=119, at the right edge, lies past
		// the last of the 7 characters, giving index 7.
		assertEquals(7, sprite.getTextPanel().getTextIndexUnderPos(119, 5, false));
	}

	@Test
	void downAndUpMoveTheCaretByAWrappedLineAndShiftSelects() throws Exception {
		// Twenty repetitions of "abc " wrap over several lines. Each word takes 4 characters, so a
		// move by one line must change the caret by a multiple of 4.
		EditableTextSprite sprite = sprite("abc ".repeat(20));
		CommonTextField input = input(sprite);
		click(stage, 130, 105);
		int start = input.getCaretPosition();
		key(stage, KeyEvent.VK_DOWN, 0);
		int below = input.getCaretPosition();
		assertTrue(start > 0 && below > start && (below - start) % 4 == 0, start + " -> " + below);
		key(stage, KeyEvent.VK_UP, 0);
		assertEquals(start, input.getCaretPosition());
		key(stage, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(start, input.getSelectionStart());
		assertEquals(below, input.getSelectionEnd());
		// y=175 is near the bottom of the box (100..180), on the last visible line, so Down must
		// leave the caret where it is.
		click(stage, 130, 175);
		int last = input.getCaretPosition();
		key(stage, KeyEvent.VK_DOWN, 0);
		assertEquals(last, input.getCaretPosition());
	}

	@Test
	void aDragSelectsFromThePressToThePointer() throws Exception {
		EditableTextSprite sprite = sprite("hello world");
		// The press is in the first column and the drag goes well past the right edge at 300, so
		// the selection covers all 11 characters.
		mouse(stage, MouseEvent.MOUSE_PRESSED, 101, 105);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 300, 105);
		CommonTextField input = input(sprite);
		assertEquals(0, input.getSelectionStart());
		assertEquals(11, input.getSelectionEnd());
	}
}
