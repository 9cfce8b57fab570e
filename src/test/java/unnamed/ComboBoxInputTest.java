/*
 * Builds a ComboBoxInput for the group city on a SiteStage stage, 150 by 20 pixels and centred on
 * 200,40, with four options and a hint. Each test drives it through clicks and keys on the event
 * thread and checks colours in painted images of the stage. The open suggestion list is found as
 * the sprite of the group city. Hint and suggestion text are detected by their grey colour inside
 * the field.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SiteStage.GREY;
import static unnamed.SiteStage.click;
import static unnamed.SiteStage.hasColour;
import static unnamed.SiteStage.hit;
import static unnamed.SiteStage.onEventThread;
import static unnamed.SiteStage.paint;
import static unnamed.SiteStage.rgb;
import static unnamed.SiteStage.type;

import ani.AnimationStep;
import ani.Stage;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ComboBoxInputTest {

	/**
	 * plain 24-bit RGB values, compared with the readings of rgb().
	 */
	static final int WHITE = 0xFFFFFF, YELLOW = 0xFFFF00, GREY_TEXT = 0xAEAEAE;

	Stage stage;
	ComboBoxInput input;
	StageAwtTextField field;

	@BeforeAll
	static void startSite() throws Exception {
		SiteStage.startSite();
	}

	@AfterAll
	static void stopSite() {
		SiteStage.stopSite();
	}

	/** spans 125..275 x 30..50 */
	@BeforeEach
	void cityInput() {
		stage = SiteStage.stage();
		input = new ComboBoxInput(2, "city", stage);
		input.setSize(150, 20);
		input.addAnimationStep(new AnimationStep(200, 40));
		input.setOptions(new String[] { "Berlin", "Bern", "Bonn", "Hamburg" });
		input.setHint("city");
		stage.addSprite(input);
		field = (StageAwtTextField) input.getComponent();
		paint(stage);
	}

	static boolean greyTextInField(BufferedImage img) {
		// scans the field from 126,31 to 260,50, which stops short of the cross near the right end
		// that is clicked at 266.
		return hasColour(img, GREY_TEXT, 126, 31, 260, 50);
	}

	@Test
	void typedPrefixListsTheMatchingOptionsAndThePickedOneCompletesTheText() throws Throwable {
		onEventThread(() -> {
			click(stage, 180, 40);
			type(stage, "be");
			// the pulldown list is the first sprite of the group city.
			PulldownList list = (PulldownList) stage.getSpritesOfGroup("city").iterator().next();
			// "be" matches Berlin and Bern regardless of case, but not Bonn or Hamburg.
			assertArrayEquals(new String[] { "Berlin", "Bern" }, list.getItems());
			// the row pitch is the row height plus the gap, and the list starts at 51, just under
			// the field; so 51 + row + row/2 is the middle of the second row, and one pitch
			// further down is the third row, which stays grey because only two options match.
			int row = list.rowHeight + list.rowGap;
			BufferedImage img = paint(stage);
			assertEquals(WHITE, rgb(img, 250, 51 + row + row / 2), "two rows under the field");
			assertEquals(GREY, rgb(img, 250, 51 + 2 * row + row / 2));
			assertFalse(greyTextInField(img));

			// Down picks Berlin, and the untyped rest of it is drawn in grey after "be".
			hit(stage, KeyEvent.VK_DOWN);
			assertTrue(greyTextInField(paint(stage)), "the rest of the picked option, in grey after the text");

			hit(stage, KeyEvent.VK_ENTER, '\n');
			assertEquals("Berlin", field.getText());
			// a point in the first row's place is back to the stage grey once Enter has completed
			// the text.
			assertEquals(GREY, rgb(paint(stage), 250, 51 + row / 2), "closed");
		});
	}

	@Test
	void emptyFieldShowsTheHintTheCrossClearsTheTextAndFocusTintsTheField() throws Throwable {
		onEventThread(() -> {
			BufferedImage img = paint(stage);
			assertTrue(greyTextInField(img), "hint");
			assertEquals(WHITE, rgb(img, 240, 35));

			input.setFocusTint(Color.YELLOW);
			click(stage, 180, 40);
			type(stage, "ham");
			img = paint(stage);
			assertEquals(YELLOW, rgb(img, 240, 35), "focus tint");
			assertFalse(greyTextInField(img));

			// the cross near the field's right end empties the text.
			click(stage, 266, 40);
			assertEquals("", field.getText());
			assertTrue(greyTextInField(paint(stage)), "the hint again");
		});
	}

	@Test
	void aPickedSuggestionNarrowerThanTheTypedTextStillPaints() throws Throwable {
		// replaced before the focus goes in, giving one option far wider than the 150-pixel field.
		input.setOptions(new String[] { "Hamburg-Altona-Ottensen-Bahrenfeld" });
		onEventThread(() -> {
			click(stage, 180, 40);
			type(stage, "hamburg-altona-ottensen");
			hit(stage, KeyEvent.VK_DOWN);
			assertEquals(WHITE, rgb(paint(stage), 240, 35));
		});
	}

	@Test
	void textMatchingNoOptionShowsTheErrorColour() throws Throwable {
		onEventThread(() -> {
			click(stage, 180, 40);
			type(stage, "bex");
			// "bex" matches no option, so the field fills red; Backspace brings it back to "be",
			// which matches again, and white returns.
			assertEquals(0xFF0000, rgb(paint(stage), 240, 35));
			hit(stage, KeyEvent.VK_BACK_SPACE, '\b');
			assertEquals(WHITE, rgb(paint(stage), 240, 35));
		});
	}
}
