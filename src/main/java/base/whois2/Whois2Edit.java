package base.whois2;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;
import ani.TraverseFocusManager;

import base.GroupChat;
import base.module.Protocol;
import base.module.Server;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;

import unnamed.PropertyChangeProvider;
import unnamed.RemoteEditableHandler;
import unnamed.SimpleAnimationStep;
import unnamed.SpriteLayoutBuilder;

/**
 * The profile editor: the form that the chat server describes as LAYOUT_ITEMs, built into the sprites of
 * its stage. The handler named in an item's config (handler, with handlerParams) is attached to its sprite.
 */
public class Whois2Edit extends JPanel {

	/** where the labels of the items begin */
	private static final int LABEL_X = 10;

	private final Stage stage;
	private final Hashtable tokens = new Hashtable();
	private final Hashtable buttonGroups = new Hashtable();
	private final List<Sprite> formSprites = new ArrayList<>();
	private final TraverseFocusManager focusManager;

	/**
	 * @param form the form: its DIMENSION and its array LAYOUT_ITEM
	 */
	public Whois2Edit(GroupChat gc, Protocol form) {
		super(new BorderLayout());
		Protocol size = form.get("DIMENSION");
		stage = new Stage(gc, size.getShort("WIDTH"), size.getShort("HEIGHT"));
		stage.setScalingEnabled(false);
		add(stage);
		List<Sprite> focusable = new ArrayList<>();
		Map<Sprite, Hashtable> handled = new LinkedHashMap<>();
		for (Object o : form.getArray("LAYOUT_ITEM")) {
			Protocol item = (Protocol) o;
			Sprite[] sprites = SpriteLayoutBuilder.buildSprites(item, null, 0, getDefaultFontSize(), 0, stage, LABEL_X, buttonGroups);
			if (sprites[0] == null && sprites[1].getID() != null) // NoAdd: built, not added; the clones find its item by its id
				tokens.put(sprites[1].getID(), item);
			Sprite main = sprites[0] == null ? null : add(sprites);
			if (main == null)
				continue;
			if (main.getID() != null)
				tokens.put(main.getID(), item);
			if (main.wantsFocus())
				focusable.add(0, main);
			Hashtable config = SpriteLayoutBuilder.readConfig(item);
			if (config.containsKey("handler"))
				handled.put(main, config);
		}
		focusManager = new TraverseFocusManager(focusable, stage);
		// the manager takes a Tab before the sprites see it
		KeyListener[] spriteKeys = stage.getKeyListeners();
		for (KeyListener l : spriteKeys)
			stage.removeKeyListener(l);
		stage.addKeyListener(focusManager);
		for (KeyListener l : spriteKeys)
			stage.addKeyListener(l);
		handled.forEach((main, config) -> SpriteLayoutBuilder.sendToHandler(main, (String) config.get("handler"),
				(String) config.get("handlerParams")));
		formSprites.forEach(sprite -> focusManager.removeElement(sprite.getTooltipSprite()));
	}

	/**
	 * Adds the main sprite, the label and the bullet of an item to the stage.
	 * 
	 * @return the main sprite
	 */
	private Sprite add(Sprite[] sprites) {
		for (Sprite sprite : sprites)
			if (sprite != null) {
				stage.addSprite(sprite);
				formSprites.add(sprite);
			}
		if (sprites[0] instanceof PropertyChangeProvider) // a chips field grows: it keeps its top, the rows below make room
			((PropertyChangeProvider) sprites[0]).getPropertyChangeSupport().addPropertyChangeListener("HEIGHT", e -> {
				int from = (Integer) e.getOldValue(), to = (Integer) e.getNewValue();
				moveSpritesRelativeToAnchor(stage, sprites[0], to - from, true, false);
				AnimationStep last = sprites[0].lastAnimationStep();
				sprites[0].addAnimationStep(new SimpleAnimationStep(last.x, last.y + to / 2 - from / 2));
			});
		return sprites[0];
	}

	public Hashtable getLayoutItemProtocolTokens() {
		return tokens;
	}

	public int getDefaultFontSize() {
		return 12;
	}

	public int getDefaultFontStyle() {
		return Font.PLAIN;
	}

	public Hashtable getButtonGroups() {
		return buttonGroups;
	}

	public TraverseFocusManager getActiveFocusManager() {
		return focusManager;
	}

	public static Whois2Edit getWhois2Edit(Stage stage) {
		return RemoteEditableHandler.findEditAncestor(stage);
	}

	/**
	 * @return for each element id, the sprites of the form on the stage with that id or a clone of it (id~n)
	 */
	public static Vector[] getSpritesForClone(Stage stage, String[] copyElements) {
		Vector[] groups = new Vector[copyElements.length];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new Vector();
			for (Sprite sprite : getWhois2Edit(stage).formSprites) {
				String id = sprite.getID();
				if (sprite.getStage() == stage && id != null && (id.equals(copyElements[i]) || id.startsWith(copyElements[i] + "~")))
					groups[i].add(sprite);
			}
		}
		return groups;
	}

	private static int bottom(Sprite sprite) {
		return sprite.lastAnimationStep().y + sprite.getHeight() / 2;
	}

	public static Sprite findLowestSprite(Vector[] groups) {
		Sprite lowest = null;
		for (Vector group : groups)
			for (Object o : group)
				if (lowest == null || bottom((Sprite) o) > bottom(lowest))
					lowest = (Sprite) o;
		return lowest;
	}

	/**
	 * Collects the numbers of the clones in usedIds.
	 * 
	 * @return the lowest sprite
	 */
	public static Sprite findLowestYPosSprite(Vector[] groups, HashSet usedIds) {
		for (Vector group : groups)
			for (Object o : group) {
				String id = ((Sprite) o).getID();
				if (id.contains("~"))
					usedIds.add(Integer.valueOf(id.substring(id.indexOf('~') + 1)));
			}
		return findLowestSprite(groups);
	}

	public static int findNextFreeID(int start, HashSet usedIds) {
		while (usedIds.contains(start))
			start++;
		return start;
	}

	/**
	 * Moves the sprites of the form below (or above) the anchor by the offset.
	 */
	public static void moveSpritesRelativeToAnchor(Stage stage, Sprite anchor, int offset, boolean below, boolean includeAnchor) {
		int anchorY = anchor.lastAnimationStep().y;
		for (Sprite sprite : getWhois2Edit(stage).formSprites) {
			AnimationStep last = sprite.lastAnimationStep();
			if (sprite.getStage() == stage && last != null
					&& ((below ? last.y > anchorY : last.y < anchorY) || includeAnchor && sprite == anchor))
				sprite.addAnimationStep(new SimpleAnimationStep(last.x, last.y + offset));
		}
	}

	/**
	 * Builds a copy (id~nextId) of each element from its LAYOUT_ITEM and places the copies beneath (or above)
	 * the anchor, offset pixels away.
	 * 
	 * @return the sprites added
	 */
	public static List cloneSprite(Stage stage, Server server, Whois2Edit w2e, String[] copyElements, int nextId, Sprite anchor,
			boolean beneath, int offset, Hashtable tokens, int fontSize, int fontStyle, Hashtable buttonGroups,
			TraverseFocusManager focusManager) {
		List added = new ArrayList();
		Integer dy = null;
		for (String element : copyElements) {
			Protocol item = (Protocol) tokens.get(element);
			if (item == null)
				continue;
			Sprite[] sprites = SpriteLayoutBuilder.buildSprites(element + "~" + nextId, item, null, 0, fontSize, 0, stage, LABEL_X,
					buttonGroups, true);
			Sprite main = sprites[0];
			if (dy == null) {
				int distance = anchor.getHeight() / 2 + offset + main.getHeight() / 2;
				dy = anchor.lastAnimationStep().y + (beneath ? distance : -distance) - main.lastAnimationStep().y;
			}
			for (Sprite sprite : sprites)
				if (sprite != null) {
					AnimationStep last = sprite.lastAnimationStep();
					sprite.addAnimationStep(new SimpleAnimationStep(last.x, last.y + dy));
					added.add(sprite);
				}
			w2e.add(sprites);
			w2e.tokens.put(main.getID(), item);
			if (main.wantsFocus())
				focusManager.addElements(anchor, new Sprite[] { main });
		}
		return added;
	}

	/**
	 * Removes a cloned row (the sprites with the same ~n as the slider) and moves the sprites below it up.
	 */
	public static void removeSlider(Stage stage, String id) {
		Sprite slider = stage.getSprite(id);
		String clone = id.substring(id.indexOf('~'));
		for (Sprite sprite : new ArrayList<>(getWhois2Edit(stage).formSprites))
			if (sprite.getID() != null && sprite.getID().endsWith(clone)) {
				stage.removeSprite(sprite);
				getWhois2Edit(stage).formSprites.remove(sprite);
			}
		moveSpritesRelativeToAnchor(stage, slider, -(slider.getHeight() + 10), true, false);
	}
}
