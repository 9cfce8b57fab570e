/*
 * Animates an image clipped to a circle with smooth, antialiased edges, redrawing itself about
 * every 50 ms. paint sets up a translated, clipped and time-scaled Graphics2D and passes it to
 * drawClipped. drawClipped paints the clip shape into a translucent off-screen buffer at device
 * resolution and composites the image onto it. It then blits that buffer back in unscaled device
 * space. The buffer and its Graphics2D are reused between paints and are only ever enlarged, which
 * is why drawClipped is synchronized.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.net.URL;

import javax.swing.JFrame;

public class ClipTestPanel extends java.awt.Component 
{
    /**
     * Loaded once in the constructor and passed to drawClipped on every paint.
     */
    private Image logoImage;
    /**
     * Allocated size of buffer in device pixels. Never shrinks, so the buffer fits the largest
     * clip seen so far.
     */
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Off-screen translucent buffer reused across paints. It is recreated only when a clip larger
     * than bufferWidth by bufferHeight is needed.
     */
    private java.awt.image.BufferedImage buffer;
    private java.awt.Graphics2D bufferGraphics;

    public ClipTestPanel() throws Exception
    {
        URL url = new URL( "http://chat.example/pics/fotos/photos.example?n=SampleUser&b=");
        logoImage = AppWindow.getToolkit().createImage( url );
    }

    /**
     * Masks img to the current clip shape by drawing it into the buffer instead of relying on the
     * hard-edged Graphics clip. The transforms on bufferGraphics and g2 are applied and then
     * undone in reverse order, so both are left as they were found.
     */
    private final synchronized void drawClipped( java.awt.Graphics2D g2, Image img )
    {
        java.awt.Shape clip = g2.getClip();
        double screenScale = g2.getTransform().getScaleX();
        System.out.println( "Scale: " + screenScale );
        Rectangle size = clip.getBounds();
        // Pads the bounds by 1 on the top and left and 3 overall so antialiased edge pixels are
        // not cut off. Then it converts to device pixels: bounds (10,10,97,97) at scale 2 become
        // (9,9,100,100) and then (18,18,200,200).
        size.x -= 1;
        size.y -= 1;
        size.width += 3;
        size.height += 3;
        size.x = (int) java.lang.Math.round( size.x * screenScale );
        size.y = (int) java.lang.Math.round( size.y * screenScale );
        size.width = (int) java.lang.Math.round( size.width * screenScale );
        size.height = (int) java.lang.Math.round( size.height * screenScale );
        // A width or height of zero or less means the image has not loaded yet or the clip is
        // empty, so nothing is drawn.
        if ( ( img.getWidth( null ) <= 0 ) || ( img.getHeight( null ) <= 0 ) || 
             ( size.width <= 0 ) || ( size.height <= 0 ) )
        {
            return;
        }
        if ( buffer == null || bufferWidth < size.width || bufferHeight < size.height )
        {
            // Create or enlarge buffer if needed
            if ( bufferGraphics != null )
                bufferGraphics.dispose();
            bufferWidth = Math.max( bufferWidth, size.width );
            bufferHeight = Math.max( bufferHeight, size.height );
            buffer = g2.getDeviceConfiguration().createCompatibleImage( bufferWidth, bufferHeight, Transparency.TRANSLUCENT );
            bufferGraphics = buffer.createGraphics();
            System.out.println( "W: " + bufferWidth + " H: " + bufferHeight );
        }
        Graphics2D bufferGraphics_ = bufferGraphics;
        // Clear
        bufferGraphics_.setComposite( AlphaComposite.Clear );
        // AlphaComposite.Clear erases the previous frame's pixels to full transparency before the
        // new mask is drawn.
        bufferGraphics_.fillRect( 0, 0, size.width + 3, size.height + 3 );
        // Center clip on drawing position
        bufferGraphics_.translate( - size.x, - size.y );
        // Fill the clip shape on the buffer
        bufferGraphics_.scale( screenScale, screenScale );
        // The clip is filled opaque white with Src. SrcAtop then keeps the image only where that
        // fill has alpha, which gives antialiased edges.
        bufferGraphics_.setComposite( AlphaComposite.Src );
        bufferGraphics_.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
        bufferGraphics_.setColor( Color.WHITE );
        bufferGraphics_.fill( clip );
        bufferGraphics_.setComposite( AlphaComposite.SrcAtop );
        // Draw the image clipped
        bufferGraphics_.drawImage( img, 0, 0, this );
        // Undo the buffer transform
        bufferGraphics_.scale( 1.0 / screenScale, 1.0 / screenScale );
        // Restores bufferGraphics to an identity transform so the next call starts from the buffer
        // origin.
        bufferGraphics_.translate( size.x, size.y );
        
        // Paste buffer onto screen.
        g2.setClip( null );
        // Switches g2 to unscaled device space so the device-resolution buffer lands pixel for
        // pixel at (size.x, size.y).
        g2.scale( 1.0 / screenScale, 1.0 / screenScale );
        g2.translate( size.x, size.y );
        g2.drawImage( buffer, 0, 0, null );
        g2.translate( - size.x, - size.y );
        g2.scale( screenScale, screenScale );
        g2.setClip( clip );
    }
    
    private final void drawPlain( java.awt.Graphics2D g2, Image img )
    {
        g2.drawImage( img, 0, 0, null );
    }
    
    @Override
    public void paint( Graphics pg )
    {
        // Uses the low 16 bits of the clock, so the animation phase wraps every 65536 ms.
        final int CX = (int) ( java.lang.System.currentTimeMillis() & 0xFFFF );
        Graphics2D g = (Graphics2D) pg;
        g.scale( 1, 1 );
        g.setRenderingHint( RenderingHints.KEY_INTERPOLATION,
                               RenderingHints.VALUE_INTERPOLATION_BILINEAR );
        
        g.setRenderingHint( RenderingHints.KEY_RENDERING,
                               RenderingHints.VALUE_RENDER_QUALITY );
        
        g.setRenderingHint( RenderingHints.KEY_ANTIALIASING,
                               RenderingHints.VALUE_ANTIALIAS_ON );
        
        
        g.setColor( Color.RED );
        g.fillRect( 10, 10, 400, 400 );
        
        g.setColor( Color.GREEN );
        g.fillOval( 20, 20, 90, 90 );
        
        // The scale factor swings between 0.2 and 1.8. For example, a sine of 0.5 gives 1.4.
        float factor = 1.0f + (float) java.lang.Math.sin( CX / 1000.0f ) * 0.8f;

        java.awt.geom.Ellipse2D sButton = new java.awt.geom.Ellipse2D.Double( 0.0, 0.0, 97.0, 97.0 );
        java.awt.geom.Ellipse2D iButton = new java.awt.geom.Ellipse2D.Double( -48.0, -48.0, 97.0, 97.0 );

        // After this translate, iButton is a circle of diameter 97 centred on (200,200).
        g.translate( 200, 200 );
        
        g.setClip( iButton );
        
        // Shifts by half the image size before scaling so the image sits around the clip's centre.
        g.translate( - ( logoImage.getWidth( this ) / 2 ), - ( logoImage.getHeight( this ) / 2 ) );
        g.scale( factor, factor );
        drawClipped( g, logoImage );
        g.translate( (  logoImage.getWidth( this ) / 2 ), ( logoImage.getHeight( this ) / 2 ) );
        
        g.translate( -200, -200 );
        
        // Requests another paint within 50 ms, which keeps the animation running.
        this.repaint( 50 );
    }

    public static void main( String[] args ) throws Exception
    {
        // Shows the panel in a 640 by 480 frame that exits the application when closed.
        JFrame frame = new TestFrame( "Test Clipping" );
        frame.add( new ClipTestPanel() );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        frame.setSize( 640, 480 );
        frame.setVisible( true );
    }
}
