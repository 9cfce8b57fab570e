/*
 * MultiLayout arranges child Layoutables inside its own rectangle, in three groups that each span
 * that same rectangle: overlapping children placed by alignment, a horizontal row and a vertical
 * column sized by fixed, preferred, minimum, maximum, weight and snap parameters. Children are
 * registered with add, which stores their raw parameter array and links them back through
 * setLayoutManager. Any bounds or visibility change calls revalidate, which climbs the parent
 * links and runs doLayout on the root, recursing into nested MultiLayouts. The same parameters
 * feed getPreferredSize, so parent layouts can size a nested layout from its content.
 */
package ani.layout;

import ani.AlignmentPoint;
import ani.AnimationStepStopObserver;
import ani.Sprite;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.StringSplitter;
import unnamed.AppWindow;

public class MultiLayout implements Layoutable,
		ComponentListener,
		AnimationStepStopObserver{
	/**
	 * Overlapping-group keywords, matched case-insensitively: RELATIVE and ABSOLUTE switch the
	 * coordinate origin, and the COVER variants stretch a child to this layout's width, height or
	 * both.
	 */
	public static final String RELATIVE = "RELATIVE";
	public static final String ABSOLUTE = "ABSOLUTE";
	public static final String COVER = "COVER";
	public static final String COVER_WIDTH = "COVER_WIDTH";
	public static final String COVER_HEIGHT = "COVER_HEIGHT";
	
	public static final Orientation HORIZONTAL = Orientation.Horizontal;
	public static final Orientation VERTICAL = Orientation.Vertical;
	
	/**
	 * Linear-group keywords that take the child's preferred width (horizontal) or height
	 * (vertical) as a fixed size, a lower bound or an upper bound.
	 */
	public static final String FIX_PREFERRED_SIZE = "FIX_PREFERRED_SIZE";
	public static final String MIN_PREFERRED_SIZE = "MIN_PREFERRED_SIZE";
	public static final String MAX_PREFERRED_SIZE = "MAX_PREFERRED_SIZE";
	
	/**
	 * Insertion markers for add; INSERT_AFTER and INSERT_BEFORE read the next parameter as the
	 * reference child.
	 */
	public static final String INSERT_FIRST = "INSERT_FIRST";
	public static final String INSERT_AFTER = "INSERT_AFTER";
	public static final String INSERT_BEFORE = "INSERT_BEFORE";

	/**
	 * Marker whose following parameter, a Rectangle or a Layoutable, becomes the child's clip in
	 * applyClip.
	 */
	public static final String CLIP_TO = "CLIP_TO";
	
	/**
	 * Holds every registered child with the parameters given to add. Its monitor guards membership
	 * changes in add, remove and removeAll, so the map and the three lists change together.
	 */
	private Map<Layoutable, Object[]> 			layoutParams 	= Collections.synchronizedMap(new HashMap<Layoutable, Object[]>());

	/**
	 * Copy-on-write lists, so a layout pass iterates a snapshot while children are added or
	 * removed. Each child is in at most one list, because add removes it from the other two.
	 */
	private List<Layoutable> overlapping = new CopyOnWriteArrayList<Layoutable>();
	private List<Layoutable> horizontal = new CopyOnWriteArrayList<Layoutable>();
	private List<Layoutable> vertical = new CopyOnWriteArrayList<Layoutable>();
	/**
	 * Bounds in the parent's coordinate space; writes go through boundsMutex in the setters.
	 */
	public int x, y, width, height;
	public boolean visible = true;
	public MultiLayout parent;
	public boolean autoHeight = false;
	public boolean autoWidth = false;
	public boolean relative = false;
	/**
	 * Zero disables tracing; above zero, output is indented by (level-1) pairs of spaces, and
	 * nested layouts get level+1.
	 */
	private int debugLevel;
	private String name;
	public Object boundsMutex = new Object();

	/**
	 * The first comparison skips the lock when nothing changes; the second, under the lock, lets
	 * only the thread that actually wrote the values report a change. revalidate runs after the
	 * lock is released, and only on a real change.
	 */
	@Override
	public boolean setPosition(int x, int y) {
		boolean changed = false;
		
		if (this.x != x || this.y != y){
			synchronized (boundsMutex) {
				if (this.x != x || this.y != y){
					this.x = x;
					this.y = y;
					changed = true;
				}
			}
			if (changed){
				revalidate();
			}
		}
		return changed;
	}

	@Override
	public boolean setSize(int width, int height) {
		boolean changed = false;
		if (this.width != width || this.height != height){
			synchronized (boundsMutex) {
				if (this.width != width || this.height != height){
					this.width = width;
					this.height = height;
					changed = true;
				}
			}
			if (changed){
				revalidate();
			}
		}
		return changed;
	}

	@Override
	public boolean setBounds(int x, int y, int width, int height) {
		boolean changed = false;
		// Same double-check as setPosition, with all four values compared together, so a move and
		// a resize cost a single relayout.
		if (this.x != x || this.y != y || this.width != width || this.height != height){
			if (debugLevel > 0){
				System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" setBounds: "+x+"/"+y+", "+width+"x"+height);
			}
			synchronized (boundsMutex) {
				if (this.x != x || this.y != y || this.width != width || this.height != height){
					this.x = x;
					this.y = y;
					this.width = width;
					this.height = height;
					changed = true;
				}
			}
			if (changed){
				revalidate();
			}
		}
		return changed;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setVisible(boolean visible) {
		if (this.visible != visible){
			this.visible = visible;
			revalidate();
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Recurses into nested layouts so every descendant is hidden, not just the direct children.
	 * Each setVisible call that changes a value triggers its own revalidate.
	 */
	public void hide(){
		for (Layoutable le : overlapping){
			if (le instanceof MultiLayout){
				((MultiLayout)le).hide();
			}else{
				le.setVisible(false);
			}
		}
		for (Layoutable le : horizontal){
			if (le instanceof MultiLayout){
				((MultiLayout)le).hide();
			}else{
				le.setVisible(false);
			}
		}
		for (Layoutable le : vertical){
			if (le instanceof MultiLayout){
				((MultiLayout)le).hide();
			}else{
				le.setVisible(false);
			}
		}
		setVisible(false);
	}

	/**
	 * Mirror of hide: recursively makes every descendant visible, then this layout.
	 */
	public void show(){
		for (Layoutable le : overlapping){
			if (le instanceof MultiLayout){
				((MultiLayout)le).show();
			}else{
				le.setVisible(true);
			}
		}
		for (Layoutable le : horizontal){
			if (le instanceof MultiLayout){
				((MultiLayout)le).show();
			}else{
				le.setVisible(true);
			}
		}
		for (Layoutable le : vertical){
			if (le instanceof MultiLayout){
				((MultiLayout)le).show();
			}else{
				le.setVisible(true);
			}
		}
		setVisible(true);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" componentResized: "+e.getSource()+" -> "+e);
		int w = 0;
		int h = 0;
		Object src = e.getSource();
		if (src instanceof Layoutable){
			Layoutable le = (Layoutable)src;
			w = le.getWidth();
			h = le.getHeight();
		}else if (src instanceof Component){
			Component comp = (Component)src;
			w = comp.getWidth();
			h = comp.getHeight();
		}else{
			throw new IllegalArgumentException("source: "+src.getClass().getName()+": "+src);
		}
		setSize(w, h);
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" componentMoved: "+e.getSource()+" -> "+e);
		int xt = 0;
		int yt = 0;
		Object src = e.getSource();
		if (src instanceof Layoutable){
			Layoutable le = (Layoutable)src;
			xt = le.getX();
			yt = le.getY();
		}else if (src instanceof Component){
			Component comp = (Component)src;
			xt = comp.getX();
			yt = comp.getY();
		}else{
			throw new IllegalArgumentException("source: "+src.getClass().getName()+": "+src);
		}
		setPosition(xt, yt);
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" componentHidden: "+e.getSource()+" -> "+e);
		doLayout();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" componentShown: "+e.getSource()+" -> "+e);
		doLayout();
	}

	@Override
	public void animationStoped(Sprite sprite) {
		if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" animationStoped: "+sprite);
		revalidate();
	}

	public void revalidate() {
		// In debug output, stack elements 1 and 2 are the caller of revalidate and that caller's
		// caller.
		if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" revalidate, "+AppWindow.formatStackElement(new Exception().getStackTrace()[1])+", "+AppWindow.formatStackElement(new Exception().getStackTrace()[2]));
		// the topmost layout lays out the whole tree
		MultiLayout p = this;
		// A layout without a parent lays itself out directly; otherwise only the root calls
		// doLayout, and that pass reaches this layout through recursion.
		MultiLayout parentLayout;
		do {
			parentLayout = p.getParent();
			if (parentLayout == null){
				p.doLayout();
				return;
			}
			p = parentLayout;
		} while (parentLayout != null);
	}

	@Override
	public String toString() {
		// Computes the preferred size over all children, so each debug print also costs a full
		// size pass.
		Dimension size = getPreferredSize();
		String n = name != null ? name : System.identityHashCode(this)+"";
		return this.getClass().getSimpleName()+"["+n+", pos: "+x+"/"+y+", size: "+width+"x"+height+", pref: "+(size != null ? (int)size.getWidth()+"x"+(int)size.getHeight() : null)+"]";
	}
	@Override
	public void setLayoutManager(MultiLayout layout) {
		this.parent = layout;
	}

	public MultiLayout getParent() {
		return parent;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	/**
	 * Applies insets by shrinking the rectangle on each side, e.g. insets left 5, right 5 turn
	 * (10, w=100) into (15, w=90). Then the rectangle is handed to the child, which lays itself
	 * out only if its bounds changed.
	 */
	public void setBounds(Layoutable le, int ax, int ay, int aw, int ah, Insets insets){
		if (insets != null){
			ax += insets.left;
			aw -= (insets.left+insets.right);
			ay += insets.top;
			ah -= (insets.top+insets.bottom);
		}
		if (le instanceof MultiLayout){
			((MultiLayout)le).setDebug(debugLevel == 0 ? 0 : (debugLevel+1));
		}
		boolean changed = le.setBounds(ax, ay, aw, ah);
		if (debugLevel > 0 && changed){
			if (!(le instanceof MultiLayout)){
				System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" setBounds: "+ax+"/"+ay+", "+aw+"x"+ah+" -> "+le);
			}
		}
	}

	/**
	 * Replaces the flagged dimensions with the preferred size and keeps the others. setSize only
	 * revalidates if a value really changed, which keeps repeated calls during a layout pass
	 * cheap.
	 */
	public void updateAutoSize() {
		if (autoHeight || autoWidth){
			Dimension pref = getPreferredSize();
			if (pref != null){
				int h = getHeight();
				int w = getWidth();
				if (autoHeight){
					h = pref.height;
				}
				if (autoWidth){
					w = pref.width;
				}
				setSize(w, h);
				if (debugLevel > 0)System.out.println(StringSplitter.repeat("  ", debugLevel-1)+this+" updateAutoSize: "+this);
			}
		}
	}

	public boolean isAutoHeight() {
		return autoHeight;
	}

	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
	}

	public boolean isAutoWidth() {
		return autoWidth;
	}

	public void setAutoWidth(boolean autoWidth) {
		this.autoWidth = autoWidth;
	}

	/**
	 * The sized constructors go through setSize and setBounds, so they already run a doLayout on
	 * the still empty, parentless layout.
	 */
	public MultiLayout(){
	}

	public MultiLayout(String name){
		this.name = name;
	}

	public MultiLayout(int width, int height){
		setSize(width, height);
	}

	public MultiLayout(int x, int y, int width, int height){
		setBounds(x, y, width, height);
	}

	/**
	 * Only replaces parameters for a child that is already registered; the group it is in is
	 * chosen only by add, so a new HORIZONTAL or VERTICAL value here does not move it. Returns
	 * false for unknown children.
	 */
	public boolean setLayoutParams(Layoutable le, Object...params){
		if (layoutParams.containsKey(le)){
			layoutParams.put(le, params);
			return true;
		}
		return false;
	}

	/**
	 * The group is chosen by identity comparison with HORIZONTAL or VERTICAL (the last one given
	 * wins) and defaults to overlapping. The whole parameter array, markers included, is kept for
	 * the layout passes.
	 */
	public MultiLayout add(Layoutable le, Object... params) {
		List<Layoutable> ll = overlapping;
		boolean insertFirst = false;
		boolean insertAfter = false;
		boolean insertBefore = false;
		Layoutable afterLayoutable = null;
		Layoutable beforeLayoutable = null;
		for (Object object : params) {
			// A marker consumes the next parameter only if it is null or a Layoutable; otherwise
			// the flag is dropped and that parameter is read as an ordinary one.
			if (insertBefore){
				insertBefore = false;
				if (object == null || object instanceof Layoutable){
					beforeLayoutable = (Layoutable) object;
					// insertFirst is also set, so INSERT_BEFORE followed by null places the child
					// at index 0.
					insertFirst = true;
					continue;
				}
			}else if (insertAfter){
				insertAfter = false;
				if (object == null || object instanceof Layoutable){
					afterLayoutable = (Layoutable) object;
					continue;
				}
			}
			if (INSERT_FIRST.equals(object)){
				insertFirst = true;
			}else if (INSERT_AFTER.equals(object)){
				insertAfter = true;
			}else if (INSERT_BEFORE.equals(object)){
				insertBefore = true;
			}else if (object == HORIZONTAL){
				ll = horizontal;
			}else if (object == VERTICAL){
				ll = vertical;
			}
		}
		synchronized (layoutParams) {
			// Makes sure the child belongs to only the chosen group when it is added again with a
			// different orientation.
			for (List<Layoutable> rll : new List[] {overlapping, horizontal, vertical}){
				if (rll != ll){
					rll.remove(le);
				}
			}
			if (afterLayoutable != null){
				ll.remove(le);
				int idx = ll.indexOf(afterLayoutable);
				// An after-target missing from the list appends the child at the end; a missing
				// before-target inserts it at index 0 because max(0, -1) is 0.
				ll.add(idx == -1 ? ll.size() : idx+1, le);
			}else if (beforeLayoutable != null){
				ll.remove(le);
				int idx = ll.indexOf(beforeLayoutable);
				ll.add(Math.max(0, idx), le);
			}else if (insertFirst){
				ll.remove(le);
				ll.add(0, le);
			}else{
				// A plain re-add to the same group keeps the child's current position and only
				// replaces its parameters.
				if (!ll.contains(le)){
					ll.add(le);
				}
			}
			layoutParams.put(le, params);
		}
		// Layout passes compute top-left coordinates, so sprites are anchored at their top-left
		// corner.
		if (le instanceof Sprite){
			((Sprite)le).setAlignmentPoint(AlignmentPoint.TOP_LEFT);
		}

		le.setLayoutManager(this);
		return this;
	}

	/**
	 * Returns false for null or an unregistered child. Otherwise it clears the child's parent link
	 * and drops it from the map and all three lists under the same lock used by add.
	 */
	public boolean remove(Layoutable le){
		synchronized (layoutParams) {
			if (le != null && layoutParams.containsKey(le)){
				le.setLayoutManager(null);
				layoutParams.remove(le);
				overlapping.remove(le);
				horizontal.remove(le);
				vertical.remove(le);
				return true;
			}
			return false;
		}
	}

	public void doLayout(){
		if (debugLevel > 0){
			System.out.println((debugLevel == 1 ? "\n" : "")+StringSplitter.repeat("  ", debugLevel-1)+this+" doLayout() --> " +
					"overlapping: "+overlapping.size()+", horizontal: "+horizontal.size()+", vertical: "+vertical.size()+", "+
					AppWindow.formatStackElement(new Exception().getStackTrace()[1]));
		}
		// Auto sizing runs first so the three passes see the final width and height. The groups
		// are laid out one after another over the same rectangle, not stacked against each other.
		updateAutoSize();
		layoutOverlapping(overlapping);
		layoutLinear(HORIZONTAL, horizontal);
		layoutLinear(VERTICAL, vertical);
	}

	public void removeAll() {
		synchronized (layoutParams) {
			// Snapshot of the keys, because remove changes the map while it is looped over; the
			// nested lock in remove is reentrant.
			Layoutable[] all = layoutParams.keySet().toArray(new Layoutable[layoutParams.size()]);
			for (Layoutable layoutable : all) {
				remove(layoutable);
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		int maxW = 0, maxH = 0;
		if (!overlapping.isEmpty()){
			for (Layoutable le : overlapping){
				Object[] params = layoutParams.get(le);
				if (params != null && le.isVisible()){
					Dimension size = computeSize(le, params, null);
					maxW = Math.max(maxW, size.width);
					maxH = Math.max(maxH, size.height);
				}
			}
		}
		if (!horizontal.isEmpty()){
			int tmpH = 0;
			int tmpW = 0;
			for (Layoutable le : horizontal){
				Object[] params = layoutParams.get(le);
				if (params != null && le.isVisible()){
					Dimension eSize = computeSize(le, params, HORIZONTAL);
					tmpW += eSize.width;
					tmpH = Math.max(tmpH, eSize.height);
				}
			}
			maxW = Math.max(maxW, tmpW);
			maxH = Math.max(maxH, tmpH);
		}
		if (!vertical.isEmpty()){
			int tmpH = 0;
			int tmpW = 0;
			for (Layoutable le : vertical){
				Object[] params = layoutParams.get(le);
				if (params != null && le.isVisible()){
					Dimension eSize = computeSize(le, params, VERTICAL);
					tmpW = Math.max(tmpW, eSize.width);
					tmpH += eSize.height;
				}
			}
			maxW = Math.max(maxW, tmpW);
			maxH = Math.max(maxH, tmpH);
		}
		return new Dimension(maxW, maxH);
	}
	
	/**
	 * Copies the child's preferred size so the child's own Dimension is never modified. An integer
	 * parameter, or a numeric string, replaces the extent along the given axis, and "minN" or
	 * "maxN" clamp it. Insets are added only when no such size parameter was applied; with a null
	 * orientation (overlapping), nothing is applied, so insets are always added.
	 */
	private final Dimension computeSize(Layoutable le, Object[] params, Orientation o){
		Dimension prefSize = le.getPreferredSize();
		if (prefSize == null){
			prefSize = new Dimension();
		}else{
			prefSize = new Dimension(prefSize.width, prefSize.height);
		}
		boolean processed = false;
		Insets insets = null;
		for (Object param : params) {
			if (param instanceof Insets){
				insets = (Insets) param;
			}
			if (param instanceof String && StringSplitter.isInteger((String)param)){
				param = Integer.parseInt((String) param);
			}
			if (param instanceof Integer){
				int pInt = (Integer) param;
				if (o == VERTICAL){
					prefSize.height = pInt;
					processed = true;
				}else if (o == HORIZONTAL){
					prefSize.width = pInt;
					processed = true;
				}
			}else if (param instanceof String){
				String ps = (String) param;
				if (ps.startsWith("min")){
					// The part after "min" must parse as an int; otherwise NumberFormatException
					// reaches the caller, because this method catches nothing.
					int pInt = Integer.parseInt(ps.substring(3));
					if (o == VERTICAL){
						prefSize.height = Math.max(prefSize.height, pInt);
						processed = true;
					}else if (o == HORIZONTAL){
						prefSize.width = Math.max(prefSize.width, pInt);
						processed = true;
					}
				}else if (ps.startsWith("max")){
					int pInt = Integer.parseInt(ps.substring(3));
					if (o == VERTICAL){
						prefSize.height = Math.min(prefSize.height, pInt);
						processed = true;
					}else if (o == HORIZONTAL){
						prefSize.width = Math.min(prefSize.width, pInt);
						processed = true;
					}
				}
			}
		}
		if (!processed && insets != null){
			prefSize.width += insets.left + insets.right;
			prefSize.height += insets.top + insets.bottom;
		}
		return prefSize;
	}

	public boolean isEmpty() {
		return layoutParams.isEmpty();
	}

	private final void layoutOverlapping(List<Layoutable> layoutables){
		Layoutable[] linear = layoutables.toArray(new Layoutable[0]);
		if (linear.length == 0){
			return;
		}

		for (Layoutable le : linear) {
			boolean coverH = false;
			boolean coverW = false;
			AlignmentPoint ap = null;
			Insets insets;
			Object[] params = layoutParams.get(le);
			if (params == null || !le.isVisible()){
				continue;
			}
			ap = AlignmentPoint.TOP_LEFT;
			insets = null;
			// Each child starts from this layout's relative flag, and its own RELATIVE or ABSOLUTE
			// parameter can override it.
			boolean relative = this.relative;
			for (int i = 0; i < params.length; i++) {
				try {
					Object param = params[i];
					// Every parameter is compared as text, so String keywords and enum-like
					// objects whose text matches are treated alike. Finally, the text is matched
					// against AlignmentPoint names, so strings like "center" also work.
					String paramStr = String.valueOf(params[i]);
					if (RELATIVE.equalsIgnoreCase(paramStr)){
						relative = true;
					}else if (ABSOLUTE.equalsIgnoreCase(paramStr)){
						relative = false;
					}else if (COVER.equalsIgnoreCase(paramStr)){
						coverW = true;
						coverH = true;
					}else if (COVER_WIDTH.equalsIgnoreCase(paramStr)){
						coverW = true;
					}else if (COVER_HEIGHT.equalsIgnoreCase(paramStr)){
						coverH = true;
					}else if (param instanceof AlignmentPoint){
						ap = (AlignmentPoint) param;
					}else if (param instanceof Insets){
						insets = (Insets) param;
					}else{
						for (AlignmentPoint a : AlignmentPoint.values()) {
							if (a.name().equalsIgnoreCase(paramStr)){
								ap = a;
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Relative children are placed from 0,0 instead of this layout's own position.
			int ax = relative ? 0 : x;
			int ay = relative ? 0 : y;

			int lw = le.getWidth();
			int lh = le.getHeight();
			// A covered dimension takes this layout's full extent; an uncovered one keeps the
			// child's current size, which the alignment then offsets. Example: width 200, child
			// width 50, a horizontal-center alignment gives ax += 75.
			int fw = coverW ? width : lw;
			int fh = coverH ? height : lh;
			
			if (ap.isHorizontalCenter()){
				ax += (width-fw)/2;
			}else if (ap.isHorizontalRight()){
				ax += width-fw;
			}
			if (ap.isVerticalCenter()){
				ay += (height-fh)/2;
			}else if (ap.isVerticalBottom()){
				ay += height-fh;
			}

			setBounds(le, ax, ay, fw, fh, insets);

			// Nested layouts are laid out explicitly, because setBounds relays them out only when
			// their bounds change.
			if (le instanceof MultiLayout){
				MultiLayout layout = (MultiLayout) le;
				layout.doLayout();
			}

		}
		
		// Clips are applied after all children have their bounds, so a Layoutable clip target
		// reflects this pass.
		applyClip(layoutables);
	}

	private final void layoutLinear(Orientation o, List<Layoutable> layoutables){
		Layoutable[] linear = layoutables.toArray(new Layoutable[0]);
		if (linear.length == 0){
			return;
		}
		
		
		
		// The space to distribute is this layout's width for a row or its height for a column.
		// maxSizes defaults to 10000000, meaning effectively unbounded.
		int maxSize = o == HORIZONTAL ? width : height;
		int[] minSizes = new int[linear.length];
		int[] maxSizes = new int[linear.length];
		int[] snap = new int[linear.length];
		Insets[] insets = new Insets[linear.length];
		boolean[] isRelative = new boolean[linear.length];
		for (int i = 0; i < linear.length; i++) {
			maxSizes[i] = 10000000;
		}
		AlignmentPoint[] alignments = new AlignmentPoint[linear.length];
		int[] weights = new int[linear.length];
		for (int i = 0; i < linear.length; i++) {
			Layoutable le = linear[i];
			Object[] params = layoutParams.get(le);
			// Hidden or unregistered children are nulled in the snapshot. With minimum 0 and
			// weight 0 they stay at size 0 and are skipped when placed.
			if (!le.isVisible() || params == null){
				linear[i] = null;
				continue;
			}
			Dimension prefSize = le.getPreferredSize();
			boolean processed = false;
			for (int pIdx = 0; pIdx < params.length; pIdx++) {
				Object p = params[pIdx];

				if (p instanceof AlignmentPoint){
					alignments[i] = (AlignmentPoint) p;
					continue;
				}
				if (p instanceof Insets){
					insets[i] = (Insets) p;
					continue;
				}
				try {
					if (p instanceof String && StringSplitter.isInteger((String)p)){
						p  = Integer.parseInt((String) p);
					}
					// A plain number, or a numeric string, fixes the size exactly by setting both
					// minimum and maximum.
					if (p instanceof Number){
						int value = ((Number)p).intValue();
						minSizes[i] = value;
						maxSizes[i] = value;
						processed = true;
					}else{
						String param = String.valueOf(params[pIdx]);
						if (param.equalsIgnoreCase(RELATIVE)){
							isRelative[i] = true;
						}else if (param.equalsIgnoreCase(FIX_PREFERRED_SIZE)){
							if (prefSize != null) {
								int value = o == HORIZONTAL ? prefSize.width : prefSize.height;
								minSizes[i] = value;
								maxSizes[i] = value;
								processed = true;
							}
						}else if (param.equalsIgnoreCase(MIN_PREFERRED_SIZE)){
							if (prefSize != null) {
								int value = o == HORIZONTAL ? prefSize.width : prefSize.height;
								minSizes[i] = value;
								processed = true;
							}
						}else if (param.equalsIgnoreCase(MAX_PREFERRED_SIZE)){
							if (prefSize != null) {
								int value = o == HORIZONTAL ? prefSize.width : prefSize.height;
								maxSizes[i] = value;
								processed = true;
							}
						}else if (param.startsWith("min")){
							minSizes[i] = Integer.parseInt(param.substring(3));
						}else if (param.startsWith("max")){
							maxSizes[i] = Integer.parseInt(param.substring(3));
						}else if (param.startsWith("snap")){
							snap[i] = Integer.parseInt(param.substring(4));
						}else if (param.startsWith("w")){
							int weight = Integer.parseInt(param.substring(1));
							weights[i] = weight;
							processed = true;
						}
					}
				} catch (Exception e) {
					System.err.println("Error on: "+p);
					e.printStackTrace();
				}
			}
			// Unsized children keep their current width (row) or height (column) as both minimum
			// and maximum.
			if (!processed){
				int size = o == HORIZONTAL ? le.getWidth() : le.getHeight();
				minSizes[i] = size;
				maxSizes[i] = size;
			}
		}

		// distribute the available space by weight, honoring min/max sizes and snap steps
		int[] layouted = new int[linear.length];
		int rest = maxSize;
		// The loop stops when space runs out, no child can grow, or a round leaves rest unchanged
		// after lastTurn has had one extra round. Example: width 300, child A "100", child B "w1":
		// A is raised to its minimum, leaving 200, and B gets round(200/1*1) = 200.
		int remember = rest + 1;
		int weightSum = 1;
		boolean lastTurn = false;
		while (rest > 0 && weightSum > 0 &&
				(remember > rest || !lastTurn)){
			weightSum = 0;
			lastTurn = remember == rest;
			remember = rest;
			for (int i = 0; i < layouted.length; i++) {
				// Minimums are granted first and subtracted from rest, even if this makes rest
				// negative.
				if (layouted[i] < minSizes[i]){
					rest -= minSizes[i] - layouted[i];
					layouted[i] = minSizes[i];
				}
				if (layouted[i] < maxSizes[i]){
					weightSum += weights[i];
				}
			}
			// Each growable child receives rest/weightSum times its weight, capped by its maximum
			// and by what is left.
			float factor = ((float)rest)/weightSum;
			for (int i = 0; i < layouted.length; i++) {
				int addSize = Math.min(maxSizes[i]-layouted[i], Math.round(factor*weights[i]));

				if (addSize > rest){
					addSize = rest;
				}
				
				if (addSize >= 0){
					int newSize = layouted[i]+addSize;
					
					int sn = snap[i];
					if (sn > 0){
						// Snapping trims the size back to a multiple of sn above the minimum. With
						// snap 30, minimum 0 and 200 offered, 230 % 30 = 20, so the child settles
						// at 180 and the leftover 20 stays unused. In the final round, another
						// step is added only if rest and the maximum both allow it.
						int diff = Math.max(0, (newSize-minSizes[i]+sn))%sn;
						newSize -= diff;
						if (newSize < minSizes[i]){
							newSize = minSizes[i];
						}
						
						if (lastTurn && sn <= rest && newSize+sn <= maxSizes[i]){
							newSize += sn;
						}
						addSize = newSize-layouted[i];
					}
					
					layouted[i] = newSize;
					rest -= addSize;
				}
			}
		}
		
		int offset = 0;
		for (int i = 0; i < linear.length; i++) {
			Layoutable le = linear[i];
			if (le == null || !le.isVisible()){
				continue;
			}
			int size = layouted[i];
			// isRelative is set only by an explicit RELATIVE parameter; this layout's relative
			// flag is not consulted here.
			int ax = isRelative[i] ? 0 : x;
			int ay = isRelative[i] ? 0 : y;
			
			AlignmentPoint ap = alignments[i];
			if (o == HORIZONTAL){
				int ah = height;
				int thisAy = 0;
				// Without an alignment the child fills the row's height; with one it keeps its own
				// height, moved to the bottom for the BOTTOM variants, centered for LEFT, CENTER
				// and RIGHT, and left at the top otherwise.
				if (ap != null){
					ah = le.getHeight();
					if (ap == AlignmentPoint.BOTTOM_LEFT || ap == AlignmentPoint.BOTTOM || ap == AlignmentPoint.BOTTOM_RIGHT){
						thisAy = (height) - ah;
					}else if (ap == AlignmentPoint.LEFT || ap == AlignmentPoint.CENTER || ap == AlignmentPoint.RIGHT){
						thisAy = (height-ah)/2;
					}
				}
				setBounds(le, ax + offset, ay + thisAy, size, ah, insets[i]);
			}else{
				int aw = width;
				int thisAx = 0;
				// Column counterpart: the child fills the width unless aligned; the RIGHT variants
				// go to the right edge, and BOTTOM, CENTER and TOP are centered.
				if (ap != null){
					aw = le.getWidth();
					if (ap == AlignmentPoint.BOTTOM_RIGHT || ap == AlignmentPoint.RIGHT || ap == AlignmentPoint.TOP_RIGHT){
						thisAx = (width) - aw;
					}else if (ap == AlignmentPoint.BOTTOM || ap == AlignmentPoint.CENTER || ap == AlignmentPoint.TOP){
						thisAx = (width-aw)/2;
					}
				}
				setBounds(le, ax + thisAx, ay + offset, aw, size, insets[i]);
			}
			if (le instanceof MultiLayout){
				MultiLayout layout = (MultiLayout) le;
				layout.doLayout();
			}
			// Hidden children are skipped before this point, so they take no space in the running
			// offset.
			offset +=size;
		}
		
		applyClip(layoutables);
	}
	
	private final void applyClip(List<Layoutable> layoutables){
		Layoutable[] linear = layoutables.toArray(new Layoutable[0]);
		if (linear.length == 0){
			return;
		}
		
		for (int i = 0; i < linear.length; i++) {
			Layoutable le = linear[i];
			// A child without CLIP_TO gets setClip(null), so removing the marker also clears a
			// clip set earlier.
			Object[] params = layoutParams.get(le);
			if (!le.isVisible() || params == null){
				continue;
			}
			// the parameter following CLIP_TO is the clip target
			Object toClip = null;
			boolean clipTargetFollows = false;
			for (int pIdx = 0; pIdx < params.length; pIdx++){
				Object p = params[pIdx];
				if (CLIP_TO.equals(p)){
					clipTargetFollows = true;
				}else if (clipTargetFollows){
					toClip = p;
					break;
				}
			}
			
			// A CLIP_TO as the last parameter leaves toClip null and clears the clip. A following
			// value that is neither a Rectangle nor a Layoutable leaves the current clip
			// unchanged.
			if (toClip == null){
				le.setClip(null);
			}else if (toClip instanceof Rectangle){
				le.setClip((Rectangle)toClip);
			}else if (toClip instanceof Layoutable){
				Layoutable clipTo = (Layoutable) toClip;
				// The target's bounds are read at this moment, after it has been positioned in
				// this pass if it belongs to this group.
				le.setClip(new Rectangle(clipTo.getX(), clipTo.getY(), clipTo.getWidth(), clipTo.getHeight()));
			}
		}
	}

	/**
	 * Returns the live copy-on-write list, so callers can see changes made later by add and
	 * remove.
	 */
	public List<Layoutable> getElementsHorizontal() {
		return horizontal;
	}

	public List<Layoutable> getElementsVertical() {
		return vertical;
	}

	public List<Layoutable> getElementsOverlapping() {
		return overlapping;
	}

	public void setRelative(boolean relative) {
		this.relative = relative;
	}

	public boolean isRelative() {
		return relative;
	}

	public void setDebug(int level){
		this.debugLevel = level;
	}
	
	public int getDebug(){
		return debugLevel;
	}

	@Override
	public void setClip(Shape clip) {
		if (clip != null){
			throw new UnsupportedOperationException();
		}
	}

}
