/*
 * Exercises the sample form in the profile editor through FormFixture. It checks values read from
 * each kind of input, tab order, and the handlers wired to sprites: sending typed values, taking
 * remote edits, suggestions, resets, presets, clearing, adding slider rows and tooltips. Handlers
 * are attached either directly with SpriteLayoutBuilder.sendToHandler or through CONFIG entries
 * changed in a second fixture before its editor is built. Outgoing messages are checked in the
 * fixture's received list, and incoming ones are injected with client.receive on the event thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.GraphicalCheckboxButtonExtender;
import ani.Sprite;
import ani.TextPanelSprite;

import base.GraphicalButton;
import base.module.Protocol;

import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FormHandlersTest {

	private final FormFixture f = new FormFixture();

	private String text(String id) {
		return SpriteTextUtils.getSpriteText(f.sprite(id));
	}

	/**
	 * Builds a W2E_ACTION carrying the given nick, action type 4 and one id=value entry, used to
	 * feed edits that arrive from outside.
	 */
	private Protocol action(String nick, String id, String value) {
		Protocol action = f.client.getProtocolTranscoder().newProtocol("W2E_ACTION");
		action.setString("OWNER_NICK", nick);
		action.setShort("ACTIONTYPE", 4);
		Protocol entry = action.newProtocol("W2E_ENTRY");
		entry.setString("STRING_ID", id);
		entry.setString("STRING_VALUE", value);
		action.set("W2E_ENTRY", entry);
		return action;
	}

	private StageAwtTextField field(String id) {
		return (StageAwtTextField) ((SpriteWithComponent) f.sprite(id)).getComponent();
	}

	/**
	 * Uses the "smoker" item as a template. Its CONFIG is replaced by one with an empty STRING_MAP
	 * and its YPOS is set to 380. These changes stay in the fixture's form. The group comes only
	 * from the parameter.
	 */
	private void addCheckbox(String id, String group) {
		Protocol item = f.item("smoker");
		Protocol noGroup = item.newProtocol("CONFIG");
		noGroup.set("STRING_MAP", item.newProtocol("STRING_MAP"));
		item.set("CONFIG", noGroup);
		item.get("POSITION").setShort("YPOS", 380);
		FormFixture.call(() -> {
			Sprite box = SpriteLayoutBuilder.buildSprites(id, item, null, 0, 12, 0, f.stage, 10, new Hashtable(), false)[0];
			box.setGroupID(group);
			f.stage.addSprite(box);
			return box;
		});
	}

	private GraphicalCheckboxButtonExtender checkbox(String id) {
		return ((GraphicalButton) ((SpriteWithComponent) f.sprite(id)).getComponent()).getExtender();
	}

	@Test
	void formValuesOfEveryKindOfInput() {
		// A closed combo reports its selected index, "0", and an opened one reports the item text.
		// The slider reports left text, value/255 and right text, here with 0x80.
		assertEquals("0", text("drink"));
		((ComboBoxSprite) f.sprite("drink")).setOpened(true);
		assertEquals("Beer / Tea", text("drink"), "an opened combo gives its item");
		assertEquals("Beer/" + 0x80 / 255f + "/Tea", text("slider"));
		assertEquals(null, text("hobbies"), "the chips field has no single value");
	}

	@Test
	void tabVisitsTheShownInputsTopDownOnceTypingNothingShiftTabGoesBack() throws Exception {
		FormFixture.onEdt(() -> ((ComboBoxInput) f.sprite("city")).setOptions(new String[] { "berlin", "bonn" }));
		List<String> inputs = List.of("preview", "about", "drink", "city", "hobbies", "nickname", "name");
		List<String> texts = inputs.stream().map(this::text).collect(Collectors.toList());
		FormFixture.onEdt(() -> f.stage.setInternalFocus(f.sprite("name"), true));
		List<String> visited = new ArrayList<>();
		// The first seven rounds send Tab and the next seven send Shift+Tab. Each round is
		// pressed, typed and released with '\t', and on the way back the shift key is pressed and
		// released around it.
		for (int i = 0; i < 2 * inputs.size(); i++) {
			int shift = i < inputs.size() ? 0 : InputEvent.SHIFT_DOWN_MASK;
			if (shift != 0)
				f.key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED })
				FormFixture.onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(f.stage, new KeyEvent(f.stage,
						id, System.currentTimeMillis(), shift, id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.VK_TAB, '\t')));
			if (shift != 0)
				f.key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
			visited.add(f.stage.getFocusedSprite().getID());
		}
		Thread.sleep(700);
		visited.add(f.stage.getFocusedSprite().getID());
		// Starting from "name", Tab wraps to "preview" and walks down to "name". Shift+Tab walks
		// back up to "preview" and then wraps to "name". The last entry, read after 700 ms, shows
		// that focus stays there. The second assertion shows that no tab character was typed into
		// any input.
		assertEquals("preview about drink city hobbies nickname name nickname hobbies city drink about preview name name",
				String.join(" ", visited));
		assertEquals(texts, inputs.stream().map(this::text).collect(Collectors.toList()));
	}

	@Test
	void typedNameIsSentOnceAndComesBackAsPreview() throws Exception {
		TextPanelSprite preview = f.sprite("preview");
		int oneLine = preview.getPanel().getTextHeight();
		f.type(f.sprite("name"), "one#two");
		// The preview grows beyond one line once the typed name has come back to it. The extra 500
		// ms give a second send time to appear before the test asserts that there is exactly one.
		FormFixture.await(() -> preview.getPanel().getTextHeight() > oneLine);
		Thread.sleep(500);
		List<Protocol> sent = f.received("W2E_ACTION");
		assertEquals(1, sent.size());
		assertEquals("SampleUser 4 [name=one#two]",
				sent.get(0).getString("OWNER_NICK") + " " + sent.get(0).getShort("ACTIONTYPE") + " " + FormFixture.entries(sent.get(0)));
	}

	@Test
	void typingWithAddIdsSendsTheTextsOfAllOnlyWhenChanged() throws Exception {
		// With addIds=name and actionType=7, typing in nickname sends one W2E_ACTIONLIST of type 7
		// with both texts. A later Shift press changes no text, so no second list follows within
		// 300 ms.
		SpriteLayoutBuilder.sendToHandler(f.sprite("nickname"), "ani.handler.ActionOnTyping", "addIds=name;actionType=7;timeout=50");
		FormFixture.onEdt(() -> field("name").setText("Ann"));
		f.type(f.sprite("nickname"), "Bo");
		FormFixture.await(() -> f.received("W2E_ACTIONLIST").size() == 1);
		Protocol list = f.received("W2E_ACTIONLIST").get(0);
		assertEquals("7 [name=Ann, nickname=Bo]", list.getShort("ACTIONTYPE") + " " + FormFixture.entries(list));
		f.press(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(300);
		assertEquals(1, f.received("W2E_ACTIONLIST").size());
	}

	@Test
	void remoteEditableTakesOnlyItsOwnNickAndId() throws Exception {
		TextPanelSprite preview = f.sprite("preview");
		TextPanelSprite tip = f.sprite("tip");
		// tip is made remotely editable here. An action from another nick, or from the right nick
		// aimed at preview's own id, must leave preview at one line. The right nick with id "name"
		// changes preview, and tip takes its own id.
		SpriteLayoutBuilder.sendToHandler(tip, "ani.handler.RemoteEditable", null);
		int oneLine = preview.getPanel().getTextHeight();
		int tipBefore = tip.getPanel().getTextHeight();
		FormFixture.onEdt(() -> {
			f.client.receive(action("Other", "name", "a#b"));
			f.client.receive(action("SampleUser", "preview", "a#b"));
		});
		assertEquals(oneLine, preview.getPanel().getTextHeight());
		FormFixture.onEdt(() -> {
			f.client.receive(action("SampleUser", "name", "a#b"));
			f.client.receive(action("SampleUser", "tip", "a#b#c#d"));
		});
		assertTrue(preview.getPanel().getTextHeight() > oneLine);
		assertTrue(tip.getPanel().getTextHeight() > tipBefore);
	}

	@Test
	void cityAsksForSuggestionsAndOffersTheAnswer() throws Exception {
		ComboBoxInput city = f.sprite("city");
		f.type(city, "ap");
		FormFixture.await(() -> city.getSuggestionPopup().getItems().length > 0);
		Protocol request = f.received("SUGREQ").get(0);
		// The request carries the hash code of the input id "city" as SUGREQID, type 1 and the
		// typed text. After an "r" is typed, only the suggestions starting with "apr" remain.
		assertEquals("city".hashCode() + " 1 ap",
				request.getInt("SUGREQID") + " " + request.getInt("SUGTYPE") + " " + request.getString("SUGTOKEN"));
		assertArrayEquals(new String[] { "apple", "apricot", "april" }, city.getSuggestionPopup().getItems());
		assertTrue(city.getSuggestionPopup().open);
		f.press(KeyEvent.VK_R, 'r');
		assertArrayEquals(new String[] { "apricot", "april" }, city.getSuggestionPopup().getItems());
	}

	@Test
	void suggestionsForOthersAreIgnoredAndNoneCloseTheList() throws Exception {
		ComboBoxInput city = f.sprite("city");
		f.type(city, "ber");
		FormFixture.await(() -> city.getSuggestionPopup().getItems().length == 2);
		Protocol other = f.client.getProtocolTranscoder().newProtocol("SUGRES");
		// An answer carrying another input's id hash must leave city's items as they were. An
		// answer for city with no tokens closes the popup.
		other.setInt("SUGREQID", "town".hashCode());
		other.addToArray("SUGTOKEN", "chess");
		Protocol none = f.client.getProtocolTranscoder().newProtocol("SUGRES");
		none.setInt("SUGREQID", "city".hashCode());
		FormFixture.onEdt(() -> f.client.receive(other));
		assertArrayEquals(new String[] { "berlin", "bern" }, city.getSuggestionPopup().getItems());
		FormFixture.onEdt(() -> f.client.receive(none));
		assertFalse(city.getSuggestionPopup().open);
	}

	@Test
	void typingANicknameResetsTheDrinks() throws Exception {
		ComboBoxSprite drink = f.sprite("drink");
		drink.setSelectedIndex(2);
		f.type(f.sprite("nickname"), "x");
		assertEquals(0, drink.getSelectedIndex());
	}

	@Test
	void aSendbackComboSendsTheChosenEntryAndAPlainOneNothing() throws Exception {
		// A second fixture with SendbackText=1 on drink. Both forms go through the same click,
		// Down and Enter, which selects index 1, but only the sendback form sends drink=1.
		FormFixture sendback = new FormFixture(form -> FormFixture.config(FormFixture.item(form, "drink"), "SendbackText", "1"));
		for (FormFixture form : List.of(sendback, f)) {
			form.click(form.sprite("drink"));
			form.press(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
			form.press(KeyEvent.VK_ENTER, '\n');
			assertEquals(1, ((ComboBoxSprite) form.sprite("drink")).getSelectedIndex());
		}
		FormFixture.await(() -> !sendback.received("W2E_ACTION").isEmpty());
		Protocol sent = sendback.received("W2E_ACTION").get(0);
		assertEquals(List.of("drink=1"), FormFixture.entries(sent));
		assertEquals("SampleUser 4", sent.getString("OWNER_NICK") + " " + sent.getShort("ACTIONTYPE"));
		assertEquals(List.of(), f.received("W2E_ACTION"));
	}

	@Test
	void resetOnChangeFollowsUserTogglesAndClearsOrUnchecks() throws Exception {
		// With id=nickname on smoker, the change made by code and the uncheck caused by clicking
		// nonsmoker leave nickname at "Bo". Only the user's click on smoker clears it. With id=tea
		// on name, typing in name unchecks tea.
		SpriteLayoutBuilder.sendToHandler(f.sprite("smoker"), "ani.handler.ResetOnChange", "id=nickname");
		addCheckbox("tea", null);
		checkbox("tea").setSelected(true);
		SpriteLayoutBuilder.sendToHandler(f.sprite("name"), "ani.handler.ResetOnChange", "id=tea");
		f.type(f.sprite("nickname"), "Bo");
		FormFixture.onEdt(() -> checkbox("smoker").setSelected(true));
		f.click(f.sprite("nonsmoker"));
		assertEquals("FALSE TRUE", text("smoker") + " " + text("nonsmoker"));
		assertEquals("Bo", text("nickname"));
		f.click(f.sprite("smoker"));
		assertEquals("TRUE", text("smoker"));
		assertEquals("", text("nickname"));
		f.type(f.sprite("name"), "x");
		assertEquals("FALSE", text("tea"));
	}

	@Test
	void presetSelectorChecksTheGroupByTheChosenIndex() throws Exception {
		ComboBoxSprite drink = f.sprite("drink");
		drink.setGroupID("prefs");
		for (String id : new String[] { "tea", "beer", "water" })
			addCheckbox(id, "prefs");
		checkbox("water").setSelected(true);
		checkbox("beer").setSelected(true);
		// Index 1 checks tea and beer, and water was already checked. Index 2 checks water and
		// unchecks the others. Index 0 names no ids, so tea and beer are unchecked while water,
		// being ignored, keeps its check.
		SpriteLayoutBuilder.sendToHandler(drink, "ani.handler.PresetSelector", "idx1=tea|beer;idx2=water;ignore=water");
		for (int choice : new int[] { 1, 2, 0 }) {
			FormFixture.onEdt(() -> drink.actionPerformed(new ActionEvent(drink, ActionEvent.ACTION_PERFORMED, drink.getItems()[choice])));
			assertEquals(choice == 1 ? "TRUE TRUE TRUE" : "FALSE FALSE TRUE", text("tea") + " " + text("beer") + " " + text("water"));
		}
	}

	@Test
	void clearContentEmptiesTheField() throws Exception {
		f.type(f.sprite("nickname"), "Bo");
		SpriteLayoutBuilder.sendToHandler(f.sprite("nickname"), "ani.handler.ClearContent", null);
		assertEquals("", text("nickname"));
	}

	@Test
	void addButtonAddsSliderRowsAndCustomOnes() throws Exception {
		ComboBoxSprite drink = f.sprite("drink");
		Sprite end = null;
		// Keeps the last sprite whose id starts with "textsp" in the token map's order. Its y
		// shows how far rows below the sliders are pushed.
		for (Object id : f.edit.getLayoutItemProtocolTokens().keySet())
			if (((String) id).startsWith("textsp"))
				end = f.sprite((String) id);
		int endY = end.lastAnimationStep().y;
		f.click(f.sprite("addslider"));
		assertNull(f.sprite("slider~100000"), "Beer / Tea has its slider");

		drink.setSelectedIndex(1);
		f.click(f.sprite("addslider"));
		// Clones get ids numbered from slider~100000 upward. Each added row pushes end down by 32,
		// and the Coffee row lands at y 363.
		ValueSliderSprite coffee = f.sprite("slider~100000");
		assertEquals("Coffee Tea 363", coffee.getTextLeft() + " " + coffee.getTextRight() + " " + coffee.lastAnimationStep().y);
		assertEquals(endY + 32, end.lastAnimationStep().y);

		drink.setSelectedIndex(3);
		f.click(f.sprite("addslider"));
		ValueSliderSprite custom = f.sprite("slider~100001");
		// Index 3 opens a custom row whose fields are prefilled "Bier" and "Tee". "n" plus Enter
		// in the right field adds a slider with "nTee", 32 lower at 395, and removes the fields.
		assertEquals("Bier Tee", text("cutomSliderTextL") + " " + text("cutomSliderTextR"));
		f.type(f.sprite("cutomSliderTextR"), "n\n");
		assertEquals("Bier nTee 395", custom.getTextLeft() + " " + custom.getTextRight() + " " + custom.lastAnimationStep().y);
		assertNull(f.sprite("cutomSliderTextL"));

		f.click(f.sprite("addslider"));
		// A fourth click reopens the custom fields, another 32 below. Entering Coffee/Tea, which
		// already has a slider, adds none and removes the fields, so end returns to endY+64.
		assertEquals(endY + 96, end.lastAnimationStep().y);
		FormFixture.onEdt(() -> {
			field("cutomSliderTextL").setText("Coffee");
			field("cutomSliderTextR").setText("Tea");
		});
		f.type(f.sprite("cutomSliderTextR"), "\n");
		assertNull(f.sprite("slider~100002"), "Coffee / Tea has its slider");
		assertNull(f.sprite("cutomSliderTextR"));
		assertEquals(endY + 64, end.lastAnimationStep().y);
	}

	@Test
	void aNoAddSliderIsNotShownButCloned() throws Exception {
		// The NoAdd flag hides the slider itself, but the add button with copyElements=slider
		// still clones it. With anchor=nickname the clone lands at y 321.
		FormFixture noAdd = new FormFixture(form -> {
			Protocol slider = FormFixture.item(form, "slider");
			slider.addToArray("LAYOUT_ITEM_FLAG", slider.getConstOrdinal("LAYOUT_ITEM_FLAG", "NoAdd"));
			FormFixture.config(FormFixture.item(form, "addslider"), "handlerParams", "id=drink;copyElements=slider;anchor=nickname");
		});
		assertNull(noAdd.sprite("slider"));
		((ComboBoxSprite) noAdd.sprite("drink")).setSelectedIndex(1);
		noAdd.click(noAdd.sprite("addslider"));
		ValueSliderSprite coffee = noAdd.sprite("slider~100000");
		assertEquals("Coffee Tea 321", coffee.getTextLeft() + " " + coffee.getTextRight() + " " + coffee.lastAnimationStep().y);
	}

	@Test
	void hoveringShowsTheTooltip() throws Exception {
		// darkPixelsAbove counts pixels with red below 100 in the band x 215..325, y 50..70, where
		// the tooltip appears while the pointer is at 270/95.
		assertEquals(0, darkPixelsAbove());
		f.mouse(MouseEvent.MOUSE_MOVED, 270, 95);
		assertTrue(darkPixelsAbove() > 20);
		f.mouse(MouseEvent.MOUSE_MOVED, 270, 400);
		assertEquals(0, darkPixelsAbove());
	}

	@Test
	void theEditorAttachesTheHandlerOfAPictureWithoutId() throws Exception {
		// The photo item gets an AddToolTip handler with tooltip=tip through its CONFIG. Hovering
		// over the photo must raise tip's last step to full opacity, 255.
		FormFixture pictured = new FormFixture(form -> FormFixture.config(FormFixture.config(FormFixture.item(form, "photo"),
				"handler", "ani.handler.AddToolTip"), "handlerParams", "tooltip=tip"));
		pictured.paint();
		pictured.mouse(MouseEvent.MOUSE_MOVED, 486, 116);
		assertEquals(255, pictured.sprite("tip").lastAnimationStep().opacity);
	}

	private int darkPixelsAbove() throws Exception {
		BufferedImage img = f.paint();
		int dark = 0;
		for (int x = 215; x < 325; x++)
			for (int y = 50; y < 70; y++)
				dark += new Color(img.getRGB(x, y)).getRed() < 100 ? 1 : 0;
		return dark;
	}

	@Test
	void typingBackToTheSentNameCancelsThePendingSend() throws Exception {
		// After "x" is sent, typing "y" and then backspace brings the text back to "x". The
		// pending send is dropped, so after 700 ms only the first [name=x] exists.
		f.type(f.sprite("name"), "x");
		FormFixture.await(() -> f.received("W2E_ACTION").size() == 1);
		f.type(f.sprite("name"), "y");
		f.press(KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
		Thread.sleep(700);
		assertEquals(List.of("[name=x]"), f.received("W2E_ACTION").stream().map(FormFixture::entries).map(Object::toString)
				.collect(Collectors.toList()));
	}
}
