/*
 * Starts a local chat site on a free port, points the "chat.site" system property at it and builds
 * the GroupChat client whose images later stages draw. start must run before stage, because Stage
 * takes the static chat, and stop shuts the HTTP server down. Stages are 300x300 and are painted
 * into ARGB images of the same size. paintUntil repaints until a predicate on the image holds, and
 * bounds finds where a colour landed, so tests can check placement in pixels.
 */
package unnamed;

import ani.AlignmentPoint;
import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;

import base.GroupChat;

import chatsite.ChatSite;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The chat site's stand-in with a client, and a stage painted into an image.
 */
final class Site {

	/**
	 * ARGB ints with the alpha byte set, compared directly against getRGB results of images from
	 * paint.
	 */
	static final int BACKGROUND = new Color(40, 40, 40).getRGB();
	static final int PHOTO = 0xff2040e0;
	static final int YELLOW = 0xfffff6a9;
	static final int ORANGE = 0xffe0a000;
	static final int BLUE = 0xff3060c0;
	static final int RED = 0xffd02020;
	static final int GREEN = 0xff20a020;
	static final int DARK_BLUE = 0xff2020d0;

	static HttpServer site;
	static GroupChat chat;

	/**
	 * Also loads the parts of the tip bubble box: an ImageBox keeps the parts it first painted for good.
	 */
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, and the next line reads back the port it
		// actually bound.
		site = ChatSite.start(0);
		System.setProperty("chat.site", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
		chat = new GroupChat();
		for (String part : new String[] { "tl", "tc", "tr", "cl", "cc", "cr", "bl", "bc", "br" })
			chat.getImage("pics/layout/tipbubble_" + part + ".png");
	}

	static void stop() {
		site.stop(0);
	}

	/**
	 * The stage size matches the image size in paint, so each stage pixel maps to one image pixel.
	 */
	static Stage stage() {
		Stage stage = new Stage(chat, 300, 300);
		stage.setBackground(new Color(BACKGROUND));
		return stage;
	}

	static BufferedImage paint(Stage stage) {
		// getRGB on this image returns values with the alpha byte, which is why the colour
		// constants carry 0xff in their top byte.
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		stage.paint(g);
		g.dispose();
		return img;
	}

	/** puts the sprite on the stage with its top left corner at the point */
	static <S extends Sprite> S add(Stage stage, S sprite, int left, int top) {
		sprite.setAlignmentPoint(AlignmentPoint.TOP_LEFT);
		sprite.addAnimationStep(new AnimationStep(left, top));
		stage.addSprite(sprite);
		return sprite;
	}

	static BufferedImage paintUntil(Stage stage, Predicate<BufferedImage> shown) throws InterruptedException {
		// The deadline is 10 s. The last image is returned even if the predicate never held, so
		// the caller's own assertion reports the failure.
		long end = System.currentTimeMillis() + 10000;
		BufferedImage img = paint(stage);
		while (!shown.test(img) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			img = paint(stage);
		}
		return img;
	}

	static void mouse(Stage stage, int id, int x, int y) {
		// Sent straight to the stage with button 1, no modifiers and a click count of 1, so no
		// real pointer or focus is involved.
		stage.dispatchEvent(new MouseEvent(stage, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static void click(Stage stage, int x, int y) {
		// A move comes before the press so that the stage knows the pointer position first, as
		// with a real mouse.
		mouse(stage, MouseEvent.MOUSE_MOVED, x, y);
		mouse(stage, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(stage, MouseEvent.MOUSE_RELEASED, x, y);
	}

	static List<ActionEvent> actions(Stage stage) {
		List<ActionEvent> events = new ArrayList<>();
		// The listener stays on the stage, so the returned list keeps collecting every later
		// action event.
		stage.addActionListener(events::add);
		return events;
	}

	/**
	 * @return the bounds of the pixels of the colour, or null
	 */
	static Rectangle bounds(BufferedImage img, int rgb) {
		return bounds(img, p -> p == rgb, new Rectangle(img.getWidth(), img.getHeight()));
	}

	static Rectangle bounds(BufferedImage img, Predicate<Integer> pixel, Rectangle area) {
		// Grows a union of 1x1 rectangles: matches at (3,4) and (5,4) give Rectangle(3,4,3,1). The
		// result is null when nothing matches, and the area must lie inside the image or getRGB
		// throws.
		Rectangle r = null;
		for (int y = area.y; y < area.y + area.height; y++)
			for (int x = area.x; x < area.x + area.width; x++)
				if (pixel.test(img.getRGB(x, y)))
					r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
		return r;
	}
}
