/*
 * Paints one of up to three images (normal, hover, pressed) in a sprite's bounds, choosing one on
 * each paint from mouse state and context properties. doPaint picks the image and passes it to
 * paintImage. paintImage places it with horizontalOffset and verticalOffset according to the
 * alignment, then either crops a square into a diameter-sized area (clipped to an ellipse when
 * circular) or draws it scaled, fitted or raw. An optional fade raises opacity over 200 ms once
 * the image becomes renderable, asking the stage to repaint until the fade ends. Width and height
 * come from the explicit size, then the diameter, then the normal image's cached size. A static
 * accessor exposes the scale factor.
 */
package unnamed;

import ani.AlignmentPoint;
import ani.ImageSprite$NullPointerException;
import ani.PaintContext;
import ani.Sprite;
import ani.Stage;

import base.KImage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import unnamed.Accessors.Accessor;

public class ImageSprite extends Sprite implements ImageUser
{
   /**
    * The constructor replaces a null or image-less value with KImage.NULLIMAGE, and setNormalImage
    * ignores null.
    */
   private KImage normalImage;
   private KImage hoverImage;
   private KImage pressedImage;

   private boolean drawUnderlay;
   /**
    * Unique per instance because it embeds System.nanoTime(); doPaint stores it as the shared
    * "mouseIsOver" context property to mark this sprite as the one under the cursor.
    */
   private final String mouseOverProperty;
   private final String hoverProperty;
   /**
    * When the context has this property, doPaint shows the hover image even without the mouse.
    */
   private String triggerProperty;
   
   /**
    * Side of the square target used when circular or fixedSize, and the size getWidth and
    * getHeight report when no explicit size is set.
    */
   private int diameter;
   private boolean circular;
   private boolean fixedSize;
   private boolean translucencyHitTest;
   
   private AlignmentPoint alignment = AlignmentPoint.TOP_LEFT;
   
   /**
    * Image drawn by the last paintImage call, read by isTranslutientAt; volatile so a read on
    * another thread sees the latest write.
    */
   private volatile KImage lastImage;

   /**
    * Zero or negative means not yet known, so getWidth keeps asking the normal image until it
    * reports a positive width.
    */
   private int cachedWidth;
   private int cachedHeight;
   private boolean paintRaw = false;
   private boolean fitToBounds;
   
   private boolean fadingIn = false;
   /**
    * -1 means the current fade has no start time yet; updateFade stamps it on the first renderable
    * paint.
    */
   private long fadeStartTime = -1;
   private boolean fadeIn;
   /**
    * Milliseconds from the paint context's nano clock, taken at the last fade update.
    */
   private long currentTime;

   /**
    * Used only on the non-square path, and only when fitToBounds is false.
    */
   private float scale = 1.0f;
   
   public static final Accessor scaleAccessor; 
   
   public ImageSprite(int id, KImage normalImage)
   {
	   this(id, null, normalImage, null, null, null);
   }

   public ImageSprite(int id, String name, KImage normalImage)
   {
      this(id, name, normalImage, null, null, null);      
   }

   public ImageSprite(int id, KImage normalImage, KImage hoverImage, KImage pressedImage, String clickFunction)
   {
	   this(id, null, normalImage, hoverImage, pressedImage, clickFunction);
   }
   
   public ImageSprite(int id, String name, KImage normalImage, KImage hoverImage, KImage pressedImage, String clickFunction)
   {
      super(id, name);

      if (isMissing(normalImage))
      {
         normalImage = KImage.NULLIMAGE;
      }

      this.normalImage = normalImage;
      this.hoverImage = hoverImage;
      this.pressedImage = pressedImage;
      setClickFunction(clickFunction);

      // Unnamed sprites get no hover property, so doPaint adds nothing to the context for them.
      this.hoverProperty = name == null ? null : "hover-" + name;
      this.mouseOverProperty = "uhover-" + name + "-" + System.nanoTime();

      // -1 marks the size as unset so getWidth and getHeight derive it instead of using the
      // superclass value.
      super.width = -1;
      super.height = -1;
   }
   
   public String getHoverProperty()
   {
      return hoverProperty;
   }

   public void setTriggerProperty(String triggerProperty)
   {
      try
      {
         this.triggerProperty = triggerProperty;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }
   
   public void setDrawUnderlay(boolean drawUnderlay)
   {
      try
      {
         this.drawUnderlay = drawUnderlay;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }
   
   public void setTranslucencyHitTest(boolean b)
   {
      try
      {
         translucencyHitTest = b;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }
   
   /**
    * Sets circular without clearing fixedSize; both flags lead to the same square-crop path in
    * paintImage.
    */
   public void setCircularDiameter(int diameter)
   {
      try
      {
         this.diameter = diameter;
         this.circular = true;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }
   
   public void setFixedDiameter(int diameter)
   {
      try
      {
         this.diameter = diameter;
         this.fixedSize = true;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }

   @Override
   public void doPaint(PaintContext context)
   {
	   Stage stage = getStage();
	   // Debug mode outlines the bounds with a pink rectangle and both diagonals before the image
	   // is drawn.
	   if(stage != null && stage.isDebug())
	   {
        Graphics2D g2D = context.getGraphics();  
        g2D.setColor(Color.PINK);
        g2D.setStroke(new BasicStroke(2));
        g2D.drawRect(0,0,getWidth(),getHeight());
        g2D.drawLine(0,0,getWidth(),getHeight());
        g2D.drawLine(0,getHeight(),getWidth(),0);
	   }

      KImage currentImage = this.normalImage;
      boolean mouseOver = false;
      // Hit-testing runs only if there is something to switch to: a hover image, or a pressed
      // image while the button is down.
      if (context.isMousePosValid() && (hoverImage != null || (pressedImage != null && context.isMouseDown())))
      {
         // The assignment inside the condition records the hit result and claims the shared
         // mouse-over marker in one step.
         if (mouseOver = isCursorChangeNeeded(context))
         {
            context.setProperty("mouseIsOver", mouseOverProperty);
         }
      }

      // Hover counts only if this sprite hit and the shared marker still holds this sprite's own
      // unique value.
      mouseOver = mouseOver && mouseOverProperty.equals(context.getProperty("mouseIsOver"));
      if (mouseOver)
      {
         if (hoverProperty != null)
         {
            context.addProperty(hoverProperty);
         }

         // Never null here: if hoverImage is null, the block above was entered only with the mouse
         // down and a pressed image present.
         currentImage = context.isMouseDown() && pressedImage != null ? pressedImage : hoverImage;
      }

      // The trigger applies only if the mouse logic left the normal image in place, so a real
      // hover or press takes priority.
      if (triggerProperty != null && hoverImage != null)
      {
         if (currentImage == this.normalImage && context.hasProperty(triggerProperty))
         {
            mouseOver = true;
            currentImage = hoverImage;
         }
      }

      // mouseOver is also true on the trigger path, so the underlay then draws the normal image
      // beneath the hover image.
      if (mouseOver && drawUnderlay)
      {
         paintImage(context, this.normalImage);
      }

      paintImage(context, currentImage);
   }

   public boolean paintImage(PaintContext context, KImage img)
   {
      boolean success = false;
      Graphics2D g2D = context.getGraphics();
      
      // Adjusts the context opacity before the draw so this frame already uses the faded alpha.
      if(fadeIn)
      {
         updateFade(context, img);
      }

      ImageObserver imageObserver = context.getImageObserver(img);
      int imageWidth = img.getWidth(imageObserver);
      int imageHeight = img.getHeight(imageObserver);
      float x, y;
      y = verticalOffset(imageHeight);
      x = horizontalOffset(imageWidth);
      if(circular || fixedSize)
      {
         // An image not yet loaded can report a non-positive size; nothing is drawn then and
         // success stays false.
         if ((imageWidth > 0) && (imageHeight > 0))                   
         {
            // Crops the largest centred square, but limits the top offset to a twentieth of the
            // height: a 200x300 image gives size 200, srcY (300-200)/2=50, capped to 300/20=15.
            int size = (imageWidth < imageHeight) ? imageWidth : imageHeight;
            int srcX = (imageWidth - size) / 2;
            int srcY = (imageHeight - size) / 2;

            int srcYmax = imageHeight / 20;

            if (srcY > srcYmax)
            {
               srcY = srcYmax;
            }

            // Offsets are recomputed for the diameter because the target square, not the source
            // image, is what gets aligned.
            x = horizontalOffset(diameter);
            y = verticalOffset(diameter);
            // The clip is restored in finally only when circular, the only case in which it was
            // changed.
            Shape oldClip = g2D.getClip();

            try
            {
               if(circular)
               {
                  context.setClip(new Ellipse2D.Float(x, y, diameter, diameter));
               }
               success = g2D.drawImage(img.getImage(), (int)x, (int)y, (int)x + diameter, (int)y + diameter, srcX, srcY, srcX + size, srcY + size, imageObserver);
            }
            finally
            {
               if(circular)
               {
                  g2D.setClip(oldClip);
               }
            }
         }
      }
      else
      {
         float w = imageWidth;
         float h = imageHeight;
         if(fitToBounds || scale != 1f)
         {
            // Fit picks the smaller ratio so the whole image fits: bounds 100x50 and a 200x200
            // image give min(0.5, 0.25)=0.25, so 50x50; centred, x=25 and y=0.
            float scale  = fitToBounds ? Math.min((float)getWidth() / imageWidth, (float)getHeight() / imageHeight) : this.scale;
            w = Math.round(imageWidth * scale);
            h = Math.round(imageHeight * scale);
            x = Math.round(horizontalOffset(w));
            y = Math.round(verticalOffset(h));
         }
         // Raw mode lets KImage draw itself instead of drawing its AWT image through Graphics2D.
         if(paintRaw)
         {
            success = img.paint(g2D, (int)x, (int)y, (int)w, (int)h, imageObserver);
         }
         else
         {
            success = g2D.drawImage(img.getImage(), (int)x, (int)y, (int)w, (int)h, imageObserver);
         }
      }

      // Recorded even when the draw fails, so hit-testing follows the image most recently chosen.
      lastImage = img;
      // A draw that AWT reports incomplete still counts as success if the image says it is ready.
      return success || img.isReady();
   }
   
   private final float horizontalOffset(float imageWidth)
   {
      float x;
    
      // Example with width 100 and image 40: centre gives 30, right gives 60, otherwise 0; a
      // larger image gives a negative offset.
      if (alignment.isHorizontalCenter())
      {
         x = (getWidth() - imageWidth) / 2;
      }
      else if (alignment.isHorizontalRight())
      {
         x = getWidth() - imageWidth;
      }
      else
      {
         x = 0;
      }
      
      return x;
   }

   private final float verticalOffset(float imageHeight)
   {
      float y;
      
      try
      {
         // Bottom is checked before centre, so an alignment reporting both is placed at the
         // bottom.
         if (alignment.isVerticalBottom())
         {
            y = getHeight() - imageHeight;
         }
         else if (alignment.isVerticalCenter())
         {
            y = (getHeight() - imageHeight) / 2;
         }
         else
         {
            y = 0;
         }
      }
      catch(ImageSprite$NullPointerException ex)
      {
         y = 0;
      }

      return y;
   }
   
  @SuppressWarnings("boxing")
  private final void updateFade(PaintContext context, KImage img)
  {
     try
     {
        // The fade arms only while the image is not renderable; an image renderable on the first
        // paint never fades.
        if(!img.isRenderable())
        {
           this.fadingIn = true;
        }
        
        if (fadingIn && img.isRenderable())
        {
           currentTime = TimeUnit.NANOSECONDS.toMillis(context.getNanoTime());
           if(fadeStartTime == -1)
           {      
              fadeStartTime = currentTime;
           }

           double fadeTime = 200d;
           // Linear ramp over 200 ms: 100 ms after the first renderable paint, alpha is 0.5.
           double alpha = (currentTime - fadeStartTime) / fadeTime;
           alpha = Math.min(alpha, 1d);

           context.setOpacity((float)alpha);

           // At full opacity the state resets; until then each paint asks for another repaint,
           // which drives the animation.
           if (alpha >= 1)
           {
              fadeStartTime = -1;
              fadingIn = false;
           }
           else if (super.stage != null)
           {
              super.stage.repaint();
           }
        }
     }
     catch(ImageSprite$NullPointerException npe)
     {/*ignore*/}
   }

   @Override
   public boolean isTranslutientAt(Point2D p)
   {
      // Returns false unless translucency hit-testing was enabled; otherwise the image last
      // painted decides.
      return translucencyHitTest && TranslucencyTester.isTranslucentAt(lastImage, p);
   }

   @Override
   public int getWidth()
   {
      try
      {
         // Priority: explicit size, then the diameter, then the cached normal-image width; for
         // example, circular with diameter 64 and no explicit size gives 64.
         if (super.getWidth() >= 0)
         {
            return super.getWidth();
         }
         else if(circular || fixedSize)
         {
            return diameter;
         }
         else if (cachedWidth > 0)
         {
            return cachedWidth;
         }
         else
         {
            // A non-positive result, such as an image still loading, is stored but fails the
            // positive check, so the next call asks again.
            return cachedWidth = normalImage.getWidth(null);
         }
      }
      catch(ImageSprite$NullPointerException nopex)
      {
         return 0;
      }
   }

   @Override
   public int getHeight()
   {
      try
      {
         if (super.getHeight() >= 0)
         {
            return super.getHeight();
         }
         else if(circular || fixedSize)
         {
            return diameter;
         }
         else if (cachedHeight > 0)
         {
            return cachedHeight;
         }
         else
         {
            // Same fallback as getWidth: a non-positive height is asked for again on the next
            // call.
            return cachedHeight = normalImage.getHeight(null);
         }
      }
      catch(ImageSprite$NullPointerException nopex)
      {
         return 0;
      }
   }

   @Override
   public void getAllImagesInUse(Set set)
   {
      try
      {
         // All three slots are passed as they are, including any that were never set.
         addAllImagesInUse(set, normalImage);
         addAllImagesInUse(set, hoverImage);
         addAllImagesInUse(set, pressedImage);
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }

   private final boolean isMissing(KImage img)
   {
      try
      {
         // Counts both a null reference and a KImage with no backing image as missing.
         return img == null || img.getImage() == null;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
         return false;
      }
   }

   /**
    * Leaves the cached size alone, so a sprite with no explicit size keeps the previous image's
    * measured size; setNormalImageAndSize refreshes it.
    */
   public void setNormalImage(KImage normalImage)
   {
	   if(normalImage == null)
	   {
		   return;
	   }
      this.normalImage = normalImage;
   }

   public void setNormalImageAndSize(KImage normalImage)
   {
      try
      {
         this.normalImage = normalImage;
         // Measured at once so getWidth and getHeight report the new image; a non-positive result
         // is measured again later.
         cachedWidth = this.normalImage.getWidth(null);
         cachedHeight = this.normalImage.getHeight(null);
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }

   public void setHoverImage(KImage hoverImage)
   {
      try
      {
         this.hoverImage = hoverImage;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }

   public void setPressedImage(KImage pressedImage)
   {
      try
      {
         this.pressedImage = pressedImage;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }
   
   /**
    * Resets the fade state so the new image can fade in from the start.
    */
   public void setAllImages(KImage image)
   {
      try
      {
         this.normalImage = image;
         this.hoverImage = image;
         this.pressedImage = image;
         this.fadingIn = false;
         this.fadeStartTime = -1;
      }
      catch(ImageSprite$NullPointerException npe)
      {/*ignore*/}
   }

   public void setPaintRaw(boolean paintRaw)
   {
      try
      {
         this.paintRaw = paintRaw;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
      }
   }

   public boolean isPaintRaw()
   {
      return paintRaw;
   }
   
   public void alignCenter(boolean x)
   {
      try
      {
         // Passing false sets TOP_LEFT, replacing any other alignment chosen through setAlignment.
         alignment = x ? AlignmentPoint.CENTER : AlignmentPoint.TOP_LEFT;
      }
      catch(ImageSprite$NullPointerException ex)
      {
      }
   }
   
   public boolean isCenterAligned()
   {
      try
      {
         // Only exactly CENTER counts, not other centred alignment points.
         return AlignmentPoint.CENTER.equals(alignment);
      }
      catch(ImageSprite$NullPointerException ex)
      {
         return false;
      }
   }

   public boolean isFitToBounds()
   {
      return fitToBounds;
   }

   public void setFitToBounds(boolean fitToBounds)
   {
      try
      {
         this.fitToBounds = fitToBounds;
      }
      catch(ImageSprite$NullPointerException ex)
      {
      }
   }

   public void setFadeIn(boolean fadeIn)
   {
      try
      {
         this.fadeIn = fadeIn;
      }
      catch(ImageSprite$NullPointerException ex)
      {
      }
   }

   public void setAlignment(AlignmentPoint alignment)
   {
      try
      {
         this.alignment = alignment;
      }
      catch(ImageSprite$NullPointerException ex)
      {
      }
   }

   public int computeHashCode()
   {
      // Uses the multiplier-31 pattern; booleans add 1231 or 1237 as Boolean.hashCode does, and
      // longs fold their high and low halves together.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((alignment == null) ? 0 : alignment.hashCode());
      result = prime * result + cachedHeight;
      result = prime * result + cachedWidth;
      result = prime * result + (circular ? 1231 : 1237);
      result = prime * result + (translucencyHitTest ? 1231 : 1237);
      result = prime * result + (drawUnderlay ? 1231 : 1237);
      result = prime * result + diameter;
      result = prime * result + (fitToBounds ? 1231 : 1237);
      result = prime * result + (paintRaw ? 1231 : 1237);
      result = prime * result + (fixedSize ? 1231 : 1237);
      result = prime * result + (int) (fadeStartTime ^ (fadeStartTime >>> 32));
      result = prime * result + (int) (currentTime ^ (currentTime >>> 32));
      result = prime * result + ((normalImage == null) ? 0 : normalImage.isRenderable() ? 1231 : 1237);
      result = prime * result + ((mouseOverProperty == null) ? 0 : mouseOverProperty.hashCode());
      result = prime * result + (fadeIn ? 1231 : 1237);
      result = prime * result + (fadingIn ? 1231 : 1237);
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      try
      {
         if (this == obj)
         {
            return true;
         }
         if (obj == null)
         {
            return false;
         }
         if (getClass() != obj.getClass())
         {
            return false;
         }
         ImageSprite other = (ImageSprite)obj;
         // Alignments are compared by reference, which suffices for shared constants such as
         // CENTER and TOP_LEFT.
         if (alignment != other.alignment)
         {
            return false;
         }
         if (cachedHeight != other.cachedHeight)
         {
            return false;
         }
         if (cachedWidth != other.cachedWidth)
         {
            return false;
         }
         if (circular != other.circular)
         {
            return false;
         }
         if (translucencyHitTest != other.translucencyHitTest)
         {
            return false;
         }
         if (drawUnderlay != other.drawUnderlay)
         {
            return false;
         }
         if (diameter != other.diameter)
         {
            return false;
         }
         if (fadeIn != other.fadeIn)
         {
            return false;
         }
         if (fitToBounds != other.fitToBounds)
         {
            return false;
         }
         if (paintRaw != other.paintRaw)
         {
            return false;
         }
         if (fixedSize != other.fixedSize)
         {
            return false;
         }
         if (fadeStartTime != other.fadeStartTime)
         {
            return false;
         }
         // This value embeds System.nanoTime() from construction, so sprites built separately
         // match only if those clock readings are equal.
         if (mouseOverProperty == null)
         {
            if (other.mouseOverProperty != null)
               return false;
         }
         else if (!mouseOverProperty.equals(other.mouseOverProperty))
         {
            return false;
         }
         if (fadingIn != other.fadingIn)
         {
            return false;
         }
         return true;
      }
      catch(ImageSprite$NullPointerException npex)
      {
         return false;
      }
   }
   
   // Accessor exposing the sprite's scale factor as a Double value
   static
   {
      Accessor accessor = null;

      try
      {
         // Casts the sprite to ImageSprite and boxes its scale as a Double for reading; writing
         // takes the value's float form.
         accessor = new SpriteAccessor()
         {
            public Double getValue(PaintContext pc, Sprite obj)
            {
               try
               {
                  return Double.valueOf(ImageSprite.getScale((ImageSprite)obj));
               }
               catch(ImageSprite$NullPointerException nopex)
               {
                  return null;
               }
            }
      
            public void setValue(Double value, PaintContext pc, Sprite obj)
            {
               try
               {
                  ImageSprite.setScale((ImageSprite)obj, value.floatValue());
               }
               catch(ImageSprite$NullPointerException nopex)
               {/*ignore*/}
            }
         };
      }
      catch(ImageSprite$NullPointerException nopex)
      {
         // ignore
      }
      
      scaleAccessor = accessor;
   }

   public static float setScale(ImageSprite imageSprite, float value)
   {
      try
      {
         // Returns the value just assigned; it affects drawing only when fitToBounds is false and
         // the sprite is neither circular nor fixed-size.
         return imageSprite.scale = value;
      }
      catch(ImageSprite$NullPointerException nopex)
      {
         return 0;
      }
   }

   public static float getScale(ImageSprite imageSprite)
   {
      return imageSprite.scale;
   }
}
