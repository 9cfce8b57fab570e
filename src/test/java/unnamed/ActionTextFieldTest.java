/*
 * Drives the hobbies ActionTextField of a FormFixture form by typing, clicking, dragging and
 * feeding it server messages. It checks both the entry rows the field holds and the W2E messages
 * it sends. The rows are read by reflection from its private entries vector: row[0] is the entry
 * text and row[2] the rectangle of its chip, which onScreen turns into stage coordinates for mouse
 * events. sent filters the recorded messages by ACTIONTYPE; the tests expect 2 for an added entry,
 * 3 for a removed one and 4 for the whole reordered list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ani.Sprite;

import base.module.Protocol;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ActionTextFieldTest {

	private final FormFixture f = new FormFixture();
	private final ActionTextField hobbies = f.sprite("hobbies");

	ActionTextFieldTest() {
		f.client.getImage("pics/que.gif");
	}

	private static Object field(Class<?> type, Object o, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}

	private List<Object[]> rows() throws Exception {
		List<Object[]> rows = new ArrayList<>();
		for (Object row : (Vector<?>) field(ActionTextField.class, hobbies, "entries"))
			rows.add((Object[]) row);
		return rows;
	}

	private List<String> entries() throws Exception {
		return rows().stream().map(row -> (String) row[0]).collect(Collectors.toList());
	}

	private List<String> sent(String token, int type) {
		return f.received(token).stream().filter(m -> m.getShort("ACTIONTYPE") == type)
				.map(m -> FormFixture.entries(m).toString()).collect(Collectors.toList());
	}

	private void enter(String text) throws Exception {
		f.type(hobbies, text);
		f.press(KeyEvent.VK_ENTER, '\n');
	}

	private static Point onScreen(Sprite sprite, Rectangle local) {
		// Maps the rectangle's centre through the sprite's current transform and truncates to
		// whole pixels.
		Point2D p = sprite.getCurrentTransform().transform(new Point((int) local.getCenterX(), (int) local.getCenterY()), null);
		return new Point((int) p.getX(), (int) p.getY());
	}

	private Point chip(int index) throws Exception {
		f.paint();
		return onScreen(hobbies, (Rectangle) rows().get(index)[2]);
	}

	private Protocol message(String token, int type, String... values) {
		Protocol message = f.client.getProtocolTranscoder().newProtocol(token);
		message.setString("OWNER_NICK", "SampleUser");
		message.setShort("ACTIONTYPE", type);
		for (String value : values) {
			Protocol entry = message.newProtocol("W2E_ENTRY");
			// Each value is split at its first '=' into STRING_ID and STRING_VALUE.
			entry.setString("STRING_ID", value.substring(0, value.indexOf('=')));
			entry.setString("STRING_VALUE", value.substring(value.indexOf('=') + 1));
			// W2E_ACTION carries its entry set as one field; the other tokens append each entry to
			// an array.
			if (token.equals("W2E_ACTION"))
				message.set("W2E_ENTRY", entry);
			else
				message.addToArray("W2E_ENTRY", entry);
		}
		return message;
	}

	@Test
	void enterAndAChosenSuggestionAddEntries() throws Exception {
		enter("chess");
		// A submitted entry clears the text field.
		assertEquals("", hobbies.getTextField().getText());
		f.type(hobbies, "swi");
		FormFixture.await(() -> !f.received("SUGREQ").isEmpty());
		// The empty task waits for work already queued on the event thread.
		FormFixture.onEdt(() -> {
		});
		Protocol request = f.received("SUGREQ").get(0);
		// Typing swi asks for suggestions of type 50 for that token.
		assertEquals("50 swi", request.getInt("SUGTYPE") + " " + request.getString("SUGTOKEN"));
		f.press(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
		// Down selects the first suggestion and Enter submits it as swimming.
		f.press(KeyEvent.VK_ENTER, '\n');
		assertEquals(List.of("[hobbies=chess]", "[hobbies=swimming]"), sent("W2E_ACTION", 2));
		assertEquals(List.of("chess", "swimming"), entries());
	}

	@Test
	void shortOrRepeatedTextIsNotSubmitted() throws Exception {
		// Two characters are neither submitted nor cleared.
		enter("ab");
		assertEquals("ab", hobbies.getTextField().getText());
		FormFixture.onEdt(() -> hobbies.getTextField().setText(""));
		enter("chess");
		// A repeat of an existing entry is not sent and stays in the field.
		enter("chess");
		assertEquals(List.of("[hobbies=chess]"), sent("W2E_ACTION", 2));
		assertEquals("chess", hobbies.getTextField().getText());
	}

	@Test
	void dragReordersAndTheRemoveButtonRemoves() throws Exception {
		for (String hobby : new String[] { "chess", "music", "dancing" })
			enter(hobby);
		Point first = chip(0);
		f.mouse(MouseEvent.MOUSE_PRESSED, first.x, first.y);
		// The first move of 2 pixels starts the drag, and the next carries the chip onto the last
		// one.
		f.mouse(MouseEvent.MOUSE_DRAGGED, first.x + 2, first.y);
		Point last = chip(2);
		f.mouse(MouseEvent.MOUSE_DRAGGED, last.x, last.y);
		f.paint();
		f.mouse(MouseEvent.MOUSE_RELEASED, last.x, last.y);
		// The whole new order goes out as one list message.
		assertEquals(List.of("[hobbies=music, hobbies=dancing, hobbies=chess]"), sent("W2E_ACTIONLIST", 4));

		Point music = chip(0);
		// Clicking a chip opens the suggestion sprite, whose removeButtonBounds is clicked next.
		f.click(music.x, music.y);
		Sprite bubble = (Sprite) field(ActionTextField.class, hobbies, "suggestionSprite");
		f.paint();
		Point remove = onScreen(bubble, (Rectangle) field(bubble.getClass(), bubble, "removeButtonBounds"));
		f.click(remove.x, remove.y);
		assertEquals(List.of("[hobbies=music]"), sent("W2E_ACTION", 3));
		assertEquals(List.of("dancing", "chess"), entries());
		assertEquals("", hobbies.getTextField().getText());
	}

	@Test
	void serverMessagesLoadAndChangeEntries() throws Exception {
		FormFixture.onEdt(() -> {
			f.client.receive(message("W2E_ACTIONLIST", 4, "hobbies=drawing", "hobbies=hiking"));
			// Messages for city do not touch the hobbies rows.
			f.client.receive(message("W2E_ACTIONLIST", 4, "city=bonn"));
			f.client.receive(message("W2E_ACTION", 2, "hobbies=reading"));
			f.client.receive(message("W2E_ACTION", 2, "city=bonn"));
		});
		assertEquals(List.of("drawing", "hiking", "reading"), entries());
		FormFixture.onEdt(() -> f.client.receive(message("W2E_ACTION", 3, "hobbies=hiking")));
		assertEquals(List.of("drawing", "reading"), entries());
		// An entry removed by the server is put back in the text field.
		assertEquals("hiking", hobbies.getTextField().getText());
		f.paint();
		f.paint();
		Point line = onScreen(hobbies, new Rectangle(200, 8, 0, 0));
		assertEquals(Color.red.getRGB(), f.paint().getRGB(line.x, line.y));
		Sprite nickname = f.sprite("nickname");
		assertEquals("240 114 384", hobbies.lastAnimationStep().y - hobbies.getHeight() / 2 + " " + hobbies.getHeight() + " "
				+ nickname.lastAnimationStep().y, "the field keeps its top, the row below makes room");
		f.click(200, 215);
		assertEquals(f.sprite("city"), f.stage.getFocusedSprite());
		FormFixture.onEdt(() -> {
			f.client.receive(message("W2E_ACTION", 3, "hobbies=drawing"));
			f.client.receive(message("W2E_ACTION", 3, "hobbies=reading"));
		});
		f.paint();
		// With both entries gone the field is back at y 250 and the nickname row moves up to 290.
		assertEquals("250 290", hobbies.lastAnimationStep().y + " " + nickname.lastAnimationStep().y);
	}

	@Test
	void aRepeatedEntryIsNotSubmittedByTheEnterLabelEither() throws Exception {
		enter("chess");
		f.type(hobbies, "chess");
		f.paint();
		// The point 14 pixels left of the right edge is the enter label; clicking it with a
		// repeated text sends nothing.
		Point label = onScreen(hobbies, new Rectangle(hobbies.getWidth() - 14, 8, 0, 0));
		f.click(label.x, label.y);
		assertEquals(List.of("[hobbies=chess]"), sent("W2E_ACTION", 2));
	}

	@Test
	void aDragOffTheChipsBeforeANewEntryIsLaidOutKeepsTheOrder() throws Exception {
		enter("chess");
		enter("music");
		Point first = chip(0);
		f.mouse(MouseEvent.MOUSE_PRESSED, first.x, first.y);
		f.mouse(MouseEvent.MOUSE_DRAGGED, first.x + 2, first.y);
		// The new entry arrives mid-drag, before it is laid out; releasing outside the chips keeps
		// the order.
		FormFixture.onEdt(() -> f.client.receive(message("W2E_ACTION", 2, "hobbies=dancing")));
		Point field = onScreen(hobbies, new Rectangle(100, 8, 0, 0));
		f.mouse(MouseEvent.MOUSE_DRAGGED, field.x, field.y);
		f.mouse(MouseEvent.MOUSE_RELEASED, field.x, field.y);
		assertEquals(List.of("chess", "music", "dancing"), entries());
	}
}
