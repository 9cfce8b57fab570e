/*
 * These tests check the text sprites against painted pixels: wrapping by width and by '#' or
 * newline, fitting a font to a width, ellipsis, outline, shadow and hover colours, line alignment,
 * typewriter and slide animations, a counting TextSprite and tip bubbles. One Site is started
 * before all tests and stopped after them. Each test takes a stage from the Site, adds sprites at
 * positions and paints it. It then measures the ink, meaning the bounding box of pixels that
 * differ from BACKGROUND or match one exact colour. Most animations are advanced by moving
 * startTime back; the countdown and one tip bubble test sleep instead.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Site.add;
import static unnamed.Site.BACKGROUND;
import static unnamed.Site.ORANGE;
import static unnamed.Site.YELLOW;
import static unnamed.Site.bounds;
import static unnamed.Site.chat;
import static unnamed.Site.paint;
import static unnamed.Site.paintUntil;

import ani.AlignmentPoint;
import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TextSpritesTest {

	/**
	 * These are ARGB values with full alpha, the form getRGB returns, so they compare directly
	 * with painted pixels.
	 */
	private static final int WHITE = 0xffffffff;
	private static final int BLACK = 0xff000000;

	@BeforeAll
	static void startSite() throws Exception {
		Site.start();
	}

	@AfterAll
	static void stopSite() {
		Site.stop();
	}

	private static WrappingTextSprite text(String text, int size) {
		// The null sits in the outline slot, so this sprite has no outline; the outline test gets
		// a red one by passing Color.RED there.
		return new WrappingTextSprite("text", 1, text, size, Font.PLAIN, Color.WHITE, null, -1);
	}

	private static Rectangle ink(BufferedImage img, Rectangle area) {
		// Returns the box around every pixel in the area that differs from the background, or null
		// when there is none, as the typewriter test relies on.
		return bounds(img, p -> p != BACKGROUND, area);
	}

	@Test
	void longTextIsBrokenIntoLinesWithinTheWrappingWidth() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite text = add(stage, text("the quick brown fox jumps over the lazy dog and runs far away", 16), 20, 20);
		// This height is read before wrapping, while all the text sits on one line, so it is one
		// line high.
		int lineHeight = text.getHeight();
		text.setWrapping(true, 120);
		assertTrue(text.hasLines());
		assertTrue(text.getWidth() <= 120, "width " + text.getWidth());
		assertTrue(text.getHeight() >= 4 * lineHeight, "height " + text.getHeight());
		Rectangle ink = ink(paint(stage), new Rectangle(300, 300));
		// The sprite sits at x 20 with a wrapping width of 120, so its ink must stay between about
		// 20 and 140. The lower bound allows 2 pixels of slack.
		assertTrue(ink.x >= 18 && ink.x + ink.width <= 140, "ink " + ink);
		assertTrue(ink.height > 3 * lineHeight, "ink " + ink);
	}

	@Test
	void hashesAndNewlinesBreakTheText() {
		WrappingTextSprite lines = text("one#two\nthree", 16);
		assertTrue(lines.hasLines());
		// '#' and the newline each start a line, so three lines are exactly three times one line's
		// height. Spaces break nothing while wrapping is off.
		assertEquals(3 * text("one", 16).getHeight(), lines.getHeight());
		assertFalse(text("one two three", 16).hasLines());
	}

	@Test
	void fittingFontShrinksUntilTheTextFitsTheMaximumWidth() {
		String s = "a rather long line of text";
		Font fitted = WrappingTextSprite.getFittingFont(s, 20, Font.BOLD, 100, null);
		assertTrue(fitted.getSize() < 20 && fitted.isBold());
		assertTrue(StringUtils.stringWidth(s, fitted) <= 100);
		// One point larger no longer fits, so the result is the largest bold size up to 20 that
		// fits in 100 pixels.
		assertTrue(StringUtils.stringWidth(s, FontFactory.getFont(true, false, fitted.getSize() + 1)) > 100);
		// A maximum width of 0 keeps the starting size. The next line shows that a font cache
		// chooses the font family.
		assertEquals(20, WrappingTextSprite.getFittingFont(s, 20, Font.BOLD, 0, null).getSize());
		assertEquals(Font.SERIF, WrappingTextSprite.getFittingFont(s, 20, Font.PLAIN, 100, FontFactory.getFontCache(Font.SERIF)).getName());
		assertTrue(new WrappingTextSprite(1, s, 20, Font.PLAIN, Color.BLACK, null, 100).getWidth() <= 100);
	}

	@Test
	void ellipsisAbbreviatesTooLongTextToTheWidth() {
		WrappingTextSprite text = text("a rather long line of text", 16);
		int fullWidth = text.getWidth();
		text.setEllipsis("...", 80);
		assertTrue(text.getDisplayText().endsWith("..."), text.getDisplayText());
		assertTrue(text.getWidth() <= 80);
		// The ellipsis shortens the shown text and its width, but the preferred width still
		// measures the full text.
		assertEquals(fullWidth, text.getPreferredSize().width);
	}

	@Test
	void outlineShadowAndHoverChangeTheColoursOfTheText() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite text = add(stage, new WrappingTextSprite("text", 1, "I", 60, Font.BOLD, Color.WHITE, Color.RED, -1), 100, 100);
		BufferedImage img = paint(stage);
		// glyph is the box of the white fill of the "I". The pixel just left of it at half height
		// lies on the outline.
		Rectangle glyph = bounds(img, WHITE);
		assertTrue(reddish(img.getRGB(glyph.x - 1, glyph.y + glyph.height / 2)), "outline left of the glyph");
		text.setShadowed(true);
		img = paint(stage);
		// With a shadow, that outline pixel is background again, and the row just below the glyph
		// turns reddish instead.
		assertEquals(BACKGROUND, img.getRGB(glyph.x - 1, glyph.y + glyph.height / 2), "no outline with a shadow");
		assertTrue(reddish(img.getRGB(glyph.x + 1, glyph.y + glyph.height)), "shadow below the glyph");
		text.setShadowed(false);
		text.setHoverColor(Color.GREEN);
		text.setHoverOutlineColor(Color.BLUE);
		// Moving onto the glyph switches to the hover colours. No white pixel remains, green fills
		// exactly the old glyph box, and the outline pixel turns mostly blue (blue above 0x80, red
		// below 0x60).
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, glyph.x + 2, glyph.y + 2);
		img = paint(stage);
		assertNull(bounds(img, WHITE));
		assertEquals(glyph, bounds(img, 0xff00ff00));
		int outline = img.getRGB(glyph.x - 1, glyph.y + glyph.height / 2);
		assertTrue((outline & 0xff) > 0x80 && (outline >> 16 & 0xff) < 0x60, Integer.toHexString(outline));
	}

	private static boolean reddish(int rgb) {
		// This is true for a strong red with little green. Blue is not checked, so 0xffc010ff also
		// counts as reddish.
		return (rgb >> 16 & 0xff) > 0x80 && (rgb >> 8 & 0xff) < 0x40;
	}

	@Test
	void linesAreCentredUnderEachOtherOrJustifiedToTheLeft() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite centred = add(stage, text("WWWWWWWW#ii", 20), 50, 50);
		WrappingTextSprite justified = add(stage, text("WWWWWWWW#ii", 20), 50, 150);
		justified.setAlignment(WrappingTextSprite.ALIGN_JUSTIFY);
		// The sprite holds two lines, so half its height is one line. Each band scanned below is
		// 300 wide and one line high.
		int line = centred.getHeight() / 2;
		BufferedImage img = paint(stage);
		Rectangle wide = ink(img, new Rectangle(0, 50, 300, line)), narrow = ink(img, new Rectangle(0, 50 + line, 300, line));
		// Centred lines have midpoints that agree within 2 pixels.
		assertEquals(wide.x + wide.width / 2, narrow.x + narrow.width / 2, 2);
		wide = ink(img, new Rectangle(0, 150, 300, line));
		narrow = ink(img, new Rectangle(0, 150 + line, 300, line));
		// Lines set to ALIGN_JUSTIFY share their left edge within 2 pixels instead.
		assertEquals(wide.x, narrow.x, 2);

		WrappingTextSprite right = add(stage, text("ii", 20), 50, 250);
		right.setSize(200, right.getHeight());
		right.setAlignment(WrappingTextSprite.ALIGN_RIGHT);
		Rectangle ink = ink(paint(stage), new Rectangle(0, 250, 300, line));
		// Widened to 200 from x 50, the sprite ends at 250, and right-aligned text must end there
		// within 3 pixels.
		assertEquals(250, ink.x + ink.width, 3);
	}

	@Test
	void typewriterRevealsTheTextCharacterByCharacter() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite full = add(stage, text("WWWWWWWWWW", 20), 20, 20);
		WrappingTextSprite typed = add(stage, text("WWWWWWWWWW", 20), 20, 60);
		WrappingTextSprite centred = add(stage, text("WWWWWWWWWW", 20), 20, 100);
		typed.setAnimationMode(WrappingTextSprite.ANIM_TYPEWRITER);
		centred.setAnimationMode(WrappingTextSprite.ANIM_TYPEWRITER_ALT);
		// At 1000 ms per character, moving startTime back by 5500 ms reveals 5 of the 10
		// characters.
		typed.msPerChar = centred.msPerChar = 1000;
		Rectangle row1 = new Rectangle(0, 60, 300, 30), row2 = new Rectangle(0, 100, 300, 30);
		assertNull(ink(paint(stage), row1));
		assertFalse(typed.isAnimationFinished());
		typed.startTime = centred.startTime = System.currentTimeMillis() - 5500;
		BufferedImage img = paint(stage);
		Rectangle all = ink(img, new Rectangle(0, 20, 300, 30)), half = ink(img, row1), middle = ink(img, row2);
		// The typewriter text starts at the full text's left edge and is half its width. The ALT
		// mode keeps the revealed part centred on the full text's centre.
		assertEquals(all.x, half.x, 1);
		assertEquals(all.width / 2, half.width, 3);
		assertEquals(all.x + all.width / 2, middle.x + middle.width / 2, 2);
		// skipAnimation reveals the whole text at once and marks the animation as finished.
		typed.skipAnimation();
		assertEquals(all.width, ink(paint(stage), row1).width);
		assertTrue(typed.isAnimationFinished());
	}

	@Test
	void slideShowsOneLineAfterTheOther() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite slide = text("I#WWWWWW", 20);
		slide.setAnimationMode(WrappingTextSprite.ANIM_SLIDE);
		add(stage, slide, 50, 50);
		// In slide mode the sprite is one line high, because only one line shows at a time.
		assertEquals(text("I", 20).getHeight(), slide.getHeight());
		Rectangle area = new Rectangle(0, 40, 300, 60);
		int first = ink(paint(stage), area).width;
		// Moving back one visible period plus one transition brings in the second line, "WWWWWW",
		// which is far wider than "I".
		slide.startTime -= slide.getSlideVisibleMillis() + slide.getSlideTransitionMillis();
		int second = ink(paint(stage), area).width;
		assertTrue(second > 3 * first, first + " then " + second);
	}

	@Test
	void nextSlideLineRisesRightBelowTheLeavingOne() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite slide = new WrappingTextSprite("slide", 1, "I#WWWWWW", null, 20, Font.PLAIN, Color.WHITE, null, -1, 20);
		slide.setAnimationMode(WrappingTextSprite.ANIM_SLIDE);
		add(stage, slide, 50, 50);
		slide.startTime -= slide.getSlideVisibleMillis() + slide.getSlideTransitionMillis() / 4;
		BufferedImage img = paint(stage);
		// Lines are centred by default, so the last 5 columns of the whole ink belong to the wider
		// incoming line.
		Rectangle all = ink(img, new Rectangle(300, 300)), next = ink(img, new Rectangle(all.x + all.width - 5, 0, 5, 300));
		// The incoming line's top is one line height below the leaving line's top, so it rises
		// directly beneath it.
		assertEquals(text("I", 20).getHeight(), next.y - all.y, 1);
	}

	@Test
	void countdownCountsOncePerSecondUntilTheTarget() throws Exception {
		Stage stage = Site.stage();
		TextSprite countdown = add(stage, new TextSprite(1, 9, 10, 20, Font.BOLD, Color.WHITE), 50, 50);
		int nine = countdown.getWidth();
		paint(stage);
		Thread.sleep(1050);
		paint(stage);
		// After a second the text has grown wider, from "9" to "10".
		assertTrue(countdown.getWidth() > nine);
		int[] ten = pixels(paint(stage));
		Thread.sleep(1050);
		paint(stage);
		// A second later the frame is identical, so counting stops at 10.
		assertArrayEquals(ten, pixels(paint(stage)));
	}

	@Test
	void singleLineTextReplacesTheLinesOfEarlierText() throws Exception {
		Stage stage = Site.stage();
		TextSprite text = add(stage, new TextSprite(1, 0, 0, 20, Font.BOLD, Color.WHITE), 100, 100);
		text.setText("WWWW\nWWWW");
		text.setText("I");
		Rectangle ink = ink(paint(stage), new Rectangle(300, 300));
		// Once the two-line text is replaced by "I", the ink must fit the sprite's new size, so no
		// old line is still painted.
		assertTrue(ink.width <= text.getWidth() && ink.height <= text.getHeight(), "ink " + ink);
	}

	private static int[] pixels(BufferedImage img) {
		// Reads the whole 300x300 frame into one ARGB array with a scan width of 300.
		return img.getRGB(0, 0, 300, 300, null, 0, 300);
	}

	@Test
	void tipBubblePaintsItsYellowBoxWithTheTailAndTheText() throws Exception {
		TipBubble.loadTailImages(chat);
		Stage stage = Site.stage();
		TipBubble tip = new TipBubble(5, "tip", "Hello there", TipBubble.SIDE_BOTTOM, 14, 0, null);
		tip.addAnimationStep(new AnimationStep(150, 150));
		stage.addSprite(tip);
		// The bubble is centred on its step at (150, 150), so its box starts half its size up and
		// to the left of that point.
		Rectangle box = new Rectangle(150 - tip.getWidth() / 2, 150 - tip.getHeight() / 2, tip.getWidth(), tip.getHeight());
		// The stage is painted repeatedly until the yellow box has opened to its full size.
		BufferedImage img = paintUntil(stage, i -> box.equals(bounds(i, YELLOW)));
		assertEquals(box, bounds(img, YELLOW));
		// The orange tail is 12 by 12, spanning x 144 to 155 around 150, and straddles the bottom
		// edge with 6 pixels on each side.
		assertEquals(new Rectangle(144, box.y + box.height - 6, 12, 12), bounds(img, ORANGE));
		Rectangle text = bounds(img, BLACK);
		assertTrue(box.contains(text) && text.width > 40, "text " + text + " in " + box);
	}

	@Test
	void tipBubbleOpensFromASmallBox() throws Exception {
		Stage stage = Site.stage();
		TipBubble tip = new TipBubble(5, "opening", "Hello#there#and#more", TipBubble.SIDE_BOTTOM, 14, 0, null);
		tip.setDuration(1000);
		tip.addAnimationStep(new AnimationStep(150, 150));
		stage.addSprite(tip);
		// This is the first frame where the centre differs from the background corner at (0, 0).
		BufferedImage first = paintUntil(stage, i -> i.getRGB(150, 150) != i.getRGB(0, 0));
		// The height of the drawn part is measured in the single column x 140.
		Rectangle opening = bounds(first, rgb -> rgb != first.getRGB(0, 0), new Rectangle(140, 0, 1, 300));
		assertTrue(opening.height < tip.getHeight() / 2, opening.height + " of " + tip.getHeight());
		// The centre pixel is not yet pure yellow, because the bubble fades in while opening.
		assertTrue(first.getRGB(150, 150) != YELLOW, "it fades in with its group");
		// The small box is centred on y 150 within a pixel, so the bubble opens from the middle
		// outwards.
		assertEquals(150, opening.y + opening.height / 2, 1);
		// Waiting longer than the 1000 ms duration lets the bubble reach its full height.
		Thread.sleep(1100);
		assertEquals(tip.getHeight(), bounds(paint(stage), YELLOW).height);
	}

	@Test
	void dismissedTipBubbleNoLongerTakesClicks() throws Exception {
		Stage stage = Site.stage();
		List<ActionEvent> actions = Site.actions(stage);
		TipBubble tip = new TipBubble(5, "clickable", "Click me", TipBubble.SIDE_BOTTOM, 14, 0, null);
		tip.setActionCommand("close");
		tip.addAnimationStep(new AnimationStep(150, 150));
		stage.addSprite(tip);
		// The test waits until the bubble's centre is fully yellow before the first click.
		paintUntil(stage, i -> i.getRGB(150, 150) == YELLOW);
		Site.click(stage, 150, 150);
		tip.fadeOut(-1);
		paint(stage);
		Site.click(stage, 150, 150);
		// After fadeOut and one paint, the second click at the same point yields no event, so
		// exactly one "close" is recorded.
		assertEquals(Arrays.asList("close"), actions.stream().map(ActionEvent::getActionCommand).toList());
	}
}
