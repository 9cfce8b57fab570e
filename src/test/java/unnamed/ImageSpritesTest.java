/*
 * Tests image sprites painted from images that Site serves; the site is started once for the class
 * and stopped after it. Site supplies the pixel colours, a helper that adds a sprite at a
 * position, paint, and paintUntil, which repaints until a condition holds while images load
 * asynchronously. bounds gives the rectangle covering the matching pixels, optionally only within
 * an area, and null when there are none. The tests cover centring, hover and pressed images,
 * scaling, circular crops, fade-in, hit tests through translucent pixels, image rows, tiles,
 * three-part stretching and a filtering producer.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static unnamed.Site.add;
import static unnamed.Site.BACKGROUND;
import static unnamed.Site.BLUE;
import static unnamed.Site.DARK_BLUE;
import static unnamed.Site.GREEN;
import static unnamed.Site.ORANGE;
import static unnamed.Site.PHOTO;
import static unnamed.Site.RED;
import static unnamed.Site.YELLOW;
import static unnamed.Site.bounds;
import static unnamed.Site.chat;
import static unnamed.Site.paint;
import static unnamed.Site.paintUntil;

import ani.AlignmentPoint;
import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;

import base.KImage;
import base.module.Server;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageSpritesTest {

	@BeforeAll
	static void startSite() throws Exception {
		Site.start();
	}

	@AfterAll
	static void stopSite() {
		Site.stop();
	}

	@Test
	void imageOfTheSiteIsDrawnCentredOnTheSpritePositionOnceLoaded() throws Exception {
		Stage stage = Site.stage();
		ImageSprite photo = new ImageSprite(1, "photo", chat.getImageFromCacheOrInitAsyncLoading("pics/fotos/photos.example", stage));
		photo.addAnimationStep(new AnimationStep(100, 80));
		stage.addSprite(photo);
		BufferedImage img = paintUntil(stage, i -> i.getRGB(100, 80) == PHOTO);
		// The 128x128 photo is centred on 100/80, so it covers 36..164 by 16..144.
		assertEquals(new Rectangle(36, 16, 128, 128), bounds(img, PHOTO));
	}

	@Test
	void hoverAndPressedImagesFollowTheMouseAndAClickReachesTheStage() throws Exception {
		Stage stage = Site.stage();
		List<ActionEvent> actions = Site.actions(stage);
		// The three images are normal (blue), hover (yellow) and pressed (orange), and the action
		// command is "open". The release must fire exactly one ActionEvent with the sprite as its
		// source.
		ImageSprite button = add(stage, new ImageSprite(1, "button", chat.getImage("pics/layout/tab-alpha_c.png"),
				chat.getImage("pics/layout/tipbubble_cc.png"), chat.getImage("pics/layout/tipbubble_tail-s.png"), "open"), 100, 100);
		assertEquals(BLUE, paint(stage).getRGB(104, 104));
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 104, 104);
		paint(stage);
		assertEquals(YELLOW, paint(stage).getRGB(104, 104));
		Site.mouse(stage, MouseEvent.MOUSE_PRESSED, 104, 104);
		assertEquals(ORANGE, paint(stage).getRGB(104, 104));
		Site.mouse(stage, MouseEvent.MOUSE_RELEASED, 104, 104);
		assertEquals(1, actions.size());
		assertEquals(button, actions.get(0).getSource());
		assertEquals("open", actions.get(0).getActionCommand());
		Site.mouse(stage, MouseEvent.MOUSE_MOVED, 200, 200);
		paint(stage);
		assertEquals(BLUE, paint(stage).getRGB(104, 104));
	}

	@Test
	void imageIsScaledToFitItsBoundsOrByItsScaleAccessor() throws Exception {
		Stage stage = Site.stage();
		KImage yellow = chat.getImage("pics/layout/tipbubble_cc.png");
		ImageSprite fit = add(stage, new ImageSprite(1, yellow), 10, 10);
		fit.setSize(40, 20);
		fit.setFitToBounds(true);
		ImageSprite centred = add(stage, new ImageSprite(1, yellow), 10, 50);
		centred.setSize(40, 20);
		centred.setFitToBounds(true);
		centred.setAlignment(AlignmentPoint.CENTER);
		ImageSprite scaled = add(stage, new ImageSprite(1, yellow), 10, 100);
		((SpriteAccessor) ImageSprite.scaleAccessor).setValue(3.0, null, scaled);
		BufferedImage img = paint(stage);
		// The 8x8 image scaled to fit 40x20 becomes 20x20. It sits at the left by default and at
		// 10+(40-20)/2=20 when centred. A scale of 3 gives 24x24.
		assertEquals(new Rectangle(10, 10, 20, 20), bounds(img, p -> p == YELLOW, new Rectangle(0, 0, 300, 40)));
		assertEquals(new Rectangle(20, 50, 20, 20), bounds(img, p -> p == YELLOW, new Rectangle(0, 40, 300, 40)));
		assertEquals(new Rectangle(10, 100, 24, 24), bounds(img, p -> p == YELLOW, new Rectangle(0, 90, 300, 100)));
	}

	@Test
	void circularDiameterCropsTheImageToACircle() throws Exception {
		Stage stage = Site.stage();
		ImageSprite round = add(stage, new ImageSprite(1, chat.getImage("pics/fotos/photos.example")), 100, 100);
		round.setCircularDiameter(60);
		BufferedImage img = paint(stage);
		// A diameter of 60 crops to a circle in 100..160. The corner probes at 103/103 and 156/156
		// lie about 38 and 37 pixels from the centre 130/130, outside the radius of 30.
		assertEquals(new Rectangle(100, 100, 60, 60), bounds(img, PHOTO));
		assertEquals(PHOTO, img.getRGB(130, 130));
		assertEquals(BACKGROUND, img.getRGB(103, 103));
		assertEquals(BACKGROUND, img.getRGB(156, 156));
	}

	@Test
	void aCentredCircleSitsInTheMiddleOfALargerSprite() throws Exception {
		Stage stage = Site.stage();
		ImageSprite round = add(stage, new ImageSprite(1, chat.getImage("pics/fotos/photos.example")), 100, 100);
		round.setSize(100, 100);
		round.setCircularDiameter(60);
		round.setAlignment(AlignmentPoint.CENTER);
		// In a 100x100 sprite with centre alignment, the 60-wide circle starts at
		// 100+(100-60)/2=120.
		assertEquals(new Rectangle(120, 120, 60, 60), bounds(paint(stage), PHOTO));
	}

	@Test
	void imageFadesInOnceItHasLoaded() throws Exception {
		Stage stage = Site.stage();
		paint(stage);
		// The image is loaded through a new Server rather than through chat. The test then waits
		// until it is renderable.
		KImage loading = new Server().getImageFromCacheOrInitAsyncLoading("pics/layout/tipbubble_cc.png", null);
		ImageSprite sprite = add(stage, new ImageSprite(1, loading), 100, 100);
		sprite.setFadeIn(true);
		paint(stage);
		long end = System.currentTimeMillis() + 10000;
		while (!loading.isRenderable() && System.currentTimeMillis() < end)
			Thread.sleep(5);
		// Right after loading, the fade has only begun, so the background still shows. 250 ms
		// later the image is fully drawn.
		assertEquals(BACKGROUND, paint(stage).getRGB(104, 104));
		Thread.sleep(250);
		assertEquals(YELLOW, paint(stage).getRGB(104, 104));
	}

	@Test
	void translucentPixelsLetTheClickThroughToTheSpriteBelow() throws Exception {
		Stage stage = Site.stage();
		List<ActionEvent> actions = Site.actions(stage);
		add(stage, new ColorShape(0, "below", Color.WHITE, new Rectangle(40, 40), false, "below"), 90, 90);
		ImageSprite quads = add(stage, new ImageSprite(1, null, chat.getImage("pics/quads.png"), null, null, "quads"), 100, 100);
		quads.setTranslucencyHitTest(true);
		paint(stage);
		// With the hit test on, the click at 112/112 passes through to the white shape below,
		// while 104/104 hits quads. With the hit test off, quads takes the click at 112/112 as
		// well.
		Site.click(stage, 104, 104);
		Site.click(stage, 112, 112);
		quads.setTranslucencyHitTest(false);
		Site.click(stage, 112, 112);
		assertEquals(List.of("quads", "below", "quads"), actions.stream().map(ActionEvent::getActionCommand).toList());
	}

	@Test
	void hoverImageSpriteShowsItsImagesOnceTheTaskSchedulerLoadedThem() throws Exception {
		Stage stage = Site.stage();
		HoverImageSprite row = add(stage, new HoverImageSprite(1, "row", "pics/layout", new String[] { "tipbubble_cc.png", "tipbubble_tail-s.png" },
				new String[] { "tab-alpha_c.png" }, chat), 100, 100);
		row.setSize(60, 30);
		BufferedImage img = paintUntil(stage, i -> i.getRGB(124, 113) == YELLOW);
		// The numbers fit a normal row of 8+12=20 pixels centred in the 60x30 sprite: from x 120,
		// with the 12-high image at y 109. Hovering swaps in the blue image and removes the yellow
		// one.
		assertEquals(new Rectangle(120, 109, 8, 8), bounds(img, YELLOW));
		assertEquals(new Rectangle(128, 109, 12, 12), bounds(img, ORANGE));
		assertNull(bounds(img, BLUE));
		row.setHovered(true);
		img = paint(stage);
		assertEquals(new Rectangle(120, 109, 10, 24), bounds(img, BLUE));
		assertNull(bounds(img, YELLOW));
	}

	@Test
	void hoverImageSpriteWithoutOverlaysOrImagesStopsShowingItsFallbackOnceLoaded() throws Exception {
		Stage stage = Site.stage();
		HoverImageSprite row = add(stage, new HoverImageSprite(1, "row", "pics/layout", new String[] { "tipbubble_cc.png" }, null, chat), 100, 100);
		HoverImageSprite none = add(stage, new HoverImageSprite(1, "none", "pics/layout", null, null, chat), 100, 200);
		for (HoverImageSprite sprite : List.of(row, none)) {
			sprite.setSize(60, 30);
			sprite.setImage(chat.getImage("pics/layout/tab-alpha_c.png"));
		}
		row.setHovered(true);
		// Blue is the image given by setImage. Once loading has settled, it must be gone both from
		// the hovered row and from the sprite with no images.
		assertNull(bounds(paintUntil(stage, i -> bounds(i, BLUE) == null), BLUE));
	}

	@Test
	void imageSettingsShiftAlignAndCutTheImagesOfTheRow() throws Exception {
		Stage stage = Site.stage();
		HoverImageSprite row = add(stage, new HoverImageSprite(1, "settings", "pics/", new String[] { "layout/tipbubble_tail-s...vtop.png",
				"layout/tipbubble_cc...b.png", "quads...quadcut_2.png", "layout/tipbubble_cc...mx_3.my_2.png" }, null, chat), 100, 100);
		row.setSize(60, 30);
		// The suffixes after the dots in these names change how each image is drawn. The expected
		// rectangles show the orange image moved to the top, only the green part of quads kept,
		// and the last yellow image placed at 147/109.
		BufferedImage img = paintUntil(stage, i -> i.getRGB(110, 105) == ORANGE);
		assertEquals(new Rectangle(108, 100, 12, 12), bounds(img, ORANGE));
		assertEquals(new Rectangle(120, 115, 8, 8), bounds(img, p -> p == YELLOW, new Rectangle(100, 100, 28, 30)));
		assertEquals(new Rectangle(128, 107, 8, 8), bounds(img, GREEN));
		assertNull(bounds(img, RED));
		assertNull(bounds(img, DARK_BLUE));
		assertEquals(new Rectangle(147, 109, 8, 8), bounds(img, p -> p == YELLOW, new Rectangle(136, 100, 24, 30)));
	}

	@Test
	void tilesRepeatOverTheAreaAndAGridKeepsItsSpacing() throws Exception {
		Stage stage = Site.stage();
		KImage quads = chat.getImage("pics/quads.png");
		add(stage, new TiledImageSprite(1, "tiles", quads, 20, 12), 10, 10);
		add(stage, new TiledImageGridSprite(1, "grid", quads, 2, 2, 4, 4), 100, 100);
		BufferedImage img = paint(stage);
		Rectangle tiles = new Rectangle(0, 0, 50, 50);
		// A 20-wide area repeats the 16-pixel tile: red spans 10..30 because it starts again at
		// 26, and the 12-high area cuts the lower row to 4 pixels. The grid cells are 16 wide with
		// a gap of 4, so red spans 28, the gap at x 117 shows background, and 120/120 is red.
		assertEquals(new Rectangle(10, 10, 20, 8), bounds(img, p -> p == RED, tiles));
		assertEquals(new Rectangle(18, 10, 8, 8), bounds(img, p -> p == GREEN, tiles));
		assertEquals(new Rectangle(10, 18, 20, 4), bounds(img, p -> p == DARK_BLUE, tiles));
		assertEquals(BACKGROUND, img.getRGB(20, 19));
		assertEquals(new Rectangle(100, 100, 28, 28), bounds(img, p -> p == RED, new Rectangle(50, 50, 250, 250)));
		assertEquals(BACKGROUND, img.getRGB(117, 101));
		assertEquals(RED, img.getRGB(120, 120));
	}

	@Test
	void tilesOfAnImageOfUnknownSizeLeaveTheAreaEmpty() throws Exception {
		Stage stage = Site.stage();
		add(stage, new TiledImageSprite(1, "tiles", chat.getImage("pics/missing.png"), 20, 12), 10, 10);
		// The image's size is never known, so the paint must finish within 5 s and leave the area
		// empty.
		BufferedImage img = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> paint(stage));
		assertEquals(BACKGROUND, img.getRGB(12, 12));
	}

	@Test
	void threePartSpritesStretchTheMiddleBetweenTheEnds() throws Exception {
		Stage stage = Site.stage();
		KImage[] parts = { chat.getImage("pics/layout/tipbubble_cc.png"), chat.getImage("pics/layout/tab-alpha_c.png"),
				chat.getImage("pics/layout/tipbubble_tail-s.png") };
		add(stage, new ThreePartSprite(1, "across", parts, 60, 10), 10, 10);
		add(stage, new ThreePartSprite(1, "down", parts, 10, 60, true), 10, 100);
		add(stage, new ThreePartImageSprite(1, "bar", parts, 60), 100, 200);
		BufferedImage img = paint(stage);
		Rectangle across = new Rectangle(0, 0, 90, 30), down = new Rectangle(0, 90, 40, 80), bar = new Rectangle(90, 190, 90, 40);
		// Across a width of 60, the 8-wide and 12-wide ends stay as they are and the middle
		// stretches to 60-8-12=40. The vertical sprite does the same down its height. In the bar
		// the ends keep their 8 and 12 pixel heights.
		assertEquals(new Rectangle(10, 10, 8, 10), bounds(img, p -> p == YELLOW, across));
		assertEquals(new Rectangle(18, 10, 40, 10), bounds(img, p -> p == BLUE, across));
		assertEquals(new Rectangle(58, 10, 12, 10), bounds(img, p -> p == ORANGE, across));
		assertEquals(new Rectangle(10, 100, 10, 8), bounds(img, p -> p == YELLOW, down));
		assertEquals(new Rectangle(10, 108, 10, 40), bounds(img, p -> p == BLUE, down));
		assertEquals(new Rectangle(10, 148, 10, 12), bounds(img, p -> p == ORANGE, down));
		assertEquals(new Rectangle(100, 200, 8, 8), bounds(img, p -> p == YELLOW, bar));
		assertEquals(new Rectangle(108, 200, 40, 8), bounds(img, p -> p == BLUE, bar));
		assertEquals(new Rectangle(148, 200, 12, 12), bounds(img, p -> p == ORANGE, bar));
	}

	@Test
	void filteringImageProducerHandsOnTheSourcePixels() throws Exception {
		Image source = chat.getImage("pics/quads.png").getImage();
		Image filtered = Toolkit.getDefaultToolkit().createImage(new FilteringImageProducer(source.getSource()));
		// The top-left 16x16 pixels of the image made through FilteringImageProducer must equal
		// those of the source.
		assertArrayEquals(pixels(source), pixels(filtered));
	}

	private static int[] pixels(Image image) throws InterruptedException {
		int[] pixels = new int[16 * 16];
		new PixelGrabber(image, 0, 0, 16, 16, pixels, 0, 16).grabPixels();
		return pixels;
	}
}
