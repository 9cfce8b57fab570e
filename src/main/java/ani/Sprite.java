package ani;

import ani.layout.Layoutable;
import ani.layout.MultiLayout;

import base.ImageBox;
import base.KImage;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.event.ChangeListener;

import unnamed.SpriteEvent;
import unnamed.EventProcessor;
import unnamed.SimpleAnimationStep;
import unnamed.ImageUser;
import unnamed.SizedContext;
import unnamed.StringSplitter;
import unnamed.AppWindow;

/**
 * A paintable element ordered by z-index, whose position, size and opacity change through a queue
 * of animation steps. currentStep is the settled state and animationSteps[0] is the running step.
 */
public abstract class Sprite implements Comparable, ImageUser, Layoutable, ComponentListener
{
	public static final Cursor	HAND_CURSOR;

	static
	{
		// If the lookup throws a NullPointerException, HAND_CURSOR stays null, so users must
		// accept a null cursor.
		Cursor handCursor;
		try
		{
			handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
		catch(NullPointerException e)
		{
			handCursor = null;
		}
		HAND_CURSOR = handCursor;
	}

	/**
	 * Supplies zeros for a first SimpleAnimationStep lacking values.
	 */
	private static final AnimationStep	EMPTY_STEP	= new AnimationStep(0, 0, 0, 0);

	private int zIndex;
	/**
	 * Holds a requested z-index until updateZIndex once the sprite is on a stage.
	 */
	private int pendingZIndex;
	private boolean zIndexChangeEnabled;
	/**
	 * Replaced, never mutated, so readers copy the reference once and see one consistent array.
	 */
	private volatile AnimationStep[] animationSteps;
	/**
	 * Null until the first step is added; the settled state animations interpolate from.
	 */
	private AnimationStep	currentStep;
	public SizedContext ctx;
	private String				id;
	private volatile String 	groupID;
	private boolean				mouseButtonDown;
	private volatile boolean				mouseInside;
	public volatile boolean			lastMouseActionDragged;
	private AffineTransform		currentTransform;
	private Shape				clipping;
	@Nullable public volatile Stage	stage;
	private boolean				visible	= true;
	private boolean				showing	= false;		// is set by paint()
	public ChangeListener changeListener;
	private boolean					ignoreClipOffscreen	= false;
	private Sprite tooltipSprite;
	private Cursor mouseCursor;
	private Cursor dragCursor;
	private Object clickFunction = null;
	private EventListener mouseEventListener;
	private volatile ComponentListener componentListener;
	private boolean dragging;
	private Map<String, Object> userData = null;
	private boolean destroyOnRemove = true;
	private AlignmentPoint alignmentPoint = AlignmentPoint.CENTER;
	private AlignmentPoint attachmentPoint = AlignmentPoint.CENTER;
	public int width;
	public int height;
	/**
	 * -1 until the first setPosition.
	 */
	private volatile int x = -1;
	private volatile int y = -1;
	/**
	 * The last screen position reported through a moved event.
	 */
	private volatile int screenX = -1;
	private volatile int screenY = -1;
	private volatile int lastWidth;
	private volatile int lastHeight;
	private volatile Dimension preferredSize;
	private volatile boolean pushDownEffect;
	private MultiLayout layoutManager;
	private boolean generateComponentEvents;
	private boolean removeTooltipWhenHidden;
	private boolean consumesMouse = true;
	private Shape clip;
	private Set<SpriteDecorator> spriteDecorators = new LinkedHashSet<>();
	/**
	 * Per-thread flag set by setBounds to stop setSize from dispatching.
	 */
	private ThreadLocal<Boolean> layoutSuppressed = new ThreadLocal<>();

	public Sprite(int zIndex)
	{
		this(zIndex, null);
	}

	public Sprite(int zIndex, String id)
	{
		this.zIndex = zIndex;
		this.pendingZIndex = zIndex;
		this.id = id;
		animationSteps = new AnimationStep[0];
	}

	public boolean setPosition(int x, int y)
	{
		// The first positioning makes a full AnimationStep the current step and always reports a
		// move.
		if(currentStep == null)
		{
			addAnimationStep(new AnimationStep(x, y));
			this.x = x;
			this.y = y;
			if(layoutManager != null && layoutManager.getDebug() > 0)
				System.out.println(StringSplitter.repeat("  ", layoutManager.getDebug()-1) + layoutManager + " setPosition(): "+AppWindow.formatStackElement(new Exception().getStackTrace()[1])+" @ " + this);
			dispatchComponentEvent(ComponentEvent.COMPONENT_MOVED);
			return true;
		}

		// Queued even if x and y are unchanged; the replace helper drops it when it looks like the
		// last step.
		addAnimationStepReplaceOnlyIfDifferent(new SimpleAnimationStep(x, y));
		if(this.x != x || this.y != y)
		{
			this.x= x;
			this.y = y;
				if(layoutManager != null && layoutManager.getDebug() > 0)
					System.out.println(StringSplitter.repeat("  ", layoutManager.getDebug()-1) + layoutManager + " setPosition(): "+AppWindow.formatStackElement(new Exception().getStackTrace()[1])+" @ " + this);
			dispatchComponentEvent(ComponentEvent.COMPONENT_MOVED);
			return true;
		}
		return false;
	}

	public void setVisible(boolean visible)
	{
		try
		{
			setVisible(visible, true);

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public AnimationStep setVisibleAnim(boolean visible)
	{
		try
		{
			return setVisible(visible, true);

		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * if animation is used, returns that step
	 */
	public AnimationStep setVisible(boolean visible, boolean animation)
	{
		// The visible flag is set whether or not a step is added; null is returned when animation
		// is false.
		AnimationStep visibleChangeAnimation = null;
		if(animation)
		{
			// only add animation if this one doesn't look like the last one (prevents starting the animation again if called twice)
			if(currentStep == null)
			{ // no animation
				// The last argument is 255 when visible and 0 when hidden. Before any step exists
				// a full step is needed; afterwards only that value is changed.
				visibleChangeAnimation = new AnimationStep(0, 0, 0, visible ? 255 : 0);
			}
			else
				visibleChangeAnimation = new SimpleAnimationStep(0, visible ? 255 : 0, false);
			addAnimationStepReplaceOnlyIfDifferent(visibleChangeAnimation);
		}
		this.visible = visible;
		return visibleChangeAnimation;
	}

	/**
	 * -1 keeps that dimension. Change detection uses getWidth/getHeight, so while ctx is set, only
	 * ctx's values count. Example: ctx reports 100, and setSize(50, -1) stores 50 but returns
	 * false without an event.
	 */
	public boolean setSize(int width, int height)
	{
		boolean changed = false;
		int oldWidth = getWidth();
		int oldHeight = getHeight();
		if(width != -1)
			this.width = width;
		if(height != -1)
			this.height = height;
		if(oldWidth != getWidth() || oldHeight != getHeight())
		{
			if(layoutManager != null && layoutManager.getDebug() > 0)
				System.out.println(StringSplitter.repeat("  ", layoutManager.getDebug()-1) + layoutManager + " setSize(): "+AppWindow.formatStackElement(new Exception().getStackTrace()[1])+" @ " + this);
			// The flag is set only by setBounds, which sends the resize event itself after the
			// move.
			Boolean suppressed = layoutSuppressed.get();
			if(suppressed == null || !suppressed)
				dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
			changed = true;
		}
		return changed;

	}

	private final void dispatchComponentEvent(int id)
	{
		try
		{
			// The volatile listener chain is read once, so a concurrent add or remove cannot null
			// it mid-dispatch. Other event ids are ignored.
			ComponentListener l = componentListener;
			if (l != null)
			{
				if (layoutManager != null && layoutManager.getDebug() > 0)
					System.out.println(StringSplitter.repeat("  ", layoutManager.getDebug() - 1) + layoutManager
							+ " dispatchComponentEvent(): " + id + " @ " + AppWindow.formatStackElement(new Exception().getStackTrace()[1]) + " @ " + this);
				switch (id)
				{
					case ComponentEvent.COMPONENT_MOVED:
						l.componentMoved(new SpriteEvent(this, id));
						break;
					case ComponentEvent.COMPONENT_RESIZED:
						l.componentResized(new SpriteEvent(this, id));
						break;
					case ComponentEvent.COMPONENT_SHOWN:
						l.componentShown(new SpriteEvent(this, id));
						break;
					case ComponentEvent.COMPONENT_HIDDEN:
						l.componentHidden(new SpriteEvent(this, id));
						break;
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the width of the sizing context, if set, else the stored width.
	 */
	public int getWidth()
	{
		try
		{
			return ctx != null ? ctx.getWidth() : (width);
		}
		catch (NullPointerException e)
		{
			return 0;
		}
	}

	/**
	 * Returns the height of the sizing context, if set, else the stored height.
	 */
	public int getHeight()
	{
		try
		{
			return ctx != null ? ctx.getHeight() : (height);
		}
		catch (NullPointerException e)
		{
			return 0;
		}
	}

	/**
	 * Sets the width to a static value.
	 */
	public void setWidth(int width)
	{
		// Compares the stored field, not getWidth, and ignores setBounds suppression.
		int oldWidth = this.width;
		this.width = width;
		if(oldWidth != this.width)
		{
			dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
		}
	}

	/**
	 * Sets the height to a static value.
	 */
	public void setHeight(int height)
	{
		int oldHeight = this.height;
		this.height = height;
		if(oldHeight != this.height)
		{
			dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
		}
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * The size is set first with resize events suppressed on this thread, then the position, so a
	 * single RESIZED fires after MOVED. The finally clears the flag, so later setSize calls on
	 * this thread dispatch again.
	 */
	public boolean setBounds(int x, int y, int width, int height)
	{
		boolean sizeChanged, positionChanged;

		try
		{
			layoutSuppressed.set(true);
			sizeChanged = setSize(width, height);
			positionChanged = setPosition(x, y);
			if(sizeChanged)
				dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
		}
		finally
		{
			layoutSuppressed.remove();
		}
		return sizeChanged || positionChanged;
	}

	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * This returns the current animation step but ignores, if it is a delay
	 * step. That means it represents the actual step that is running its
	 * animation right now.
	 */
	public AnimationStep getActualCurrentAnimationStep()
	{
		// Walks the leading zero-duration steps and returns the last of them. It falls back to
		// currentStep when the first queued step has a duration.
		AnimationStep s = currentStep;
		AnimationStep[] steps = animationSteps;
		if(steps.length > 0)
			for(AnimationStep step : steps)
			{
				if(step.durationNanos != 0)
					break;
				s = step;
			}
		return s;
	}

	/**
	 * By default, the z-index is not allowed to be changed once the sprite has
	 * been added to a stage. But some sprites may want
	 * to enable this behavior. In these cases, set the enabled flag to true.
	 */
	public void setZIndexChangeEnabled(boolean enabled)
	{
		try
		{
			if(stage == null)
				zIndexChangeEnabled = enabled;
			else
				rejectZIndexChange();
		}
		catch (NullPointerException ignored)
		{

		}
	}

	public String getID()
	{
		return id;
	}

	/**
	 * CAUTION: Do not call this method if there are still existing references
	 * to this sprite in maps, because the sprite might have a new position in
	 * the id map then!
	 */
	public void setID(String id)
	{
		try
		{
			this.id = id;
		}
		catch (NullPointerException ignored)
		{

		}
	}

	public int getZIndex()
	{
		return zIndex;
	}

	public boolean isZIndexChangeAllowed()
	{
		return zIndexChangeEnabled;
	}

	/**
	 * Sets a new z-index for this sprite. Once the sprite is on a stage, the
	 * z-index is not changed immediately but on the next updateZIndex() call.
	 */
	public void setZIndex(int zIndex)
	{
		// Once on a stage the new value waits as pending until updateZIndex, and the stage is told
		// to re-sort. Before a stage it applies at once.
		if(!zIndexChangeEnabled && stage != null)
			rejectZIndexChange();
		else
		{
			if(this.zIndex != zIndex)
			{
				pendingZIndex = zIndex;
				if(stage != null)	// changed after adding to a stage
					stage.needZIndexUpdate();
				else	// changed before adding to a stage
					this.zIndex = zIndex;
			}
		}
	}

	public boolean updateZIndex()
	{
		// Returns true when the applied value differs, so the caller knows to re-sort.
		boolean sort = zIndex != pendingZIndex;
		zIndex = pendingZIndex;
		return sort;
	}

	private final void rejectZIndexChange()
	{
		try
		{
			// This RuntimeException reaches the caller; the catch only covers
			// NullPointerException.
			throw new RuntimeException("not allowed");

		}
		catch (NullPointerException ignored)
		{

		}
	}

	@Nullable
	public Stage getStage()
	{
		return stage;
	}

	public void setStage(Stage stage)
	{
		this.stage = stage;
		// Leaving a stage marks the sprite as not showing, which fires a hidden event.
		if(stage == null)
		{
			setShowing(false);
		}
	}

	public void setGroupID(String groupID)
	{
		try
		{
			this.groupID = groupID;
		}
		catch (NullPointerException ignored)
		{

		}
	}

	public String getGroupID()
	{
		return groupID;
	}

	/**
	 * Creates a new animationSteps object, that is not the same as any array
	 * used for painting.
	 */
	public final synchronized AnimationStep removeFirstAnimationStep(long nanoTimeDeltaSpill)
	{
		// Precondition: the queue is not empty, otherwise indexing element 0 fails. The removed
		// step is returned, and the caller makes it the new currentStep.
		AnimationStep s = animationSteps[0];
		s.callStopObserver(this);
		// The next step starts at the earlier of the frame time and the removed step's end, so a
		// late frame does not stretch it. Example: the step ends at 1000 and the frame time is
		// 1300, so the next step starts at 1000 with 300 ns already elapsed.
		long nanoTime = nanoTimeDeltaSpill;
		long maxNanoTime = s.getEndNanos();
		if(maxNanoTime < nanoTime)
			nanoTime = maxNanoTime;

		// A fresh, shorter array is published instead of shifting in place. A painter still
		// holding the old reference keeps seeing a consistent queue.
		AnimationStep[] tmp = this.animationSteps;
		AnimationStep[] remaining = new AnimationStep[tmp.length - 1];
		System.arraycopy(tmp, 1, remaining, 0, tmp.length - 1);
		if(remaining.length > 0)
		{
			remaining[0].started(nanoTime);
			remaining[0].callStartObserver(this);
		}
		animationSteps = remaining;
		return tmp[0];
	}

	/**
	 * Creates a new animationSteps array that is different from the current
	 * one, so a concurrent painting using the array won't see inconsistent
	 * data.
	 */
	public synchronized void addAnimationStep(AnimationStep step)
	{
		// The very first step becomes currentStep; a SimpleAnimationStep missing values gets them
		// from the all-zero EMPTY_STEP. Later steps inherit their unset values from the last
		// queued step, or from currentStep when the queue is empty.
		if(currentStep == null)
		{
			if(step instanceof SimpleAnimationStep && !step.hasAllValues())
			{
				step.transferValuesFrom(EMPTY_STEP);
			}
			currentStep = step;
		}
		else
		{
			AnimationStep previous;
			if(animationSteps == null || animationSteps.length == 0)
			{
				previous = currentStep;
			}
			else
				previous = animationSteps[animationSteps.length - 1];
			step.transferValuesFrom(previous);
		}
		// The step is always appended to the queue, the first one included. Only a step entering
		// an empty queue on a stage is started here; otherwise startAnimation or
		// removeFirstAnimationStep starts it.
		AnimationStep[] steps = new AnimationStep[animationSteps.length + 1];
		System.arraycopy(animationSteps, 0, steps, 0, animationSteps.length);
		steps[animationSteps.length] = step;
		if(animationSteps.length == 0 && stage != null)
		{
			step.started(stage.getCurrentNanoTime());
			step.callStartObserver(this);
		}
		animationSteps = steps;
		repaint();
	}

	/**
	 * Adds a new animation step and erases the existing ones, but only if it looks
	 * different from the last step (calls looksDifferentTo()). (comparable to "replace operation")
	 */
	public synchronized void addAnimationStepReplaceOnlyIfDifferent(AnimationStep step)
	{
		// Before any step exists there is nothing to compare against, so the step is simply added.
		if(currentStep == null)
		{
			addAnimationStep(step);
			return;
		}
		AnimationStep last = lastAnimationStep();
		// Values are transferred before comparing, so fields the new step leaves unset never count
		// as a difference.
		step.transferValuesFrom(last);
		// A differing look or delete flag cancels the queue at its current intermediate state,
		// including pending deletion, and restarts from there. An identical step is dropped, so a
		// repeated call does not restart an animation.
		if(last == null || last.looksDifferentTo(step) || last.delete != step.delete)
		{
			cancelAnimationStepsAndDeletion();
			addAnimationStep(step);
		}
	}

	public void repaint()
	{
		if(stage != null)
			stage.repaint();
	}

	/**
	 * return true, if a deletion is queued, but not yet executed. That means
	 * that mustDelete() of the current step returns also true.
	 */
	public boolean mustDelete()
	{
		try
		{
			return currentStep != null && currentStep.mustDelete();
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	public boolean isAnimationRunning()
	{
		return animationSteps.length > 0 || mustDelete();
	}

	/**
	 * Calculates the state of the current animation step before paint() is
	 * called. The operation is entirely synchronized.
	 */
	public final synchronized void preparePaint(PaintContext ctx, boolean suppressAfterDragOperationAlreadyDone)
	{
		// Order matters: finished steps are advanced first, then the size is updated, then the
		// clip and step state are computed, then alignment is applied, and only then are clip and
		// transform captured. The method is synchronized with the queue mutators.
		try
		{
			// finish passed animations, if some step was longer, than 1 frame
			advanceAnimations(ctx);
			// update the width and height, so all offsets are corrected. (for scaling)
			updateSize(ctx);
			if(clip != null)
			{
				ctx.setClip(AppWindow.intersect(clip, ctx.getClip()));
			}
			// A sprite that never received a step paints fully transparent.
			if(animationSteps.length == 0 && currentStep == null)
			{
				ctx.setOpacity(0);
				return;
			}
			else
			{
				// calculate the state of the current animation step
				if(animationSteps.length == 0)
					currentStep.preparePaint(ctx, suppressAfterDragOperationAlreadyDone, this);
				else
					animationSteps[0].preparePaint(currentStep, ctx, suppressAfterDragOperationAlreadyDone, this);
				// apply the alignment to the transform
				AffineTransform t = ctx.getTransform();
				applyAlignmentTransform(t);
				ctx.getGraphics().setTransform(t);
				if(this instanceof GroupSprite)
					captureClipAndTransform(ctx);
			}

			if(!suppressAfterDragOperationAlreadyDone)
			{
				// Moved and resized events come from the painted screen position and size only
				// when enabled, and only on the pass that is not flagged as suppressed.
				if(generateComponentEvents)
				{
					Point p = getLocationOnScreen();
					if(p != null && (screenX != p.x || screenY != p.y))
					{
						screenX = p.x;
						screenY = p.y;
						dispatchComponentEvent(ComponentEvent.COMPONENT_MOVED);
					}
					int width = getWidth();
					int height = getHeight();
					if(lastWidth != width || lastHeight != height)
					{
						lastWidth = width;
						lastHeight = height;
						dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);
					}
				}
			}


		}
		catch (NullPointerException ignored)
		{

		}
	}

	private final void captureClipAndTransform(PaintContext ctx)
	{
		try
		{
			// At zero opacity the transform is cleared, so containsScreenPoint returns false and
			// an invisible sprite cannot be hit.
			if(ctx.getOpacity() <= 0)
			{
				setShowing(false);
				clipping = null;
				currentTransform = null;
			}
			else
			{
				clipping = ctx.getClip();
				// The previous transform object is passed in as the target to reuse it.
				currentTransform = ctx.getTransform(currentTransform);
			}

		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * Changes the transform and translates so the center of the sprite lies on
	 * the origin and the group offset is substracted from it. Afterwards paint
	 * can be called.
	 */
	public void applyAlignmentTransform(AffineTransform currentTransform)
	{
		// First the sprite is shifted by half its own size for its alignment point, then by half
		// the negated parent size for its attachment point. Example: TOP_LEFT on 100x40 translates
		// (50, 20); a TOP_LEFT attachment on an 800x600 stage translates (-400, -300).
		applyAlignment(currentTransform, alignmentPoint, getWidth(), getHeight());
		String groupID = this.groupID;
		Stage stage = this.stage;
		if(stage != null)
		{
			int w = 0, h = 0;
			// The parent is the group sprite when a group ID is set, otherwise the stage. An
			// unknown group leaves w and h at 0, so no attachment shift is applied.
			if(groupID != null)
			{
				Sprite group = stage.getSprite(groupID);
				if(group != null)
				{
					w = group.getWidth();
					h = group.getHeight();
				}
			}
			else
			{
				w = stage.getWidth();
				h = stage.getHeight();
			}
			if(w != 0 || h != 0)
				applyAlignment(currentTransform, attachmentPoint, -w, -h);
		}

	}

	/**
	 * Does nothing. Subclasses may override this method.
	 */
	public void updateSize(PaintContext ctx)
	{
	}

	public void applyAlignment(AffineTransform currentTransform,
			AlignmentPoint alignmentPoint, int w, int h)
	{
		try
		{
			// Halves use integer division and round toward zero, so a width of 101 moves by 50. A
			// null alignment point throws inside the switch and is swallowed, so no shift is
			// applied.
			if(w == 0 && h == 0)
				return;
			switch(alignmentPoint)
			{
				case TOP_LEFT:
					currentTransform.translate(w / 2, h / 2);
					break;
				case TOP:
					currentTransform.translate(0, h / 2);
					break;
				case TOP_RIGHT:
					currentTransform.translate(-w / 2, h / 2);
					break;
				case RIGHT:
					currentTransform.translate(-w / 2, 0);
					break;
				case BOTTOM_RIGHT:
					currentTransform.translate(-w / 2, -h / 2);
					break;
				case BOTTOM:
					currentTransform.translate(0, -h / 2);
					break;
				case BOTTOM_LEFT:
					currentTransform.translate(w / 2, -h / 2);
					break;
				case LEFT:
					currentTransform.translate(w / 2, 0);
					break;
				case CENTER:
					// do nothing
			}

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public void applyAlignment(Point p,
			AlignmentPoint alignmentPoint, int w, int h)
	{
		try
		{
			// Same offsets as the transform variant, applied to a point; Point.translate adds the
			// offsets in place.
			if(w == 0 && h == 0)
				return;
			switch(alignmentPoint)
			{
				case TOP_LEFT:
					p.translate(w / 2, h / 2);
					break;
				case TOP:
					p.translate(0, h / 2);
					break;
				case TOP_RIGHT:
					p.translate(-w / 2, h / 2);
					break;
				case RIGHT:
					p.translate(-w / 2, 0);
					break;
				case BOTTOM_RIGHT:
					p.translate(-w / 2, -h / 2);
					break;
				case BOTTOM:
					p.translate(0, -h / 2);
					break;
				case BOTTOM_LEFT:
					p.translate(w / 2, -h / 2);
					break;
				case LEFT:
					p.translate(w / 2, 0);
					break;
				case CENTER:
					// do nothing
			}

		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * Calling this method will cause to skip an animation to finish. The
	 * animation is set to the last calculated intermediate position. Thus, if a
	 * sprite was moved, it will suddenly appear at the new target position, but
	 * not any delay will occur.
	 * <p/>
	 * callStopObserver defines, if the stop() method of the current animation
	 * step will be called.
	 * <p/>
	 * The return value is the percentage of the animation already done. If no
	 * animation was set, the result will be 1.
	 */
	public synchronized float cancelAnimationSteps(boolean callStopObserver)
	{
		try
		{
			return cancelAnimationSteps(callStopObserver, false);

		}
		catch (NullPointerException e)
		{
			return 0;
		}
	}

	/**
	 * Calling this method will cause to skip the animation to finish. The
	 * animation is set to the last calculated intermediate position. Thus, if a
	 * sprite was moved, it will suddenly appear at the new target position, but
	 * not any delay will occur.
	 * <p/>
	 * callStopObserver defines, if the stop() method of the current animation
	 * step will be called. withDeletion defines, if the delete flag of the
	 * steps is carried over.
	 * <p/>
	 * The return value is the percentage of the animation already done.
	 */
	public synchronized float cancelAnimationSteps(boolean callStopObserver,
			boolean withDeletion)
	{
		// Nothing to cancel returns 1 without touching state. This happens when no step was ever
		// added, or when the queue is empty and either withDeletion is false or the current step
		// has no delete flag.
		AnimationStep cs = this.currentStep;
		if(cs == null)
			return 1;

		AnimationStep as = animationSteps.length > 0 ? animationSteps[0] : null;
		AnimationStep finalStep;
		float percentage;
		if(as != null)
		{
			percentage = as.getAnimationPercentage();
			// At or above 0.99999999 the running step counts as finished, so it is re-queued
			// unchanged rather than interpolated. Its stop observer is not called here, because
			// removeFirstAnimationStep calls it when that same step is later removed.
			if(percentage >= 0.99999999)
			{
				callStopObserver = false;
				if(withDeletion && as.delete)
				{
					cs = as;
					finalStep = cs.interpolateWith(cs, percentage,
							withDeletion);
				}
				else
					finalStep = as;
			}
			else
				finalStep = as.interpolateWith(cs, percentage, withDeletion);
		}
		else if(withDeletion && cs.delete)
		{
			percentage = 1; // needed, so the current animation step gets
							// the delete flag
			finalStep = cs.interpolateWith(cs, percentage, withDeletion);
		}
		else
			return 1;
		// Resetting to the no-step state makes addAnimationStep treat finalStep as the first step
		// ever. It becomes currentStep and also the single queued step, and it starts at once if
		// the sprite is on a stage.
		currentStep = null;
		animationSteps = new AnimationStep[0];
		addAnimationStep(finalStep);
		if(as != null && callStopObserver)
			as.callStopObserver(this);
		return percentage;
	}

	public float cancelAnimationSteps()
	{
		try
		{
			return cancelAnimationSteps(true);

		}
		catch (NullPointerException e)
		{
			return 0;
		}
	}

	public float cancelAnimationStepsAndDeletion()
	{
		try
		{
			return cancelAnimationSteps(true, true);

		}
		catch (NullPointerException e)
		{
			return 0;
		}
	}

	/**
	 * Finalize every animation step, if the end time is before the current nano
	 * time. (The nano time of the ctx.)
	 */
	private final void advanceAnimations(PaintContext ctx)
	{
		int iter = 0;
		// Every queued step whose end lies before the frame time is finished in one pass. When
		// currentStep is null, the first step is taken over at once.
		while(animationSteps.length > 0
				&& (currentStep == null || animationSteps[0]
					.isOver(ctx.getNanoTime())))
		{
			currentStep = removeFirstAnimationStep(ctx.getNanoTime());
			iter++;
			// After 1000 iterations the loop logs a stack trace and stops, so a step that never
			// ends cannot hang the paint thread.
			if(iter > 1000)
			{
				new Exception(
						"Detected potential endless loop painting: "
								+ this
								+ ", stage: "
								+ stage
								+ ", animationSteps: "
								+ Arrays.toString(animationSteps))
						.printStackTrace();
				break;
			}
		}
	}

	/**
	 * The graphics context is already prepared before calling this method.
	 */
	public final void paint(PaintContext ctx)
	{
		try
		{
			// Captured before the opacity check, so a sprite that turned transparent loses its
			// hit-test transform.
			captureClipAndTransform(ctx);

			if(ctx.getOpacity() > 0)
			{
				ctx.applyState();
				boolean stillOnScreen = ctx.isStillOnScreen(this);
				// The cursor is still set while dragging even after the sprite left the screen.
				if(dragging || stillOnScreen)
				{
					// Do this also, when this is not on the screen anymore! (That means, that onscreen = false,
					// but the paint was done in this frame, before the sprite is no more painted.)
					if(mouseCursor != null && isCursorChangeNeeded(ctx))
					{
						if(dragging && dragCursor != null)
							ctx.setMouseCursor(dragCursor);
						else
							ctx.setMouseCursor(mouseCursor);
					}
				}
				if(stillOnScreen)
				{

					setShowing(true);
					// The push-down effect offsets by 2 pixels while the mouse is down inside the
					// sprite.
					if(isPushDownEffect() && ctx.isMouseDown() && isMouseInside(ctx))
						ctx.translate(2, 2);
					// Decorators paint before doPaint, so they sit underneath the sprite's own
					// content.
					paintDecorators(ctx);
					doPaint(ctx);

				}
				else
					setShowing(false);
			}

		}
		catch (NullPointerException ignored)
		{

		}
	}

	private final void paintDecorators(PaintContext ctx)
	{
		try
		{
			for(SpriteDecorator d : spriteDecorators)
			{
				// Each decorator paints unclipped; the clip is restored after every decorator.
				Shape clip = ctx.getClip();
				ctx.setClip(null);
				d.paint(this, ctx);
				ctx.setClip(clip);
			}
		}
		catch(NullPointerException ignored)
		{}
	}

	public Set<SpriteDecorator> getSpriteDecorators()
	{
		return spriteDecorators;
	}

	public void addSpriteDecorator(SpriteDecorator spriteDecorator)
	{
		try
		{
			spriteDecorators.add(spriteDecorator);
		}
		catch(NullPointerException ignored)
		{}
	}

	public void removeSpriteDecorator(SpriteDecorator spriteDecorator)
	{
		try
		{
			spriteDecorators.remove(spriteDecorator);
		}
		catch(NullPointerException ignored)
		{}
	}

	private final void setShowing(boolean showing)
	{
		try
		{
			// Visibility callbacks fire only on an actual change.
			if(this.showing != showing)
			{
				this.showing = showing;
				if(this.showing)
					gotVisible();
				else
					gotInvisible();
			}

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public void gotVisible()
	{
		if(stage != null)
			stage.requestRelayout();
		revalidateLayout();
		dispatchComponentEvent(ComponentEvent.COMPONENT_SHOWN);
	}

	public void gotInvisible()
	{
		if(stage != null)
			stage.requestRelayout();
		revalidateLayout();
		dispatchComponentEvent(ComponentEvent.COMPONENT_HIDDEN);
	}

	public void revalidateLayout()
	{
		if(layoutManager != null)
			layoutManager.revalidate();
	}

	public void doLayout()
	{
		try
		{
			dispatchComponentEvent(ComponentEvent.COMPONENT_RESIZED);

		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * Makes this sprite paint itself. This method has to be thread safe! The
	 * graphics context is already prepared before calling this method.
	 */
	public abstract void doPaint(PaintContext ctx);

	/**
	 * Compares the z-index to other sprites
	 */
	public int compareTo(Object compareSprite)
	{
		try
		{
			// A null argument yields 0; a non-Sprite throws ClassCastException, which is not
			// caught.
			return compareZIndex(this.zIndex, ((Sprite)compareSprite).zIndex);
		}
		catch(NullPointerException ignored)
		{}
		return 0;
	}

	private final int compareZIndex(int zIndex1, int zIndex2)
	{
		// Explicit comparison avoids the overflow a subtraction would hit. Example:
		// Integer.MIN_VALUE - 1 wraps to a positive value.
		return zIndex1 < zIndex2 ? -1 : zIndex1 == zIndex2 ? 0 : 1;
	}

	/**
	 * @return true, if the screen position lies inside of the bounds of this
	 * sprite. This calculation does not take the clipping of the current
	 * thread's paint context into account! It is assumed, that the event queue
	 * works like the paint queue!
	 */
	public boolean containsScreenPoint(int screenX, int screenY)
	{
		// Null before the first visible paint, or after painting at zero opacity.
		if(currentTransform == null)
			return false;
		Point p = mousePosInElement(screenX, screenY);
		if(p == null)
			return false;
		return isInside(p);
	}

	/**
	 * Transforms screen x and y coordinates to local sprite coordinates.
	 */
	public Point mousePosInElement(int screenX, int screenY)
	{
		// Requires currentTransform to be non-null. The result is stored in an int Point, so
		// coordinates are rounded.
		Point p = new Point(screenX, screenY);
		try
		{
			currentTransform.inverseTransform(p, p);
			return p;

		}
		catch (NoninvertibleTransformException e)
		{
			return null;
		}
	}

	/**
	 * Returns the position of the origin of the sprite on the screen. Thus the
	 * sprite is expected to be painted somewhere at this position. Works only
	 * for event thread and paint thread! (Does not work for other threads like
	 * game logic.)
	 */
	public Point getLocationOnScreen()
	{
		Point p = new Point();
		// Transforms the local origin, then subtracts the stage offset. Null until the sprite has
		// been painted visibly.
		p = (Point)(currentTransform == null ? null : currentTransform.transform(p, p));
		Stage stage = this.stage;
		if(p != null && stage != null)
		{
			Point off = stage.getLocationOffset();
			p.translate(-off.x, -off.y);
		}
		return p;
	}

	public Point2D getCenterOnScreen()
	{
		Point p = getLocationOnScreen();
		// Local coordinates run from 0 to width and height, so the center is the origin plus half
		// the size.
		return p == null ? null : new Point2D.Double(p.x + getWidth() / 2.0, p.y + getHeight() / 2.0);
	}

	public boolean getMouseButtonDown()
	{
		return mouseButtonDown;
	}

	public MouseEvent convertMouseEvent(Component newComponent, MouseEvent e)
	{
		try
		{
			return convertMouseEvent(newComponent, e, lastMouseActionDragged);

		}
		catch (NullPointerException ignored)
		{
			return null;
		}
	}

	/**
	 * Clones a MouseEvent and converts the coordinate source to this sprite.
	 */
	public MouseEvent convertMouseEvent(Component newComponent, MouseEvent e, boolean passIfDragged)
	{
		if(newComponent == null)
			return null;
		Point2D p = new Point2D.Double(e.getX(), e.getY());
		convertScreenCoordinatesToLocalCoordinates(p);
		// A release clears the button state before the hit test, so a release outside still clears
		// it.
		if(e.getID() == MouseEvent.MOUSE_RELEASED)
			mouseButtonDown = false;

		lastMouseActionDragged = (e.getID() == MouseEvent.MOUSE_DRAGGED);

		// if the sprite is hit, or a dragged or exited event
		if(passIfDragged || e.getID() == MouseEvent.MOUSE_DRAGGED
				|| e.getID() == MouseEvent.MOUSE_EXITED || isInside(p))
		{ // conversion-safe method used
			doInsideEvent(newComponent, true);
			if(e.getID() == MouseEvent.MOUSE_PRESSED)
				mouseButtonDown = true;
			// scale to the size of the new component and create an event
			scaleToComponent(newComponent, p);
			if(e.getID() == MouseEvent.MOUSE_WHEEL)
			{
				MouseWheelEvent mwe = (MouseWheelEvent)e;
				return new MouseWheelEvent(newComponent,
						e.getID(), e.getWhen(), e.getModifiers()
								| e.getModifiersEx(), (int)p.getX(),
						(int)p.getY(), e.getClickCount(), e.isPopupTrigger(),
						mwe.getScrollType(), mwe.getScrollAmount(), mwe
								.getWheelRotation());
			}
			else
			{
				return new MouseEvent(newComponent, e.getID(), e
						.getWhen(), e.getModifiers() | e.getModifiersEx(),
						(int)p.getX(), (int)p.getY(), e.getClickCount(), e
								.isPopupTrigger(), e.getButton());
			}
		}
		else
		{
			doInsideEvent(newComponent, false);
			return null;
		}
	}

	/**
	 * convers the local coordinates to the dimension of the new component
	 */
	private final void scaleToComponent(Component newComponent, Point2D p)
	{
		// Skipped for a zero size to avoid dividing by zero.
		if(getWidth() > 0 && getHeight() > 0)
		{
			Dimension d = newComponent.getSize();
			p.setLocation(p.getX() * d.width / getWidth(), p.getY()
					* d.height / getHeight());
		}
	}

	public void doInsideEvent(Component newComponent, boolean newInside)
	{
		// Synthetic enter and exit events are sent only on a change of inside state, at (1, 1) or
		// (-1, -1).
		if(newInside != this.mouseInside)
		{
			this.mouseInside = newInside;
			MouseEvent me = new MouseEvent(newComponent,
					mouseInside ? MouseEvent.MOUSE_ENTERED : MouseEvent.MOUSE_EXITED,
					System.currentTimeMillis(), 0, mouseInside ? 1 : -1,
					mouseInside ? 1 : -1, 0, false);
			if(newComponent instanceof EventProcessor)
				((EventProcessor)newComponent).processEvent(me);

			if(mouseEventListener instanceof MouseListener)
			{
				MouseListener l = (MouseListener)mouseEventListener;
				if(newInside)
					l.mouseEntered(me);
				else
					l.mouseExited(me);
			}
		}
	}

	/**
	 * Clones a MouseEvent and converts the coordinate source to this sprite.
	 */
	public MouseWheelEvent convertMouseWheelEvent(Component newComponent, MouseWheelEvent e)
	{
		// Unlike convertMouseEvent, this has no drag bypass and leaves the inside state untouched.
		try
		{
			Point2D p = new Point2D.Double(e.getX(), e.getY());
			convertScreenCoordinatesToLocalCoordinates(p);
			if(isInside(p))
			{ // conversion-safe method used
				// create an event
				return new MouseWheelEvent(newComponent, e
						.getID(), e.getWhen(), e.getModifiers(), (int)p.getX(),
						(int)p.getY(), e.getClickCount(), e.isPopupTrigger(), e
								.getScrollType(), e.getScrollAmount(), e
								.getWheelRotation());
			}
			else
				return null;

		}
		catch (NullPointerException ignored)
		{
			return null;
		}
	}

	/**
	 * @param p is relative to this sprite! (The x and y must be the absolute local coordinates.)
	 */
	public boolean isInside(Point2D p)
	{
		// NaN coordinates from a failed conversion fail every comparison, so they count as
		// outside.
		return p != null && isInsideBoundingBox(p) && isInsideClipping(p)
				&& !isTranslutientAt(p);
	}

	public boolean isInsideBoundingBox(Point2D p)
	{
		// The range is half-open: x equal to the width is outside.
		return p.getX() < getWidth() && p.getY() < getHeight() && p.getX() >= 0 && p.getY() >= 0;
	}

	public Shape getClipping()
	{
		return clipping;
	}

	public boolean isInsideClipping(Point2D p)
	{
		try
		{
			return clipping == null || clipping.contains(p);

		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	public boolean isTranslutientAt(Point2D p)
	{
		return false;
	}

	public AffineTransform getCurrentTransform()
	{
		return currentTransform;
	}

	public Point2D convertScreenCoordinatesToLocalCoordinates(int screenX,
			int screenY)
	{
		try
		{
			Point2D.Double p = new Point2D.Double(screenX, screenY);
			convertScreenCoordinatesToLocalCoordinates(p);
			return p;

		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	/**
	 * Converts a point on the screen into the sprite coordinate system using
	 * the transform of the last painting frame. The result has the exact float
	 * values and should be used for mouse event conversion.
	 */
	public void convertScreenCoordinatesToLocalCoordinates(Point2D p)
	{
		// NaN marks a point that cannot be converted, so isInside rejects it.
		if(currentTransform == null)
			p.setLocation(Double.NaN, Double.NaN);
		else
		{
			try
			{
				//re-using p is faster, no new objects needed
				p = currentTransform.inverseTransform(p, p);
			}
			catch (NoninvertibleTransformException e)
			{
				p.setLocation(Double.NaN, Double.NaN);
			}
		}

	}

	public Object getClickFunction()
	{
		return clickFunction;
	}

	/**
	 * the function to be called on clicking the button
	 */
	public void setClickFunction(Object code)
	{
		try
		{
			clickFunction = code;
		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * @return true, if a click function is set at the time when the method is called.
	 * (In the next frame, this can have a different state!)
	 */
	public boolean isClickable()
	{
		try
		{
			return getClickFunction() != null;
		}
		catch (NullPointerException e)
		{
			return false;
		}
	}

	public boolean isReady()
	{
		return currentStep != null || animationSteps.length > 0;
	}

	public void destroy()
	{
		// The stage is cleared directly, not via setStage, so no hidden event fires.
		try
		{
			mouseEventListener = null;
			changeListener = null;
			clickFunction = null;
			stage = null;
		}
		catch(NullPointerException ignored)
		{}
	}

	public boolean wantsFocus()
	{
		return false;
	}

	public boolean noFocusChangeOnTab()
	{
		return false;
	}

	/** returns the animation step to be executed last or the current step if no animation is scheduled */
	public AnimationStep lastAnimationStep()
	{
		try
		{
			AnimationStep[] steps = animationSteps;
			if (steps.length > 0)
				return steps[steps.length - 1];
			else
				return currentStep;

		}
		catch (NullPointerException ignored)
		{
			return null;
		}
	}

	public synchronized void startAnimation()
	{
		try
		{
			// Restarts the first queued step's clock at stage time; steps queued before the sprite
			// had a stage were not started.
			Stage stage = getStage();
			if(stage != null && animationSteps.length > 0)
			{
				animationSteps[0].started(stage.getCurrentNanoTime());
				animationSteps[0].callStartObserver(this);
			}
		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * Called on every change.
	 */
	public void setChangeListener(ChangeListener changeListener)
	{
		try
		{
			this.changeListener = changeListener;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public void gotStageFocus()
	{
	}

	public void lostStageFocus()
	{
	}

	public boolean isCursorChangeNeeded(PaintContext ctx)
	{
		Stage stage = this.stage;
		Sprite lastMoveSprite = stage != null ? stage.getLastMouseMovementSprite() : null;
		// Another sprite's ongoing drag blocks this sprite from changing the cursor.
		return dragging || ((lastMoveSprite == null || !lastMoveSprite.dragging) && isOwnedMouseInside(ctx));
	}

	/**
	 * @return true, if the mouse position is valid and lies inside this sprite.
	 */
	public boolean isMouseInside(PaintContext ctx)
	{
		try
		{
			return ctx.isMousePosValid() && containsScreenPoint(ctx.getMouseXPos(), ctx.getMouseYPos());

		}
		catch(NullPointerException ignored)
		{
			return false;
		}
	}

	/**
	 * @return true, if this sprite is inside and is the owner of the mouse.
	 */
	public boolean isOwnedMouseInside(PaintContext ctx)
	{
		return ctx.isMousePosValid() && containsScreenPoint(ctx.getMouseXPos(), ctx.getMouseYPos()) && ctx.isOwnsMouse(this);
	}

	public boolean handlesMouse()
	{
		try
		{
			return getClickFunction() != null;
		}
		catch(NullPointerException e)
		{
			return false;
		}
	}

	public void convertAndProcessMouseEvent(MouseEvent e)
	{
		try
		{
			if(mouseEventListener != null)
			{
				// The source is rewritten to this sprite. A listener that implements several
				// interfaces receives each matching call.
				e.setSource(this);
				if(mouseEventListener instanceof MouseMotionListener)
				{
					MouseMotionListener ml = (MouseMotionListener)mouseEventListener;
					if(e.getID() == MouseEvent.MOUSE_MOVED)
						ml.mouseMoved(e);
					else if(e.getID() == MouseEvent.MOUSE_DRAGGED)
						ml.mouseDragged(e);
				}
				if(mouseEventListener instanceof MouseListener)
				{
					MouseListener l = (MouseListener)mouseEventListener;
					if(e.getID() == MouseEvent.MOUSE_ENTERED)
						l.mouseEntered(e);
					else if(e.getID() == MouseEvent.MOUSE_EXITED)
						l.mouseExited(e);
					else if(e.getID() == MouseEvent.MOUSE_PRESSED)
						l.mousePressed(e);
					else if(e.getID() == MouseEvent.MOUSE_RELEASED)
						l.mouseReleased(e);
					else if(e.getID() == MouseEvent.MOUSE_CLICKED)
						l.mouseClicked(e);
				}
				if (mouseEventListener instanceof MouseWheelListener)
				{
					MouseWheelListener l = (MouseWheelListener) mouseEventListener;
					if(e.getID() == MouseEvent.MOUSE_WHEEL)
					{
						// The cast holds only if MOUSE_WHEEL events arrive as MouseWheelEvent.
						l.mouseWheelMoved((MouseWheelEvent) e);
					}
				}
			}
		}
		catch(NullPointerException ignored)
		{}
	}

	public void setMouseEventListener(EventListener listener)
	{
		try
		{
			this.mouseEventListener = listener;
		}
		catch (NullPointerException ignored)
		{

		}
	}

	public EventListener getMouseEventListener()
	{
		return mouseEventListener;
	}

	public void setIgnoreClipOffscreenSpritesEnabled(boolean enabled)
	{
		try
		{
			this.ignoreClipOffscreen = enabled;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public boolean ignoreClipOffscreenSprites()
	{
		return ignoreClipOffscreen;
	}

	@Override
	public String toString()
	{
		try
		{
			AnimationStep as = getCurrentAnimationStep();
			return getClass().getSimpleName() + "[" + getID() + "<" + hashCode() + ">" + " @ " + getGroupID() + ", " + getWidth() + "x"
				+ getHeight() + ", pos: " + getX() + "/" + getY() + ", screen: " + getLocationOnScreen() + ", opacity: " + (as == null ? "null" : as.opacity) + ", visible: "
					+ visible + ", showing: " + showing + ", pref: " + getPreferredSize() + ", ani: " + getCurrentAnimationStep() + "]";
		}
		catch(NullPointerException ignored)
		{}
		// Returns null if building the text throws a NullPointerException.
		return null;
	}

	public static void addAllImagesInUse(Set images, ImageBox imageBox)
	{
		if(imageBox != null)
			imageBox.getAllImagesInUse(images);
	}

	public static void addAllImagesInUse(Set images, KImage[] imageArray)
	{
		try
		{
			if(imageArray != null)
				for (KImage image : imageArray)
				{
					addAllImagesInUse(images, image);
				}
		}
		catch(NullPointerException ignored)
		{}
	}

	public static void addAllImagesInUse(Set images, KImage image)
	{
		if(image != null)
			images.add(image);
	}

	public Sprite getTooltipSprite()
	{
		return tooltipSprite;
	}

	public void setRemoveTooltipWhenHidden(boolean removeTooltipWhenHidden)
	{
		try
		{
			this.removeTooltipWhenHidden = removeTooltipWhenHidden;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public boolean isRemoveTooltipWhenHidden()
	{
		return removeTooltipWhenHidden;
	}

	/**
	 * Sets a tooltip sprite that gets shown instantly; its group ID is set to the ID of this sprite.
	 */
	public void setTooltipSprite(Sprite tooltipSprite)
	{
		try
		{
			setTooltipSprite(tooltipSprite, new AnimationStep(0, 0, 0, 0));

		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * @param animationStep if the tooltip should be shown with a given animation, set it here
	 */
	public void setTooltipSprite(Sprite tooltipSprite, AnimationStep animationStep)
	{
		try
		{
			// In debug mode an ID is required, because the tooltip's group ID becomes this
			// sprite's ID.
			if(AppWindow.debug && getID() == null)
				throw new RuntimeException("Can't add tooltip: This sprite needs an ID: " + this);
			this.tooltipSprite = tooltipSprite;
			if(tooltipSprite != null)
			{
				if(animationStep != null)
					tooltipSprite.addAnimationStep(animationStep);
				tooltipSprite.setGroupID(getID());
			}

		}
		catch (NullPointerException ignored)
		{

		}
	}

	/**
	 * @return the bounds of the sprite as long as they are only used locally (before transforming them).
	 */
	public Rectangle getBounds()
	{
		try
		{
			return new Rectangle(getWidth(), getHeight());

		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	public void setMouseCursor(Cursor mouseCursor)
	{
		try
		{
			this.mouseCursor = mouseCursor;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public Cursor getMouseCursor()
	{
		return mouseCursor;
	}

	public void setDragCursor(Cursor dragCursor)
	{
		try
		{
			this.dragCursor = dragCursor;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public Cursor getDragCursor()
	{
		return dragCursor;
	}

	public AnimationStep getCurrentAnimationStep()
	{
		return currentStep;
	}

	public void setDragging(boolean dragging)
	{
		try
		{
			this.dragging = dragging;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public boolean isDragging()
	{
		return dragging;
	}

	/**
	 * Stores arbitrary objects in this sprite. A null value removes the key.
	 */
	public void setUserData(String key, Object data)
	{
		// The map is created lazily and synchronized. A null value removes the key.
		if(userData == null)
			userData = Collections.synchronizedMap(new HashMap<String, Object>());
		if(data == null)
			userData.remove(key);
		else
			userData.put(key, data);
	}

	public Object getUserData(String key)
	{
		try
		{
			return userData == null ? null : userData.get(key);

		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	public Component getTextComponent()
	{
		return null;
	}

	public boolean isDestroyOnRemoveEnabled()
	{
		return destroyOnRemove;
	}

	public void setDestroyOnRemoveEnabled(boolean destroyOnRemove)
	{
		try
		{
			this.destroyOnRemove = destroyOnRemove;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public static void setDestroyOnRemoveEnabled(boolean enabled, Sprite... sprites)
	{
		try
		{
			// A null array is ignored; a null element stops the loop there.
			for(Sprite s : sprites)
				s.setDestroyOnRemoveEnabled(enabled);
		}
		catch(NullPointerException ignored)
		{}
	}

	public void setAlignmentPoint(AlignmentPoint alignmentPoint)
	{
		try
		{
			this.alignmentPoint = alignmentPoint;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public AlignmentPoint getAlignmentPoint()
	{
		return alignmentPoint;
	}

	public void setAttachmentPoint(AlignmentPoint attachmentPoint)
	{
		try
		{
			this.attachmentPoint = attachmentPoint;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public AlignmentPoint getAttachmentPoint()
	{
		return attachmentPoint;
	}

	public synchronized void addComponentListener(ComponentListener l)
	{
		if (l == null)
			return;
		// AWTEventMulticaster chains listeners, so the single field dispatches to all of them.
		componentListener = AWTEventMulticaster.add(componentListener, l);
	}

	public synchronized void removeComponentListener(ComponentListener l)
	{
		if (l == null)
			return;
		componentListener = AWTEventMulticaster.remove(componentListener, l);
	}

	public void componentResized(ComponentEvent componentEvent)
	{

	}

	public void componentMoved(ComponentEvent componentEvent)
	{

	}

	public void componentShown(ComponentEvent componentEvent)
	{

	}

	public void componentHidden(ComponentEvent componentEvent)
	{

	}

	public void setPreferredSize(int pw, int ph)
	{
		// Avoids allocating a Dimension when the size is unchanged.
		if(preferredSize == null || preferredSize.width != pw || preferredSize.height != ph)
			setPreferredSize(new Dimension(pw, ph));
	}

	public void setPreferredSize(Dimension preferredSize)
	{
		// Relayout happens only when the preferred size actually changes.
		boolean changed = !AppWindow.isEqual(this.preferredSize, preferredSize);
		this.preferredSize = preferredSize;
		if(changed)
			revalidateLayout();
	}

	public Dimension getPreferredSize()
	{
		return preferredSize;
	}

	public void setPushDownEffect(boolean pushDownEffect)
	{
		try
		{
			this.pushDownEffect = pushDownEffect;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public boolean isPushDownEffect()
	{
		return pushDownEffect;
	}

	public void setLayoutManager(MultiLayout layout)
	{
		try
		{
			this.layoutManager = layout;

		}
		catch (NullPointerException ignored)
		{

		}

	}

	public AnimationStep[] getAnimationSteps()
	{
		return animationSteps;
	}

	/**
	 * If true, component events will be generated on size or pos change.
	 */
	public void setGenerateComponentEvents(boolean generateComponentEvents)
	{
		try
		{
			this.generateComponentEvents = generateComponentEvents;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public boolean isGenerateComponentEvents()
	{
		return generateComponentEvents;
	}

	public void getAllImagesInUse(Set images)
	{

	}

	public boolean getConsumesMouse()
	{
		return consumesMouse;
	}

	/**
	 * If true, everything under this component will not be clicked, but if false, also everything under this sprite will get click events.
	 */
	public void setConsumesMouse(boolean consumesMouse)
	{
		try
		{
			this.consumesMouse = consumesMouse;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public void setClip(Shape clip)
	{
		try
		{
			this.clip = clip;

		}
		catch (NullPointerException ignored)
		{

		}
	}

	public Shape getClip()
	{
		return clip;
	}
}
