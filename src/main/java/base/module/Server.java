package base.module;

import base.KImage;
import base.Timeoutable;
import base.event.IEventObserver;
import base.event.IEventToken;

import java.applet.AudioClip;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.Timer;

import unnamed.SoundClip;

/**
 * The client's connection to the chat server and its site.
 */
public class Server {

	/** the chat site, the setting chat.site */
	private final String siteUrl = System.getProperty("chat.site", "http://chat.example/");
	private final Map<String, KImage> images = new ConcurrentHashMap<>();
	private final ProtocolTranscoder transcoder = new ProtocolTranscoder();
	private final EventObservers eventObservers = new EventObservers();
	private final Map<String, Timer> timeoutables = new ConcurrentHashMap<>();
	private String nick;
	private Consumer<Protocol> chatServer;

	/**
	 * Connects the client as the nick to the chat server, which takes the messages put.
	 */
	public void connect(String nick, Consumer<Protocol> chatServer) {
		this.nick = nick;
		this.chatServer = chatServer;
	}

	public String getNick() {
		return nick;
	}

	protected void setNick(String nick) {
		this.nick = nick;
	}

	public ProtocolTranscoder getProtocolTranscoder() {
		return transcoder;
	}

	/**
	 * Sends the message to the chat server.
	 */
	public void put(Protocol protocol) {
		chatServer.accept(protocol);
	}

	/**
	 * Takes a message of the chat server: the observers of its token get it.
	 */
	public void receive(Protocol protocol) {
		eventObservers.fire(protocol);
	}

	public EventObservers getEventObservers() {
		return eventObservers;
	}

	/**
	 * Runs the task on the event thread when it is due; a task with the same id is replaced.
	 */
	public void addTimeoutable(Timeoutable t) {
		Timer timer = new Timer((int) Math.max(0, (t.getTimeout() - System.nanoTime() + 999999) / 1000000), null);
		timer.setRepeats(false);
		timer.addActionListener(e -> {
			if (t.getID() != null)
				timeoutables.remove(t.getID(), timer);
			t.timeIsUpImpl();
		});
		if (t.getID() != null) {
			Timer old = timeoutables.put(t.getID(), timer);
			if (old != null)
				old.stop();
		}
		timer.start();
	}

	public void cancelTimeoutable(String id) {
		Timer timer = timeoutables.remove(id);
		if (timer != null)
			timer.stop();
	}

	/**
	 * The observers of the client's events, by token.
	 */
	public static class EventObservers {
		private final Map<Object, List<IEventObserver>> observers = new ConcurrentHashMap<>();

		public void registerObserver(Object[] tokens, IEventObserver observer) {
			for (Object token : tokens)
				observers.computeIfAbsent(token, k -> new CopyOnWriteArrayList<>()).add(observer);
		}

		public void removeObserver(Object[] tokens, IEventObserver observer) {
			for (Object token : tokens)
				observers.getOrDefault(token, new CopyOnWriteArrayList<>()).remove(observer);
		}

		public void fire(IEventToken event) {
			for (IEventObserver observer : observers.getOrDefault(event.getToken(), new CopyOnWriteArrayList<>()))
				if (observer.treat(event))
					return;
		}
	}

	/**
	 * @return the image of the chat site, once it has loaded
	 */
	public KImage getImage(String path) {
		KImage image = getImageFromCacheOrInitAsyncLoading(path, null);
		long end = System.currentTimeMillis() + 10000;
		while (!image.isReady() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				break;
			}
		}
		return image;
	}

	/**
	 * @return the image of the chat site, which may still be loading; the observer is told when it has loaded
	 */
	public KImage getImageFromCacheOrInitAsyncLoading(String path, ImageObserver observer) {
		KImage image = images.computeIfAbsent(path, p -> KImage.create(Toolkit.getDefaultToolkit().createImage(url(KImage.fileName(p))), p));
		Toolkit.getDefaultToolkit().prepareImage(image.getImage(), -1, -1, observer);
		return image;
	}

	private final Map<String, AudioClip> sounds = new ConcurrentHashMap<>();

	/**
	 * @return the sound file of the chat site, one clip for each path; null if it cannot be loaded
	 */
	public AudioClip getSound(String path) {
		return sounds.computeIfAbsent(path, this::getDiscreteSound);
	}

	/**
	 * @return a clip of the sound file of the chat site of its own, which can play while the others do; null if it cannot be loaded
	 */
	public AudioClip getDiscreteSound(String path) {
		try (InputStream in = url(path).openStream()) {
			return new SoundClip(in.readAllBytes());
		} catch (IOException e) {
			return null;
		}
	}

	private URL url(String path) {
		try {
			return new URL(path.regionMatches(true, 0, "http", 0, 4) ? path : siteUrl + path);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(path, e);
		}
	}
}
