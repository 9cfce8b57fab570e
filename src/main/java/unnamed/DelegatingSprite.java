/*
 * Wraps another Sprite and hands its behaviour to that delegate. The constructor gives the
 * priority to the Sprite superclass and keeps the delegate in a final field. Each overridden
 * method except doPaint passes its arguments to the same-named method on the delegate and returns
 * that result. Every forwarding call sits in a try block that catches
 * DelegateSprite$NullPointerException and then returns a fixed fallback: false for booleans, 0 or
 * 0.0F for numbers, null for objects, and nothing for void methods. doPaint draws nothing, and
 * destroy is the one method that also runs the superclass version before forwarding.
 */
package unnamed;

import ani.AnimationStep;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;
import ani.helper.DelegateSprite$NullPointerException;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Set;

import javax.swing.event.ChangeListener;

public class DelegatingSprite extends Sprite {
	/**
	 * Set once in the constructor and never reassigned; the getters and setters below read and
	 * write this object rather than the wrapper's own superclass state, so callers see the
	 * delegate's state.
	 */
	public final Sprite delegate;

	/**
	 * The priority goes only to the Sprite superclass constructor; the delegate's own priority is
	 * not changed here.
	 */
	public DelegatingSprite(int priority, Sprite delegate) {
		super(priority);
		this.delegate = delegate;
	}

	/**
	 * Empty, so painting the wrapper draws nothing, and unlike the other overrides the paint
	 * context is not passed on to the delegate.
	 */
	@Override
	public void doPaint(PaintContext pPc) {}

	@Override
	public void addAnimationStep(AnimationStep pAs) {
		try {
			delegate.addAnimationStep(pAs);
		} catch (DelegateSprite$NullPointerException e) {
			// On failure the step is dropped; it is not handed to the superclass as a fallback.
			return;
		}
	}

	@Override
	public float cancelAnimationSteps() {
		try {
			return delegate.cancelAnimationSteps();
		} catch (DelegateSprite$NullPointerException e) {
			// The 0.0F fallback looks the same to callers as a delegate that really returned zero.
			return 0.0F;
		}
	}

	@Override
	public float cancelAnimationSteps(boolean pSkipToLastStep) {
		try {
			return delegate.cancelAnimationSteps(pSkipToLastStep);
		} catch (DelegateSprite$NullPointerException e) {
			return 0.0F;
		}
	}

	@Override
	public int compareTo(Object o) {
		try {
			// Ordering comes from the delegate, with o passed unchanged, so the wrapper sorts the
			// way its delegate sorts against o.
			return delegate.compareTo(o);
		} catch (DelegateSprite$NullPointerException e) {
			// A failure makes the two objects compare as equal.
			return 0;
		}
	}

	@Override
	public boolean containsScreenPoint(int px, int py) {
		try {
			return delegate.containsScreenPoint(px, py);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public void convertAndProcessMouseEvent(MouseEvent me) {
		try {
			delegate.convertAndProcessMouseEvent(me);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public Point2D convertScreenCoordinatesToLocalCoordinates(int px, int py) {
		try {
			return delegate.convertScreenCoordinatesToLocalCoordinates(px, py);
		} catch (DelegateSprite$NullPointerException e) {
			// Callers must be ready for null here, which marks a failed conversion.
			return null;
		}
	}

	@Override
	public void destroy() {
		try {
			// The superclass teardown runs first; if it throws
			// DelegateSprite$NullPointerException, the catch ends the method before
			// delegate.destroy() is reached.
			super.destroy();
			delegate.destroy();
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public boolean equals(Object obj) {
		try {
			// Equality, like hashCode and toString further down, is decided entirely by the
			// delegate, with obj passed unchanged.
			return delegate.equals(obj);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public void getAllImagesInUse(Set pImages) {
		try {
			// The delegate fills the caller's set; nothing here clears it, so on failure the set
			// keeps whatever the delegate added before throwing.
			delegate.getAllImagesInUse(pImages);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public Rectangle getBounds() {
		try {
			return delegate.getBounds();
		} catch (DelegateSprite$NullPointerException e) {
			// A null Rectangle means the delegate call failed, so code that reads the bounds must
			// check for null first.
			return null;
		}
	}

	@Override
	public Point2D getCenterOnScreen() {
		try {
			return delegate.getCenterOnScreen();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public Object getClickFunction() {
		try {
			return delegate.getClickFunction();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public String getGroupID() {
		try {
			return delegate.getGroupID();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public int getHeight() {
		try {
			return delegate.getHeight();
		} catch (DelegateSprite$NullPointerException e) {
			// Height, like width below, falls back to 0, which gives an empty size instead of an
			// exception.
			return 0;
		}
	}

	@Override
	public String getID() {
		try {
			return delegate.getID();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public boolean getMouseButtonDown() {
		try {
			return delegate.getMouseButtonDown();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public Cursor getMouseCursor() {
		try {
			return delegate.getMouseCursor();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public Stage getStage() {
		try {
			return delegate.getStage();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public Sprite getTooltipSprite() {
		try {
			return delegate.getTooltipSprite();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public int getWidth() {
		try {
			return delegate.getWidth();
		} catch (DelegateSprite$NullPointerException e) {
			return 0;
		}
	}

	@Override
	public int getZIndex() {
		try {
			return delegate.getZIndex();
		} catch (DelegateSprite$NullPointerException e) {
			// A failed lookup reports a z-index of 0 instead of propagating the exception.
			return 0;
		}
	}

	@Override
	public void gotStageFocus() {
		try {
			delegate.gotStageFocus();
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public boolean handlesMouse() {
		try {
			return delegate.handlesMouse();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public int hashCode() {
		try {
			// The hash falls back to 0 on failure.
			return delegate.hashCode();
		} catch (DelegateSprite$NullPointerException e) {
			return 0;
		}
	}

	@Override
	public boolean ignoreClipOffscreenSprites() {
		try {
			return delegate.ignoreClipOffscreenSprites();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isAnimationRunning() {
		try {
			return delegate.isAnimationRunning();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isClickable() {
		try {
			return delegate.isClickable();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isInside(Point2D pClickPoint) {
		try {
			return delegate.isInside(pClickPoint);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isInsideBoundingBox(Point2D pClickPoint) {
		try {
			return delegate.isInsideBoundingBox(pClickPoint);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isInsideClipping(Point2D pClickPoint) {
		try {
			return delegate.isInsideClipping(pClickPoint);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isCursorChangeNeeded(PaintContext pPc) {
		try {
			return delegate.isCursorChangeNeeded(pPc);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isMouseInside(PaintContext pPc) {
		try {
			return delegate.isMouseInside(pPc);
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean isReady() {
		try {
			return delegate.isReady();
		} catch (DelegateSprite$NullPointerException e) {
			// On failure the sprite is reported as not ready.
			return false;
		}
	}

	@Override
	public boolean isZIndexChangeAllowed() {
		try {
			return delegate.isZIndexChangeAllowed();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public AnimationStep lastAnimationStep() {
		try {
			return delegate.lastAnimationStep();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public void lostStageFocus() {
		try {
			delegate.lostStageFocus();
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public boolean mustDelete() {
		try {
			return delegate.mustDelete();
		} catch (DelegateSprite$NullPointerException e) {
			// On failure the wrapper is not reported as needing deletion.
			return false;
		}
	}

	@Override
	public void repaint() {
		try {
			delegate.repaint();
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setChangeListener(ChangeListener pChangeListener) {
		try {
			delegate.setChangeListener(pChangeListener);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setGroupID(String pGroupID) {
		try {
			delegate.setGroupID(pGroupID);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setIgnoreClipOffscreenSpritesEnabled(boolean pBIgnoreClipOffscreenSprites) {
		try {
			delegate.setIgnoreClipOffscreenSpritesEnabled(pBIgnoreClipOffscreenSprites);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setMouseCursor(Cursor pCursor) {
		try {
			delegate.setMouseCursor(pCursor);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setStage(Stage pNewStage) {
		try {
			// The stage is set only on the delegate; the superclass stage is left untouched, and
			// getStage also reads the stage back from the delegate.
			delegate.setStage(pNewStage);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setTooltipSprite(Sprite pTooltipSprite, AnimationStep pEnterStep) {
		try {
			// Both tooltip overloads pass the tooltip sprite to the delegate, and this one passes
			// the enter step along with it.
			delegate.setTooltipSprite(pTooltipSprite, pEnterStep);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setTooltipSprite(Sprite pTooltipSprite) {
		try {
			delegate.setTooltipSprite(pTooltipSprite);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setZIndex(int pZIndex) {
		try {
			delegate.setZIndex(pZIndex);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void setZIndexChangeEnabled(boolean pZIndexChangeEnabled) {
		try {
			delegate.setZIndexChangeEnabled(pZIndexChangeEnabled);
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public void startAnimation() {
		try {
			delegate.startAnimation();
		} catch (DelegateSprite$NullPointerException e) {
			return;
		}
	}

	@Override
	public String toString() {
		try {
			// Unlike Object's default text, this can return null when the delegate fails.
			return delegate.toString();
		} catch (DelegateSprite$NullPointerException e) {
			return null;
		}
	}

	@Override
	public boolean updateZIndex() {
		try {
			// Returns false when the delegate call fails.
			return delegate.updateZIndex();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}

	@Override
	public boolean wantsFocus() {
		try {
			// Whether the sprite wants focus comes from the delegate, and the answer is false on
			// failure.
			return delegate.wantsFocus();
		} catch (DelegateSprite$NullPointerException e) {
			return false;
		}
	}
}
