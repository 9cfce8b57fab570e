/*
 * Presses keys on a Stage whose key listener is a TraverseFocusManager and checks which sprite
 * ends up focused. Each test builds sprites and hands the manager a list of them, which the
 * manager itself changes. It then seeds the focus with setInternalFocus and sends Tab, Shift+Tab,
 * Enter or Escape through hit.
 */
package ani;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.ComboBoxSprite;

class TraverseFocusManagerTest {

	final Stage stage = new Stage(null, 400, 300);

	Sprite field(String id, int y) {
		stage.addTextFieldSprite(2, id, "", 12, 100, 20, new AnimationStep(200, y), false, false, false, true);
		return stage.getSprite(id);
	}

	ComboBoxSprite comboBox(String id, String... items) {
		ComboBoxSprite combo = new ComboBoxSprite(id, 1, 0, items, null, null);
		combo.setSize(100, 20);
		combo.addAnimationStep(new AnimationStep(200, 250));
		stage.addSprite(combo);
		return combo;
	}

	/**
	 * redispatchEvent passes each event to the stage without another round through the keyboard
	 * focus manager, so Tab reaches the stage's key listeners.
	 */
	void hit(int code, int modifiers) {
		for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED })
			KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(stage,
					new KeyEvent(stage, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	void tab() {
		hit(KeyEvent.VK_TAB, 0);
	}

	@Test
	void tabWalksTheListFromItsEndShiftTabTheOtherWayAndAnOpenComboBoxListHoldsIt() {
		Sprite a = field("a", 50), b = field("b", 100), c = field("c", 150);
		ComboBoxSprite combo = comboBox("combo", "red", "green");
		TraverseFocusManager manager = new TraverseFocusManager(new ArrayList<>(Arrays.asList(a, b, combo, c)), stage);
		List<PropertyChangeEvent> changes = new ArrayList<>();
		manager.setListener(changes::add);
		stage.addKeyListener(manager);

		stage.setInternalFocus(c, true);
		List<Sprite> visited = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			tab();
			visited.add(stage.getFocusedSprite());
		}
		// From c, the last element, Tab steps toward the list's start and wraps from a back to c.
		assertEquals(Arrays.asList(combo, b, a, c), visited);
		// Shift+Tab runs the other way, wrapping from c to a.
		hit(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		assertSame(a, stage.getFocusedSprite());
		hit(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		assertSame(b, stage.getFocusedSprite());
		// Each of the six moves fires one change, the first from c to combo.
		assertEquals(6, changes.size());
		assertEquals(TraverseFocusManager.FOCUS_CHANGED, changes.get(0).getPropertyName());
		assertSame(c, changes.get(0).getOldValue());
		assertSame(combo, changes.get(0).getNewValue());

		// This Shift+Tab lands on combo and Enter opens its list; the next Tab then leaves the
		// focus there.
		hit(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
		hit(KeyEvent.VK_ENTER, 0);
		tab();
		assertSame(combo, stage.getFocusedSprite(), "the open list keeps the focus");
		hit(KeyEvent.VK_ESCAPE, 0);
		tab();
		assertSame(b, stage.getFocusedSprite());
	}

	@Test
	void spritesThatLeftTheStageAreDroppedAndOnesThatTakeNoFocusPassedOver() {
		Sprite a = field("a", 50), b = field("b", 100), c = field("c", 150), d = field("d", 200), outside = field("e", 280);
		ComboBoxSprite single = comboBox("single", "only");
		List<Sprite> sprites = new ArrayList<>(Arrays.asList(a, b, single, c, d));
		stage.addKeyListener(new TraverseFocusManager(sprites, stage));

		stage.removeSprite(c);
		stage.setInternalFocus(d, true);
		// Going back from d, the removed c is dropped from the list and the one-item combo is
		// skipped, so b is reached.
		tab();
		assertSame(b, stage.getFocusedSprite());
		assertEquals(Arrays.asList(a, b, single, d), sprites);

		stage.removeSprite(d);
		stage.setInternalFocus(a, true);
		// From a the walk wraps to the end, drops d and skips single again.
		tab();
		assertSame(b, stage.getFocusedSprite(), "round from the start of the walk");
		assertEquals(Arrays.asList(a, b, single), sprites);

		// outside is not in the list, so Tab does not move the focus.
		stage.setInternalFocus(outside, true);
		tab();
		assertSame(outside, stage.getFocusedSprite());
	}

	@Test
	void addElementsAddsPastTheEndOfTheListAndSkipsATrailingNull() {
		Sprite a = field("a", 50), b = field("b", 100), c = field("c", 150);
		List<Sprite> sprites = new ArrayList<>();
		TraverseFocusManager manager = new TraverseFocusManager(sprites, stage);
		manager.addElements(null, new Sprite[] { a, b });
		// Anchored on a, c goes in front of a in the list, which is right after a in the backward
		// walk, and the null is not added.
		manager.addElements(a, new Sprite[] { c, null });
		assertEquals(Arrays.asList(c, a, b), sprites);
		stage.addKeyListener(manager);
		stage.setInternalFocus(a, true);
		tab();
		assertSame(c, stage.getFocusedSprite());
	}
}
