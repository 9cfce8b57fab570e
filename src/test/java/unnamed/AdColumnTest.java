/*
 * Starts a local chat site on a free port, points the "chat.site" property at it and connects a
 * guest client whose incoming protocol messages are recorded and then handed to a chat server. The
 * tests then open group chat frames and look for the ad zone's web view at the frame's right edge.
 * Page state is read back by scripts that write into document.title, while a listener on the web
 * view's title property captures each value. The received list is shared across tests, so a test
 * that counts commands clears it first.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.Stage;
import ani.StageDriver;
import ani.WebviewSprite;

import base.GroupChat;
import base.GroupFrameStage;
import base.module.Protocol;

import chatserver.ChatServer;
import chatsite.ChatSite;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(60)
class AdColumnTest {

	static HttpServer site;
	static GroupChat client;
	/**
	 * a copy-on-write list, because the connect callback adds messages while the test threads
	 * stream over the list.
	 */
	static final List<Protocol> received = new CopyOnWriteArrayList<>();

	@BeforeAll
	static void start() throws Exception {
		site = ChatSite.start(0);
		// port 0 lets the system pick a free port, and the property is set before any frame is
		// built.
		System.setProperty("chat.site", "http://127.0.0.1:" + site.getAddress().getPort() + "/");
		client = new GroupChat();
		ChatServer chatServer = new ChatServer(client);
		client.connect("Guest", m -> {
			received.add(m);
			chatServer.accept(m);
		});
		// an empty task run on the event thread; invokeAndWait returns only after the events
		// queued before it have been handled.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@AfterAll
	static void stop() {
		site.stop(0);
	}

	/**
	 * polls every 50 ms with no limit of its own; the class-level 60 second timeout ends a test
	 * whose condition never holds.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		while (!condition.getAsBoolean())
			Thread.sleep(50);
	}

	/** the zone's web view, if it is on the stage at the right edge */
	static WebviewSprite zone(Stage stage, AdMode mode) {
		// probes the point 5 pixels from the top, half a zone width in from the right edge, and
		// accepts only a web view whose width equals the mode's width.
		for (Object o : stage.getSpritesAt(stage.getWidth() - mode.getWidth() / 2, 5))
			if (o instanceof WebviewSprite && ((WebviewSprite) o).getWidth() == mode.getWidth())
				return (WebviewSprite) o;
		return null;
	}

	@Test
	void theAdColumnFollowsTheWindowAndItsPagesCommandsReachTheChat() throws Exception {
		GroupFrameStage frame = new GroupFrameStage(client, "Lobby", 1400, 800);
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1400, 800);
			frame.setVisible(true);
		});
		Stage stage = frame.getStage();
		await(() -> zone(stage, AdMode.Large) != null);
		WebviewSprite large = zone(stage, AdMode.Large);
		String[] title = new String[1];
		// a one-element array, because a lambda can only capture effectively final locals, yet the
		// listener has to store each new title.
		large.getWebview().propertySupport.addPropertyChangeListener("title", e -> title[0] = (String) e.getNewValue());
		await(() -> {
			// the script is rerun on every poll, so the title eventually reflects the page's query
			// string once it carries a userid.
			large.executeScript("document.title = location.search;");
			return title[0] != null && title[0].contains("userid=");
		});
		assertTrue(title[0].startsWith("?zone=large&userid="), title[0]);

		large.executeScript("document.title = 'visible ' + window.adzoneVisible;");
		await(() -> title[0].startsWith("visible"));
		assertEquals("visible true", title[0], "the first zone shown learns it is visible");

		// clicks 20 pixels in from the large zone's left edge and 25 down; the page is expected to
		// answer with a CHAT_COMMAND carrying "/cmd a:b".
		StageDriver.click(stage, stage.getWidth() - AdMode.Large.getWidth() + 20, 25);
		await(() -> received.stream().anyMatch(m -> m.isType("CHAT_COMMAND")));
		assertEquals("/cmd a:b", received.stream().filter(m -> m.isType("CHAT_COMMAND")).findFirst().get().getString("STRING_VALUE"));

		// narrowing the frame to 1000 pixels should swap the large zone for the small one; the old
		// large view, still referenced here, must then report adzoneVisible as false.
		SwingUtilities.invokeAndWait(() -> frame.setSize(1000, 800));
		await(() -> zone(stage, AdMode.Small) != null);
		assertNull(zone(stage, AdMode.Large), "one zone at a time");
		large.executeScript("document.title = 'visible ' + window.adzoneVisible;");
		await(() -> "visible false".equals(title[0]));
		frame.dispose();
	}

	@Test
	void aPopUpOfAnotherSiteNamesNoCommand() throws Exception {
		GroupFrameStage frame = new GroupFrameStage(client, "Lobby", 1400, 800);
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1400, 800);
			frame.setVisible(true);
		});
		await(() -> zone(frame.getStage(), AdMode.Large) != null);
		// cleared so that only commands caused by this test are counted.
		received.clear();
		// opens a page of the same site in a window named shop, with a go parameter that names
		// another command path; after openOffer, exactly one command, "/cmd a:b", must arrive, so
		// the pop-up adds none.
		zone(frame.getStage(), AdMode.Large).executeScript("window.open('http://localhost:" + site.getAddress().getPort()
				+ "/ad.html?go=/slashcommand/other?x', 'shop');");
		zone(frame.getStage(), AdMode.Large).executeScript("openOffer();");
		await(() -> received.stream().anyMatch(m -> m.isType("CHAT_COMMAND")));
		assertEquals(List.of("/cmd a:b"), received.stream().filter(m -> m.isType("CHAT_COMMAND")).map(m -> m.getString("STRING_VALUE"))
				.collect(Collectors.toList()));
		frame.dispose();
	}

	@Test
	void aBilliardRoomShowsNoAds() throws Exception {
		GroupFrameStage frame = new GroupFrameStage(client, "/Billard x", 1400, 800);
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1400, 800);
			frame.setVisible(true);
		});
		// there is no condition to poll for when no zone is expected, so the test waits a fixed
		// second and then drains the event queue before checking that both zones are absent.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
		});
		assertNull(zone(frame.getStage(), AdMode.Large));
		assertNull(zone(frame.getStage(), AdMode.Small));
		frame.dispose();
	}
}
