/*
 * Paints a ClipTestPanel again and again into a 640x480 off-screen image and samples single pixels
 * to check that the photo is clipped to a circle drawn over a red square. The local chat site is
 * started on a free port and set as the HTTP proxy, so plain HTTP requests go to it. Each test
 * works out the pulse scale it expects from the clock and loops for up to 20 seconds, until a
 * frame painted at the wanted scale shows the photo at a probe pixel.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import chatsite.ChatSite;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClipTestPanelTest {

	static HttpServer site;

	@BeforeAll
	static void start() throws Exception {
		site = ChatSite.start( 0 );
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", String.valueOf( site.getAddress().getPort() ) );
	}

	@AfterAll
	static void stop() {
		site.stop( 0 );
	}

	@Test
	void photoIsDrawnClippedToTheCircle() throws Exception {
		ClipTestPanel panel = new ClipTestPanel();
		BufferedImage img = new BufferedImage( 640, 480, BufferedImage.TYPE_INT_ARGB );
		// the photo shrinks with the pulsing scale and leaves the circle: judge frames painted near scale 1
		long end = System.currentTimeMillis() + 20000;
		boolean nearOne;
		do {
			// the low 16 bits of the milliseconds, divided by 1000, give a sine argument from 0 to
			// about 65.5 that wraps around; an amplitude of 0.8 keeps the scale between 0.2 and
			// 1.8.
			double scale = 1 + Math.sin( ( System.currentTimeMillis() & 0xFFFF ) / 1000.0 ) * 0.8;
			Graphics2D g = img.createGraphics();
			panel.paint( g );
			g.dispose();
			// "near one" means a scale between 0.75 and 1.25.
			nearOne = Math.abs( scale - 1 ) < 0.25;
			Thread.sleep( 20 );
		} while ( !( nearOne && img.getRGB( 165, 200 ) != Color.RED.getRGB() ) && System.currentTimeMillis() < end );
		assertNotEquals( Color.RED.getRGB(), img.getRGB( 165, 200 ), "photo inside the circle" );
		assertEquals( Color.RED.getRGB(), img.getRGB( 140, 200 ), "square outside the circle" );
		assertEquals( Color.GREEN.getRGB(), img.getRGB( 65, 65 ) );
	}

	@Test
	void theCircleStaysInPlaceWhileThePhotoIsScaledUp() throws Exception {
		ClipTestPanel panel = new ClipTestPanel();
		BufferedImage img = new BufferedImage( 640, 480, BufferedImage.TYPE_INT_ARGB );
		long end = System.currentTimeMillis() + 20000;
		boolean scaledUp;
		do {
			double before = 1 + Math.sin( ( System.currentTimeMillis() & 0xFFFF ) / 1000.0 ) * 0.8;
			Graphics2D g = img.createGraphics();
			panel.paint( g );
			g.dispose();
			// the scale is read both before and after painting, and both readings must exceed 1.6,
			// so the frame was painted while the photo was close to its 1.8 peak.
			scaledUp = before > 1.6 && 1 + Math.sin( ( System.currentTimeMillis() & 0xFFFF ) / 1000.0 ) * 0.8 > 1.6;
			Thread.sleep( 20 );
		} while ( !( scaledUp && img.getRGB( 200, 200 ) != Color.RED.getRGB() ) && System.currentTimeMillis() < end );
		assertNotEquals( Color.RED.getRGB(), img.getRGB( 156, 200 ), "photo at the circle's left edge" );
		assertEquals( Color.RED.getRGB(), img.getRGB( 254, 200 ), "square right of the circle" );
	}
}
