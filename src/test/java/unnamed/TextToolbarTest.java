/*
 * These tests attach a text-edit toolbar sprite to a stage text field through a layout-builder
 * handler, click its buttons, and check the markup written into the field. The bold button wraps
 * the selection in underscores. The font size dialog wraps the selection in size blocks and then
 * restores the standard size. An alignment button replaces an existing alignment tag.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import ani.AnimationStep;
import ani.StageDriver;
import ani.Stage;

import base.CommonTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextToolbarTest {

	@BeforeAll
	static void start() throws Exception {
		Site.start();
	}

	@AfterAll
	static void stop() {
		Site.stop();
	}

	/** the toolbar at the top left, linked to "field" with "hello world" and "world" selected */
	private static TextEditToolbarSprite toolbar(Stage stage, CommonTextField field) throws Exception {
		TextEditToolbarSprite toolbar = new TextEditToolbarSprite(5, "toolbar", Site.chat);
		toolbar.addAnimationStep(new AnimationStep(0, 0));
		toolbar.setAlignmentPoint(ani.AlignmentPoint.TOP_LEFT);
		stage.addSprite(toolbar);
		// The handler links the toolbar to the sprite with the id "field", which is why every test
		// gives its field that id.
		SpriteLayoutBuilder.sendToHandler(toolbar, "ani.handler.AttachTextToolbarHandler", "id=field");
		stage.setInternalFocus(stage.getSprite("field"), true);
		// Characters 6 to 11 of "hello world" are "world", which each button then acts on.
		field.setCaretPosition(6);
		field.moveCaretPosition(11);
		// Painting continues until the toolbar has its laid-out size: 20 high and over 200 wide.
		Site.paintUntil(stage, img -> toolbar.getHeight() == 20 && toolbar.getWidth() > 200);
		return toolbar;
	}

	@Test
	void boldButtonWrapsTheSelection() throws Exception {
		Stage stage = Site.stage();
		CommonTextField field = stage.addTextFieldSprite(1, "field", "hello world", 12, 150, 20, new AnimationStep(150, 150), false,
				false, false, true);
		toolbar(stage, field);
		Site.click(stage, 12, 10);
		assertEquals("hello _world_", field.getText());
	}

	@Test
	void fontSizeDialogWrapsTheSelectionInTheChosenSize() throws Exception {
		Stage stage = Site.stage();
		CommonTextField field = stage.addTextFieldSprite(1, "field", "hello world", 12, 150, 20, new AnimationStep(150, 150), false,
				false, false, true);
		TextEditToolbarSprite toolbar = toolbar(stage, field);
		// A click at x 63 opens the size dialog, whose input reads "0:12", id 0 with the standard
		// size 12.
		Site.click(stage, 12 + 2 * 23 + 5, 10);
		assertSame(stage, toolbar.panelSprite.getStage(), "the dialog is open");
		assertEquals("0:12", toolbar.panelSprite.getPanel().inhalt.getUserInput());
		StageDriver.paint(stage);
		for (int i = 0; i < 4; i++)
			StageDriver.click(stage, 150, 185);
		StageDriver.click(stage, 100, 250);
		assertEquals("hello \u00b016\u00b0world\u00b012\u00b0", field.getText(), "back to the standard size after it");
		assertEquals(null, toolbar.panelSprite.getStage(), "OK closes the dialog");
	}

	@Test
	void anAlignmentButtonReplacesALowerCaseAlignmentTag() throws Exception {
		Stage stage = Site.stage();
		CommonTextField field = stage.addTextFieldSprite(1, "field", "\u00b0>center<\u00b0hello", 12, 150, 20, new AnimationStep(150, 150),
				false, false, false, true);
		toolbar(stage, field);
		Site.click(stage, 160, 10);
		// The lower-case "center" tag is replaced by "RIGHT" instead of a second tag being added.
		assertEquals("\u00b0>RIGHT<\u00b0hello", field.getText());
	}
}
