/*
 * Smoke tests that run each demo's main method, find the Stage shown in a visible JFrame, paint it
 * off screen and sample pixels. Every frame is disposed after each test, so the next search finds
 * only the new window.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.Stage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StageDemoTest {

	@AfterEach
	void closeFrames() {
		// Frame.getFrames also lists frames from earlier tests, and disposing them keeps findStage
		// from finding an old stage.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	private static Stage findStage(String title) {
		// A null title matches any visible frame, and only direct children of the content pane are
		// checked.
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && (title == null || title.equals(f.getTitle())))
				for (Component c : ((JFrame) f).getContentPane().getComponents())
					if (c instanceof Stage)
						return (Stage) c;
		return null;
	}

	private static BufferedImage paint(Stage stage) throws Exception {
		BufferedImage img = new BufferedImage(stage.getWidth(), stage.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread and is waited for, so the image is complete when it is
		// returned.
		SwingUtilities.invokeAndWait(() -> {
			Graphics2D g = img.createGraphics();
			stage.paint(g);
			g.dispose();
		});
		return img;
	}

	@Test
	void stageDemoShowsBoxesOnADiagonal() throws Exception {
		StageDemo.main(new String[0]);
		Stage stage = findStage("StageTest");
		BufferedImage img = paint(stage);
		assertEquals(Color.GRAY.getRGB(), img.getRGB(100, 10));
		assertNotEquals(Color.GRAY.getRGB(), img.getRGB(50, 50));
		assertNotEquals(Color.GRAY.getRGB(), img.getRGB(500, 500));
	}

	@Test
	void stageDemo2MovesTheBlueSquare() throws Exception {
		StageDemo2.main(new String[0]);
		Stage stage = findStage(null);
		assertEquals(Color.BLUE.getRGB(), paint(stage).getRGB(256, 256));
		// After 1.5 s the red sprite is expected at 512/384, and the blue square somewhere between
		// x 300 and 700 on row 256.
		Thread.sleep(1500);
		BufferedImage img = paint(stage);
		assertEquals(Color.RED.getRGB(), img.getRGB(512, 384));
		Point blue = null;
		// Scans row 256 from x 200, stopping at the first blue pixel.
		for (int x = 200; x < 800 && blue == null; x++)
			if (img.getRGB(x, 256) == Color.BLUE.getRGB())
				blue = new Point(x, 256);
		assertTrue(blue != null && blue.x > 300 && blue.x < 700, "blue square on its way: " + blue);
	}
}
