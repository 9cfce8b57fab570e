/*
 * Builds an 800 by 800 stage inside a frame and fills it with randomly colored boxes for viewing
 * animation. openWindow must run before populateStage, because it creates the stage that
 * populateStage adds sprites to. It also loads one image from a URL and makes two image sprites
 * from it, which are kept in fields.
 */
package unnamed;

import ani.AnimationStep;
import ani.Sprite;
import ani.Stage;
import ani.StageTest$IOException;

import base.KImage;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class StageDemo {

	private Stage stage;
	private ImageSprite firstSprite;
	private ImageSprite secondSprite;
	private KImage image;

	public void openWindow() throws MalformedURLException {
		try {
			stage = new Stage( null, 800, 800 );
			stage.setScalingEnabled( false );

			String url = "http://chat.example/pics/que.gif";
			// The URL string is used both as the image source and as the name passed to
			// KImage.create.
			image = KImage.create( AppWindow.getToolkit().createImage( new URL( url ) ), url );

			firstSprite = new ImageSprite( 1, image, null, null, null );
			secondSprite = new ImageSprite( 2, image, null, null, null );

			JFrame f = new TestFrame( "StageTest" );
			f.setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
			f.add( stage );
			f.setSize( 800, 830 );
			f.setVisible( true );
		} catch ( StageTest$IOException e ) {
			return;
		}
	}

	public void populateStage() {
		
		// Each box gets an animation step whose two arguments grow with its index, from 50 for the
		// first box to 1040 for the hundredth.
		for (int i = 0; i < 100; i++) {
			Sprite s = new ColorBox(0, null, randomColor(), 50, 50);
			s.addAnimationStep(new AnimationStep(50 + i*10, 50 + i*10));
			// About half of the boxes get z-index changes enabled.
			s.setZIndexChangeEnabled( Math.random() < 0.5 );
			stage.addSprite( s );
		}
		
		stage.setBackground( Color.GRAY );
		
	}

	private final Color randomColor() {
		try {
			// Math.random is below 1, so each channel truncates to 0 through 255.
			return new Color((int) (Math.random()*256), (int) (Math.random()*256), (int) (Math.random()*256));
		} catch ( StageTest$IOException e ) {
			return null;
		}
	}
	
	
	/**
	 * Reads a file relative to the working directory; on an IOException it prints the absolute
	 * path and stack trace and returns null.
	 */
	private final KImage loadImage(String s) {
		
		String path = "../ChatApplet/bin/" + s;
		File file = new File(path);
		try {
			return KImage.create(ImageIO.read(file), path);
			
		} catch ( IOException e ) {
			System.out.println(file.getAbsolutePath());
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	public static void main( String[] args ) throws Exception {
		try {
			StageDemo st = new StageDemo();
			st.openWindow();
			st.populateStage();
		} catch ( StageTest$IOException e ) {
			return;
		}
	}
}
