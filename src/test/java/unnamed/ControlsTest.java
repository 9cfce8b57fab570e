/*
 * Checks three kinds of stage controls built with SiteStage's graphics context: a
 * ValueSliderSprite, a NineSliceButton and image checkboxes grouped by ExclusiveCheckboxGroup.
 * Each test builds its sprites on a fresh stage, sends mouse events or clicks at stage coordinates
 * and reads state, action commands or pixel colours in painted images. The placeholder images are
 * requested in startSite, before any test paints.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SiteStage.GREY;
import static unnamed.SiteStage.click;
import static unnamed.SiteStage.hasColour;
import static unnamed.SiteStage.mouse;
import static unnamed.SiteStage.paint;
import static unnamed.SiteStage.rgb;

import ani.AnimationStep;
import ani.GraphicalCheckboxButtonExtender;
import ani.Stage;

import base.GraphicalButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ControlsTest {

	static final int WHITE = 0xFFFFFF, BLACK = 0, BLUE = 0x0000FF;
	/** the placeholder images: nine_* corners navy, the other parts sky; tipbubble_* all yellow; checkbox 1 green, 0 red */
	static final int NAVY = 0x000080, SKY = 0x4080FF, YELLOW = 0xFFF6A9, GREEN = 0x00C000, RED = 0xC00000;
	/**
	 * the nine part names, each used for both the nine and the tipbubble image sets.
	 */
	static final String[] PARTS = { "tl", "tc", "tr", "cl", "cc", "cr", "bl", "bc", "br" };

	@BeforeAll
	static void startSite() throws Exception {
		SiteStage.startSite();
		for (String part : PARTS) {
			SiteStage.gc.getImage("pics/layout/nine_" + part + ".png");
			SiteStage.gc.getImage("pics/layout/tipbubble_" + part + ".png");
		}
		SiteStage.gc.getImage("pics/w2/edit_checkbox_1.gif");
		SiteStage.gc.getImage("pics/w2/edit_checkbox_0.gif");
	}

	@AfterAll
	static void stopSite() {
		SiteStage.stopSite();
	}

	/** the slider bar spans 100..300 on row 150, its texts beside it */
	static ValueSliderSprite slider(Stage stage) {
		// the slider starts at 0.5; its bar from 100 to 300 maps to 0..1, so x 150 is 0.25 and x
		// 250 is (250 - 100) / 200 = 0.75.
		ValueSliderSprite slider = new ValueSliderSprite(1, "slider", "Tea", "Beer", 0.5f, SiteStage.gc, 4);
		slider.setSize(300, 22);
		slider.addAnimationStep(new AnimationStep(200, 150));
		stage.addSprite(slider);
		return slider;
	}

	@Test
	void draggingTheSliderMovesItsKnobAndItsValue() {
		Stage stage = SiteStage.stage();
		stage.setBackground(Color.WHITE);
		ValueSliderSprite slider = slider(stage);
		BufferedImage img = paint(stage);
		assertEquals(BLUE, rgb(img, 200, 150), "knob in the middle");
		assertEquals(GREY, rgb(img, 150, 146), "sector mark");
		assertEquals(WHITE, rgb(img, 160, 146));
		assertTrue(hasColour(img, BLUE, 60, 140, 94, 160), "left text");
		assertTrue(hasColour(img, BLUE, 306, 140, 340, 160), "right text");
		assertEquals("Tea/0.5/Beer", slider.formatValue());

		// a press at the bar's left end sets 0.0 at once, and the drag to 250 then sets 0.75.
		mouse(stage, MouseEvent.MOUSE_PRESSED, 100, 150);
		assertEquals("Tea/0.0/Beer", slider.formatValue());
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 250, 150);
		mouse(stage, MouseEvent.MOUSE_RELEASED, 250, 150);
		assertEquals("Tea/0.75/Beer", slider.formatValue());
		img = paint(stage);
		assertEquals(BLUE, rgb(img, 250, 150));
		assertEquals(GREY, rgb(img, 200, 150));
	}

	@Test
	void onlyPressesOnTheBarOfAnEnabledSliderCountAndItsTextsLoseTheSeparator() {
		Stage stage = SiteStage.stage();
		ValueSliderSprite slider = slider(stage);
		paint(stage);
		// the click on the left text at 70 does nothing, the press at 150 sets 0.25, and the drag
		// past the bar's end at 320 leaves 0.25.
		click(stage, 70, 150);
		mouse(stage, MouseEvent.MOUSE_PRESSED, 150, 150);
		mouse(stage, MouseEvent.MOUSE_DRAGGED, 320, 150);
		assertEquals(0.25f, slider.getSliderPos(), "beside the bar nothing changes");
		// once it no longer handles the mouse, a click on the bar at 280 changes nothing.
		slider.setHandlesMouse(false);
		click(stage, 280, 150);
		assertEquals(0.25f, slider.getSliderPos());

		// slashes are dropped from the texts, because formatValue uses them as separators:
		// "Tea/Milk" becomes "TeaMilk" and "/Beer/" becomes "Beer".
		slider.setTextLeft("Tea/Milk");
		slider.setTextRight("/Beer/");
		assertEquals("TeaMilk/0.25/Beer", slider.formatValue());
	}

	@Test
	void nineSliceButtonPaintsItsPartsHoverPartsAndOutlinedTextAndItsClickReachesTheStage() {
		Stage stage = SiteStage.stage();
		List<ActionEvent> events = new ArrayList<>();
		stage.addActionListener(events::add);
		NineSliceButton.setServer(SiteStage.gc);
		NineSliceButton button = new NineSliceButton(1, "go", "nine", "tipbubble", 30, 10, "Go", 14, Color.WHITE, Color.BLACK, "go()");
		button.addAnimationStep(new AnimationStep(200, 150));
		stage.addSprite(button);
		// the button is centred on 200,150, and top = 135 puts its top edge 15 pixels above the
		// centre.
		int w = button.getWidth(), left = 200 - w / 2, top = 135;

		BufferedImage img = paint(stage);
		assertEquals(NAVY, rgb(img, left + 1, top + 1));
		assertEquals(NAVY, rgb(img, left + w - 2, top + 28));
		assertEquals(SKY, rgb(img, left + w / 2, top + 1), "top edge stretched between the corners");
		assertEquals(SKY, rgb(img, left + 8, 150));
		// one pixel left of the button shows the stage grey.
		assertEquals(GREY, rgb(img, left - 1, 150));
		assertTrue(hasColour(img, WHITE, left, top, left + w, top + 30), "text");
		assertTrue(hasColour(img, BLACK, left, top, left + w, top + 30), "outline");

		mouse(stage, MouseEvent.MOUSE_MOVED, 200, 150);
		img = paint(stage);
		assertEquals(YELLOW, rgb(img, left + 1, top + 1), "hover parts");
		assertEquals(YELLOW, rgb(img, left + 8, 150));
		// the press moves the button down 2 pixels, so top + 1 shows the stage and top + 3 shows
		// the hover corner; the action fires only on release.
		mouse(stage, MouseEvent.MOUSE_PRESSED, 200, 150);
		img = paint(stage);
		assertEquals(GREY, rgb(img, left + 1, top + 1), "pressed down by 2 pixels");
		assertEquals(YELLOW, rgb(img, left + 1, top + 3));
		assertTrue(events.isEmpty());
		mouse(stage, MouseEvent.MOUSE_RELEASED, 200, 150);
		assertEquals(1, events.size());
		assertSame(button, events.get(0).getSource());
		assertEquals("go()", events.get(0).getActionCommand());

		// moving the pointer away brings back the normal parts.
		mouse(stage, MouseEvent.MOUSE_MOVED, 20, 20);
		assertEquals(NAVY, rgb(paint(stage), left + 1, top + 1));
	}

	/** a checkbox of a form, as the layout builds it: an image button in a component sprite on row 150 */
	static GraphicalCheckboxButtonExtender checkbox(Stage stage, String id, int x, boolean selected, List<String> commands) {
		// an image-only GraphicalButton with no background or border that repaints the stage,
		// wrapped in a 20 by 20 component sprite at x,150.
		GraphicalButton button = new GraphicalButton(SiteStage.gc, "", Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK);
		button.setBackground(null, null);
		button.setBorderEnabled(false);
		button.centerLabelOnly();
		button.setDrawButtonContentOnly(true);
		button.setRepaintTarget(stage);
		SpriteWithComponent sprite = new SpriteWithComponent(1, stage, id, 20, 20, button);
		sprite.addAnimationStep(new AnimationStep(x, 150));
		stage.addSprite(sprite);
		GraphicalCheckboxButtonExtender checkbox = new GraphicalCheckboxButtonExtender(button, "w2/edit_checkbox_1.gif",
				"w2/edit_checkbox_0.gif", "1", "0", selected);
		// each command is recorded as id:command, so the order of events across boxes can be
		// checked.
		checkbox.addActionListener(e -> commands.add(id + ":" + e.getActionCommand()));
		return checkbox;
	}

	@Test
	void clickOnACheckboxOfAGroupSelectsItAndDeselectsTheOthers() {
		Stage stage = SiteStage.stage();
		List<String> commands = new ArrayList<>();
		ExclusiveCheckboxGroup group = new ExclusiveCheckboxGroup();
		GraphicalCheckboxButtonExtender[] boxes = new GraphicalCheckboxButtonExtender[3];
		for (int i = 0; i < 3; i++)
			group.addExtender(boxes[i] = checkbox(stage, "box" + i, 150 + 50 * i, i == 0, commands));
		BufferedImage img = paint(stage);
		assertEquals(GREEN, rgb(img, 150, 150));
		assertEquals(RED, rgb(img, 200, 150));
		assertEquals(RED, rgb(img, 250, 150));

		click(stage, 250, 150);
		assertEquals(Arrays.asList(false, false, true), Arrays.asList(boxes[0].isSelected(), boxes[1].isSelected(), boxes[2].isSelected()));
		// a click on box2 first deselects box0 (box0:0), then selects box2 with its select text 1,
		// followed by a second event with a null command.
		assertEquals(Arrays.asList("box0:0", "box2:1", "box2:null"), commands);
		img = paint(stage);
		assertEquals(RED, rgb(img, 150, 150));
		assertEquals(GREEN, rgb(img, 250, 150));
	}

	@Test
	void aLoneCheckboxTogglesAGroupKeepsOneSelectedUnlessToldNotToAndADisabledOneStays() {
		Stage stage = SiteStage.stage();
		List<String> commands = new ArrayList<>();
		GraphicalCheckboxButtonExtender lone = checkbox(stage, "lone", 100, false, commands);
		ExclusiveCheckboxGroup group = new ExclusiveCheckboxGroup();
		GraphicalCheckboxButtonExtender a = checkbox(stage, "a", 200, true, commands), b = checkbox(stage, "b", 250, false, commands);
		group.addExtender(a);
		group.addExtender(b);
		paint(stage);

		click(stage, 100, 150);
		assertTrue(lone.isSelected());
		assertEquals("1", lone.getSelectText());
		click(stage, 100, 150);
		assertFalse(lone.isSelected());
		assertEquals("0", lone.getSelectText());
		assertNull(lone.getSelectedObjects());
		// every toggle of a lone box sends its select text and then a null command.
		assertEquals(Arrays.asList("lone:1", "lone:null", "lone:0", "lone:null"), commands);

		click(stage, 200, 150);
		assertTrue(a.isSelected(), "the only selected one of the group stays selected");
		// with mustKeepSelection left as built, clicking the group's only selected box keeps it
		// selected; set to false, the click leaves none selected.
		group.mustKeepSelection = false;
		click(stage, 200, 150);
		assertFalse(a.isSelected());
		assertFalse(b.isSelected());

		((SpriteWithComponent) stage.getSprite("lone")).getComponent().setEnabled(false);
		// the lone box's component was disabled just above, so this click must not toggle it.
		click(stage, 100, 150);
		assertFalse(lone.isSelected());
	}
}
