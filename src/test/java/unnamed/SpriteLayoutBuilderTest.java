/*
 * Tests SpriteLayoutBuilder, which turns the layout item protocols of a form into sprites on a
 * stage. A FormFixture provides the sample form, a stage and a client. item copies an item from
 * the sample form by id and adds the named LAYOUT_ITEM_FLAG values, and build runs buildSprites
 * through FormFixture.call with fixed numeric arguments and a fresh table. Results are checked
 * through shown, which unwraps a plain SpriteWithComponent to its component, and through the
 * sprite's last animation step, whose x and y the first test expects at the item's centre.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AnimationStep;
import ani.Sprite;
import ani.TextPanelSprite;

import base.GraphicalButton;
import base.KImage;
import base.module.Protocol;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SpriteLayoutBuilderTest {

	/**
	 * JUnit creates a new test instance for each test method by default, so each test gets its own
	 * fixture.
	 */
	private final FormFixture f = new FormFixture();

	private Protocol item(String id, String... flags) {
		Protocol item = FormFixture.item(f.chatServer.sampleForm(), id);
		// Each flag name is turned into its ordinal in the LAYOUT_ITEM_FLAG constants and appended
		// to the item's array.
		for (String flag : flags)
			item.addToArray("LAYOUT_ITEM_FLAG", item.getConstOrdinal("LAYOUT_ITEM_FLAG", flag));
		return item;
	}

	private Sprite[] build(String id, Protocol item, KImage bullet) {
		// A new Hashtable on every call, so nothing carries over between builds.
		return FormFixture.call(() -> SpriteLayoutBuilder.buildSprites(id, item, bullet, 6, 12, 0, f.stage, 10, new Hashtable(), false));
	}

	private static Object shown(Sprite sprite) {
		// The class is compared exactly, not with instanceof, so subclasses of SpriteWithComponent
		// are checked as they are.
		return sprite.getClass() == SpriteWithComponent.class ? ((SpriteWithComponent) sprite).getComponent() : sprite;
	}

	private Sprite topAt(int x, int y) {
		// Takes the first sprite that the stage reports at the point, which the assertions treat
		// as the one on top.
		return (Sprite) f.stage.getSpritesAt(x, y).get(0);
	}

	@Test
	void sampleFormBuildsEveryItemTypeAtItsCentre() throws Exception {
		// Expected class of the sprite, or of its component, for each of the fourteen items in the
		// sample form. The size check below ties this map to the form's token count.
		Map<String, Class<?>> types = Map.ofEntries(Map.entry("name", StageAwtTextField.class),
				Map.entry("preview", TextPanelSprite.class), Map.entry("about", ScrollingTextArea.class),
				Map.entry("toolbar", TextEditToolbarSprite.class), Map.entry("smoker", GraphicalButton.class),
				Map.entry("nonsmoker", GraphicalButton.class), Map.entry("drink", ComboBoxSprite.class),
				Map.entry("city", ComboBoxInput.class), Map.entry("hobbies", ActionTextField.class),
				Map.entry("nickname", StageAwtTextField.class), Map.entry("slider", ValueSliderSprite.class),
				Map.entry("addslider", NineSliceButton.class), Map.entry("tip", TextPanelSprite.class),
				Map.entry("end", WrappingTextSprite.class));
		Hashtable<?, ?> tokens = f.edit.getLayoutItemProtocolTokens();
		assertEquals(types.size(), tokens.size());
		tokens.forEach((spriteId, o) -> {
			Protocol item = (Protocol) o;
			String id = item.getString("STRING_ID");
			Sprite sprite = f.sprite((String) spriteId);
			assertInstanceOf(types.get(id), shown(sprite), id);
			AnimationStep at = sprite.lastAnimationStep();
			Protocol pos = item.get("POSITION"), size = item.get("DIMENSION");
			if (!id.equals("tip"))
				assertEquals(pos.getShort("XPOS") + size.getShort("WIDTH") / 2 + "," + (pos.getShort("YPOS") + size.getShort("HEIGHT") / 2),
						at.x + "," + at.y, id);
		});
		BufferedImage img = f.paint();
		// Points in the painted form where other sprites lie on top: an image and three wrapping
		// texts.
		assertInstanceOf(ImageSprite.class, topAt(486, 116));
		assertInstanceOf(WrappingTextSprite.class, topAt(12, 30));
		assertInstanceOf(WrappingTextSprite.class, topAt(12, 145));
		assertInstanceOf(WrappingTextSprite.class, topAt(245, 145));
		boolean hint = false;
		// A 75x15 region over the city box; any pixel that is not white counts as the hint being
		// drawn.
		for (int x = 125; x < 200; x++)
			for (int y = 207; y < 222; y++)
				hint |= img.getRGB(x, y) != Color.white.getRGB();
		assertTrue(hint, "the hint of the city is shown");
	}

	@Test
	void otherTokensAreRefusedAndUnknownTypesGiveABox() {
		// The whole form is not a layout item, so building it must throw.
		assertThrows(RuntimeException.class, () -> build("x", f.form, null));
		Protocol item = item("photo");
		// 99 is not a handled item type, so the build falls back to a box.
		item.set("LAYOUT_ITEM_TYPE", (byte) 99);
		Sprite box = build("unknown", item, null)[0];
		assertInstanceOf(ColorBox.class, box);
		// The fallback box keeps the given id and is 32x32.
		assertEquals("unknown 32x32", box.getID() + " " + box.getWidth() + "x" + box.getHeight());
	}

	@Test
	void flagsPlaceLabelAndBulletOrKeepTheSpriteBack() throws Exception {
		Sprite[] notAdded = build("hidden", item("drink", "NoAdd"), null);
		// With NoAdd the array still has three slots, and only index 1, the combo box sprite, is
		// set.
		assertNull(notAdded[0]);
		assertInstanceOf(ComboBoxSprite.class, notAdded[1]);
		assertNull(notAdded[2]);

		KImage bullet = f.client.getImage("pics/que.gif");
		Sprite[] top = build("top", item("drink", "LabelLocationTop", "ShowBulletPoint"), bullet);
		AnimationStep label = top[1].lastAnimationStep();
		// x is 10 + 6 + half the width, so a sprite 40 wide centres at 36. For y with height 20:
		// 170 - 2 - 20 + 10 = 158, so the bottom edge sits 2 px above 170.
		assertEquals(10 + 6 + top[1].getWidth() / 2, label.x);
		assertEquals(170 - 2 - top[1].getHeight() + top[1].getHeight() / 2, label.y);
		assertInstanceOf(ImageSprite.class, top[2]);
		// The bullet image is expected at x 26.
		assertEquals(10 + 16, top[2].lastAnimationStep().x);

		// labelRelXPos 30 shifts x to 120 + 30 + half the width. y is 190 + 2 + half the height,
		// so the top edge sits 2 px below 190.
		Sprite[] bottom = build("bottom", FormFixture.config(item("drink", "LabelLoactionBottom"), "labelRelXPos", "30"), null);
		assertEquals(120 + 30 + bottom[1].getWidth() / 2, bottom[1].lastAnimationStep().x);
		assertEquals(190 + 2 + bottom[1].getHeight() / 2, bottom[1].lastAnimationStep().y);
	}

	@Test
	void textFieldOptionsAreApplied() throws Exception {
		StageAwtTextField password = (StageAwtTextField) shown(build("pw", item("name", "PasswordInput"), null)[0]);
		assertEquals('*', password.getDisplayedChar());

		Sprite disabled = build("off", item("name", "Disabled"), null)[0];
		// Typing into a field built with Disabled leaves its text empty.
		f.type(disabled, "x");
		assertEquals("", ((StageAwtTextField) shown(disabled)).getText());

		// config is applied twice, to set both valPat and textCol; "ff0000" yields Color.red.
		Sprite digits = build("digits", FormFixture.config(FormFixture.config(item("name"), "valPat", "[0-9]*"), "textCol", "ff0000"), null)[0];
		StageAwtTextField field = (StageAwtTextField) shown(digits);
		assertEquals(Color.red, field.getForeground());
		f.type(digits, "12");
		f.paint();
		f.type(digits, "a");
		f.paint();
		// "12" passes the [0-9]* pattern and is kept, while the "a" typed after it is rejected.
		assertEquals("12", field.getText());

		Protocol autoHeight = item("preview");
		// With the height set to -1, the preview's centre is expected at 340,20.
		autoHeight.get("DIMENSION").setShort("HEIGHT", -1);
		AnimationStep at = build("auto", autoHeight, null)[0].lastAnimationStep();
		assertEquals("340,20", at.x + "," + at.y);
	}

	@Test
	void textFieldsWithoutAnIdAreEachFoundByTheirOwnId() {
		Protocol[] items = { item("name"), item("name"), item("name") };
		Sprite[] fields = FormFixture.call(() -> {
			Sprite[] built = new Sprite[items.length];
			for (int i = 0; i < items.length; i++)
				built[i] = SpriteLayoutBuilder.buildSprites(null, items[i], null, 6, 12, 0, f.stage, 10, new Hashtable(), false)[0];
			return built;
		});
		for (Sprite field : fields)
			assertSame(field, f.stage.getSprite(field.getID()));
	}

	@Test
	void aDisabledTextAreaWithATextColourShowsItsText() throws Exception {
		Protocol about = FormFixture.config(item("about", "Disabled"), "textCol", "333333");
		// Moved to y 400, so the scanned region of 125..414 by 405..444 covers this area.
		about.get("POSITION").setShort("YPOS", 400);
		about.getArray("CONTENT").set(0, "Hello");
		Sprite area = build("off-area", about, null)[0];
		FormFixture.onEdt(() -> f.stage.addSprite(area));
		BufferedImage img = f.paint();
		Set<Integer> colours = new HashSet<>();
		for (int x = 125; x < 415; x++)
			for (int y = 405; y < 445; y++)
				colours.add(img.getRGB(x, y));
		// More than one colour means something besides a flat background was painted there.
		assertTrue(colours.size() > 1, "the text stands out from the background");
	}

	@Test
	void handlersAreRegisteredOnLoadAndEachSpriteGetsItsOwn() throws Exception {
		Map<String, Class<?>> handlers = Map.of("ani.handler.ActionOnTyping", TypingTriggerHandler.class,
				"ani.handler.AddChoiceSliders", ChoiceSliderHandler.class, "ani.handler.ClearContent", ClearTextHandler.class,
				"ani.handler.RemoteEditable", RemoteEditableHandler.class, "ani.SuggestionObserver", SuggestionObserverHandler.class,
				"ani.handler.ResetOnChange", ResetOnChangeHandler.class, "ani.handler.PresetSelector", PresetSelectorHandler.class,
				"ani.handler.AttachTextToolbarHandler", LinkSpriteHandler.class, "ani.handler.AddToolTip", TooltipAttachHandler.class);
		// Each name must resolve in HandlerRegistry to an instance of the mapped class, with
		// nothing registered by the test.
		handlers.forEach((id, type) -> assertInstanceOf(type, HandlerRegistry.get(id)));

		// Gives nickname an ActionOnTyping handler with timeout=50. Both typed fields are then
		// expected to send one W2E_ACTION each, and the comparison as a set ignores their order.
		SpriteLayoutBuilder.sendToHandler(f.sprite("nickname"), "ani.handler.ActionOnTyping", "timeout=50");
		f.type(f.sprite("name"), "Ann");
		f.type(f.sprite("nickname"), "Bo");
		FormFixture.await(() -> f.received("W2E_ACTION").size() == 2);
		assertEquals(Set.of("[name=Ann]", "[nickname=Bo]"),
				f.received("W2E_ACTION").stream().map(m -> FormFixture.entries(m).toString()).collect(Collectors.toSet()));
	}
}
