/*
 * Tests tab buttons, a selection list, sliders and a rounded box sprite on stages from Site,
 * checking painted pixel colours and the action and change events that mouse input produces. Site
 * is started once for the class and stopped after the last test, while each test builds its own
 * stage with Site.stage(). Before clicking or measuring, most tests call paintUntil with a pixel
 * condition that holds once the sprite images show. Clicks and mouse moves go through Site at
 * stage coordinates, and the colour constants come from Site or from this class.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.Site.add;
import static unnamed.Site.BLUE;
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
import ani.layout.Orientation;

import base.KImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NavigationSpritesTest {

	/**
	 * Opaque ARGB values, because BufferedImage.getRGB returns the alpha byte too and these are
	 * compared with its result directly.
	 */
	private static final int WHITE = 0xffffffff;
	private static final int BLACK = 0xff000000;
	private static final int RED = 0xffff0000;

	/**
	 * Loads the tab images through TabButton.loadImages and requests each of the six tab-alpha
	 * parts from chat before any test paints a tab.
	 */
	@BeforeAll
	static void startSite() throws Exception {
		Site.start();
		TabButton.loadImages(chat);
		for (String part : new String[] { "i_l", "i_c", "i_r", "l", "c", "r" })
			chat.getImage("pics/layout/tab-alpha_" + part + ".png");
	}

	@AfterAll
	static void stopSite() {
		Site.stop();
	}

	/**
	 * Every test tab uses the same arguments apart from id and text. The prefix test reads the 24
	 * as setting a text inset of 24 / 3 = 8 pixels.
	 */
	private static TabButton tab(String id, String text) {
		return new TabButton(1, id, text, 24, 20, false, Color.WHITE, null);
	}

	/**
	 * Callers pass the position they added the sprite at, so the rectangle covers the sprite as
	 * painted.
	 */
	private static Rectangle area(Sprite sprite, int left, int top) {
		return new Rectangle(left, top, sprite.getWidth(), sprite.getHeight());
	}

	@Test
	void clickOnATabReachesTheStageWithTheTabId() throws Exception {
		Stage stage = Site.stage();
		List<ActionEvent> actions = Site.actions(stage);
		TabButton tab = add(stage, tab("chat", "Chat"), 20, 20);
		// Waits until BLUE shows two pixels inside both the top-left and bottom-right corners, so
		// the whole tab is drawn before the click.
		paintUntil(stage, i -> i.getRGB(22, 22) == BLUE && i.getRGB(20 + tab.getWidth() - 2, 42) == BLUE);
		Site.click(stage, 20 + tab.getWidth() / 2, 32);
		assertEquals(1, actions.size());
		assertEquals(tab, actions.get(0).getSource());
		assertEquals("chat", actions.get(0).getActionCommand());
		// A tab that is not clickable sends nothing, so the count stays at 1.
		tab.setClickable(false);
		Site.click(stage, 20 + tab.getWidth() / 2, 32);
		assertEquals(1, actions.size());
	}

	/**
	 * The tab's text colour is white by default, the selected colour (red) while it or one of its
	 * sub tabs is active, and black while hovered. Each state is cleared before the next is
	 * checked, so only one applies at a time.
	 */
	@Test
	void tabTextShowsWhetherTheTabIsSelectedOrHovered() throws Exception {
		Stage stage = Site.stage();
		TabButton tab = add(stage, tab("games", "Games"), 20, 20);
		TabButton sub = tab("sub", "Sub");
		tab.addSubTab(sub);
		tab.setSelectedTextColor(Color.RED);
		Rectangle area = area(tab, 20, 20);
		paintUntil(stage, i -> i.getRGB(22, 22) == BLUE);
		assertEquals(List.of(WHITE), colours(paint(stage), area));
		tab.setActive(true);
		assertEquals(List.of(RED), colours(paint(stage), area));
		tab.setActive(false);
		sub.setActive(true);
		assertEquals(List.of(RED), colours(paint(stage), area));
		sub.setActive(false);
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 22, 22);
		assertEquals(List.of(BLACK), colours(paint(stage), area));
	}

	/**
	 * Checks WHITE, RED and BLACK in that fixed order and keeps those with at least one pixel in
	 * the area (bounds returns null when none match). A result of List.of(RED) therefore means red
	 * is present and the other two are absent.
	 */
	private static List<Integer> colours(BufferedImage img, Rectangle area) {
		List<Integer> found = new ArrayList<>();
		for (int rgb : new int[] { WHITE, RED, BLACK })
			if (bounds(img, p -> p == rgb, area) != null)
				found.add(rgb);
		return found;
	}

	/**
	 * The °>left<° and °>RIGHT<° prefixes are not drawn; they only move the text. Each tab's text
	 * bounds are taken as the non-BLUE pixels in its area.
	 */
	@Test
	void prefixesPutTheTabTextLeftOrRightOfTheMiddle() throws Exception {
		Stage stage = Site.stage();
		TabButton left = add(stage, tab("left", "\u00b0>left<\u00b0Chat"), 10, 10);
		TabButton centre = add(stage, tab("centre", "Chat"), 10, 50);
		TabButton right = add(stage, tab("right", "\u00b0>RIGHT<\u00b0Chat"), 10, 90);
		// Waits for the corner of the last tab (y 90) to turn blue, since it is added last.
		BufferedImage img = paintUntil(stage, i -> i.getRGB(12, 92) == BLUE);
		Rectangle leftText = bounds(img, p -> p != BLUE, area(left, 10, 10));
		Rectangle centreText = bounds(img, p -> p != BLUE, area(centre, 10, 50));
		Rectangle rightText = bounds(img, p -> p != BLUE, area(right, 10, 90));
		// Left text should start at 10 + 8 - 1 = 17, give or take 2 pixels. The right text should
		// end at 10 + width - 8 + 1, give or take 3, and the centred text's middle should be at 10
		// + width / 2.
		assertEquals(10 + 24 / 3 - 1, leftText.x, 2);
		assertEquals(10 + centre.getWidth() / 2, centreText.x + centreText.width / 2, 2);
		assertEquals(10 + right.getWidth() - 24 / 3 + 1, rightText.x + rightText.width, 3);
		// Equal widths show that the prefix adds no visible characters.
		assertEquals(centreText.width, leftText.width);
		assertEquals(centreText.width, rightText.width);
	}

	@Test
	void selectionListReportsTheClickedItem() throws Exception {
		Stage stage = Site.stage();
		SelectionListSprite list = add(stage, list(stage), 50, 50);
		List<ActionEvent> picked = new ArrayList<>();
		list.setActionListener(picked::add);
		// The list spans x 50 to 150 and y 50 to 110, and the condition waits for yellow near
		// opposite corners. The click at y 80 falls in the second row (y 70 to 90), so the command
		// is id2.
		paintUntil(stage, i -> i.getRGB(52, 52) == YELLOW && i.getRGB(148, 108) == YELLOW);
		Site.click(stage, 100, 80);
		assertEquals(1, picked.size());
		assertEquals(list, picked.get(0).getSource());
		assertEquals("id2", picked.get(0).getActionCommand());
	}

	/**
	 * Builds three items with keys l1 to l3, the same icon, and commands id1 to id3. The tests
	 * address items by key and read the command from the action event.
	 */
	private static SelectionListSprite list(Stage stage) {
		SelectionListSprite list = new SelectionListSprite(stage, 1, "list", "tipbubble", null, null, null, null, null, Color.BLACK, Color.RED,
				20, 100, 10, 0, 24, 15);
		KImage icon = chat.getImage("pics/layout/tipbubble_tail-s.png");
		list.addItem("l1", icon, "First", "id1");
		list.addItem("l2", icon, "Second", "id2");
		list.addItem("l3", icon, "Third", "id3");
		return list;
	}

	/**
	 * The rows are 20 pixels high from y 50, with text from x 70. The first item starts selected
	 * (red), and the icon of row 3 is a 12 by 12 orange square at (54, 94).
	 */
	@Test
	void selectionListHighlightsTheSelectedAndHoveredItemsAndIgnoresAClickOnTheSelectedOne() throws Exception {
		Stage stage = Site.stage();
		SelectionListSprite list = add(stage, list(stage), 50, 50);
		List<ActionEvent> picked = new ArrayList<>();
		list.setActionListener(picked::add);
		Rectangle row1 = new Rectangle(70, 50, 80, 20), row2 = new Rectangle(70, 70, 80, 20), row3 = new Rectangle(70, 90, 80, 20);
		BufferedImage img = paintUntil(stage, i -> i.getRGB(52, 52) == YELLOW && i.getRGB(148, 108) == YELLOW);
		assertNotNull(bounds(img, p -> p == RED, row1));
		assertNull(bounds(img, p -> p == RED, row3));
		assertEquals(new Rectangle(54, 94, 12, 12), bounds(img, p -> p == ORANGE, new Rectangle(50, 90, 20, 20)));
		// The click lands on the row that is already selected, so no event is sent.
		Site.click(stage, 100, 60);
		assertEquals(List.of(), picked);
		list.selectItemByKey("l3");
		// After l3 is selected and row 2 is hovered, rows 2 and 3 both show red and row 1 does
		// not.
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 100, 80);
		img = paint(stage);
		assertNull(bounds(img, p -> p == RED, row1));
		assertNotNull(bounds(img, p -> p == RED, row2));
		assertNotNull(bounds(img, p -> p == RED, row3));
		int plain = bounds(img, p -> p == BLACK, row1).width;
		// Marking an item makes its black text more than 10 pixels wider than plain.
		list.markItem("l1");
		assertTrue(bounds(paint(stage), p -> p == BLACK, row1).width > plain + 10);
		list.removeItem("l3");
		// Two rows of 20 remain.
		assertEquals(40, list.getHeight());
		// Once the mouse leaves, no red remains. Point (100, 100), which lay in the removed third
		// row, now shows the background.
		Site.mouse(stage, MouseEvent.MOUSE_EXITED, 0, 0);
		img = paint(stage);
		assertNull(bounds(img, p -> p == RED, new Rectangle(50, 50, 100, 60)));
		assertEquals(Site.BACKGROUND, img.getRGB(100, 100));
	}

	/**
	 * The mouse is pressed and released on the slider's right end (x 280). The pressed image shows
	 * ORANGE, and the release sends one change event carrying value 30 × scale.
	 */
	@Test
	void sliderReportsItsValueToTheChangeListener() throws Exception {
		Stage stage = Site.stage();
		SliderSprite slider = add(stage, slider(300, 24, Orientation.Horizontal), 0, 100);
		List<Float> values = new ArrayList<>();
		slider.setChangeListener(e -> values.add(((SliderSprite) e.getSource()).getValue()));
		paint(stage);
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 280, 110);
		Site.mouse(stage, MouseEvent.MOUSE_PRESSED, 280, 110);
		assertEquals(ORANGE, paint(stage).getRGB(272, 104));
		Site.mouse(stage, MouseEvent.MOUSE_RELEASED, 280, 110);
		assertEquals(List.of(30 * slider.getScale()), values);
		assertEquals(BLUE, paint(stage).getRGB(64, 110));
	}

	/**
	 * Each state gets three copies of one image. The pressed image is the tail image that paints
	 * orange, and the hover image paints yellow.
	 */
	private static SliderSprite slider(int width, int height, Orientation orientation) {
		KImage normal = chat.getImage("pics/layout/tab-alpha_c.png"), hover = chat.getImage("pics/layout/tipbubble_cc.png"),
				pressed = chat.getImage("pics/layout/tipbubble_tail-s.png");
		return new SliderSprite(1, "slider", new KImage[] { normal, normal, normal }, new KImage[] { hover, hover, hover },
				new KImage[] { pressed, pressed, pressed }, null, width, height, orientation);
	}

	@Test
	void sliderButtonsStepTheThumbAndTheThumbIsDragged() throws Exception {
		Stage stage = Site.stage();
		SliderSprite slider = add(stage, slider(300, 24, Orientation.Horizontal), 0, 100);
		paint(stage);
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 10, 110);
		assertEquals(YELLOW, paint(stage).getRGB(4, 102));
		Site.click(stage, 280, 110);
		Site.click(stage, 280, 110);
		assertEquals(60 * slider.getScale(), slider.getValue(), 0.001);
		Site.click(stage, 10, 110);
		assertEquals(30 * slider.getScale(), slider.getValue(), 0.001);
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 70, 110);
		Site.mouse(stage, MouseEvent.MOUSE_PRESSED, 70, 110);
		Site.mouse(stage, MouseEvent.MOUSE_DRAGGED, 120, 110);
		assertEquals(80 * slider.getScale(), slider.getValue(), 0.001);
		// Dragging to the far end leaves the thumb's blue at x 240 and a value above 80 × scale.
		Site.mouse(stage, MouseEvent.MOUSE_DRAGGED, 299, 110);
		Site.mouse(stage, MouseEvent.MOUSE_RELEASED, 299, 110);
		assertEquals(BLUE, paint(stage).getRGB(240, 101));
		float end = slider.getValue();
		assertTrue(end > 80 * slider.getScale());
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 240, 110);
		Site.mouse(stage, MouseEvent.MOUSE_PRESSED, 240, 110);
		// Dragging the thumb past the left end clamps the value to 0.
		Site.mouse(stage, MouseEvent.MOUSE_DRAGGED, 5, 110);
		Site.mouse(stage, MouseEvent.MOUSE_RELEASED, 5, 110);
		assertEquals(0, slider.getValue());
		SliderSprite vertical = add(stage, slider(24, 200, Orientation.Vertical), 250, 50);
		paint(stage);
		// On this 200-high vertical slider at y 50, a click near its lower end (y 240) gives 20 ×
		// scale.
		Site.click(stage, 260, 240);
		assertEquals(20 * vertical.getScale(), vertical.getValue(), 0.001);
	}

	@Test
	void boxSpriteFramesTheTargetFromBehindAndFollowsIt() throws Exception {
		Stage stage = Site.stage();
		WrappingTextSprite label = new WrappingTextSprite("label", 5, "Label text", 20, Font.PLAIN, Color.WHITE, null, -1);
		label.addAnimationStep(new AnimationStep(150, 150));
		stage.addSprite(label);
		paint(stage);
		RoundedBoxSprite.addBoxSprite(stage, "label", "tipbubble", 4);
		// The condition compares only the size of the yellow area, through sizeOf, because the box
		// position is not known until it appears. A null before the first yellow pixel keeps the
		// condition false.
		Rectangle box = bounds(paintUntil(stage, i -> new Rectangle(label.getWidth(), label.getHeight()).equals(sizeOf(bounds(i, YELLOW)))), YELLOW);
		assertEquals(label.getWidth(), box.width);
		assertEquals(label.getHeight(), box.height);
		// The white label text still shows inside the yellow box, so the box is painted behind the
		// label.
		assertNotNull(bounds(paint(stage), p -> p == WHITE, box));
		label.addAnimationStep(new AnimationStep(100, 120));
		paint(stage);
		// The label moves from (150, 150) to (100, 120), so the box is expected to shift by the
		// same (-50, -30).
		box.translate(-50, -30);
		assertEquals(box, bounds(paint(stage), YELLOW));
	}

	/**
	 * Keeps only width and height at the origin so that rectangles compare by size, and passes
	 * null through when nothing matched.
	 */
	private static Rectangle sizeOf(Rectangle r) {
		return r == null ? null : new Rectangle(r.width, r.height);
	}
}
