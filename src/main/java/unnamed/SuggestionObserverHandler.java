/*
 * Drives type-ahead suggestions for a text sprite and, for ActionTextField sprites, entry
 * submission. keyReleased reads the trimmed field text, matches it in the popup, then either
 * submits it on Enter or schedules a delayed SUGREQ through the server's timeoutables, keyed by
 * the sprite ID. Server replies come back through treat, which passes SUGRES to handleSuggestions
 * to fill the popup and passes entry action messages to the ActionTextField. Either the
 * four-argument constructor or init, or attach for ComboBoxInput sprites, must set the server
 * before registerObservers runs.
 */
package unnamed;

import ani.Sprite;
import ani.handler.SuggestionObserver$NullPointerException;

import base.CommonTextField;
import base.Timeoutable;
import base.event.IEventObserver;
import base.event.IEventToken;
import base.module.Protocol;
import base.module.Server;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Requests suggestions from the server while text is typed into a sprite and,
 * for entry sprites, submits the entered text with the add action.
 */
public class SuggestionObserverHandler
		extends KeyAdapter
		implements IEventObserver, SpriteHandler {

	public static final int DEFAULT_DELAY = 50;

	public static final int FALLBACK_DELAY = 40;

	public static final short ACTION_QUERY = 3;

	public static final short ACTION_ADD = 2;

	/** The last text sent as a suggestion query. */
	private String lastQuery = null;

	/** The last text submitted using the 'add' action. */
	private String submittedText = null;

	/**
	 * Sent unchanged as SUGTYPE in each suggestion request.
	 */
	private int type;

	private PulldownList popup;

	private Server server;

	private Sprite sprite;

	/**
	 * True only for ActionTextField sprites; it decides whether Enter submits and which tokens are
	 * observed.
	 */
	private boolean entryMode;

	public SuggestionObserverHandler() {
		super();
	}

	public SuggestionObserverHandler(PulldownList popup, Server server, Sprite sprite, int type) {
		this();
		init(popup, server, sprite, type);
	}

	public void init(PulldownList popup, Server server, Sprite sprite, int type) {
		try {
			this.popup = popup;
			this.server = server;
			this.sprite = sprite;
			this.type = type;

			// entryMode is fixed here, and unregisterObservers relies on it matching the value
			// used at registration.
			this.entryMode = this.sprite instanceof ActionTextField;
		} catch (SuggestionObserver$NullPointerException e) {
			return;
		}
	}

	/**
	 * Gives the field's text for a CommonTextField component and "" for any other sprite; it
	 * yields null only when the caught exception occurs.
	 */
	private final String currentText() {
		try {
			if (sprite instanceof SpriteWithComponent) {
				Component component =
					((SpriteWithComponent) sprite).getComponent();

				if (component instanceof CommonTextField) {
					return ((CommonTextField) component).getText();
				}
			}
			return "";
		} catch (SuggestionObserver$NullPointerException e) {
			return null;
		}
	}

	private final void setFieldText(String text) {
		if (sprite instanceof SpriteWithComponent) {
			Component component =
				((SpriteWithComponent) sprite).getComponent();

			if (component instanceof CommonTextField) {
				((CommonTextField)component).setText(text);
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		try {
			final String text = this.currentText() != null ? this.currentText().trim() : null;

			// Navigation, Tab and Enter keys leave the popup selection alone, so moving through
			// the list is not reset to the typed text.
			switch (e.getKeyCode()) {
			case KeyEvent.VK_TAB:
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_LEFT:
				break;
			default:
				if(this.getPopup() != null) {
					this.getPopup().selectItem(text);
				}
			}

			if (entryMode && KeyEvent.VK_ENTER == e.getKeyCode()) {

				if (shouldSkip(text)) {
					return;
				}

				submit(text);
			} else {
				// Queries only when the text differs from the last query, ignoring case; typing
				// "abc" and then "ABC" sends nothing new.
				if (lastQuery == null || !text.equalsIgnoreCase(lastQuery)) {

					// Cancelling the pending request with this sprite ID debounces typing, so only
					// the last keystroke within ActionTextField.DELAY_NANOS produces a request.
					server.cancelTimeoutable(sprite.getID());
					server.addTimeoutable(new Timeoutable((AppWindow.nanoTime() + ActionTextField.DELAY_NANOS), sprite.getID()) {

							public void timeIsUpImpl() {
								try {
									Protocol enquiry =
										SuggestionObserverHandler.getServer(SuggestionObserverHandler.this).getProtocolTranscoder()
											.newProtocol("SUGREQ");

									// The hash of the sprite ID identifies the reply; treat
									// compares SUGRES replies against the same hash.
									enquiry.setInt("SUGREQID", getID().hashCode());
									enquiry.setInt("SUGTYPE", SuggestionObserverHandler.getType(SuggestionObserverHandler.this));
									// Sends the text captured at key release, not the text present
									// when the timer fires.
									enquiry.setString("SUGTOKEN", text);

									SuggestionObserverHandler.getServer(SuggestionObserverHandler.this).put(enquiry);
								} catch (SuggestionObserver$NullPointerException ex) {
									return;
								}
							}
						});
					// Recorded when the request is scheduled, so a cancelled request still counts
					// as the last query.
					lastQuery = text;
				}
			}
		} catch (SuggestionObserver$NullPointerException ex) {
			return;
		}
	}

	public boolean isQueryable(String text) {
		return !shouldSkip(text);
	}

	/**
	 * Skips null text, text under three characters after trimming (for example "ab"), any text
	 * while the popup is open, and a repeat of the last submitted text, ignoring case.
	 */
	public boolean shouldSkip(String text) {
		return text == null || text.trim().length() < 3 ||
			(getPopup() != null && getPopup().open) ||
			((submittedText != null) && submittedText.equalsIgnoreCase(text));
	}

	/**
	 * Cancels any pending suggestion request, sends a W2E_ACTION carrying ACTION_ADD and a nested
	 * W2E_ENTRY, then records the text and clears the field.
	 */
	public void submit(String text) {
		server.cancelTimeoutable(sprite.getID());

		Protocol action = server.getProtocolTranscoder()
			.newProtocol("W2E_ACTION");

		action.setString("OWNER_NICK", server.getNick());
		action.setShort("ACTIONTYPE", ACTION_ADD);

		Protocol entry = action.newProtocol("W2E_ENTRY");

		entry.setString("STRING_ID", sprite.getID());
		entry.setString("STRING_VALUE", text);

		action.set("W2E_ENTRY", entry);
		server.put(action);

		// Remembering the submission makes shouldSkip reject a second Enter with the same text.
		submittedText = text;

		if (sprite instanceof ActionTextField) {
			((ActionTextField) sprite).addEntry(text,text);
		}

		lastQuery = text;

		setFieldText("");
	}
	/**
	 * Handles suggestion results and, in entry mode, entry actions for this
	 * handler's sprite. Unregisters the observers once the sprite is no longer
	 * on its stage.
	 *
	 * @param t the received token.
	 *
	 * @return if this was handled.
	 */
	public boolean treat(IEventToken t) {
		if (t instanceof Protocol) {
			// A handler whose sprite has left its stage, or was replaced there by another sprite
			// with the same ID, unregisters itself and reports the token unhandled.
			if ((sprite.getStage() == null) || (sprite.getStage().getSprite(sprite.getID()) != sprite)) {

				if (sprite.getStage() != null) {
					unregisterObservers(sprite.getStage().getServer(), this);
				}
				return false;
			}
			Protocol protocol = (Protocol)t;

			if ("W2E_ACTIONLIST".equals(t.getToken())) {
				// Only lists owned by this nick with action type 4 are considered; the first
				// entry's STRING_ID decides whether the whole list is loaded.
				if ((protocol.getString("OWNER_NICK").equals(server.getNick()))
						&& (protocol.getShort("ACTIONTYPE") == 4)) {
					Vector updates = protocol.getArray("W2E_ENTRY");
					Iterator it = updates.iterator();
					if (it.hasNext()) {
						Protocol update = (Protocol)it.next();

						if (update.getString("STRING_ID").equals(sprite.getID())) {

							if (sprite instanceof ActionTextField) {
								((ActionTextField)sprite).loadEntries(updates);
							}
							return true;
						}
					}
				}
			} else {
				if ("W2E_ACTION".equals(t.getToken())) {

					// Accepts the action only if this nick owns it and its entry names this
					// sprite.
					if ((protocol.getString("OWNER_NICK").equals(server.getNick()))
							&& protocol.get("W2E_ENTRY").getString("STRING_ID").equals(sprite.getID())) {

						if (sprite instanceof ActionTextField) {
							((ActionTextField)sprite).handleAction(protocol);
						}
						return true;
					}
				} else {
					if ("SUGRES".equals(t.getToken())) {

						if (protocol.getInt("SUGREQID") == sprite.getID().hashCode()) {
							handleSuggestions(protocol);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies the SUGTOKEN strings; a missing or empty array closes the popup instead of showing
	 * it.
	 */
	private final void handleSuggestions(Protocol res) {
		Vector text = res.getArray("SUGTOKEN");

		final Vector suggestions = new Vector();

		if (text != null) {

			for (String s : (Vector<String>) text) {
				suggestions.add(s);
			}
		}

		if (suggestions.isEmpty()) {

			if (getPopup() != null) {
				getPopup().close();
			}
			return;
		}

		final String[] sug = new String[suggestions.size()];

		for (int i = 0; i < suggestions.size(); i++) {
			sug[i] = suggestions.get(i).toString();
		}

		// Combo inputs also receive the options, and their popup is shown without reselecting the
		// typed text; other sprites reselect the current text.
		if (sprite instanceof ComboBoxInput) {

			((ComboBoxInput) sprite).setOptions(sug);
			getPopup().setItems(null, sug);
			getPopup().show();

		} else if (getPopup() != null) {

			getPopup().setItems(null, sug);
			getPopup().selectItem(currentText());
			getPopup().show();
		}
	}

	/**
	 * Entry-mode handlers also listen for action tokens; unregisterObservers removes the same
	 * token set.
	 */
	public void registerObservers(Server cs, IEventObserver observer) {
		if (entryMode) {
			cs.getEventObservers().registerObserver(new Object[] {"SUGRES", "W2E_ACTION", "W2E_ACTIONLIST" }, observer);
		} else {
			cs.getEventObservers().registerObserver(new Object[] {"SUGRES" }, observer);
		}
	}

	public void unregisterObservers(Server cs, IEventObserver observer) {
		if (entryMode) {

			cs.getEventObservers().removeObserver(new Object[] {"SUGRES", "W2E_ACTION", "W2E_ACTIONLIST" }, observer);
		} else {
			cs.getEventObservers().removeObserver(new Object[] {"SUGRES" }, observer);
		}
	}

	@Override
	public void attach(Sprite sprite, String parameter) {
		final Map params = SpriteActionHandler.parseParams(parameter);

		this.sprite = sprite;

		// Only ComboBoxInput sprites are initialised and given the key listener here; for other
		// sprites, registration uses whatever server an earlier init set.
		if(this.sprite instanceof ComboBoxInput) {
			init(null, sprite.getStage().getServer(), sprite,
				Integer.parseInt(params.get("type").toString().trim()));

			final Component component = ((SpriteWithComponent) this.sprite).getComponent();

			if (component instanceof StageAwtTextField) {
				((StageAwtTextField)component).addKeyListener(this);
			}
		}

		registerObservers(this.server, this);
	}

	/**
	 * For combo inputs the popup is taken from the sprite on first use and then kept.
	 */
	public PulldownList getPopup() {
		if(this.popup == null && this.sprite instanceof ComboBoxInput) {
			this.popup = ((ComboBoxInput)this.sprite).getSuggestionPopup();
		}

		return this.popup;
	}

	public Sprite getSprite() {
		return sprite;
	}

	/**
	 * Static accessors let the anonymous Timeoutable read the server and type of the enclosing
	 * handler.
	 */
	public static Server getServer(SuggestionObserverHandler handler) {
		return handler.server;
	}

	public static int getType(SuggestionObserverHandler handler) {
		return handler.type;
	}
}
