/*
 * Stand-in for the chat server, a host that cannot be had here. It runs in-process behind the client's
 * Server: put() hands it each message, and it answers through the client's incoming path (receive, on the
 * event thread). It defines the protocol's constant sets, sends the client's CONFIGURATION (ads from the
 * chat site's ad page), makes a sample profile form (one LAYOUT_ITEM of
 * every type, with labels, flags, config and handlers), answers SUGREQ with SUGRES by filtering its word
 * list on the token (none for an empty token), sends W2E_ACTION (but a removal, ACTIONTYPE 3: from the server
 * it rejects the entry) and W2E_ACTIONLIST back as its confirmation, accepts every LOGIN (LOGIN_OK with the
 * nick), and prints each message it receives.
 */
package chatserver;

import base.module.Protocol;
import base.module.ProtocolTranscoder;
import base.module.Server;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class ChatServer implements Consumer<Protocol> {

	static final List<String> ITEM_TYPES = List.of("TextField", "TextPanel", "TextArea", "Image", "CheckBox", "ComboBoxSelect",
			"ComboBoxInput", "ComplexGroupInput", "EMPTY", "Button", "Slider", "TextToolbar");
	static final List<String> ITEM_FLAGS = List.of("NoAdd", "ShowBulletPoint", "LabelLocationTop", "LabelLoactionBottom",
			"LabelLocationRight", "LabelBold", "LabelItalic", "DisableHighlightOnInputFocus", "Disabled", "ScrollingDisabled",
			"AlternativeDisplayMode", "SendbackText", "UseImages", "TextBold", "TextItalic", "PasswordInput", "TextAlignRight",
			"TextAlignLeft");
	private static final List<String> WORDS = List.of("apple", "apricot", "april", "aquarium", "berlin", "bern", "bonn", "bremen",
			"chess", "cinema", "climbing", "cooking", "dancing", "drawing", "hamburg", "hiking", "music", "painting", "reading",
			"swimming");

	private final Server client;
	private final ProtocolTranscoder transcoder;

	public ChatServer(Server client) {
		this.client = client;
		transcoder = client.getProtocolTranscoder();
		transcoder.defineConstants("LAYOUT_ITEM_TYPE", ITEM_TYPES);
		transcoder.defineConstants("LAYOUT_ITEM_FLAG", ITEM_FLAGS);
		String site = System.getProperty("chat.site", "http://chat.example/");
		Protocol configuration = transcoder.newProtocol("CONFIGURATION");
		configuration.set("STRING_MAP", stringMap("ads", "true", "adUrlSmall", site + "ad.html?zone=small", "adUrlLarge",
				site + "ad.html?zone=large"));
		send(configuration);
	}

	public void accept(Protocol message) {
		System.out.println("chat server received: " + message);
		if (message.isType("SUGREQ")) {
			Protocol result = transcoder.newProtocol("SUGRES");
			result.setInt("SUGREQID", message.getInt("SUGREQID"));
			String token = message.getString("SUGTOKEN").toLowerCase();
			for (String word : WORDS)
				if (!token.isEmpty() && word.startsWith(token))
					result.addToArray("SUGTOKEN", word);
			send(result);
		} else if (message.isType("W2E_ACTION") && message.getShort("ACTIONTYPE") != 3 || message.isType("W2E_ACTIONLIST"))
			send(message);
		else if (message.isType("LOGIN")) {
			Protocol ok = transcoder.newProtocol("LOGIN_OK");
			ok.setString("NICK", message.getString("NICK"));
			send(ok);
		}
	}

	private void send(Protocol message) {
		SwingUtilities.invokeLater(() -> client.receive(message));
	}

	/**
	 * @return the sample profile form: one LAYOUT_ITEM of every type
	 */
	public Protocol sampleForm() {
		Protocol form = transcoder.newProtocol("W2E_FORM");
		form.set("DIMENSION", size(560, 560));
		item(form, "TextField", "name", 120, 20, 200, 20, "Name", new String[] { "" }, new String[] { "LabelBold" },
				"handler", "ani.handler.ActionOnTyping", "handlerParams", "timeout=400");
		item(form, "TextPanel", "preview", 340, 20, 200, 40, null, new String[] { "_Preview_" }, new String[0],
				"handler", "ani.handler.RemoteEditable", "handlerParams", "rcptid=name");
		item(form, "TextArea", "about", 120, 70, 300, 50, "About me", new String[] { "" }, new String[0],
				"handler", "ani.handler.AddToolTip", "handlerParams", "tooltip=tip;top");
		item(form, "TextToolbar", "toolbar", 120, 370, 300, 22, null, new String[0], new String[0],
				"handler", "ani.handler.AttachTextToolbarHandler", "handlerParams", "id=about");
		item(form, "Image", "photo", 470, 100, 32, 32, null, new String[] { "pics/que.gif" }, new String[0]);
		item(form, "CheckBox", "smoker", 120, 135, 20, 20, "Smoker", new String[] { "0" }, new String[0],
				"groupID", "habits");
		item(form, "CheckBox", "nonsmoker", 220, 135, 20, 20, "Non-smoker", new String[] { "1" },
				new String[] { "LabelLocationRight" }, "groupID", "habits");
		item(form, "ComboBoxSelect", "drink", 120, 170, 160, 20, "Drinks",
				new String[] { "0", "Beer / Tea", "Coffee / Tea", "Wine / Water", "Custom" }, new String[0]);
		item(form, "ComboBoxInput", "city", 120, 205, 160, 20, "City", new String[] { "", "Type a city" }, new String[0],
				"handler", "ani.SuggestionObserver", "handlerParams", "type=1");
		item(form, "ComplexGroupInput", "hobbies", 120, 240, 300, 20, "Hobbies", new String[] { "Add a hobby" }, new String[0],
				"defaultPic", "que.gif");
		item(form, "TextField", "nickname", 120, 280, 200, 20, "Nickname", new String[] { "" }, new String[0],
				"handler", "ani.handler.ResetOnChange", "handlerParams", "id=drink;idx=0");
		item(form, "Slider", "slider", 120, 320, 300, 22, null, new String[] { "Beer", "Tea", "80" }, new String[0]);
		item(form, "Button", "addslider", 440, 320, 90, 22, null, new String[] { "Add", "/add" }, new String[0],
				"handler", "ani.handler.AddChoiceSliders", "handlerParams", "id=drink;copyElements=slider;noAddIndex=3");
		item(form, "TextPanel", "tip", 440, 360, 110, 20, null, new String[] { "About you" }, new String[0]);
		item(form, "EMPTY", "end", 120, 400, 10, 10, null, new String[0], new String[0]);
		return form;
	}

	private Protocol stringMap(String... keyValues) {
		Protocol map = transcoder.newProtocol("STRING_MAP");
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			Protocol entry = transcoder.newProtocol("STRING_MAP_ENTRY");
			entry.setString("STRING_KEY", keyValues[i]);
			entry.setString("STRING_VALUE", keyValues[i + 1]);
			map.addToArray("STRING_MAP_ENTRY", entry);
		}
		return map;
	}

	private Protocol size(int width, int height) {
		Protocol size = transcoder.newProtocol("DIMENSION");
		size.setShort("WIDTH", width);
		size.setShort("HEIGHT", height);
		return size;
	}

	private void item(Protocol form, String type, String id, int x, int y, int width, int height, String label, String[] content,
			String[] flags, String... config) {
		Protocol item = transcoder.newProtocol("LAYOUT_ITEM");
		item.setString("STRING_ID", id);
		Protocol position = transcoder.newProtocol("POSITION");
		position.setShort("XPOS", x);
		position.setShort("YPOS", y);
		item.set("POSITION", position);
		item.set("DIMENSION", size(width, height));
		item.set("LAYOUT_ITEM_TYPE", item.getConstOrdinal("LAYOUT_ITEM_TYPE", type));
		for (String c : content)
			item.addToArray("CONTENT", c);
		for (String flag : flags)
			item.addToArray("LAYOUT_ITEM_FLAG", item.getConstOrdinal("LAYOUT_ITEM_FLAG", flag));
		Protocol configuration = transcoder.newProtocol("CONFIG");
		configuration.set("STRING_MAP", stringMap(config));
		item.set("CONFIG", configuration);
		item.setString("LABEL", label);
		Protocol fontSize = transcoder.newProtocol("LABEL_FONTSIZE");
		fontSize.setShort("FONTSIZE", 12);
		item.set("LABEL_FONTSIZE", fontSize);
		form.addToArray("LAYOUT_ITEM", item);
	}
}
