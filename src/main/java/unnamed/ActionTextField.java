/*
 * Shows a text input with an autocomplete pulldown above a list of entries drawn as chips, and
 * keeps that list in step with the server. Entries live in a Vector of {id, label, bounds} arrays:
 * addEntry, removeEntry, loadEntries and handleAction change it, layoutEntries draws it and writes
 * each chip's hit rectangle into the third slot, and convertAndProcessMouseEvent reads those
 * rectangles to hover, focus and drag chips. A press on a chip sets focusIndex, which the inner
 * SuggestionSprite paints as a detail view with a remove button that tells the server and drops
 * the entry; a finished drag reorders the Vector and sends the whole list. When chips reach below
 * the base height while popupVisible is set, the overflow is added to getHeight and announced as a
 * HEIGHT property change.
 */
package unnamed;

import ani.AnimationStep;
import ani.ComplexGroupInputException;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import base.CommonTextField;
import base.IInsertTextHandler;
import base.KImage;
import base.TextPanel;
import base.module.Protocol;
import base.module.Server;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Mouse, paint and entry state are shared with the inner SuggestionSprite, which reads focusIndex,
 * entries, font and colors directly, so changes to those fields show up in both sprites.
 */
public class ActionTextField extends SpriteWithComponent implements PropertyChangeProvider, IInsertTextHandler
{
	/**
	 * Set once in the static block to 500 ms in nanoseconds, that is 500,000,000.
	 */
	public static final long DELAY_NANOS;

	private final Color backgroundColor;
	private final Color errorColor;
	private final Color borderColor;
	private final Color hintColor;
	private final Color grayColor;
	private final Color chipColor;
	private final Color itemColor;
    private final Color selectedItemColor;
	private final Color enterLabelColor;
	private final Color textColor;
	private final Color lineColor;

    /**
     * Cap on chip rows counted in layoutEntries; rows beyond it are only drawn while popupVisible
     * is set.
     */
    private final int maxLines;
	private final int fieldHeight;

	private int fontSize = 12;
	/**
	 * Indexes into entries, or -1 for none; every method that adds, replaces, clears or removes
	 * entries resets focusIndex, hoverIndex and dragIndex so no index points at a shifted or
	 * missing row.
	 */
	private int hoverIndex = -1;
	private int pressIndex = -1;
	private int dragIndex = -1;
	private int focusIndex = -1;
	/**
	 * Pixels the laid-out chips reach below the base height; getHeight adds it only while
	 * popupVisible is true.
	 */
	private int popupHeight = 0;
	/**
	 * Smallest cell size for image chips; a narrower or shorter image is centered inside a cell of
	 * this size.
	 */
	private int minWidth = 62;
	private int minHeight = 62;

	private int enterLabelWidth;
	private int enterLabelMargin;

	private String hintText;
	private String picName = "-";

	private Cursor hoverCursor;
	private Color focusedColor;
	/**
	 * Last pointer position in local coordinates; paintSelected draws the dragged chip here.
	 */
	private Point2D mousePoint = null;
	private Font font;
	private Font enterLabelFont;

	private final SuggestionSprite suggestionSprite;
	/**
	 * Each element is Object[]{id, label, Rectangle}; the Rectangle is null until layoutEntries
	 * places the chip, and is set back to null for chips that did not fit, so hit-testing skips
	 * them.
	 */
	private final Vector entries;
	private final Server server;

	private SuggestionObserverHandler autoComplete = null;
	private PulldownList popup;
	private PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	private boolean wrapping = false;
	private boolean popupVisible = true;
	/**
	 * Set by handleAction when a removed entry is put back into an empty field; doPaint then fills
	 * the text band with errorColor until a key event arrives while this sprite has internal
	 * focus.
	 */
	private boolean flagged = false;

	/**
	 * Passed to PulldownList as its first argument; reports twice the text field's height minus
	 * the delegate's height, and 0 if that throws ComplexGroupInputException.
	 */
	public Sprite anchorSprite = new DelegatingSprite(0, this) {
		public int getHeight() {
			try {
				return 2 * ActionTextField.this.getTextField().getHeight() - super.delegate.getHeight();
			}
			catch (ComplexGroupInputException ignored) {
				return 0;
			}
		}
	};

	static {
		long delay = 0L;

		try {
			delay = TimeUnit.MILLISECONDS.toNanos(500L);
		}
		catch (ComplexGroupInputException ignored) {

		}

		DELAY_NANOS = delay;
	}

	/**
	 * server must be assigned before initAutoComplete, because the suggestion handler is built
	 * with it and registers its observers on it.
	 */
	public ActionTextField(int i, String name, Stage stage, Server server) {
		super(i, stage, name, i, i, new StageSwingTextField("", stage));
		this.server = server;
		this.getTextField().setFont(FontFactory.getFont(false, false, this.fontSize));
		this.getTextField().addKeyListener(new FocusKeyListener());
		this.setMouseCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		this.getTextField().setForeground(Color.black);
		this.getTextField().setBackground(Color.black);
		this.initAutoComplete();
		this.backgroundColor = Color.white;
		this.focusedColor = this.backgroundColor;
		this.errorColor = Color.red;
		this.borderColor = new Color(133, 150, 174);
		this.hintColor = new Color(174, 174, 174);
		this.grayColor = this.hintColor;
		this.enterLabelColor = new Color(1, 1, 255);
		this.enterLabelMargin = 4;
		this.enterLabelFont = FontFactory.getFont(true, false, 12);
		this.enterLabelWidth = StringUtils.getFontMetrics(this.enterLabelFont).stringWidth("Enter");
		this.maxLines = 3;
		this.chipColor = new Color(164, 164, 255);
		this.itemColor = new Color(218, 218, 255);
		this.selectedItemColor = new Color(175, 175, 255);
		this.textColor = Color.black;
		this.lineColor = new Color(203, 210, 221);
		this.fieldHeight = 17;
		this.entries = new Vector();
		// The detail sprite is built with this sprite's id and passes i + 1 on to Sprite; it is
		// added to the same stage here.
		stage.addSprite(this.suggestionSprite = new SuggestionSprite(i, this));
		this.setWrapping(this.wrapping);
	}

	public void hidePopup() {
		try {
			// Once false, layoutEntries stops drawing rows past maxLines or the base height, stops
			// firing HEIGHT changes, and getHeight drops popupHeight.
			this.popupVisible = false;
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	/**
	 * Creates the pulldown only once; a null action command submits the current text if the
	 * autocomplete handler accepts it as a query, and any other command replaces the field text
	 * with that command.
	 */
	public void createPopup() {
		if (this.popup == null) {
			this.popup = new PulldownList(this.anchorSprite, new String[0], new String[0], new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String cmd = e.getActionCommand();

						if (cmd == null) {
							if (ActionTextField.this.autoComplete.isQueryable(ActionTextField.this.getTextField().getText())) {
								ActionTextField.this.autoComplete.submit(ActionTextField.this.getTextField().getText());
							}
						}
						else {
							ActionTextField.this.getTextField().setText(cmd);
						}
					}
					catch (ComplexGroupInputException ignored) {

					}
				}
			});
		}
	}

	public void setStage(Stage stage) {
		// Unregisters only when the sprite is being detached, and before super.setStage so
		// getStage() still returns the stage whose server holds the observers.
		if (stage == null && this.getStage() != null && this.autoComplete != null) {
			this.autoComplete.unregisterObservers(this.getStage().getServer(), this.autoComplete);
		}

		super.setStage(stage);
	}

	/**
	 * The popup must exist before the handler is built because it is handed to it; the handler
	 * also listens to the text field's keys.
	 */
	private final void initAutoComplete() {
		try {
			this.createPopup();
			SuggestionObserverHandler ac = new SuggestionObserverHandler(this.popup, this.server, this, 50);
			this.getTextField().addKeyListener(ac);
			this.autoComplete = ac;
			ac.registerObservers(this.server, this.autoComplete);
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	/**
	 * Replaces the whole list; each Protocol's STRING_VALUE serves as both id and label, and
	 * addEntry drops values that repeat ignoring case.
	 */
	public void loadEntries(Vector entries) {
		try {
			this.clearEntries();
			Iterator it = entries.iterator();

			while (it.hasNext()) {
				Protocol entry = (Protocol) it.next();
				String label = entry.getString("STRING_VALUE");
				this.addEntry(label, label);
			}
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	/**
	 * A null id is ignored; an id equal, ignoring case, to an existing id is not added twice; the
	 * bounds slot stays null until the next paint lays it out.
	 */
	public void addEntry(String id, String label) {
		if (id == null) {
			return;
		}
		else {
			this.focusIndex = -1;
			this.hoverIndex = -1;
			this.dragIndex = -1;

			for (int i = 0; i < this.entries.size(); ++i) {
				if (id.equalsIgnoreCase((String) ((Object[]) this.entries.elementAt(i))[0])) {
					return;
				}
			}

			this.entries.addElement(new Object[] {id, label, null});
		}
	}

	/**
	 * Overwrites the row at index without a duplicate check; Vector.setElementAt throws
	 * ArrayIndexOutOfBoundsException for an index outside the list.
	 */
	public void setEntry(int index, String id, String label) {
		if (id == null) {
			return;
		}
		else {
			this.focusIndex = -1;
			this.hoverIndex = -1;
			this.dragIndex = -1;
			this.entries.setElementAt(new Object[] {id, label, null}, index);
		}
	}

	public void clearEntries() {
		try {
			this.entries.clear();
			this.focusIndex = -1;
			this.hoverIndex = -1;
			this.dragIndex = -1;
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	/**
	 * Matches with equals, so case must agree, unlike the duplicate check in addEntry; every
	 * matching row is removed.
	 */
	public void removeEntry(String id) {
		if (id == null) {
			return;
		}
		else {
			for (int i = 0; i < this.entries.size(); ++i) {
				if (id.equals(((Object[]) this.entries.elementAt(i))[0])) {
					this.focusIndex = -1;
					this.hoverIndex = -1;
					this.dragIndex = -1;
					this.entries.removeElementAt(i);
					// Steps back so the row that slid into slot i is tested too.
					--i;
				}
			}
		}
	}

	/**
	 * Builds the path from getPicName() rather than from id, so every chip gets the image named by
	 * picName; returns null if the lookup throws ComplexGroupInputException.
	 */
	public KImage loadImage(String id) {
		try {
			return this.server.getImageFromCacheOrInitAsyncLoading("pics/" + this.getPicName(), this.getStage());
		}
		catch (ComplexGroupInputException ignored) {
			return null;
		}
	}

	public void setHintText(String text) {
		try {
			this.hintText = text;
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	public String getHintText() {
		return this.hintText;
	}

	/**
	 * Paints from back to front: background, the text band tinted by error or focus state, divider
	 * and border, then chips, the text field and hint, the Enter label, and last the chip being
	 * dragged so it sits on top.
	 */
	public void doPaint(PaintContext context) {
		boolean focus = this.getStage().isInternalFocus(this);

		// Without focus no chip stays focused, which also makes SuggestionSprite stop showing its
		// detail view.
		if (!focus) {
			this.focusIndex = -1;
		}

		Graphics2D g = context.getGraphics();

		if (this.hoverCursor != null) {
			context.setMouseCursor(this.hoverCursor);
		}

		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// If neither flagged nor focused, the band keeps backgroundColor from the fill above.
		if (this.flagged) {
			g.setColor(this.errorColor);
		}
		else if (this.getStage() != null && this.getStage().isInternalFocus(this)) {
			g.setColor(this.focusedColor);
		}

		g.fillRect(0, 0, this.getWidth(), this.getTextField().getHeight());
		g.setColor(this.lineColor);
		g.drawLine(0, this.getTextField().getHeight(), this.getWidth(), this.getTextField().getHeight());
		g.setColor(this.borderColor);
		g.drawRect(0, 0, this.getWidth(), this.getHeight());
		Shape clip = g.getClip();

		// Insets by one pixel so chips and text cannot draw over the border, keeping any clip the
		// caller already set.
		if (clip == null) {
			g.setClip(new Rectangle(1, 1, this.getWidth() - 2, this.getHeight() - 2));
		}
		else {
			g.setClip((new Rectangle(1, 1, this.getWidth() - 2, this.getHeight() - 2)).intersection(clip.getBounds()));
		}

		g.setFont(this.font);
		FontMetrics fm = g.getFontMetrics();
		int fontHeight = fm.getHeight();
		// A chip's box is the font height plus room for two descents, for example 15 + 2 * 3 = 21
		// with a descent of 3.
		int baseLineHeight = fontHeight + 2 * fm.getDescent();
		int padding = 5;
		int spacing = 5;
		this.layoutEntries(g, fm, fontHeight, baseLineHeight, padding, spacing, padding);
		// The text field and hint are drawn shifted right by spacing; the shift is undone before
		// the Enter label so that label is placed from the sprite's own right edge.
		g.translate(spacing, 0);
		g.setColor(this.getTextField().getForeground());
		this.getTextField().paint(context.getGraphics());

		if (this.getTextField().getText().length() == 0 && this.getHintText() != null) {
			g.setColor(this.grayColor);
			g.drawString(this.getHintText(), 0, fm.getAscent() + 2);
		}

		g.translate(-spacing, 0);

		if (focus) {
			g.setColor(this.enterLabelColor);
			g.setFont(this.enterLabelFont);
			// Right-aligned at enterLabelMargin and vertically centered on the text band; with a
			// width of 200 and "Enter" measuring 30 px it starts at x = 200 - 4 - 30 = 166.
			g.drawString("Enter", this.getWidth() - this.enterLabelMargin - this.enterLabelWidth, this.getTextField().getHeight() / 2 + g.getFontMetrics().getAscent() / 2);
		}

		if (this.dragIndex > -1 && this.dragIndex < this.entries.size() && this.mousePoint != null) {
			this.paintSelected(g, fm, baseLineHeight, padding, spacing);
		}
	}

	/**
	 * Draws the chips below the text band and stores each chip's hit rectangle in its row. Without
	 * wrapping, chips are first drawn as image cells left to right; the first one that would pass
	 * the right edge switches this and every later entry to rounded text chips, which flow into
	 * rows. Parameters are reused as local state, so textBoxHeight keeps the last wrapped height
	 * for later chips.
	 */
	private final void layoutEntries(Graphics2D g, FontMetrics fm, int lineHeight, int textBoxHeight, int spacingRight, int spacingLeft, int verticalSpacing) {
		boolean fits = !this.wrapping;
		int x = 8;
		int nextX = 8;
		int y = this.getTextField().getHeight() + 8;
		int nextY = y + 8;
		int lines = 0;
		int extraHeight = 0;

		for (int i = 0; i < this.entries.size(); ++i) {
			Object[] row = (Object[]) this.entries.elementAt(i);
			Rectangle bounds = (Rectangle) row[2];
			String id = row[0].toString();
			String label = row[1].toString();

			if (row[2] == null) {
				row[2] = bounds = new Rectangle();
			}

			if (fits) {
				g.setColor(this.chipColor);
				KImage image = this.loadImage(id);
				// Cell width is the image width or minWidth, whichever is larger, plus 4; with a
				// 40 px image and minWidth 62 the cell spans 66 px.
				int cellRight = x + Math.max(image.getWidth(null), this.minWidth) + 4;

				if (cellRight > this.getWidth()) {
					// no room for another image chip: lay out this and the remaining entries as text chips
					fits = false;
					// Re-runs this same entry as a text chip on the next pass; fits never turns
					// true again.
					--i;
				}
				else {
					int frameWidth = Math.max(image.getWidth(null), 0) + 4;
					int imageHeight = image.getHeight(null);
					int textY = y + 4 + Math.max(imageHeight, this.minHeight) + lineHeight;
					int cellWidth = Math.max(image.getWidth(null), this.minWidth) + 4;
					int cellHeight = Math.max(image.getHeight(null), this.minHeight);
					// Centers the image in the cell: a 40x30 image in a 66x62 cell starts at x +
					// (66 - 44) / 2 = x + 11 and y + (62 - 30) / 2 = y + 16.
					int imageX = cellWidth <= frameWidth ? x : x + (cellWidth - frameWidth) / 2;
					int imageY = cellHeight <= imageHeight ? y : y + (cellHeight - imageHeight) / 2;
					g.drawRect(imageX - 2, imageY - 2, frameWidth, imageHeight + 4);
					g.drawImage(image.getImage(), imageX, imageY, null);
					g.setColor(this.textColor);
					// The label gets at most 3 lines across the cell width, ending in "..." when
					// cut short.
					String[] strings = StringUtils.wrap(label, cellWidth, g.getFont(), fm, 3, "...");

					for (int j = 0; j < strings.length; ++j) {
						int textWidth = fm.stringWidth(strings[j]);
						g.drawString(strings[j], x + cellWidth / 2 - textWidth / 2, textY + j * lineHeight);
					}

					bounds.x = x - 2;
					bounds.y = y - 2;
					bounds.width = Math.max(frameWidth, this.minWidth);
					bounds.height = textY + lineHeight * (strings.length - 1) - bounds.y;
					nextY = Math.max(nextY, textY + lineHeight * strings.length);
					x = cellRight + 10;
					// Tracks how far the lowest chip plus an 8 px margin reaches below the base
					// height.
					extraHeight = Math.max(extraHeight, 8 + bounds.y + bounds.height - this.height);
				}
			}
			else {
				String text = label;
				String[] subStrings = null;
				int labelWidth = fm.stringWidth(label);
				// With wrapping each chip spans the full width; otherwise it is as wide as its
				// label plus padding on both sides.
				int entryWidth = this.wrapping ? this.getWidth() : labelWidth + 2 * spacingRight;

				if (nextX + entryWidth > this.getWidth()) {
					if (this.wrapping) {
						// The first entry stays on the current row so the list does not start with
						// an empty row.
						if (i != 0) {
							nextY += textBoxHeight + verticalSpacing;
							nextX = 8;
						}

						subStrings = StringUtils.wrap(label, this.getWidth() - (nextX + spacingLeft + 2 * spacingRight), g.getFont(), fm, 1000, "...");
						// Each wrapped line takes a line height plus vertical spacing, so 2 lines
						// at 15 + 5 give a 40 px box.
						textBoxHeight = subStrings.length * lineHeight + verticalSpacing * subStrings.length;
						lines += subStrings.length;
					}
					else if (nextX != 8) {
						nextX = 8;
						++lines;
						nextY += textBoxHeight + verticalSpacing;
					}

					// Still too wide even at a row start, so the label is abbreviated to fit the
					// space left.
					if (nextX + entryWidth > this.getWidth()) {
						text = StringUtils.abbreviate(label, this.getWidth() - (nextX + spacingLeft + 2 * spacingRight), g.getFont(), "...");
						entryWidth = fm.stringWidth(text) + 2 * spacingRight;
					}
				}

				if (this.wrapping) {
					entryWidth = this.getWidth() - (spacingLeft + 2 * spacingRight);
				}

				// A chip is drawn while the popup is visible, or while fewer than maxLines rows
				// are used and the chip ends above the base height.
				if (this.popupVisible || lines < this.maxLines && nextY + textBoxHeight < this.getHeight()) {
					Color acolor = this.hoverIndex != i && this.dragIndex != i && this.focusIndex != i ? this.itemColor : this.selectedItemColor;
					GraphicsUtils.paintRoundedBox(g, acolor, acolor, nextX, nextY - fm.getAscent(), entryWidth, textBoxHeight, 14);
					g.setColor(this.textColor);

					if (subStrings != null) {
						for (int j = 0; j < subStrings.length; ++j) {
							String subString = subStrings[j];
							int textY = j * lineHeight + (nextY + fm.getDescent()) + j * verticalSpacing;
							g.drawString(subString, nextX + spacingRight, textY);
						}
					}
					else {
						g.drawString(text, nextX + spacingRight, nextY + fm.getDescent());
					}

					bounds.x = nextX;
					bounds.y = nextY - fm.getAscent();
					bounds.width = entryWidth;
					bounds.height = textBoxHeight;
					nextX += entryWidth + spacingLeft;
					// With a base height of 62 and a chip ending at y = 90, extraHeight becomes 4
					// + 90 - 62 = 32.
					extraHeight = Math.max(extraHeight, 4 + bounds.y + bounds.height - this.height);
				}
				else {
					// out of room: the remaining entries are not shown and cannot be hit
					for (; i < this.entries.size(); ++i) {
						Object[] remaining = (Object[]) this.entries.elementAt(i);
						remaining[2] = null;
					}
				}
			}
		}

		// Fires only when the overflow changed, from the current height to the base height plus
		// the new overflow, so listeners can resize; popupHeight is updated after firing.
		if (this.popupVisible && extraHeight != this.popupHeight) {
			this.propertySupport.firePropertyChange(new PropertyChangeEvent(this, "HEIGHT", new Integer(this.getHeight()), new Integer(this.height + extraHeight)));
			this.popupHeight = extraHeight;
			this.repaint();
		}
	}

	/**
	 * Draws the dragged chip at the pointer, abbreviated if it would pass the right edge.
	 */
	private final void paintSelected(Graphics2D g, FontMetrics fm, int baseLineHeight, int spacingRight, int spacingLeft) {
		Object[] e = (Object[]) this.entries.get(this.dragIndex);
		String label = e[1].toString();
		Rectangle bounds = (Rectangle) e[2];
		int x = (int) this.mousePoint.getX();
		String text = label;
		int labelWidth = fm.stringWidth(label);
		int entryWidth = labelWidth + 2 * spacingRight;

		if (x + entryWidth > this.getWidth()) {
			text = StringUtils.abbreviate(label, this.getWidth() - (x + spacingLeft + 2 * spacingRight), g.getFont(), "...");
			entryWidth = fm.stringWidth(text) + 2 * spacingRight;
		}

		int y = (int) this.mousePoint.getY();
		Color acolor = this.selectedItemColor;
		TextPanel.paintRoundedCornerBox(g, acolor, acolor, x, y - fm.getAscent(), entryWidth, baseLineHeight);
		g.setColor(this.textColor);
		g.drawString(text, x + spacingRight, y + fm.getDescent());
		// Moves the dragged row's hit rectangle just right of the drawn chip, so the pointer
		// itself is not inside it and hit-testing reports the chip underneath.
		bounds.x = x + entryWidth + spacingLeft;
		bounds.y = y - fm.getAscent();
		bounds.width = entryWidth;
		bounds.height = baseLineHeight;
	}

	/**
	 * Builds the autocomplete handler first if it is missing, then returns whether the pulldown is
	 * open; false if an exception is caught.
	 */
	public boolean noFocusChangeOnTab() {
		try {
			if (this.autoComplete == null) {
				this.initAutoComplete();
			}
			return this.popup.open;
		}
		catch (ComplexGroupInputException ignored) {
			return false;
		}
	}

	public boolean handlesMouse() {
		return true;
	}

	/**
	 * Hit-tests the stored chip rectangles, then either runs a chip drag or passes the event on to
	 * the Enter label or the text field. Example with [A, B, C]: a press on A sets pressIndex and
	 * focusIndex to 0 and returns; a drag still over A starts dragIndex at 0 and changes nothing;
	 * a drag over B moves A to slot 1, giving [B, A, C]; the release ends the drag and sends the
	 * new order.
	 */
	public void convertAndProcessMouseEvent(MouseEvent e) {
		Point2D p = this.convertScreenCoordinatesToLocalCoordinates(e.getX(), e.getY());
		this.mousePoint = p;
		int hi = -1;
		Cursor c = null;

		for (int i = 0; i < this.entries.size(); ++i) {
			Rectangle r = (Rectangle) ((Object[]) this.entries.elementAt(i))[2];

			// Later rows in the loop win if rectangles overlap.
			if (r != null && r.contains(p)) {
				c = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				hi = this.hoverIndex = i;

				// A press on a chip stops here, so the text field never gets it.
				if (this.dragIndex == -1 && e.getID() == MouseEvent.MOUSE_PRESSED) {
					this.focusIndex = this.pressIndex = i;
					this.suggestionSprite.animateIn();
					return;
				}

				if (this.dragIndex == -1 && e.getID() == MouseEvent.MOUSE_DRAGGED) {
					// pressIndex is -1 if the press was not on a chip, in which case no drag
					// starts.
					this.dragIndex = this.pressIndex;
				}
			}
		}

		// Dragging past the last chip, below and right of its top-left corner, targets the last
		// slot so an entry can be dropped at the end.
		if (hi == -1 && this.entries.size() > 0 && e.getID() == MouseEvent.MOUSE_DRAGGED) {
			int i = this.entries.size() - 1;
			Rectangle r = (Rectangle) ((Object[]) this.entries.elementAt(i))[2];
			if (r != null && r.x < p.getX() && r.y < p.getY()) {
				hi = i;
			}
		}

		this.hoverCursor = c;
		this.hoverIndex = hi;

		// Skips the dragged-over-itself case, where nothing needs to move.
		if (this.dragIndex <= -1 || this.dragIndex != hi || e.getID() != MouseEvent.MOUSE_DRAGGED) {
			if (this.dragIndex > -1) {
				this.hoverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

				if (hi > -1) {
					Object drag = this.entries.elementAt(this.dragIndex);
					this.entries.removeElementAt(this.dragIndex);
					// Moves the dragged row to the hovered slot; all three indexes follow it so
					// highlighting stays on the moved chip.
					this.entries.insertElementAt(drag, hi);
					this.hoverIndex = hi;
					this.dragIndex = hi;
					this.focusIndex = hi;
				}

				if (MouseEvent.MOUSE_RELEASED == e.getID()) {
					this.dragIndex = -1;
					this.hoverIndex = hi;
					this.suggestionSprite.animateIn();
					// Only a release commits the order to the server and shows the detail view
					// again.
					this.sendEntries();
				}
			}
			else if (this.dragIndex <= -1 || MouseEvent.MOUSE_DRAGGED != e.getID() && MouseEvent.MOUSE_MOVED != e.getID()) {
				if (p.getX() > (double) (this.getWidth() - this.enterLabelMargin)) {
					this.hoverCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				}
				else if (p.getX() > (double) (this.getWidth() - this.enterLabelWidth - this.enterLabelMargin)) {
					// Clears a stale pressIndex so a later drag cannot start from an old press.
					this.applyDrag();
					this.hoverCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
					// A press on the Enter label submits the text only when it is not blank and
					// the handler accepts it as a query.
					if (e.getID() == MouseEvent.MOUSE_PRESSED && this.autoComplete != null && this.getTextField().getText() != null && this.getTextField().getText().trim().length() > 0 && this.autoComplete.isQueryable(this.getTextField().getText())) {
						this.autoComplete.submit(this.getTextField().getText());
					}
				}
				else {
					this.applyDrag();
					super.convertAndProcessMouseEvent(e);
				}
			}
		}

		// Leaving the sprite puts an unfinished drag back where it started.
		if (MouseEvent.MOUSE_EXITED == e.getID()) {
			this.applyDrag();
		}
	}

	/**
	 * Reinserts the dragged row at the slot where the press began; since a drag only ever moves
	 * that one row, this restores the earlier order. Then clears both indexes.
	 */
	public void applyDrag() {
		if (this.pressIndex > -1 && this.dragIndex > -1 && this.dragIndex != this.pressIndex) {
			Object drop = this.entries.elementAt(this.dragIndex);
			this.entries.removeElementAt(this.dragIndex);
			this.entries.insertElementAt(drop, this.pressIndex);
		}

		this.pressIndex = -1;
		this.dragIndex = -1;
	}

	/**
	 * Base height plus chip overflow while popupVisible is set; 0 if an exception is caught.
	 */
	public int getHeight() {
		try {
			return this.height + (this.popupVisible ? this.popupHeight : 0);
		}
		catch (ComplexGroupInputException ignored) {
			return 0;
		}
	}

	/**
	 * fontSize is also read by componentResized to choose the text field height.
	 */
	public void setFontSize(int size) {
		try {
			this.getTextField().setFont(this.getTextField().getFont().deriveFont((float) size));
			this.fontSize = size;
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	public void setFocusedColor(Color color) {
		try {
			this.focusedColor = color;
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	public void setTextColor(Color color) {
		try {
			this.getTextField().setForeground(color);
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	/**
	 * ACTIONTYPE 2 adds the value as both id and label; 3 removes it and, if the field is empty,
	 * puts the value into it and flags it; any other type is ignored.
	 */
	public void handleAction(Protocol data) {
		String entry = data.get("W2E_ENTRY").getString("STRING_VALUE");

		if (data.getShort("ACTIONTYPE") == 2) {
			this.addEntry(entry, entry);
		}
		else if (data.getShort("ACTIONTYPE") == 3) {
			this.removeEntry(entry);

			if ("".equalsIgnoreCase(this.getTextField().getText())) {
				this.getTextField().setText(entry);
				this.flagged = true;
			}
		}
	}

	/**
	 * Sends the entries in their current order as one W2E_ACTIONLIST with ACTIONTYPE 4, one
	 * W2E_ENTRY child per row carrying this sprite's id and the row's id; an empty list sends a
	 * packet with no children.
	 */
	private final void sendEntries() {
		try {
			Protocol packet = this.server.getProtocolTranscoder().newProtocol("W2E_ACTIONLIST");
			packet.setString("OWNER_NICK", this.server.getNick());
			packet.setShort("ACTIONTYPE", 4);
			Iterator it = this.entries.iterator();

			while (it.hasNext()) {
				Object[] entry = (Object[]) it.next();
				Protocol child = this.server.getProtocolTranscoder().newProtocol("W2E_ENTRY");
				child.setString("STRING_ID", this.getID());
				child.setString("STRING_VALUE", (String) entry[0]);
				packet.addToArray("W2E_ENTRY", child);
			}

			this.server.put(packet);
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	public void setPicName(String name) {
		try {
			this.picName = name;
		}
		catch (ComplexGroupInputException ignored) {

		}
	}

	public String getPicName() {
		return this.picName;
	}

	/**
	 * Clears the text field's event target with null when the field is a StageSwingTextField.
	 */
	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
		if (this.getTextField() instanceof StageSwingTextField) {
			((StageSwingTextField) this.getTextField()).setEventTarget(null);
		}
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return this.propertySupport;
	}

	public CommonTextField getTextField() {
		try {
			return (CommonTextField) this.getComponent();
		}
		catch (ComplexGroupInputException ignored) {
			return null;
		}
	}

	/**
	 * All three insert paths hand the text to the autocomplete handler instead of editing the
	 * field, and do nothing before the handler exists.
	 */
	public void insertTextAtCaret(String text) {
		if (this.autoComplete != null) {
			this.autoComplete.submit(text);
		}

	}

	public void replaceSelectedText(String text) {
		if (this.autoComplete != null) {
			this.autoComplete.submit(text);
		}

	}

	public void replaceText(String text) {
		if (this.autoComplete != null) {
			this.autoComplete.submit(text);
		}

	}

	/**
	 * Leaves 5 px on each side plus room for the Enter label: a width of 200 with a 30 px label
	 * gives 200 - 5 - 30 - 4 - 5 = 156. The field is fieldHeight tall when the sprite is taller
	 * than fontSize, otherwise it keeps its height.
	 */
	public void componentResized(ComponentEvent e) {
		int innerWidth = ((Sprite) this).width - 5 - this.enterLabelWidth - this.enterLabelMargin - 5;
		int innerHeight = this.height > this.fontSize ? this.fieldHeight : this.getTextField().getHeight();
		this.getTextField().setSize(innerWidth, innerHeight);
	}

    /**
     * Any key event while this sprite has internal focus clears the error flag, so the red band
     * goes away once the user types.
     */
    private class FocusKeyListener implements KeyListener {

		private FocusKeyListener() {
		}

		public void keyPressed(KeyEvent e) {
			if (ActionTextField.this.getStage().isInternalFocus(ActionTextField.this)) {
				ActionTextField.this.flagged = false;
			}

		}

		public void keyReleased(KeyEvent e) {
			if (ActionTextField.this.getStage().isInternalFocus(ActionTextField.this)) {
				ActionTextField.this.flagged = false;
			}

		}

		public void keyTyped(KeyEvent e) {
			if (ActionTextField.this.getStage().isInternalFocus(ActionTextField.this)) {
				ActionTextField.this.flagged = false;
			}

		}
	}

	/**
	 * Separate stage sprite that shows the focused entry's image and label with a 14 px remove
	 * button, placed next to the owner by animation steps built from both sprites' sizes.
	 */
	private class SuggestionSprite extends Sprite {
		public final ActionTextField owner;
		public int marginX;
		public int marginY;
		public int indentX = 13;
		public boolean fullClip;
		public boolean clipToBounds;
		/**
		 * Stored in the sprite's untranslated local coordinates so convertAndProcessMouseEvent can
		 * test it directly.
		 */
		public Rectangle removeButtonBounds;
		public int textBottom = 0;
		public int textEndX = 0;
		private KImage icon;

		private SuggestionSprite(int i, ActionTextField owner) {
			super(i + 1);
			this.owner = owner;
			this.fullClip = false;
			this.clipToBounds = true;
			this.removeButtonBounds = new Rectangle();
		}

		public void doPaint(PaintContext context) {
			try {
				this.marginX = 4;
				this.marginY = 4;
				// With no focused entry it adds an AnimationStep with zero offsets and paints
				// nothing.
				if (this.owner.focusIndex < 0) {
					this.addAnimationStep(new AnimationStep(0, 0, 0, 1.0F, 0.0F, 0, false));
				}
				else {
					Graphics2D g = context.getGraphics();
					Shape clip = g.getClip();
					if (this.fullClip) {
						g.setClip(null);
					}
					else if (this.clipToBounds) {
						// Keeps the clip's vertical band but opens it horizontally from x = 0,
						// matching isInsideClipping.
						Rectangle boundedClip = new Rectangle(clip.getBounds());
						boundedClip.x = 0;
						boundedClip.width = Integer.MAX_VALUE;
						g.setClip(boundedClip);
					}

					g.setFont(this.owner.font);
					g.setColor(this.owner.textColor);
					Object data[] = ((Object[]) this.owner.entries.elementAt(this.owner.focusIndex));
					String entry = data[0].toString();
					String label = data[1].toString();
					this.icon = this.owner.loadImage(entry);
					g.translate(this.indentX, 0);
					FontMetrics fm = g.getFontMetrics();
					int lineHeight = fm.getHeight();
					// Baseline of the first label line, below the framed icon; iconWidth adds 2 px
					// of frame on each side.
					int dy = 6 + this.icon.getHeight(null) + lineHeight;
					int iconWidth = 2 + this.icon.getWidth(null) + 2;
					// Centers a narrow icon in the minWidth box: a 40 px icon gives iconWidth 44
					// and dx = 2 + (62 - 44) / 2 = 11.
					int dx = iconWidth >= ActionTextField.this.minWidth ? 2 : 2 + (ActionTextField.this.minWidth - iconWidth) / 2;
					int minBoxWidth = Math.max(iconWidth, ActionTextField.this.minWidth);
					g.setColor(this.owner.backgroundColor);
					g.fillRect(dx - 2, 0, iconWidth, this.icon.getHeight(null) + 2 + 2);
					g.setColor(this.owner.chipColor);
					g.drawRect(dx - 2, 0, iconWidth, this.icon.getHeight(null) + 2 + 2);
					g.drawImage(this.icon.getImage(), dx, 2, null);
					g.setColor(this.owner.textColor);
					int firstLineX = 0;
					String[] strings = StringUtils.wrap(label, minBoxWidth, g.getFont(), fm, 3, "...");

					for (int i = 0; i < strings.length; ++i) {
						String str = strings[i];
						int w = fm.stringWidth(str);
						g.drawString(str, dx + iconWidth / 2 - w / 2, dy + i * lineHeight);

						if (firstLineX == 0) {
							firstLineX = dx + iconWidth / 2 - w / 2;
						}

						if (i == strings.length - 1) {
							// Bottom of the last label line, which getHeight returns once set.
							this.textBottom = dy + i * lineHeight + lineHeight;
						}
					}

					Color gradientStart = Color.white;
					Color gradientEnd = new Color(137, 137, 137);
					int closeY = dy - fm.getAscent() / 2;
					// Places the remove button 13 px left of the first label line and centered on
					// its x-height.
					int closeX = firstLineX - 13;
					this.removeButtonBounds.x = closeX - 5;
					this.removeButtonBounds.y = closeY - 6;
					this.removeButtonBounds.width = 14;
					this.removeButtonBounds.height = 14;
					TextPanel.paintRoundedCornerBox(g, gradientStart, gradientEnd, this.removeButtonBounds.x, this.removeButtonBounds.y, this.removeButtonBounds.width, this.removeButtonBounds.height);
					// The box was drawn inside the indentX translation; adding indentX converts
					// the bounds to the coordinates used for hit-testing.
					this.removeButtonBounds.x += this.indentX;
					g.setColor(new Color(137, 137, 137));
					int x1 = closeX - 2;
					int x2 = closeX + 3;
					int y1 = closeY - 2;
					int y2 = closeY + 3;
					// Three offset pairs of diagonals draw the X about 3 px thick.
					g.drawLine(x1, y1, x2, y2);
					g.drawLine(x1, y2, x2, y1);
					g.drawLine(x1 + 1, y1, x2 + 1, y2);
					g.drawLine(x1 + 1, y2, x2 + 1, y1);
					g.drawLine(x1 + 2, y1, x2 + 2, y2);
					g.drawLine(x1 + 2, y2, x2 + 2, y1);
					// Offsets come from the current sizes of owner and sprite, so repainting keeps
					// the sprite aligned as either size changes.
					this.addAnimationStep(new AnimationStep(0, -this.owner.getWidth() / 2 - this.getWidth() / 2 - this.marginX, this.owner.getHeight() / 2 - this.getHeight() / 2 - this.marginY, 1.0F, 0.0F, -1, false));

					if (this.fullClip || this.clipToBounds) {
						g.setClip(clip);
					}

					this.textEndX = minBoxWidth - Math.max(0, this.removeButtonBounds.x);
				}
			}
			catch (ComplexGroupInputException ignored) {

			}
		}

		/**
		 * Matches the widened clip in doPaint: with clipToBounds only the vertical band counts, so
		 * any x inside it hits.
		 */
		public boolean isInsideClipping(Point2D p) {
			if (this.clipToBounds && this.getClipping() != null) {
				Rectangle b = this.getClipping().getBounds();
				return p.getY() >= (double) b.y && p.getY() < (double) (b.y + b.height);
			}
			else {
				return this.fullClip || super.isInsideClipping(p);
			}
		}

		public boolean handlesMouse() {
			return true;
		}

		public void convertAndProcessMouseEvent(MouseEvent e) {
			if (e.getID() == MouseEvent.MOUSE_CLICKED || e.getID() == MouseEvent.MOUSE_RELEASED) {
				Point2D p = this.convertScreenCoordinatesToLocalCoordinates(e.getX(), e.getY());

				// The key is read before removeEntry, which resets focusIndex to -1; because of
				// that reset, a click that follows its own release finds no focused entry and is
				// not sent twice.
				if (this.removeButtonBounds.contains(p) && this.owner.focusIndex > -1) {
					Object key = ((Object[]) this.owner.entries.elementAt(this.owner.focusIndex))[0];
					this.sendSelection(key);
					this.owner.removeEntry(key.toString());
				}
			}

		}

		/**
		 * Sends a single W2E_ACTION with ACTIONTYPE 3 for the given key, tagged with the owner's
		 * id and the server's nick.
		 */
		private final void sendSelection(Object key) {
			try {
				Protocol packet = ActionTextField.this.server.getProtocolTranscoder().newProtocol("W2E_ACTION");
				packet.setString("OWNER_NICK", ActionTextField.this.server.getNick());
				packet.setShort("ACTIONTYPE", 3);
				Protocol child = packet.newProtocol("W2E_ENTRY");
				child.setString("STRING_ID", this.owner.getID());
				child.setString("STRING_VALUE", key.toString());
				packet.set("W2E_ENTRY", child);
				ActionTextField.this.server.put(packet);
			}
			catch (ComplexGroupInputException ignored) {

			}

		}

		/**
		 * After a paint this is the bottom of the label; before that it is the image height plus
		 * vertical margins, and 0 with no focused entry.
		 */
		public int getHeight() {
			if (this.owner.focusIndex > -1) {
				if (this.textBottom > 0) {
					return this.textBottom;
				}
				else {
					Object[] data = ((Object[]) this.owner.entries.elementAt(this.owner.focusIndex));
					return Math.max(this.owner.loadImage(data[0].toString()).getHeight(null), 0) + 2 * this.marginY;
				}
			}
			else {
				return 0;
			}
		}

		/**
		 * For a 40 px image: max(40, 62) + 2 * 4 + 13 = 83, the label box plus margins and the
		 * indent.
		 */
		public int getWidth() {
			try {
				if (this.owner.focusIndex > -1) {
					Object[] data = ((Object[]) this.owner.entries.elementAt(this.owner.focusIndex));
					return Math.max(this.owner.loadImage(data[0].toString()).getWidth(null), ActionTextField.this.minWidth) + 2 * this.marginX + this.indentX;
				}
				else {
					return 0;
				}
			}
			catch (ComplexGroupInputException ignored) {
				return 0;
			}
		}

		/**
		 * Joins the owner's group before adding the step so the two sprites are handled as one
		 * group.
		 */
		public void animateIn() {
			try {
				this.setGroupID(this.owner.getID());
				this.addAnimationStep(new AnimationStep(0, -this.owner.getWidth() / 2 - this.getWidth() / 2 - this.marginX, this.owner.getHeight() / 2 - this.getHeight() / 2 - this.marginY, 1.0F, 0.0F, 255, false));
			}
			catch (ComplexGroupInputException ignored) {

			}
		}

		/**
		 * Reports the icon from the last paint, which may still be null before the first one.
		 */
		public void getAllImagesInUse(Set set) {
			try {
				this.addAllImagesInUse(set, this.icon);
			}
			catch (ComplexGroupInputException ignored) {

			}
		}
	}
}
