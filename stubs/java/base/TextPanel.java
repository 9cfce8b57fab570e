/*
 * Stand-in for the chat client's TextPanel, the renderer of its chat markup: the whole engine would outgrow
 * all its callers. It lays out, paints and scrolls the markup that this project's own strings use:
 *   #  a line break, _ bold, " italic; a backslash takes the next character as it is;
 *   °...° a format block: a number sets the font size, [r,g,b] or a colour letter the colour (K the
 *         standard colour), +NNNN moves on to x NNNN, and >element<>element<... shows elements: an image
 *         of the chat site (pics/<name>), text|/command a link, image|hoverimage an image, |/command makes
 *         the element before it a link, any other text a link to itself, {wordbreak}, the caret and
 *         selection markers, and the dialog inputs {textfield}id||key|value..., {choice|selected|id|elements|
 *         a;b;c|key|value...} (a click chooses the next element) and {button}label||call|/command; other
 *         {...} elements are left out.
 * It answers the text height, the text index under a point and the lines above and below the caret, hands
 * the command of a clicked link or button to its ChatCommantInterceptor, and takes typed keys into the
 * text field clicked last.
 */
package base;

import ani.Stage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Panel;
import java.awt.Point;
import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AppWindow;
import unnamed.FontFactory;
import unnamed.GraphicsUtils;
import unnamed.StringUtils;
import unnamed.TargetComponent;
import base.instantwhois.InstantWhoisTarget;

public class TextPanel extends Panel implements KeyListener, MouseListener, MouseMotionListener {

	public static final String CARET_TEXT = "\u00b0>{caret}<\u00b0";
	public static final String SELECTION_START_TEXT = "\u00b0>{selstart}<\u00b0";
	public static final String SELECTION_END_TEXT = "\u00b0>{selend}<\u00b0";
	public static int STANDARDFONTSIZE = 12;

	public final Content inhalt = new Content();
	public final TextPanelScrollbar schieber = new TextPanelScrollbar();
	public final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
	public Font breakLineFont;

	private final GroupChat groupChat;
	private final int maxLines;
	private final List<String> paragraphs = new ArrayList<>();
	private List<Line> lines = new ArrayList<>();
	private boolean layoutValid;
	private Color standardTextColor = Color.BLACK;
	private Color linkColor = new Color(0, 0, 200);
	private Color linkHighlightColor = Color.RED;
	private Color borderColor = Color.GRAY;
	private int textBorder = 2;
	private boolean scrolling;
	private int scrollSpeed = 16;
	private boolean bottomFollowing;
	private boolean textChanged;
	private boolean translucent;
	private boolean forceBackground;
	private boolean repaintEnabled = true;
	private boolean autoIncrease;
	private Item hoveredLink;
	private Item focusedInput;
	private ChatCommantInterceptor interceptor;
	private Stage parent;
	private InstantWhoisTarget instantWhoisTarget;
	private InstantWhoisTarget overlappingTarget;
	private Point locationInFrame = new Point();

	public TextPanel(GroupChat gc, int maxTabLines, int maxLines, boolean b1, boolean b2, boolean scrolling, Object unknown1,
			Object unknown2, Object unknown3, boolean overrideGraphics, boolean b3) {
		this.groupChat = gc;
		this.maxLines = maxLines;
		this.scrolling = scrolling;
		inhalt.addMouseListener(this);
		inhalt.addMouseMotionListener(this);
		schieber.bar.addAdjustmentListener(e -> repaint());
	}

	public TextPanel(GroupChat gc, int maxTabLines, int maxLines, boolean b1, boolean b2, boolean scrolling, boolean overrideGraphics) {
		this(gc, maxTabLines, maxLines, b1, b2, scrolling, null, null, null, overrideGraphics, false);
	}

	/** a piece of the laid out text: a word, an image or a marker */
	private static class Item {
		String text;
		KImage image;
		String marker;
		String link;
		Font font;
		Color color;
		int x, width, ascent, height;
		int index;
		boolean selected;
		/** a dialog input: textfield, choice or button, with its id, value, choices and settings */
		String input, inputId, value;
		String[] choices;
		final Map<String, String> settings = new HashMap<>();
	}

	private static class Line {
		final List<Item> items = new ArrayList<>();
		int y, height, ascent, index;
	}

	public synchronized void print(String text, boolean b1, boolean b2) {
		paragraphs.add(text);
		while (paragraphs.size() > maxLines)
			paragraphs.remove(0);
		changed();
		if (bottomFollowing)
			scrollDownInAllTabs();
	}

	public synchronized void printReplace(String text, boolean b) {
		paragraphs.clear();
		paragraphs.add(text);
		changed();
	}

	public synchronized void clear() {
		paragraphs.clear();
		changed();
	}

	private void changed() {
		textChanged = true;
		layoutValid = false;
		repaint();
	}

	public boolean hasTextChanged() {
		return textChanged;
	}

	public void setTextChanged(boolean changed) {
		textChanged = changed;
	}

	private synchronized List<Line> lines() {
		if (!layoutValid) {
			lines = layout(String.join("#", paragraphs));
			layoutValid = true;
			updateScrollbar();
		}
		return lines;
	}

	/** parses the markup into items and flows them into lines no wider than the panel */
	private List<Line> layout(String markup) {
		List<Item> items = new ArrayList<>();
		boolean bold = false, italic = false;
		int size = STANDARDFONTSIZE;
		Color color = standardTextColor;
		StringBuilder word = new StringBuilder();
		int index = 0;
		for (int i = 0; i < markup.length(); i++) {
			char c = markup.charAt(i);
			Font font = FontFactory.getFont(bold, italic, size);
			if (c == '\\' && i + 1 < markup.length()) {
				word.append(markup.charAt(++i));
				continue;
			}
			if (c != '#' && c != '_' && c != '"' && c != '\u00b0') {
				word.append(c);
				if (c != ' ')
					continue;
			}
			index = addWord(items, word, font, color, index);
			if (c == '#')
				items.add(null);
			else if (c == '_')
				bold = !bold;
			else if (c == '"')
				italic = !italic;
			else if (c == '\u00b0') {
				int end = markup.indexOf('\u00b0', i + 1);
				if (end < 0)
					end = markup.length();
				String block = markup.substring(i + 1, end);
				i = end;
				int j = 0;
				while (j < block.length() && block.charAt(j) != '>') {
					char f = block.charAt(j);
					int k = j + 1;
					if (Character.isDigit(f) || f == '+') {
						while (k < block.length() && Character.isDigit(block.charAt(k)))
							k++;
						int value = Integer.parseInt(block.substring(f == '+' ? j + 1 : j, k));
						if (f == '+') {
							Item tab = new Item();
							tab.marker = "tab";
							tab.x = value;
							items.add(tab);
						} else if (value > 0)
							size = value;
					} else if (f == '[') {
						k = Math.max(block.indexOf(']', j) + 1, k);
						Color parsed = AppWindow.parseColor(block.substring(j, k));
						if (parsed != null)
							color = parsed;
					} else if (f == 'K')
						color = standardTextColor;
					else if (AppWindow.parseColor(String.valueOf(f)) != null)
						color = AppWindow.parseColor(String.valueOf(f));
					j = k;
				}
				if (j < block.length())
					for (String element : block.substring(j + 1, Math.max(j + 1, block.lastIndexOf('<'))).split("<>", -1))
						index = addElement(items, element, FontFactory.getFont(bold, italic, size), color, index);
			}
		}
		addWord(items, word, FontFactory.getFont(bold, italic, size), color, index);
		return flow(items);
	}

	private int addWord(List<Item> items, StringBuilder word, Font font, Color color, int index) {
		if (word.length() == 0)
			return index;
		Item item = new Item();
		item.text = word.toString();
		item.font = font;
		item.color = color;
		item.index = index;
		items.add(item);
		word.setLength(0);
		return index + item.text.length();
	}

	private int addElement(List<Item> items, String element, Font font, Color color, int index) {
		Item item = new Item();
		item.index = index;
		item.font = font;
		item.color = color;
		String[] parts = element.split("\\|", 2);
		if (element.startsWith("{")) {
			int close = element.indexOf('}') < 0 ? element.length() : element.indexOf('}');
			String[] inner = element.substring(1, close).split("\\|", -1);
			String[] after = element.substring(Math.min(close + 1, element.length())).split("\\|", -1);
			item.marker = inner[0];
			if (inner[0].equals("textfield") || inner[0].equals("button") || inner[0].equals("choice")) {
				item.input = inner[0];
				String[] keyValues = inner.length > 1 ? inner : after;
				for (int k = inner.length > 1 ? 3 : 2; k + 1 < keyValues.length; k += 2)
					item.settings.put(keyValues[k], keyValues[k + 1]);
				item.inputId = inner.length > 1 ? inner[2] : after[0];
				item.value = item.input.equals("textfield") ? "" : after[0];
				if (item.input.equals("choice")) {
					item.choices = item.settings.getOrDefault("elements", "").split(";");
					item.value = item.choices[Math.min(Integer.parseInt(inner[1]), item.choices.length - 1)];
				}
				item.width = Integer.parseInt(item.settings.getOrDefault("width", "60"));
				item.height = item.ascent = Integer.parseInt(item.settings.getOrDefault("height", "20"));
				item.link = item.settings.get("call");
			}
			items.add(item);
			return index;
		}
		if (parts[0].isEmpty()) {
			for (int i = items.size() - 1; i >= 0; i--)
				if (items.get(i) != null && items.get(i).marker == null) {
					items.get(i).link = parts.length > 1 ? parts[1] : null;
					break;
				}
			return index;
		}
		boolean image = parts[0].matches(".*\\.(png|gif|jpg)");
		if (!image || parts.length > 1 && parts[1].startsWith("/"))
			item.link = parts.length > 1 ? parts[1] : parts[0];
		if (image && groupChat != null)
			item.image = groupChat.getImageFromCacheOrInitAsyncLoading("pics/" + parts[0], inhalt);
		else
			item.text = parts[0];
		items.add(item);
		return index;
	}

	private List<Line> flow(List<Item> items) {
		List<Line> result = new ArrayList<>();
		int width = inhalt.getWidth() - 2 * textBorder;
		Line line = new Line();
		boolean selected = false;
		for (Item item : items) {
			if (item == null || item.text != null && line.items.size() > 0 && measure(line, item) > width && width > 0) {
				result.add(line);
				Line next = new Line();
				next.index = item == null ? line.index + textLength(line) : item.index;
				line = next;
				if (item == null)
					continue;
			}
			if ("selstart".equals(item.marker))
				selected = true;
			else if ("selend".equals(item.marker))
				selected = false;
			item.selected = selected;
			if ("tab".equals(item.marker)) {
				item.width = Math.max(0, item.x - measure(line, null));
			} else if (item.input != null) {
			} else if (item.image != null) {
				item.width = Math.max(0, item.image.getLayoutWidth(inhalt, 0));
				item.height = item.ascent = Math.max(0, item.image.getLayoutHeight(inhalt));
			} else if (item.text != null) {
				FontMetrics fm = StringUtils.getFontMetrics(item.font);
				item.width = fm.stringWidth(item.text);
				item.ascent = fm.getAscent();
				item.height = fm.getHeight();
			}
			item.x = textBorder + measure(line, null);
			line.items.add(item);
		}
		result.add(line);
		int y = textBorder;
		for (Line l : result) {
			FontMetrics fm = StringUtils.getFontMetrics(FontFactory.getFont(false, false, STANDARDFONTSIZE));
			l.ascent = fm.getAscent();
			l.height = fm.getHeight();
			for (Item item : l.items) {
				l.ascent = Math.max(l.ascent, item.ascent);
				l.height = Math.max(l.height, item.height + l.ascent - item.ascent);
			}
			l.y = y;
			y += l.height;
		}
		return result;
	}

	private static int measure(Line line, Item next) {
		int width = 0;
		for (Item item : line.items)
			width += item.width;
		return next == null ? width : width + StringUtils.getFontMetrics(next.font).stringWidth(next.text.trim());
	}

	private static int textLength(Line line) {
		int length = 0;
		for (Item item : line.items)
			if (item.text != null && item.image == null)
				length += item.text.length();
		return length;
	}

	public int getTextHeight() {
		List<Line> lines = lines();
		Line last = lines.get(lines.size() - 1);
		return last.y + last.height + textBorder;
	}

	private int scroll() {
		return scrolling ? schieber.bar.getValue() : 0;
	}

	private void updateScrollbar() {
		int height = Math.max(inhalt.getHeight(), 0);
		List<Line> lines = this.lines;
		Line last = lines.get(lines.size() - 1);
		int textHeight = last.y + last.height + textBorder;
		schieber.bar.setValues(Math.min(schieber.bar.getValue(), Math.max(0, textHeight - height)), height, 0, Math.max(textHeight, height));
		schieber.bar.setUnitIncrement(scrollSpeed);
		schieber.bar.setBlockIncrement(Math.max(height, 1));
	}

	/**
	 * @return the index in the shown text of the character boundary nearest to the point
	 */
	public int getTextIndexUnderPos(int x, int y, boolean b) {
		List<Line> lines = lines();
		y += scroll();
		Line line = lines.get(0);
		for (Line l : lines)
			if (l.y <= y)
				line = l;
		int best = line.index, bestDistance = Integer.MAX_VALUE;
		for (Item item : line.items) {
			if (item.text == null || item.image != null) {
				if (Math.abs(item.x - x) < bestDistance) {
					best = item.index;
					bestDistance = Math.abs(item.x - x);
				}
				continue;
			}
			FontMetrics fm = StringUtils.getFontMetrics(item.font);
			for (int i = 0; i <= item.text.length(); i++) {
				int d = Math.abs(item.x + fm.stringWidth(item.text.substring(0, i)) - x);
				if (d < bestDistance) {
					best = item.index + i;
					bestDistance = d;
				}
			}
		}
		return best;
	}

	public Point getLineOverCaret() {
		return caretLine(-1);
	}

	public Point getLineBelowCaret() {
		return caretLine(1);
	}

	private Point caretLine(int direction) {
		List<Line> lines = lines();
		for (int i = 0; i < lines.size(); i++)
			for (Item item : lines.get(i).items)
				if ("caret".equals(item.marker)) {
					int other = i + direction;
					if (other < 0 || other >= lines.size())
						return null;
					Line l = lines.get(other);
					return new Point(item.x, l.y + l.height / 2 - scroll());
				}
		return null;
	}

	private Item linkAt(int x, int y) {
		y += scroll();
		for (Line line : lines())
			if (y >= line.y && y < line.y + line.height)
				for (Item item : line.items)
					if ((item.link != null || item.input != null) && x >= item.x && x < item.x + item.width)
						return item;
		return null;
	}

	private void paintContent(Graphics2D g) {
		Color background = inhalt.getBackground() != null ? inhalt.getBackground() : getBackground();
		if ((!translucent || forceBackground) && background != null) {
			g.setColor(background);
			g.fillRect(0, 0, inhalt.getWidth(), inhalt.getHeight());
		}
		g.translate(0, -scroll());
		for (Line line : lines()) {
			int baseline = line.y + line.ascent;
			for (Item item : line.items) {
				if (item.selected && item.text != null) {
					g.setColor(new Color(128, 128, 255));
					g.fillRect(item.x, line.y, item.width, line.height);
				}
				if (item.input != null) {
					int top = baseline - item.ascent;
					g.setColor(item.input.equals("button") ? Color.LIGHT_GRAY : Color.WHITE);
					g.fillRect(item.x, top, item.width, item.height);
					g.setColor(item == focusedInput ? linkHighlightColor : Color.GRAY);
					g.drawRect(item.x, top, item.width - 1, item.height - 1);
					g.setFont(item.font);
					g.setColor(standardTextColor);
					g.drawString(item.value + (item.input.equals("choice") ? " \u25be" : ""), item.x + 3,
							top + (item.height + g.getFontMetrics().getAscent()) / 2 - 1);
				} else if ("caret".equals(item.marker)) {
					g.setColor(standardTextColor);
					g.setStroke(new BasicStroke(1));
					g.drawLine(item.x, line.y + 1, item.x, line.y + line.height - 2);
				} else if (item.image != null) {
					Image image = item.image.getImage();
					g.drawImage(image, item.x + item.image.getInt("mx", 0), baseline - item.ascent + item.image.getInt("my", 0), inhalt);
				} else if (item.text != null) {
					g.setFont(item.font);
					g.setColor(item == hoveredLink ? linkHighlightColor : item.link != null ? linkColor : item.color);
					g.drawString(item.text, item.x, baseline);
				}
			}
		}
	}

	private void visit(Item link) {
		if ("textfield".equals(link.input)) {
			focusedInput = link;
			repaint();
			return;
		}
		if ("choice".equals(link.input)) {
			link.value = link.choices[(java.util.Arrays.asList(link.choices).indexOf(link.value) + 1) % link.choices.length];
			repaint();
			return;
		}
		if (interceptor != null && link.link != null)
			interceptor.visitMe(groupChat, null, parent == null ? null : AppWindow.getFrame(parent), this, link.link, false, false, false,
					false);
	}

	public void keyPressed(KeyEvent e) {
		int step = e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN ? scrollSpeed
				: e.getKeyCode() == KeyEvent.VK_PAGE_UP || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ? inhalt.getHeight() : 0;
		if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_PAGE_UP)
			step = -step;
		if (step != 0)
			schieber.bar.setValue(schieber.bar.getValue() + step);
	}

	public void keyTyped(KeyEvent e) {
		Item field = focusedInput;
		if (field == null)
			return;
		char c = e.getKeyChar();
		if (c == '\b')
			field.value = field.value.isEmpty() ? "" : field.value.substring(0, field.value.length() - 1);
		else if (c == '\n') {
			if (field.settings.containsKey("onEnter"))
				visit(withLink(field.settings.get("onEnter")));
		} else if (c >= ' ' && c != KeyEvent.CHAR_UNDEFINED)
			field.value += c;
		repaint();
	}

	private static Item withLink(String command) {
		Item item = new Item();
		item.link = command;
		return item;
	}

	public void keyReleased(KeyEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
		Item link = linkAt(e.getX(), e.getY());
		if (link != null)
			visit(link);
	}

	public void mouseMoved(MouseEvent e) {
		Item link = linkAt(e.getX(), e.getY());
		if (link != hoveredLink) {
			hoveredLink = link;
			inhalt.mouseCursorComponent.setCursor(Cursor.getPredefinedCursor(link != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
			repaint();
		}
	}

	public void mouseExited(MouseEvent e) {
		mouseMoved(new MouseEvent(inhalt, MouseEvent.MOUSE_MOVED, e.getWhen(), 0, -1, -1, 0, false));
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public boolean checkIfScrollable() {
		boolean scrollable = scrolling && getTextHeight() > inhalt.getHeight();
		schieber.bar.setEnabled(scrollable);
		return scrollable;
	}

	public void adjustScrollPosAfterResize() {
		layoutValid = false;
		lines();
	}

	public void scrollDownInAllTabs() {
		schieber.bar.setValue(getTextHeight());
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
	}

	public void setScrollSpeed(int speed) {
		scrollSpeed = speed;
		schieber.bar.setUnitIncrement(speed);
	}

	public void setBottomFollowingEnabled(boolean enabled) {
		bottomFollowing = enabled;
	}

	public void forceSize(int width, int height) {
		setSize(width, height);
		inhalt.setSize(width, height);
		adjustScrollPosAfterResize();
	}

	public void setTranslutientModeEnabled(boolean translucent, boolean forceBackground) {
		this.translucent = translucent;
		this.forceBackground = forceBackground;
	}

	public void disableRepaint() {
		repaintEnabled = false;
	}

	public void enableRepaint() {
		repaintEnabled = true;
	}

	@Override
	public void repaint() {
		if (repaintEnabled && inhalt.repaintComponent != null)
			inhalt.repaintComponent.repaint();
	}

	public void dispose() {
		clear();
		interceptor = null;
	}

	public void getAllImagesInUse(Set images) {
		for (Line line : lines())
			for (Item item : line.items)
				if (item.image != null)
					images.add(item.image);
	}

	public void setStandardTextColor(Color c) {
		standardTextColor = c;
		layoutValid = false;
	}

	@Override
	public void setForeground(Color c) {
		super.setForeground(c);
		setStandardTextColor(c);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		STANDARDFONTSIZE = font.getSize();
		layoutValid = false;
	}

	public void setLinkHighlightColor(Color c) {
		linkHighlightColor = c;
	}

	public void setTextborderSize(int size) {
		textBorder = size;
		layoutValid = false;
	}

	public void setAutoIncrease(boolean autoIncrease) {
		this.autoIncrease = autoIncrease;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public Color getBackgroundColor() {
		return getBackground();
	}

	public void setParent(Stage stage) {
		parent = stage;
	}

	public void setLocationInFrame(int x, int y) {
		locationInFrame = new Point(x, y);
	}

	public void setInstantWhoisTarget(InstantWhoisTarget target) {
		instantWhoisTarget = target;
	}

	public void setOverlappingTarget(InstantWhoisTarget target) {
		overlappingTarget = target;
	}

	public void setChatCommandIntercept(ChatCommantInterceptor interceptor) {
		this.interceptor = interceptor;
	}

	/**
	 * Fills the rectangle with a vertical gradient from the top colour to the bottom colour.
	 */
	public static void drawTrendRect(Graphics2D g, int x, int y, int width, int height, Color top, Color bottom) {
		Paint old = g.getPaint();
		g.setPaint(new GradientPaint(x, y, top, x, y + height, bottom));
		g.fillRect(x, y, width, height);
		g.setPaint(old);
	}

	public static void paintRoundedCornerBox(Graphics2D g, Color fill, Color border, int x, int y, int width, int height) {
		GraphicsUtils.paintRoundedBox(g, fill, border, x, y, width, height, 10);
	}

	public static Color requestColorInverted(Color c) {
		return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue(), c.getAlpha());
	}

	/**
	 * Paints one quarter of the image: 1 the top left, 2 the top right, 3 the bottom left, 4 the bottom right.
	 */
	public static void drawQuadCut(Graphics2D g, KImage img, int x, int y, int quadCut, ImageObserver observer, KImage.PaintParams params) {
		int w = img.getWidth(observer) / 2, h = img.getHeight(observer) / 2;
		int sx = (quadCut - 1) % 2 * w, sy = (quadCut - 1) / 2 * h;
		g.drawImage(img.getImage(), x, y, x + w, y + h, sx, sy, sx + w, sy + h, params.observer);
	}

	/**
	 * The component that shows the text; mouse events on it reach the panel.
	 */
	public class Content extends TargetComponent {

		private Component mouseCursorComponent = this;
		private Component repaintComponent;

		public void setMouseCursorComponent(Component c) {
			mouseCursorComponent = c;
		}

		public Component getMouseCursorComponent() {
			return mouseCursorComponent;
		}

		@Override
		public Component getCursorComponent() {
			return mouseCursorComponent;
		}

		public void setRepaintComponent(Component c) {
			repaintComponent = c;
		}

		public void setImageCreator(Component c) {
		}

		public void clearDrawnImages() {
		}

		public int getTextWidth() {
			int width = 0;
			for (Line line : lines())
				width = Math.max(width, measure(line, null));
			return width + 2 * textBorder;
		}

		public void reDoLayout(boolean b) {
			adjustScrollPosAfterResize();
		}

		public int getDelta() {
			return schieber.bar.getValue();
		}

		public void setDelta(int delta) {
			lines();
			schieber.bar.setValue(delta);
		}

		/**
		 * @return the values of the dialog inputs as id:value,id:value (':' and ',' in values as \001 and \002)
		 */
		public String getUserInput() {
			StringBuilder input = new StringBuilder();
			for (Line line : lines())
				for (Item item : line.items)
					if (item.input != null && !item.input.equals("button"))
						input.append(input.length() > 0 ? "," : "").append(item.inputId).append(':')
								.append(item.value.replace(':', '\001').replace(',', '\002'));
			return input.toString();
		}

		public void scrollToCaret() {
			for (Line line : lines())
				for (Item item : line.items)
					if ("caret".equals(item.marker)) {
						if (line.y < scroll())
							schieber.bar.setValue(line.y);
						else if (line.y + line.height > scroll() + getHeight())
							schieber.bar.setValue(line.y + line.height - getHeight());
					}
		}

		@Override
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				paintContent(g2);
			} finally {
				g2.dispose();
			}
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			boolean resized = width != getWidth();
			super.setBounds(x, y, width, height);
			if (resized)
				layoutValid = false;
		}

		@Override
		public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
			if ((infoflags & (WIDTH | HEIGHT | ALLBITS | FRAMEBITS)) != 0) {
				layoutValid = false;
				TextPanel.this.repaint();
			}
			return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
		}

		public int getZIndex() {
			return 0;
		}

		public boolean shouldDispatchEvent(AWTEvent event) {
			return true;
		}
	}
}
