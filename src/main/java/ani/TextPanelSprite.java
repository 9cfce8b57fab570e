/*
 * Hosts a TextPanel inside a Sprite so that its text content is painted, sized and driven by
 * mouse, wheel and key input coming from the Stage. Every public constructor chains into the
 * private one. That constructor stores the delegate, routes the content's mouse cursor into a
 * private Label, builds a WheelScrollHandler and listens to the panel's property changes. On each
 * doPaint the sprite tells the panel where it sits on screen and, when the Stage does not scale,
 * hands the panel its scaled bounds on the event thread before painting the content inside a
 * widened clip. Mouse events are converted into the content's coordinates and forwarded, SETBOUNDS
 * changes from the panel become animation steps, and every panel property change is re-fired to
 * this sprite's own listeners. autoSize, reached through updateSize, reconciles the sprite and
 * panel sizes according to four flags.
 */
package ani;

import base.GroupChat;
import base.TextPanel;
import base.TextPanelScrollbar;
import base.instantwhois.InstantWhoisTarget;
import base.module.Server;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;

import javax.swing.event.ChangeEvent;

import unnamed.PropertyChangeProvider;
import unnamed.WheelScrollHandler;
import unnamed.ImageUser;
import unnamed.AppWindow;
import unnamed.FontFactory;

public class TextPanelSprite extends Sprite implements 
    MouseListener, MouseMotionListener, MouseWheelListener,
    PropertyChangeListener, ImageUser, PropertyChangeProvider {
	
    
  /**
   * Delegate that holds and paints the text. doPaint copies it into a local and returns early when
   * it or its content is null.
   */
  private volatile TextPanel textPanel;
  
  /**
   * Built over the delegate in the private constructor and receives every converted wheel event;
   * destroy sets it to null.
   */
  private WheelScrollHandler wheelHandler;
  /** Paint mode for the Stage informing this component to scale the paint result */
  private boolean doScale; 
  /** Informs if any mouse button is pressed */
  private boolean mousePressed;
  /** Offset for clipping area to allow text outside this component paint area */
  private int clippingOffsetX = 0;
  /** Offset for clipping area to allow text outside this component paint area */
  private int clippingOffsetY = 0;
  /** Component for cursor management of the content delegate of the text panel */
  private Label cursorLabel;  
  /** If disabled, this component ignores any kind of mouse event */
  private boolean
  receiveMouseEvents = true,
  
  /** Visibility property. If disabled, the mouse cursor is not updated on paint */
  visibility = true,
  
  /** Boolean property to enable auto-adjusting of the height to the text height */
  autoAdjustHeight = false;

  
  /**
   * Listeners of this sprite. They get every event re-fired from the panel by propertyChange and
   * the SIZE event fired by autoSize.
   */
  private PropertyChangeSupport propertyChangeSupport
  = new PropertyChangeSupport(this);
  
  /** If set, the mouse cursor is not updated on paint */
  private boolean mouseCursorOverride = false;
  
  /**
   * Whether destroy disposes the delegate. It is true only after the constructor that builds its
   * own TextPanel, and false for a supplied panel unless setDisposeTextPanel changes it.
   */
  private boolean disposeTextPanel;
  
  /** 
   * If dynamic resize of height is enabled by 
   * {@link TextPanelSprite#setDynamicResizeHeightEnabled(boolean, int, boolean)}
   */
  private boolean dynamicResizeHeight, 
  
  /** If true, scrolls the TextPanel down to the last line. 
   * Only used in combination with dynamicResizeHeight. */
  scrollDownOnResize;
  
  /** Highest permited height when dynamically enalarging 
   * the height due to dynamic text adding if dynamic height resizing is enabled.
   * @see TextPanelSprite#setDynamicResizeHeightEnabled(boolean, int, boolean)
   */
  private int dynamicResizeMaxHeight;
  
  /** Automatically enalarges this TextPanelSprite
   * to match the size of the internal TextPanel */
  private boolean autoSizeToDelegate;
  
  /**
   * When true, which is the default, autoSize pushes this sprite's size onto the panel and its
   * content whenever the two differ.
   */
  private boolean inheritSize = true;
    
    
  /**
   * Chains with overrideGraphics true, so the created panel uses graphics override, 200 tab lines,
   * 2000 lines, image adding and scrolling.
   */
  public TextPanelSprite(int zIndex, Server parent, String name, 
      int width, int height){
    this(zIndex, parent, name, width, height, true);
  }

  public TextPanelSprite(int zIndex, Server parent, String name, 
      int width, int height, boolean overrideGraphics){
      this(zIndex, parent, name, width, height, overrideGraphics, 200, 2000, true);
  }

  public TextPanelSprite(int zIndex, Server parent, String name, 
      int width, int height, boolean overrideGraphics,
      int maxTabLines, int maxLines, boolean doAddImage){
    
      this(zIndex, parent, name, width, height, overrideGraphics, maxTabLines, maxLines, doAddImage, true);
  }
  
    /**
     * Builds a new TextPanel from the parent, so the parent must be a GroupChat or the cast throws
     * ClassCastException. Because this sprite owns that panel, it sets disposeTextPanel to true
     * after the chained constructor has cleared it.
     */
    public TextPanelSprite(int zIndex, Server parent, String name, 
      int width, int height, boolean overrideGraphics,
      int maxTabLines, int maxLines, boolean doAddImage,
      boolean scrolling){
        
        this(zIndex, parent, name, width, height,
            new TextPanel((GroupChat)parent, maxTabLines, maxLines, 
                true, true, scrolling, null, null, null, overrideGraphics, true));
        
      TextPanel panel = this.textPanel;
      // Fixed standard font size and line-break font, applied only to panels this sprite creates
      // itself.
      panel.STANDARDFONTSIZE = 12;
      panel.breakLineFont = FontFactory.getFont(false, false, 3);
      panel.setAutoIncrease(doAddImage);
      
      disposeTextPanel = true;
      
      if(name != null){
          getPanel().setName(name);
      }
        
  }
    
  public TextPanelSprite(int zIndex, Server parent, String name, int width, int height, TextPanel delegate) {
      this(zIndex, parent, name, width, height, delegate, true);
  }
  
    /** Constructor without setting required sizes directly. */
    public TextPanelSprite(int zIndex, Server parent, String name,TextPanel delegate) {
        // Takes the delegate's current size and passes false, so the delegate keeps its size
        // instead of being forced to match.
        this(zIndex, parent, name, delegate.getWidth(), delegate.getHeight(), delegate, false);
    }
    
    /**
     * disposeTextPanel starts false here because a supplied panel is owned by the caller.
     */
    private TextPanelSprite(int zIndex, Server parent, String name,
            int width, int height, TextPanel delegate, boolean setDelegateSizeToComponent){
        
        super(zIndex, name);
        
        this.addComponentListener(this);
        
        super.width = width;
        super.height = height;
        this.textPanel = delegate;
        
        disposeTextPanel = false;
        
        // The content reports its mouse cursor onto this Label, and doPaint later copies that
        // cursor to the PaintContext.
        cursorLabel = new Label();   
        
        textPanel.setTranslutientModeEnabled(true, false);
        this.textPanel.inhalt.setMouseCursorComponent(cursorLabel);
            
        // forceSize, setSize and the content's setSize are all applied so that panel and content
        // share the sprite's size from the start.
        if(setDelegateSizeToComponent) {
            textPanel.forceSize(width, height);  
            textPanel.setSize(width, height);
            textPanel.inhalt.setSize(width, height);
        }
        
        this.wheelHandler = new WheelScrollHandler(this.textPanel);
        
        // Subscribes to the panel's own property change support; destroy removes this listener
        // again.
        this.textPanel.propertyChangeSupport.addPropertyChangeListener(this);
        
        if(name != null){
            getPanel().setName(name);
        }
    }
    
    /**
     * Only stores the settings. autoSize later grows the height toward maxHeight whenever the text
     * is taller than the sprite.
     */
    public void setDynamicResizeHeightEnabled(boolean dynamicResizeHeight,
            int maxHeight, boolean scrollDownOnResize){
        
        this.dynamicResizeHeight = dynamicResizeHeight;
        dynamicResizeMaxHeight = maxHeight;
        this.scrollDownOnResize = scrollDownOnResize;  
    }
    
    
    public void forceBackgroundPaint() {
        textPanel.setTranslutientModeEnabled(true, true);
  }
    
  
  public void setScrollSpeed(int speed) {
    textPanel.setScrollSpeed(speed);
  }
  
  /**
   * Paints the content of the TextPanel delegate into the clipped area of this Sprite.
   * 
   * @param c PaintContext prepared to paint with with translation transformation 
   * done already, so all custom paint calls access to 
   * the current Component's coordinates space.
   */
  public void doPaint(PaintContext c) {
    Stage stage = getStage();
    
    TextPanel textPanel = this.textPanel;
    if(textPanel == null || textPanel.inhalt == null){
      return;
    }
    
    TextPanel.Content contentDelegate = textPanel.inhalt;
    Graphics2D g = c.getGraphics();
    
    Shape originalClip = g.getClip();
    
    int
    width = getWidth(),
    height = getHeight();
    
    AffineTransform at = c.getTransform();
     
    double 
    xFactor = at.getScaleX(),
    yFactor = at.getScaleY();
    
    // The transform's translation is this sprite's offset within the Stage. Adding the Stage's own
    // position gives the location that the panel records in its frame.
    int 
    xLocation = (int)at.getTranslateX(),
    yLocation = (int)at.getTranslateY();
    
    if(stage != null){
      xLocation += stage.getX();
      yLocation += stage.getY();
    }
    
    textPanel.setLocationInFrame(xLocation, yLocation);
    
    
    // Without Stage scaling, the panel itself is laid out at the scaled size and the graphics are
    // unscaled, so the text paints at that size. For example, a 200x100 sprite with factors 1.5
    // gets 300x150 bounds.
    if(!doScale){
      
      int 
      newX = (int)at.getTranslateX(),
      newY = (int)at.getTranslateY();

      width = (int) (getWidth()*xFactor);
      height = (int) (getHeight()*yFactor);
      
      final Rectangle 
      
      bounds = textPanel.getBounds();
      
      final int
      x = newX,
      y = newY,
      newWidth = width,
      newHeight = height;      
      
      // Bounds are touched only when they differ. The change runs through
      // AppWindow.runOnEventThread instead of inside painting, and the runnable compares against
      // the bounds captured here.
      if(bounds.width != newWidth || bounds.height != newHeight ||
          bounds.x != x || bounds.y != y){
    	  
    	Runnable r = new Runnable(){
		  public void run(){  
			// A size change moves and resizes the panel, resizes the content so the paint updates,
			// and corrects the scroll position; a pure move only relocates the panel.
			if(bounds.width != newWidth || bounds.height != newHeight){
		      textPanel.setBounds(x, y, newWidth, newHeight);
		      // resize delegate so paint will get updated  
		      contentDelegate.setSize(newWidth, newHeight);
		      textPanel.adjustScrollPosAfterResize();
		      
			} else if(bounds.x != x || bounds.y != y){
		      textPanel.setLocation(x, y);
			}
		  }
    	};    
    	
    	AppWindow.runOnEventThread(r);
      }
      
      // Removes the context scale for painting; the finally block multiplies it back.
      g.scale(1/xFactor, 1/yFactor);
    }
    
    // The clip extends clippingOffset beyond each edge. For example, offsets 5 and 3 on a 300x150
    // area give the rectangle (-5, -3, 310, 156).
    try{
        
        // clipping area
          Rectangle clip = new Rectangle(0 - clippingOffsetX, 0 - clippingOffsetY,
              width + 2 * clippingOffsetX, height + 2 * clippingOffsetY);
          
          // The widened rectangle is then narrowed to any clip already set on the graphics.
          if(g.getClipBounds() != null){
            clip = clip.intersection(g.getClipBounds());
          }      
          
          g.setClip(clip);
          
          // delegate painting
          contentDelegate.paint(g);
            
    
    } catch(Throwable t){
      // Any failure while painting the content is only logged. The finally block still restores
      // the scale and clip.
      System.err.println("Error in paint loop on painting content data");
      t.printStackTrace();
    } finally {
        
    
      if(!doScale){
        g.scale(xFactor, yFactor);
      }
      
      g.setClip(originalClip);
      
      // A text change is reported once per change. The flag is cleared before the change listener
      // is called, and only when a changeListener is set; otherwise the flag stays set.
      if(textPanel.hasTextChanged() && changeListener != null) {
        textPanel.setTextChanged(false);
        changeListener.stateChanged(new ChangeEvent(this));
        contentDelegate.getTextWidth();
      }
    }
    
    
    // The cursor is copied only when it is not overridden, isCursorChangeNeeded agrees, the sprite
    // is visible and its opacity is at least 0.01.
    if(!mouseCursorOverride){

      if(isCursorChangeNeeded(c) && visibility && c.getOpacity() >= 0.01){
        c.setMouseCursor(cursorLabel.getCursor());
      }
    }
    
    
  }

  
  public void setVisibility(boolean v){
      this.visibility = v;
  }


/**
 * Pushes the sprite's new size onto the panel and its content, then re-lays out the content.
 */
public void componentResized(ComponentEvent e) {
  int width = getWidth();
  int height = getHeight();
  this.textPanel.forceSize(width, height);  
  this.textPanel.setSize(width, height);
  TextPanel.Content contentDelegate = this.textPanel.inhalt;
  
  if(contentDelegate != null){
    contentDelegate.setSize(width, height);
    contentDelegate.reDoLayout(true);
  }
}

public void componentHidden(ComponentEvent e) {
  // clear drawn images so painting will reevaluate them
  TextPanel.Content contentDelegate = this.textPanel.inhalt;
  if(contentDelegate != null){
    contentDelegate.clearDrawnImages();
  }
}
  
  /**
   * If set, the Stage with this Component as child informs this component to scale the paint result
   * @param doScale
   */
  public void setDoScale(boolean doScale) {
    this.doScale = doScale;
  }

  /** 
   * @param text String to print 
   * @see TextPanel#print(String, boolean, boolean)
   */
  public void print(String text) {
      textPanel.print(text, true, true);
  }

  public void printReplace(String text) {
    textPanel.printReplace(text, false);
  }
  
  /**
   * Runs Sprite's processing, then returns a copy of the event in the content's coordinates, or
   * null when there is no panel.
   */
  private final MouseEvent convertToPanelEvent(MouseEvent e){
    if(textPanel == null) {
        return null;
    }
    
    super.convertAndProcessMouseEvent(e);
    return super.convertMouseEvent(textPanel.inhalt, e);
  }

  /**
   * The pressed state recorded by mousePressed is passed on as the dragging argument of the
   * conversion.
   */
  private final MouseEvent convertToPanelEvent(MouseEvent e, boolean dragging){
    super.convertAndProcessMouseEvent(e);
    return super.convertMouseEvent(textPanel.inhalt, e, dragging);
  }

  private final MouseWheelEvent convertToPanelWheelEvent(MouseWheelEvent e){
    super.convertAndProcessMouseEvent(e);
    return super.convertMouseWheelEvent(textPanel.inhalt, e);
  }  
  
    /**
     * Every mouse handler keeps the same order: Sprite's processing first, then a stop if mouse
     * events are disabled, then the converted event goes to the panel.
     */
    public void mouseClicked(MouseEvent e) {     
      super.convertAndProcessMouseEvent(e);
      if(!receiveMouseEvents) {
          return;
      }
      MouseEvent nE = convertToPanelEvent(e);
      if(nE != null){
        textPanel.mouseClicked(nE);
      }
    }

  public void mouseEntered(final MouseEvent e) {
    super.convertAndProcessMouseEvent(e);
    if(!receiveMouseEvents) {
        return;
    }
    
    MouseEvent nE = convertToPanelEvent(e);
    if(nE != null){
      textPanel.mouseEntered(nE);
    }
  }

  public void mouseExited(MouseEvent e) {
    super.convertAndProcessMouseEvent(e);
    if(!receiveMouseEvents) {
        return;
    }
    
    MouseEvent nE = convertToPanelEvent(e);
    if(nE != null){
      textPanel.mouseExited(nE);
    }
  }

  /**
   * The pressed flag is set only when a converted event reached the panel, while mouseReleased
   * clears it even when conversion yields null.
   */
  public void mousePressed(final MouseEvent e) {
    super.convertAndProcessMouseEvent(e);
    if(!receiveMouseEvents) {
        return;
    }
    
    MouseEvent nE = convertToPanelEvent(e);
    if(nE != null){
        mousePressed = true;
        textPanel.mousePressed(nE);
    }
  }

  public void mouseReleased(MouseEvent e) {
    super.convertAndProcessMouseEvent(e);
    if(!receiveMouseEvents) {
        return;
    }
    
    mousePressed = false;
    
    MouseEvent nE = convertToPanelEvent(e);
    if(nE != null){
      textPanel.mouseReleased(nE);
    }
  }

  public void mouseDragged(MouseEvent e) {
    super.convertAndProcessMouseEvent(e);
    if(!receiveMouseEvents) {
        return;
    }
    
    MouseEvent nE = convertToPanelEvent(e, mousePressed);
    if(nE != null){
        textPanel.mouseDragged(nE);
    }
  }

  public void mouseMoved(final MouseEvent e) {
    super.convertAndProcessMouseEvent(e);
    if(!receiveMouseEvents) {
        return;
    }
    
    MouseEvent nE = convertToPanelEvent(e);
    if(nE != null){
      textPanel.mouseMoved(nE);
    }
  }
  
  
  /**
   * Detaches from the Stage's mouse listeners and from the panel's property changes, disposes the
   * panel only when this sprite owns it, then lets Sprite finish.
   */
  public void destroy() {
      Stage stageHandler = getStage();
      if(stageHandler != null){
          stageHandler.removeMouseListener(this);
          stageHandler.removeMouseMotionListener(this);
      }
      
      textPanel.propertyChangeSupport.removePropertyChangeListener(this);
      
      if(disposeTextPanel){
          textPanel.dispose();
      }
      
      wheelHandler = null;
      super.destroy();
  }
  
  /**
   * Wheel events go to the WheelScrollHandler rather than straight to the panel.
   */
  public void mouseWheelMoved(MouseWheelEvent e) {
      
      super.convertAndProcessMouseEvent(e);
      if(!receiveMouseEvents) {
          return;
      }
      
    MouseWheelEvent nE = convertToPanelWheelEvent(e);
    if(nE != null){
        wheelHandler.mouseWheelMoved(nE);
    }
  }
  

  public void setBottomFollowingEnabled(boolean bottomFollow) {
    textPanel.setBottomFollowingEnabled(bottomFollow);
  }
  
  public void setInstantWhoisTarget(InstantWhoisTarget target){
    textPanel.setInstantWhoisTarget(target);  
  }
  
  public void clearTextPanel(){
    if(textPanel != null){
      textPanel.clear();
    }
  }
  
  public TextPanelScrollbar getSchieber(){
    return textPanel.schieber;  
  }
  
  public void setTextPanelFont(Font font){
    textPanel.setFont(font);
  }
  
  public void setTextPanelStandardTextColor(Color c){
    textPanel.setStandardTextColor(c);
  }
  
    /**
     * Events from any source other than the current delegate are ignored, including the re-firing
     * below.
     */
    public void propertyChange(PropertyChangeEvent evt) {    
        
        if(evt.getSource() != textPanel) {
            return;
        }
        // forwart setBounds event with animation step
        if("SETBOUNDS".equals(evt.getPropertyName())){
            
            // For SETBOUNDS the new rectangle's location is queued as an animation step. With an
            // alignment point other than TOP_LEFT, the location is first passed through
            // applyAlignment with TOP_LEFT and then with the opposite of the current point, using
            // this sprite's width and height.
            Rectangle bounds = (Rectangle)evt.getNewValue();
            
            int
            x = bounds.x,
            y = bounds.y;
                                
            AlignmentPoint align = getAlignmentPoint();
            
            if(align != AlignmentPoint.TOP_LEFT){
                int
                aWidth = getWidth(),
                aHeight = getHeight();
                
                Point location = bounds.getLocation();
                
                applyAlignment(location, AlignmentPoint.TOP_LEFT,
                        aWidth, aHeight);
                
                applyAlignment(location, align.getOpposite(),
                        aWidth, aHeight);
                
                x = location.x;
                y = location.y;
            }
            
            addAnimationStep(new AnimationStep(x, y));
        }
        // Every event from the panel, SETBOUNDS or not, is re-fired to this sprite's listeners.
        propertyChangeSupport.firePropertyChange(evt);

    }
      
    public void setOverlappingTarget(InstantWhoisTarget target){
    	textPanel.setOverlappingTarget(target);
    }

    public void setlinkHighlightColor(Color highlighted){
    	textPanel.setLinkHighlightColor(highlighted);
    }
    
    public void setScrolling(boolean scroll){
      textPanel.setScrolling(scroll);
    }
    
    
    /**
     * Widens the paint clip in doPaint by these amounts on each side; negative values shrink it.
     */
    public void setClippingOffset(int xOffset, int yOffset){
      this.clippingOffsetX = xOffset;
      clippingOffsetY = yOffset;
    }
    
    /** Means, this TextPanelSprite can capture Mouse events */
    public void setReceiveMouseEventsEnabled(boolean enabled){
      this.receiveMouseEvents = enabled;
    }
    
    
    public void checkIfScrollBarEnabled(){
      textPanel.checkIfScrollable();
    }
    

    public TextPanel getPanel(){
        return textPanel;
    }
    
    public void getAllImagesInUse(Set images) {
        if(textPanel != null){
            textPanel.getAllImagesInUse(images);
        }
    }
    
    public boolean handlesMouse() {
        return receiveMouseEvents;
    }
    
    /** Converts the event for the TextPanel content and posts it to the system event queue. */
    public void convertAndProcessMouseEvent(MouseEvent e) {
        // The mouse handlers call super.convertAndProcessMouseEvent, so they reach Sprite's
        // version and not this override. Wheel events are routed through mouseWheelMoved.
        if(e instanceof MouseWheelEvent) {
            mouseWheelMoved((MouseWheelEvent)e);
            return;
        }
        MouseEvent nE = convertToPanelEvent(e);
        if(nE != null) {
            
            Component source = (Component)nE.getSource();
            
            try {
                
                // Posts the converted event on the system event queue; if posting throws, the
                // event is dispatched directly to its source component instead.
                AppWindow.getToolkit().getSystemEventQueue().postEvent(nE);
            } catch (Exception exc) {
                source.dispatchEvent(nE);
            }
        }
    }
    
    public void setTextBorderSize(int textborderSize) {
        textPanel.setTextborderSize(textborderSize);
    }
    
    
    /**
     * Ignores the context and runs autoSize.
     */
    public void updateSize(PaintContext c) {
        autoSize();
    }
    
    /** Extended in order to return the text height as preferred height in case 
     * auto-adjusting of the height was enabled */
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();

        // With autoAdjustHeight the preferred height is the panel's text height, and the width is
        // the inherited one, or 0 when there is none.
        if(autoAdjustHeight){
            return new Dimension(size != null ? size.width : 0, getPanel().getTextHeight());    
        }
        return size;
    }
  
    /**
     * Applies up to four sizing rules in a fixed order: text height, size to delegate, inherit
     * size, then dynamic height. Each rule reads sizes after the earlier ones have run.
     */
    public void autoSize() {
  
        // Text-height adjusting waits until at least one animation step exists.
        if(autoAdjustHeight && lastAnimationStep() != null){
            int textCentreHeight = getPanel().getTextHeight();
            
            // Odd text heights are rounded up to even, so 37 becomes 38. A result of 0 or less
            // leaves the size unchanged.
            if(textCentreHeight % 2 > 0){
                textCentreHeight = textCentreHeight + 1;
            }
            
            if(textCentreHeight > 0){
                int
                oldHeight = Math.max(0, getHeight());
            
                if(textCentreHeight != oldHeight){                
                    setSize(getWidth(), textCentreHeight);
                    // Listeners receive SIZE with the old and the new height.
                    propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(this,
                        "SIZE", oldHeight, textCentreHeight));
                }
            }
        }
        
        // The sprite takes the panel's size whenever the two differ.
        if(autoSizeToDelegate){
            int
            width = super.getWidth(),
            height = super.getHeight(),
            newWidth = textPanel.getWidth(),
            newHeight = textPanel.getHeight();
            
            if(width != newWidth || height != newHeight) {
                setSize(newWidth, newHeight);
            }
        }
        
        // Works the other way round: the panel and its content take the sprite's size and are laid
        // out again.
        if(inheritSize){
            int
            width = getWidth(),
            height = getHeight(),
            
            newWidth = textPanel.getWidth(),
            newHeight = textPanel.getHeight();
            
            if(width != newWidth || height != newHeight) { 
                textPanel.forceSize(width, height);  
                textPanel.setSize(width, height);
                textPanel.inhalt.setSize(width, height);
                textPanel.inhalt.reDoLayout(true);
            }     
        }
        
        if(dynamicResizeHeight){
            int
            height = getHeight(),
            textHeight = textPanel.getTextHeight();
            
            // The sprite grows only when the text is taller and the height is below the maximum,
            // and the new height is capped at that maximum. For example, height 100, text 180 and
            // max 150 give 150. This rule never shrinks the sprite.
            if(textHeight > height && height < dynamicResizeMaxHeight){
                setSize(getWidth(), Math.min(textHeight, dynamicResizeMaxHeight));
                
                if(scrollDownOnResize){
                    textPanel.scrollDownInAllTabs();
                }
            }
        }
    }
    
    /** Sets whether the hight of this TextPanelSprite 
     * shall be the same as the text's height */
    public void setAutoAdjustHeight(boolean autoSize) {
        this.autoAdjustHeight = autoSize;
    }
    
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }
    
    public boolean wantsFocus() {
        return true;
    }
    
    /**
     * While this sprite has Stage focus, the panel receives the Stage's key events, and
     * lostStageFocus removes that listener again.
     */
    public void gotStageFocus() {
        final Stage f = getStage();
        final TextPanel p = getPanel();
        if(f != null && p != null) {
            f.addKeyListener(p);
        }
    }
    
    public void lostStageFocus() {
        final Stage f = getStage();
        final TextPanel p = getPanel();
        if(f != null && p != null) {
            f.removeKeyListener(p);
        }
    }
    
    public void setMouseCursorOverride(boolean override){
        mouseCursorOverride = override;
    }


    public void setDisposeTextPanel(boolean disposeTextPanel) {
        this.disposeTextPanel = disposeTextPanel;
    }
    
    public boolean isDisposeTextPanel(){
        return disposeTextPanel;
    }
    
    /** Additionally to setting the parent for this component in its Stage, 
     * sets the parent Stage for the TextPanel "textPanel". */
    public void setStage(Stage s) {
        super.setStage(s);
        // might not be initialized yet
        if(textPanel != null && s != null){
            // The Stage becomes the panel's parent and the content's image creator. Repaints go to
            // the Stage's repaint component, or to the Stage itself when it has none.
            textPanel.setParent(s);
            textPanel.inhalt.setImageCreator(s);
            
            Component c = s.getRepaintComponent();
            if(c == null){
                c = s;
            }
            
            textPanel.inhalt.setRepaintComponent(c);
        }
    }

    /** Sets whether the width and height of this TextPanelSprite 
     * shall be the same as the TextPanel's size */
    public void setAutoSizeToDelegate(boolean autoSizeToDelegate) {
        this.autoSizeToDelegate = autoSizeToDelegate;
    }


    public boolean isAutoSizeToDelegate() {
        return autoSizeToDelegate;
    }

    /**
     * Stored as inheritSize, which autoSize reads.
     */
    public void setInheritSize(boolean autoResizeDelegate) {
        this.inheritSize = autoResizeDelegate;
    }
}
