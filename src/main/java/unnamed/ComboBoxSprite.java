/*
 * Shows the selected entry of a list of strings as a box with an optional image, and opens a
 * PulldownList when clicked or when a navigation key is pressed while the box has focus. The
 * pulldown reports a choice back through actionPerformed, passing the item text. That text is
 * matched against items to set selectedIndex. The sprite may then send a W2E_ACTION message to the
 * server and then notifies its registered ActionListeners. Key events arrive because setStage
 * registers the sprite as a key listener on whichever stage it is attached to.
 */
package unnamed;

import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import base.KImage;
import base.TextPanelChoiceBox;
import base.module.Protocol;
import base.module.Server;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.event.EventListenerList;

public class ComboBoxSprite extends Sprite implements ActionListener, KeyListener {

	/**
	 * Image names matched to items by index; may be null, in which case doPaint never builds a
	 * "pics/" path.
	 */
	private final String[] imageNames;
	private EventListenerList listeners = new EventListenerList();
	private final Server server;
	private int selectedIndex;
	private String[] items;
	private int borderWidth;
	private Color labelForeground;
	private Color borderColor;
	private Color listForeground;
	private Color labelInnerBack;
	private Color []popupGradient;
	private Color arrowColor;
	private Color labelColor;
	private int fontSize = 12;
	private int fontStyle = Font.PLAIN;
	private int textHeight = -1;
	private Font font;
	/**
	 * Created on the first showPopup and reused after that; setItems and setFontSize only forward
	 * changes to it once it exists.
	 */
	private PulldownList popup = null;
	/**
	 * When true, actionPerformed sends the new value to the server, but only if the index actually
	 * changed.
	 */
	private boolean sendbackContentChange;
	
	public ComboBoxSprite(String id, final int layer, int selectedIndex, final String []items, final String []imageNames, Server server) {
		super(layer, id);
		this.imageNames = imageNames;
		this.server = server;
		this.items = items;
		this.selectedIndex = selectedIndex;
		
		this.borderWidth = 1;
		this.borderColor = new Color(126,143,171);
		this.labelForeground = Color.black;
		this.labelInnerBack = Color.white;
		this.arrowColor = new Color(112,112,112);
		this.listForeground = Color.black;
		this.labelColor = Color.white;
		
		this.popupGradient = new Color[]{
			new Color(242,242,242),
			new Color(235,235,235),
			new Color(219,219,219),
			new Color(207,207,207)
		};
	}
	public boolean handlesMouse() {
		return true;
	}
	public void convertAndProcessMouseEvent(MouseEvent e) {
		if(e.getID() == MouseEvent.MOUSE_RELEASED) {
			showPopup(false);
		}
	}
	/**
	 * Toggles the pulldown: an open one is closed, a closed one is reopened starting at the
	 * current selectedIndex. suppressKeys is true when opened from the keyboard and false when
	 * opened by the mouse.
	 */
	private final void showPopup(final boolean suppressKeys) {
		if(popup == null) {
			popup = new PulldownList(this, imageNames, items, this);
			popup.setFontSize(fontSize);
		}
		popup.setSuppressKeys(suppressKeys);
		if(popup.open) {
			popup.close();
		} else {
			popup.selectedIndex = selectedIndex;
			popup.show();
		}
	}
	
	public void doPaint(final PaintContext cx) {
		final Graphics2D g = cx.getGraphics();
		// The focus colour is used only when one was set and the stage reports this sprite as
		// holding internal focus.
		if(focusBackground != null && getStage() != null && getStage().isInternalFocus(this)) {
			g.setColor(focusBackground);
		} else {
			g.setColor(labelInnerBack);
		}
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(borderColor);
		for(int i=0;i<borderWidth;i++) {
			g.drawRect(i, i, (getWidth()-i), (getHeight()-i));
		}
		String text = "";
		// An index of -1, as set by setItems for an empty list, leaves the text empty.
		if(selectedIndex > -1 && selectedIndex < items.length) {
			text = items[selectedIndex];
		}
		// With no image for the selection, the literal "-" is what gets passed to server.getImage.
		String imageUrl = "-";
		if(imageNames != null && selectedIndex > -1 && selectedIndex < imageNames.length) {
			imageUrl = "pics/" + imageNames[selectedIndex];
		}
		final KImage labelImage = server.getImage(imageUrl);
		
		// The font is fitted lazily; setFontSize nulls it so the next paint refits to the current
		// text and width.
		if(textHeight < 0 || font == null) {
			updateFont(text);
		}
		TextPanelChoiceBox.paintComboBoxSelect(g, getWidth(), getHeight(), labelImage, this.getStage(), labelForeground, font, textHeight, text, arrowColor, labelColor, borderWidth, popupGradient, listForeground);
	}
	/**
	 * Fits a font for the given text to the sprite's width, then leaves textHeight at the font
	 * metrics' full line height.
	 */
	private final void updateFont(final String text) {
		font = WrappingTextSprite.getFittingFont(text, fontSize, fontStyle, getWidth(), null);
		final FontMetrics fontMetrics = StringUtils.getFontMetrics(font);
		textHeight = fontMetrics.getAscent();
		textHeight = getHeight();
		textHeight = fontMetrics.getHeight();
	}
	
	/**
	 * The command is an item's text, matched with equals against the first equal entry. For
	 * example, items {"a","b","a"} and command "a" select index 0. No match leaves the index as it
	 * was, yet listeners are still notified. Each listener receives a fresh event with this sprite
	 * as source and a null command.
	 */
	public void actionPerformed(ActionEvent e) {
		final String command = e.getActionCommand();
		if(command == null) return;
		
		final int oldIndex = selectedIndex;
		for(int i=0;i<items.length;i++) {
			if(items[i].equals(command)) {
				selectedIndex = i;
				updateFont(items[selectedIndex]);
				repaint();
				break;
			}
		}
		if(sendbackContentChange && selectedIndex != oldIndex) {
			sendContent();
		}
		Object []list = listeners.getListenerList();
		// EventListenerList stores class/listener pairs in one array, so the walk goes back two
		// slots at a time and reaches the last-added listener first.
		for(int i=list.length-2;i>=0;i-=2) {
			if(list[i] == ActionListener.class) {
				((ActionListener)list[i+1]).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
		}
	}

	/**
	 * Wraps a W2E_ENTRY (sprite id and current sprite text) inside a W2E_ACTION, adds the owner
	 * nick and ACTIONTYPE 4, and hands it to server.put.
	 */
	private final void sendContent() {
		final Protocol msg = server.getProtocolTranscoder().newProtocol("W2E_ACTION");
		final Protocol entry = server.getProtocolTranscoder().newProtocol("W2E_ENTRY");
		entry.setString("STRING_ID", getID());
		entry.setString("STRING_VALUE", SpriteTextUtils.getSpriteText(this));
		msg.set("W2E_ENTRY", entry);
		msg.setString("OWNER_NICK", server.getNick());
		msg.setShort("ACTIONTYPE", (short) 4);
		server.put(msg);
	}

	public void setSendbackContentChange(boolean sendbackContentChange) {
		this.sendbackContentChange = sendbackContentChange;
	}

	public void addActionListener(final ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}
	public void addListener(final ActionListener listener) {
		listeners.add(ActionListener.class, listener);
	}

	/**
	 * Unlike a pulldown choice, this neither notifies listeners nor sends anything to the server.
	 */
	public void setSelectedIndex(final int index) {
		if(index < 0 || index >= items.length) throw new IllegalArgumentException("Selected index out of bounds");
		selectedIndex = index;
		updateFont(items[selectedIndex]);
		repaint();
	}
	/**
	 * The popup keeps the existing imageNames. A non-empty list resets the selection to 0, while
	 * an empty list sets it to -1.
	 */
	public void setItems(String []items) {
		this.items = items;
		if(popup != null) popup.setItems(imageNames, this.items);
		if(this.items.length > 0) {
			setSelectedIndex(0);
		} else {
			selectedIndex = -1;
			repaint();
		}
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		font = null;
		if(popup != null) popup.setFontSize(fontSize);
	}

	public void getAllImagesInUse(Set set) {}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public String getSelectedItem() {
		// Returns null when nothing is selected.
		if(selectedIndex >= 0 && selectedIndex < items.length && items.length > 0) {
			return items[selectedIndex];
		}
		return null;
	}
	public String []getItems() {
		return items;
	}

	private boolean opened;
	public void setOpened(boolean opened) {
		this.opened = opened;
	}
	public boolean isOpened() {
		return opened;
	}
	
	public void keyPressed(KeyEvent e) {
		handleKey(e);
	}
	public void keyReleased(KeyEvent e) {
		handleKey(e);
	}
	public void keyTyped(KeyEvent e) {
		handleKey(e);
	}
	/**
	 * All three key callbacks land here, so one key press can arrive more than once. The popup is
	 * only opened when it is closed, so repeated calls do not toggle it shut again. Keys are
	 * ignored without a stage or without internal focus.
	 */
	public void handleKey(KeyEvent e) {
		if(getStage() != null) {
			if(!getStage().isInternalFocus(this)) return;
			if(	e.getKeyCode() == KeyEvent.VK_ENTER || 
					e.getKeyCode() == KeyEvent.VK_UP || 
					e.getKeyCode() == KeyEvent.VK_DOWN ||
					e.getKeyCode() == KeyEvent.VK_LEFT ||
					e.getKeyCode() == KeyEvent.VK_RIGHT ||
					e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ||
					e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
				if(popup == null || !popup.open) {
					showPopup(true);
				}
			}
		}
	}
	/**
	 * Focus is taken only when there are at least two items to choose between.
	 */
	public boolean wantsFocus() {
		return items != null && items.length > 1;
	}
	public boolean noFocusChangeOnTab() {
		// While the pulldown is open, Tab does not move focus away from it.
		if(popup != null && popup.open) return true;
		return false;
	}
	public void setStage(Stage stage) {
		// The key listener moves from the old stage to the new one, so keys are received from only
		// the current stage.
		if(getStage() != null) getStage().removeKeyListener(this);
		super.setStage(stage);
		if(stage != null) stage.addKeyListener(this);
	}
	private Color focusBackground;
	public void setFocusBackground(Color focusBackground) {
		this.focusBackground = focusBackground;
	}
}
