/*
 * Builds a profile editor (Whois2Edit) from the chat server's sample form. Every message the
 * client sends is recorded in received and then passed to chatServer.accept. A static block starts
 * a ChatSite and points the chat.site property at it before any fixture is made. Sprites are made
 * and used on the Swing event thread: call runs a task there and returns its result, and onEdt
 * waits for a task. paint, mouse, key, press and type wrap paints and synthetic events in onEdt.
 * await polls a condition on that thread every 20 ms for up to 5 s.
 */
package unnamed;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;

import base.GroupChat;
import base.module.Protocol;
import base.whois2.Whois2Edit;

import chatserver.ChatServer;

import chatsite.ChatSite;

import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

/**
 * The profile editor built from the sample form of the chat server's stand-in, which records what it receives;
 * the chat site's stand-in serves the images.
 */
class FormFixture {

	static {
		try {
			// The port the site actually bound is read back from its address to build the URL.
			System.setProperty("chat.site", "http://127.0.0.1:" + ChatSite.start(0).getAddress().getPort() + "/");
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	final GroupChat client = new GroupChat();
	final ChatServer chatServer = new ChatServer(client);
	/**
	 * A copy-on-write list, so tests can stream over received while the client may still append to
	 * it.
	 */
	final List<Protocol> received = new CopyOnWriteArrayList<>();
	final Protocol form = chatServer.sampleForm();
	final Whois2Edit edit;
	final Stage stage;

	FormFixture() {
		this(form -> {
		});
	}

	/**
	 * @param change what to change in the sample form before the editor is built from it
	 */
	FormFixture(Consumer<Protocol> change) {
		// The change is applied before the client connects and before the editor is built, so the
		// editor sees the altered form.
		change.accept(form);
		client.connect("SampleUser", m -> {
			received.add(m);
			chatServer.accept(m);
		});
		// The editor is built on the event thread, and its stage is taken to be its first child
		// component.
		edit = call(() -> new Whois2Edit(client, form));
		stage = (Stage) edit.getComponent(0);
	}

	@SuppressWarnings("unchecked")
	<T extends Sprite> T sprite(String id) {
		return (T) stage.getSprite(id);
	}

	Protocol item(String id) {
		return item(form, id);
	}

	/**
	 * Returns the first LAYOUT_ITEM whose STRING_ID equals id, or null if none does.
	 */
	static Protocol item(Protocol form, String id) {
		for (Object item : form.getArray("LAYOUT_ITEM"))
			if (id.equals(((Protocol) item).getString("STRING_ID")))
				return (Protocol) item;
		return null;
	}

	/**
	 * Appends one key/value entry to the item's CONFIG STRING_MAP and returns the item, so calls
	 * can be nested as in config(config(item, ...), ...).
	 */
	static Protocol config(Protocol item, String key, String value) {
		Protocol entry = item.newProtocol("STRING_MAP_ENTRY");
		entry.setString("STRING_KEY", key);
		entry.setString("STRING_VALUE", value);
		item.get("CONFIG").get("STRING_MAP").addToArray("STRING_MAP_ENTRY", entry);
		return item;
	}

	List<Protocol> received(String token) {
		return received.stream().filter(m -> m.isType(token)).collect(Collectors.toList());
	}

	/**
	 * @return the W2E_ENTRY (or entries) of the message as id=value
	 */
	static List<String> entries(Protocol message) {
		// A W2E_ACTIONLIST holds an array of entries; any other message is read as having one
		// W2E_ENTRY and is wrapped in a list. Both print the same way, for example [name=Ann,
		// nickname=Bo].
		List<?> entries = message.isType("W2E_ACTIONLIST") ? message.getArray("W2E_ENTRY") : List.of(message.get("W2E_ENTRY"));
		return entries.stream().map(e -> ((Protocol) e).getString("STRING_ID") + "=" + ((Protocol) e).getString("STRING_VALUE"))
				.collect(Collectors.toList());
	}

	/**
	 * Runs the task on the event thread, where the sprites and their components are made and used.
	 */
	static <T> T call(Callable<T> task) {
		// The task is queued with invokeLater and get blocks until it has run, so this must not be
		// called on the event thread itself. A RuntimeException from the task is rethrown as it
		// is, so assertion failures stay visible; checked exceptions are wrapped.
		FutureTask<T> future = new FutureTask<>(task);
		SwingUtilities.invokeLater(future);
		try {
			return future.get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	BufferedImage paint() throws Exception {
		// The image is sized to the stage and painted on the event thread, and it is returned only
		// after invokeAndWait has finished.
		BufferedImage img = new BufferedImage(stage.getWidth(), stage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		onEdt(() -> {
			Graphics2D g = img.createGraphics();
			stage.paint(g);
			g.dispose();
		});
		return img;
	}

	void mouse(int id, int x, int y) throws Exception {
		// MOUSE_MOVED is sent with no button and no modifier. Every other id is sent as a
		// first-button event with a click count of 1.
		onEdt(() -> stage.dispatchEvent(new MouseEvent(stage, id, System.currentTimeMillis(),
				id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
				id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1)));
	}

	void click(int x, int y) throws Exception {
		// Paints first, then presses and releases at the same point with no move in between.
		paint();
		mouse(MouseEvent.MOUSE_PRESSED, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, x, y);
	}

	void click(Sprite sprite) throws Exception {
		// Clicks the x/y of the sprite's last animation step.
		AnimationStep at = sprite.lastAnimationStep();
		click(at.x, at.y);
	}

	void key(int id, int code, char c) throws Exception {
		// redispatchEvent hands the event straight to the stage, so the test does not depend on
		// which window the system has focused.
		onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(stage,
				new KeyEvent(stage, id, System.currentTimeMillis(), 0, code, c)));
	}

	void press(int code, char c) throws Exception {
		// One keystroke is a press, a KEY_TYPED only when there is a character, and a release. For
		// example, press(VK_DOWN, CHAR_UNDEFINED) sends no typed event.
		key(KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
		if (c != KeyEvent.CHAR_UNDEFINED)
			key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, c);
		key(KeyEvent.KEY_RELEASED, code, KeyEvent.CHAR_UNDEFINED);
	}

	void type(Sprite sprite, String text) throws Exception {
		// Focus is set on the sprite inside the stage first, then each character is sent with its
		// extended key code.
		onEdt(() -> stage.setInternalFocus(sprite, true));
		for (char c : text.toCharArray())
			press(KeyEvent.getExtendedKeyCodeForChar(c), c);
	}

	static void await(BooleanSupplier condition) throws Exception {
		// Deadline of 5 s. The condition is evaluated on the event thread and its result comes
		// back through a one-element array, because the lambda cannot assign a local.
		long end = System.currentTimeMillis() + 5000;
		boolean[] met = new boolean[1];
		while (true) {
			onEdt(() -> met[0] = condition.getAsBoolean());
			if (met[0])
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
