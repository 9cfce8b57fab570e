/*
 * Chooses, sizes and shows an ad webview beside the chat stage, based on client configuration, the
 * channel and the space available. On a resize or a configuration event, updateAdLayout rebuilds
 * each mode's URL and picks a mode. switchTo hides the old zone, then on the Swing thread shows
 * the chosen zone's lazily built webview sprite. A daemon timer adds up the time the active zone
 * has been shown and asks its page to refresh after two minutes. Border and background settings
 * are pushed into every webview that has been created, and popups from the ad site can run chat
 * commands.
 */
package unnamed;

import ani.Stage;
import ani.WebviewSprite;
import ani.layout.Layoutable;
import ani.layout.MultiLayout;
import ani.layout.Orientation;

import base.GroupChat;
import base.GroupFrameStage;
import base.TextPanel;
import base.event.IEventObserver;
import base.event.IEventToken;
import base.extension.ClientConfiguration;
import base.webview.BrowserType;
import base.webview.IBrowserPanel;
import base.webview.Webview;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class AdMultiLayout extends MultiLayout
{

	/**
	 * One zone per AdMode; it owns a webview sprite inside its own sub-layout, which is added to
	 * or removed from the outer layout as a whole.
	 */
	public class AdZone
	{

		@Nonnull
		public final AdMode mode;

		/**
		 * Milliseconds this zone has been the active mode since its last refresh, added up by
		 * accumulateTime and reset to 0 after each refresh.
		 */
		public long lastUsed;

		@Nullable
		private WebviewSprite webviewSprite;

		/** Unique string for this AdZone. */
		@Nonnull
		private final String id;

		/** Inferior layout for the webviewSprite */
		private MultiLayout layout;

		public AdZone(@Nonnull AdMode mode)
		{
			super();
			this.mode = mode;
			// The identity hash makes the id differ between instances of the same mode; it names
			// the browser, the sprite and the sub-layout.
			this.id = "AdZone-" + mode + "-" + System.identityHashCode(this);
			layout = new MultiLayout(id);
		}

		/**
		 * True only once the sprite exists and is attached to a stage.
		 */
		public boolean isShown()
		{
			WebviewSprite sprite = this.webviewSprite;
			return sprite != null && sprite.getStage() != null;
		}

		/**
		 * The sub-layout is removed even if no sprite was ever created.
		 */
		public void hide()
		{
			remove(layout);
			WebviewSprite sprite = webviewSprite;
			if (sprite != null)
			{
				stage.removeSprite(sprite);
				layout.remove(sprite);
				// Tell the page that the zone is no longer visible
				sprite.getWebview().getBrowser()
						.executeScript("window.adzoneVisible = false;" + (AppWindow.debug ? "console.log('invisible " + id + "');" : ""));
			}
		}

		public void show()
		{
			// The slot width comes from the mode, and the sub-layout is added even when getSprite
			// returns null.
			AdMultiLayout.this.add(layout, Orientation.Horizontal, mode.getWidth());
			WebviewSprite sprite = getSprite();
			if (sprite != null)
			{
				stage.addSprite(sprite);
				layout.add(sprite, Orientation.Vertical, "w1");
				sprite.getWebview().getBrowser().executeScript("window.adzoneVisible = true;" + (AppWindow.debug ? "console.log('visible " + id + "');" : ""));
			}
		}

		/**
		 * Returns null for AdMode.None; otherwise builds the browser once under a lock on this
		 * zone, so concurrent first calls create a single webview.
		 */
		@Nullable
		public WebviewSprite getSprite()
		{
			if (mode != AdMode.None)
			{
				if (webviewSprite == null)
				{
					synchronized (this)
					{
						if (webviewSprite == null)
						{
							Webview webview = GroupChat.instance.getBrowserFrameManager().createBrowser(mode.getUrl(), id, false, false, getBrowserType());
							// Injected styles are lost when the page reloads, so colors are
							// applied again after each page load as well as right away.
							webview.propertySupport.addPropertyChangeListener("pageLoaded", new PropertyChangeListener()
							{
								@Override
								public void propertyChange(PropertyChangeEvent ev)
								{
									applyToWebview(webview);
								}
							});
							applyToWebview(webview);
							// The sprite starts with the mode's width and the stage's height at
							// the time of creation.
							WebviewSprite sprite = new WebviewSprite(100, stage, webview, mode.getWidth(), stage.getHeight());
							sprite.setID(id);
							// Keeping the sprite alive on removal lets hide and show reuse the
							// same webview.
							sprite.setDestroyOnRemoveEnabled(false);
							webviewSprite = sprite;

							IBrowserPanel.IPopupHandler popupHandler = webview.getBrowser().getPopupHandler();
							webview.getBrowser().setPopupHandler(new SlashCommandPopupHandler(popupHandler, mode));
						}
					}
				}
			}
			return webviewSprite;
		}

		/**
		 * getSprite may build the webview here; the script only runs if the sprite, the webview
		 * and the browser all exist and are not disposed.
		 */
		public void refresh()
		{
			WebviewSprite webviewSprite = this.getSprite();
			if (webviewSprite == null)
			{
				GroupChat.debug("webviewSprite not initialized: " + this);
				return;
			}

			Webview webview = webviewSprite.getWebview();
			if (webview.isDisposed())
			{
				GroupChat.debug("Webview is disposed: " + this);
				return;
			}

			IBrowserPanel browser = webview.getBrowser();
			if (browser.isDisposed())
			{
				GroupChat.debug("Browser is disposed: " + this);
				return;
			}

			browser.executeScript(REFRESH_SCRIPT);
		}

		@Override
		public String toString()
		{
			return id;
		}

		public void reset()
		{
		}

	}

	/**
	 * Event keys whose events make the layout choose its ad mode again.
	 */
	private static final Object[] configKeys = { "CONFIGURATION" };

	/** Dauer, nach der die Werbung einer Zone aufgefrischt wird */
	private static final Long zoneTimeoutMillis = TimeUnit.SECONDS.toMillis(120L);

	/**
	 * The typeof guard leaves pages that define no doRefreshAd untouched.
	 */
	private static final String REFRESH_SCRIPT = "if (typeof doRefreshAd == 'function') doRefreshAd();";
	private static final String BACKGROUND_SCRIPT = "document.body.style.backgroundColor = 'rgb($RGB)';if (typeof setBackgroundColor == 'function') setBackgroundColor('$RGB');";

	/**
	 * Below this height no ad is shown at any width.
	 */
	private static final int MIN_HEIGHT = 650;

	/**
	 * Calls on the map are synchronized; zoneFor also locks the map so each mode gets one zone.
	 */
	private Map<AdMode, AdZone> zones = Collections.synchronizedMap(new EnumMap<>(AdMode.class));
	/**
	 * The mode currently chosen; it is read by the timer thread.
	 */
	private AdMode layoutMode = AdMode.None;

	@Nonnull
	private GroupFrameStage frameStage;
	@Nonnull
	private Stage stage;

	/**
	 * Guards the hide-all-then-show sequence in switchTo's Swing task.
	 */
	public Object lock = new Object();

	private ClientConfiguration clientConfig;
	/**
	 * Zero means the timer has not ticked yet, so the first tick only records the time.
	 */
	private long lastUpdateTime;
	private Timer refreshTimer;

	// Color schemes
	private Color borderColor;
	private Color backgroundColor;
	/**
	 * Bits: 1 left, 2 top, 4 right, 8 bottom.
	 */
	private int borderFlags = 0;

	public AdMultiLayout(@Nonnull String id, @Nonnull GroupFrameStage frameStage)
	{
		super(id);

		this.frameStage = frameStage;
		this.stage = frameStage.getStage();

		// Stop the refresh timer when the window is closed
		frameStage.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				stopRefresh();
			}
		});

		final GroupChat groupChat = frameStage.groupChat;
		clientConfig = groupChat.getClientConfig();
		// Any configuration event triggers a relayout with the current size.
		groupChat.getEventObservers().registerObserver(configKeys, new IEventObserver()
		{
			@Override
			public boolean treat(IEventToken token)
			{
				relayout();
				return false;
			}
		});

		relayout();

		// Setup timer
		refreshTimer = new Timer(id + "-" + System.identityHashCode(this), true);
		// First tick after 5 s, then every 5 s; the timer thread is a daemon.
		refreshTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				accumulateTime();
			}
		}, 1000L * 5, 1000L * 5);
	}

	/**
	 * Adds the real time since the last tick, not a fixed 5 s. With ticks 5000 ms apart, the
	 * active zone reaches 120000 ms after 24 ticks, is refreshed and starts over at 0.
	 */
	private final void accumulateTime()
	{
		long now = System.currentTimeMillis();
		if (lastUpdateTime != 0)
		{
			long diff = now - lastUpdateTime;
			AdZone zone = zones.get(layoutMode);
			if (zone != null)
			{
				zone.lastUsed += diff;
				if (zone.lastUsed >= zoneTimeoutMillis)
				{
					zone.refresh();
					zone.lastUsed = 0;
				}
			}
		}
		lastUpdateTime = now;
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		// A source that is neither Layoutable nor Component leaves the size at 0×0, which selects
		// AdMode.None.
		int width = 0;
		int height = 0;

		Object source = e.getSource();
		if (source instanceof Layoutable)
		{
			Layoutable layoutable = (Layoutable)source;
			width = layoutable.getWidth();
			height = layoutable.getHeight();
		}
		else if (source instanceof Component)
		{
			Component component = (Component)source;
			width = component.getWidth();
			height = component.getHeight();
		}

		updateAdLayout(width, height);
		super.componentResized(e);
	}

	public void relayout()
	{
		updateAdLayout(getWidth(), getHeight());
	}

	/** Hex characters */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/** Converts a bytearray to a hexadecimal representation. */
	public static String toHex(byte[] data)
	{
		// Each byte becomes two uppercase digits, high nibble first: 0x0A gives "0A", 0xFF gives
		// "FF", and the result is twice as long as the input.
		char[] chars = new char[data.length << 1];

		int idx;
		int c;
		for (idx = 0; idx < data.length; idx++)
		{
			c = data[idx] & 0xff;
			chars[idx << 1] = HEX_DIGITS[c >>> 4];
			chars[(idx << 1) + 1] = HEX_DIGITS[c & 0x0F];
		}

		return new String(chars);
	}

	/**
	 * Each mode URL is rebuilt from configuration on every call, so the userid parameter is never
	 * appended twice.
	 */
	private final void updateAdLayout(int width, int height)
	{

		// 1. Update URLs in AdModes
		if (clientConfig != null)
			for (AdMode mode : AdMode.values())
			{
				String key = "adUrl" + mode.name();
				String url = clientConfig.getStringConfig(key);
				if (url != null)
				{
					try
					{
						// The userid is the MD5 of the nick plus a fixed suffix, in hex. If
						// hashing throws, the URL is kept without it.
						MessageDigest md = MessageDigest.getInstance("MD5");
						String user = GroupChat.instance.getNick();
						md.update((user + "@chatsite").getBytes());
						byte[] byteData = md.digest();
						String hexUser = toHex(byteData).toUpperCase();

						char separator = url.contains("?") ? '&' : '?';
						url += separator + "userid=" + hexUser;
					}
					catch (Exception ignore)
					{
						ignore.printStackTrace();
					}
					mode.setUrl(url);
				}
			}

		// 2. Check ad parameters
		boolean adDisabled = (clientConfig != null && "false".equalsIgnoreCase(clientConfig.getStringConfig("ads")))
				|| frameStage.getChannelName().startsWith("/Billard ");
		// Paid or small-ads servers never get the Large mode.
		boolean paidServer = clientConfig != null && ("true".equalsIgnoreCase(clientConfig.getStringConfig("paid"))
				|| "true".equalsIgnoreCase(clientConfig.getStringConfig("smallAds")));

		if (adDisabled)
		{
			switchTo(AdMode.None);
		}
		else if (paidServer)
		{
			// For example, at 1200×700 both paid and normal servers show Small, while at 1100×700
			// a paid server shows nothing and a normal one shows Small.
			if (width >= 1184 && height >= MIN_HEIGHT)
				switchTo(AdMode.Small);
			else
				switchTo(AdMode.None);
		}
		else
		{

			if (width >= 1344 && height >= MIN_HEIGHT)
				switchTo(AdMode.Large);
			else if (width >= 992 && height >= MIN_HEIGHT)
				switchTo(AdMode.Small);
			else
				switchTo(AdMode.None);
		}

	}

	/**
	 * Does nothing when the mode is unchanged; otherwise it hides the old zone at once and defers
	 * showing the new one to the Swing thread.
	 */
	private final void switchTo(@Nonnull AdMode newMode)
	{
		final AdMode oldMode = layoutMode;
		if (oldMode == newMode)
			return;

		AdMode toShowMode;
		synchronized (this)
		{
			AdZone zone = zones.get(oldMode);
			if (zone != null)
				zone.hide();
			toShowMode = newMode;
		}

		// Check layout
		if (toShowMode.getUrl() == null)
			newMode = AdMode.None;

		layoutMode = newMode;
		revalidate();

		// Insert into new layout
		if (newMode == AdMode.None)
			return;

		final AdMode finalMode = newMode;
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The zone, and with it the webview, is created on the Swing thread.
				AdZone zone = zoneFor(finalMode);
				synchronized (lock)
				{
					// Every zone is hidden, not just the previous one, so only one zone is visible
					// even if several queued switches run in a row.
					for (AdZone z : zones.values())
					{
						// Ensure that last zone is hidden
						z.hide();
					}

					zone.show();
				}
				AdMultiLayout.this.revalidate();

			}
		});
	}

	/**
	 * Double-checked creation under the map's lock; at most one zone exists per mode.
	 */
	@Nonnull
	public AdZone zoneFor(@Nonnull AdMode mode)
	{
		AdZone zone = zones.get(mode);
		if (zone == null)
		{
			synchronized (zones)
			{
				zone = zones.get(mode);
				if (zone == null)
				{
					zone = new AdZone(mode);
					zones.put(mode, zone);
				}
			}
		}
		return zone;
	}

	/**
	 * A cancelled Timer cannot be rescheduled, so refreshing stops for good for this layout.
	 */
	public void stopRefresh()
	{
		refreshTimer.cancel();
	}

	/**
	 * Links whose query contains "/slashcommand/" and whose protocol, host and port match the
	 * zone's ad URL run as chat commands; all other popups go to the wrapped handler.
	 */
	private final class SlashCommandPopupHandler implements IBrowserPanel.IPopupHandler
	{
		private final IBrowserPanel.IPopupHandler delegate;

		/** The zone whose configured ad site may name chat commands */
		private final AdMode mode;

		private SlashCommandPopupHandler(IBrowserPanel.IPopupHandler delegate, AdMode mode)
		{
			this.delegate = delegate;
			this.mode = mode;
		}

		@Override
		public void handle(String url, String windowTitle)
		{
			try
			{
				URL aUrl = null;
				String prefix = "/slashcommand/";
				try
				{
					aUrl = new URL(url);
				}
				catch (MalformedURLException ignore)
				{
					ignore.printStackTrace();
				}

				// Handle slash commands, only on the zone's configured ad site
				URL source = new URL(mode.getUrl());
				boolean hasSlashCommand = aUrl != null && aUrl.getQuery() != null && aUrl.getQuery().contains(prefix)
						&& aUrl.getProtocol().equals(source.getProtocol()) && aUrl.getHost().equalsIgnoreCase(source.getHost())
						&& aUrl.getPort() == source.getPort();
				if (hasSlashCommand)
				{
					StringBuilder command = new StringBuilder("/");
					int parameterIndex = aUrl.getQuery().indexOf(prefix) + prefix.length();
					String parameter = null;

					try
					{
						parameter = URLDecoder.decode(aUrl.getQuery().substring(parameterIndex, aUrl.getQuery().length()), "UTF-8");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

					if (parameter == null)
						return;

					// For example "me?foo&bar=2&baz" gives "/me foo:baz"; bar has a value and is
					// skipped. "me?" yields "/me", and text without '?' runs nothing.
					String[] parts = parameter.split("\\?", 2);
					if (parts.length == 2)
					{
						// Command name
						command.append(parts[0]);
						// Parameters
						String params = parts[1];

						command.append(" ");
						String[] assignments = params.split("&");
						for (String assignment : assignments)
						{
							String[] assignParts = assignment.split("=", 2);
							String key = assignParts[0];
							// Only parameters without a value are passed on
							if (assignParts.length == 1)
							{
								command.append(key);
								command.append(":");
							}
						}
						// Drops the trailing ':' or, when no key was appended, the trailing space.
						command.setLength(command.length() - 1); // Remove last character
						GroupChat.instance.executeChatFunction(command.toString(), null, null, false, false, false);
					}
				}
				else
				{
					delegate.handle(url, windowTitle);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zones without a sprite get the settings when getSprite creates it.
	 */
	private final void applyToZones()
	{
		for (AdZone zone : zones.values())
		{
			WebviewSprite sprite = zone.webviewSprite;
			if (sprite != null)
				applyToWebview(sprite.getWebview());
		}
	}

	private final void applyToWebview(Webview webview)
	{
		// createMatteBorder takes top, left, bottom, right, so the flag bits are read in that
		// order, and a border is drawn only when a color and at least one flag are set.
		JComponent viewbox = webview.getComponent();
		if (borderColor != null && borderFlags != 0)
			viewbox.setBorder(BorderFactory.createMatteBorder( //
					(borderFlags & 2) != 0 ? 1 : 0, //
					(borderFlags & 1) != 0 ? 1 : 0, //
					(borderFlags & 8) != 0 ? 1 : 0, //
					(borderFlags & 4) != 0 ? 1 : 0, //
					borderColor));
		else
			viewbox.setBorder(null);

		Color bkg = this.backgroundColor;
		viewbox.setBackground(bkg);

		if (bkg != null)
		{
			// Color(12,34,56) gives "rgb(12,34,56)" in the style and "12,34,56" for
			// setBackgroundColor.
			String rgb = bkg.getRed() + "," + bkg.getGreen() + "," + bkg.getBlue();
			String doc = BACKGROUND_SCRIPT.replace("$RGB", rgb);
			webview.getBrowser().executeScript(doc);
		}

		for (AdZone zone : zones.values())
			zone.reset();
	}

	// Getters/Setters

	public void applyPanelColors(TextPanel panel)
	{
		this.borderColor = panel.getBorderColor();
		this.backgroundColor = panel.getBackgroundColor();
		applyToZones();
	}

	public void setBorders(boolean b)
	{
		setBorderFlags(b, b, b, b);
	}

	public void setBorderFlags(boolean left, boolean top, boolean right, boolean bottom)
	{
		// For example left plus bottom gives 1|8 = 9.
		this.borderFlags = (left ? 1 : 0) | (top ? 2 : 0) | (right ? 4 : 0) | (bottom ? 8 : 0);
		applyToZones();
	}

	/**
	 * The returned map is live and synchronized, so callers that iterate it must hold its lock.
	 */
	public Map<AdMode, AdZone> getZones()
	{
		return zones;
	}

	/** Decides between JFX and JX depending on the platform. */
	public static BrowserType getBrowserType()
	{
		// Windows uses JX and every other system uses JFX; any exception, such as a missing
		// os.name, also gives JFX.
		try
		{
			final String osName = System.getProperty("os.name").toLowerCase();
			if (osName.contains("win"))
				return BrowserType.JX;
			else
				return BrowserType.JFX;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return BrowserType.JFX;
		}
	}
}
