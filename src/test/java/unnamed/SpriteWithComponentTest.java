/*
 * Tests SpriteWithComponent, which shows an AWT or Swing component on a Stage as a sprite. Each
 * test puts an 80x30 component at 100/100 on a StageDriver stage and drives it with StageDriver's
 * paint, click, key and type helpers. The tests check that a click fires the component, that
 * painting layers background or focus colour, border and component, and that keys reach the
 * component only while the sprite has the stage's internal focus.
 */
package unnamed;

import static ani.StageDriver.click;
import static ani.StageDriver.key;
import static ani.StageDriver.paint;
import static ani.StageDriver.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AlignmentPoint;
import ani.AnimationStep;
import ani.Stage;
import ani.StageDriver;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class SpriteWithComponentTest {

	private final Stage stage = StageDriver.stage();

	/** the component, 80x30, as a sprite with its top left corner at 100/100 */
	private SpriteWithComponent sprite(Component component) {
		// Sized before wrapping, so the sprite covers 100..179 by 100..129.
		component.setSize(80, 30);
		SpriteWithComponent sprite = new SpriteWithComponent(1, stage, "component", component);
		sprite.setAlignmentPoint(AlignmentPoint.TOP_LEFT);
		sprite.addAnimationStep(new AnimationStep(100, 100));
		stage.addSprite(sprite);
		return sprite;
	}

	@Test
	void aClickOnTheSpriteFiresTheButton() throws Exception {
		JButton button = new JButton("OK");
		List<ActionEvent> fired = new ArrayList<>();
		button.addActionListener(fired::add);
		sprite(button);
		paint(stage);
		// The click lands at the centre of the box: 100 + 40, 100 + 15.
		click(stage, 140, 115);
		assertEquals(1, fired.size());
	}

	@Test
	void theComponentIsPaintedOverTheBackgroundColourOfTheFocusAndInsideTheBorder() throws Exception {
		SpriteWithComponent sprite = sprite(new JLabel("Hi"));
		sprite.setDrawBackground(true);
		// The assertions show the argument order: background without focus (yellow), background
		// with focus (green), then border (red).
		sprite.setAllColors(Color.YELLOW, Color.GREEN, Color.RED);
		BufferedImage img = paint(stage);
		// x 100 on the left edge and y 100 on the top edge are border pixels.
		assertEquals(Color.RED.getRGB(), img.getRGB(100, 115));
		assertEquals(Color.RED.getRGB(), img.getRGB(140, 100));
		// 170/125 lies inside the border and right of the short "Hi", so it shows the background.
		assertEquals(Color.YELLOW.getRGB(), img.getRGB(170, 125));
		boolean text = false;
		for (int x = 101; x < 130; x++)
			for (int y = 101; y < 129; y++)
				text |= new Color(img.getRGB(x, y)).getBlue() < 100 && new Color(img.getRGB(x, y)).getRed() < 100;
		assertTrue(text, "the label's text");
		stage.setInternalFocus(sprite, true);
		assertEquals(Color.GREEN.getRGB(), paint(stage).getRGB(170, 125));
		// With no focus colour, the focused sprite falls back to the plain background colour.
		sprite.setAllColors(Color.YELLOW, null, Color.RED);
		assertEquals(Color.YELLOW.getRGB(), paint(stage).getRGB(170, 125));
		sprite.setDrawBackground(false);
		// With background drawing off, the stage background shows through the label.
		assertEquals(stage.getBackground().getRGB(), paint(stage).getRGB(170, 125));
	}

	@Test
	void keysReachTheComponentOnlyWhileTheSpriteHasTheStageFocus() throws Exception {
		JLabel label = new JLabel("Hi");
		List<String> keys = new ArrayList<>();
		label.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				keys.add("typed " + e.getKeyChar());
			}

			@Override
			public void keyPressed(KeyEvent e) {
				keys.add("pressed " + KeyEvent.getKeyText(e.getKeyCode()));
			}

			@Override
			public void keyReleased(KeyEvent e) {
				keys.add("released " + KeyEvent.getKeyText(e.getKeyCode()));
			}
		});
		SpriteWithComponent sprite = sprite(label);
		// Sent before the sprite has focus; the expected list shows it never reaches the label.
		key(stage, KeyEvent.VK_ENTER, 0);
		stage.setInternalFocus(sprite, true);
		key(stage, KeyEvent.VK_ENTER, 0);
		type(stage, "k");
		stage.setInternalFocus(sprite, false);
		type(stage, "x");
		// Enter appears once only, which proves the Enter sent before focus was dropped. The typed
		// "k" reports its key as K, and the "x" sent after focus left is absent.
		assertEquals(List.of("pressed Enter", "released Enter", "pressed K", "typed k", "released K"), keys);
	}
}
