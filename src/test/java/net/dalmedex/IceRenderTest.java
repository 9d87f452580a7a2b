/*
 * Checks IceRender's static jobs against the shared example host. It covers factory preset files
 * on disk, tone-map scaling and base brightness, automatic light counts for each placement,
 * main-window sizing against the screen, and replacing a screenshot file. These tests use the
 * user's home properties folder, the real main frame and a file in the working directory, and
 * reset what they change where they can.
 */
package net.dalmedex;

import static net.dalmedex.ExampleHost.HOST;
import static net.dalmedex.ExampleHost.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dalmedex.finalrender.FinalRenderOptions;

/** IceRender's static jobs for the host: tone map, automatic lights, the main window, screenshots */
class IceRenderTest {

	/**
	 * Touching HOST runs ExampleHost's static start, which registers the host and listener before
	 * any test calls IceRender.
	 */
	@BeforeAll
	static void host() {
		assertNotNull(HOST);
	}

	@Test
	void factoryPresetsAreWrittenAndListed() throws Exception {
		// The folder must already exist, because listFiles returns null for a missing folder.
		// Every file in it is deleted so that only what initializePropertiesFiles writes remains,
		// apart from the two files placed next.
		File folder = new File(System.getProperty("user.home"), "ICErender_Properties");
		for (File f : folder.listFiles( ))
			f.delete( );
		// An empty "auto" file should be removed as obsolete. An empty "Evening" file should be
		// kept and listed as a user preset after the factory ones.
		Files.write(new File(folder, "ICErender.auto.properties").toPath( ), new byte[0]);
		Files.write(new File(folder, "ICErender.Evening.properties").toPath( ), new byte[0]);
		FinalRenderOptions.initializePropertiesFiles( );
		assertFalse(new File(folder, "ICErender.auto.properties").exists( ), "obsolete");
		String low = new String(Files.readAllBytes(new File(folder, "ICErender.low.properties").toPath( )));
		assertTrue(low.contains("giEnable=false"));
		String high = new String(Files.readAllBytes(new File(folder, "ICErender.high.properties").toPath( )));
		assertTrue(high.contains("giQuality=10"));
		assertTrue(high.contains("arrayShadowType=Area Shadows (Accurate)"), "lists are saved by name");
		assertTrue(new File(folder, "ICErender.medium.properties").exists( ));
		assertEquals(Arrays.asList("Use Custom Settings", "Low (quick preview)", "Medium", "High (production quality)", "Evening"),
				Arrays.asList(IceRender.getPresetNames( )));
		// Removes the user preset so other tests see only the factory list.
		new File(folder, "ICErender.Evening.properties").delete( );
	}

	@Test
	void toneMapScalesExponentialMethodsOnly() {
		FinalRenderOptions options = new FinalRenderOptions( );
		float[] color = { 1, 0.5f, 0 };
		// With default options, non-zero channels are scaled by the same factor (1 becomes 4.76,
		// 0.5 becomes 2.38), and zero stays zero.
		IceRender.adjustForToneMap(options, color);
		assertEquals(4.76f, color[0], 0.01f);
		assertEquals(2.38f, color[1], 0.01f);
		assertEquals(0, color[2]);
		float[] black = { 0, 0, 0 };
		IceRender.adjustForToneMap(options, black);
		assertArrayEquals(new float[] { 0, 0, 0 }, black);
		// Method 0 leaves colours unchanged and gives a base brightness of 6000, while method 2
		// gives 9000.
		options.set("toneMethod", 0);
		float[] linear = { 1, 0.5f, 0 };
		IceRender.adjustForToneMap(options, linear);
		assertArrayEquals(new float[] { 1, 0.5f, 0 }, linear);
		assertEquals(6000.0f, IceRender.getBaseBrightness(options));
		options.set("toneMethod", 2);
		assertEquals(9000.0f, IceRender.getBaseBrightness(options));
	}

	@Test
	void automaticLightsFollowThePlacement() {
		// The placement choices are changed on the options to render with, and null is passed
		// before and after so these changes are not left for the other tests.
		IceRender.setOptionsToRenderWith(null);
		// the grid over the 600 x 600 floor, spaced 10 feet
		assertEquals(36, IceRender.provideLightData( ).size( ));
		IceRender.getOptionsToRenderWith( ).set("arrayPlacementChoice", FinalRenderOptions.ArrayPlacementChoice.ABOVE_OBJS.ordinal( ));
		ArrayList<float[]> above = IceRender.provideLightData( );
		assertEquals(9, above.size( ), "3 x 3 over the square extents");
		// The height of the lights above the objects is checked on the first light in the list.
		assertEquals(600.0f, above.get(0)[IceRender.LightParams.ORIGIN_Y.ordinal( )], 0.01f, "120 per 100 of the 500 spacing");
		IceRender.getOptionsToRenderWith( ).set("arrayPlacementChoice", FinalRenderOptions.ArrayPlacementChoice.ABOVE_CAM.ordinal( ));
		// Lights above the camera come in 13 by default, and the count follows the number choice,
		// here 21.
		assertEquals(13, IceRender.provideLightData( ).size( ));
		IceRender.getOptionsToRenderWith( ).set("arrayNumberAboveCamera", FinalRenderOptions.ArrayNumberChoice._21.ordinal( ));
		assertEquals(21, IceRender.provideLightData( ).size( ));
		IceRender.setOptionsToRenderWith(null);
	}

	@Test
	void mainWindowFitsTheViewAndKeepsOnTheScreen() {
		// Sets a known frame size on the event thread so the following resizes start from the same
		// state on every run.
		ExampleHost.onEdt(( ) -> {
			HOST.getMainFrame( ).setBounds(0, 0, 700, 560);
			HOST.getMainFrame( ).validate( );
		});
		Rectangle screen = IceRender.getScreenBounds(10, 10);
		// With proportions kept, a size that fits is applied exactly to the 3D view.
		ExampleHost.onEdt(( ) -> IceRender.resizeMainWindow(800, 600, true));
		assertEquals(800, HOST.get3dComponent( ).getWidth( ));
		assertEquals(600, HOST.get3dComponent( ).getHeight( ));
		// Twice the screen width without keeping proportions is refused, so the view keeps the 800
		// x 600 from the step before.
		ExampleHost.onEdt(( ) -> IceRender.resizeMainWindow(screen.width * 2, screen.height, false));
		assertEquals(800, HOST.get3dComponent( ).getWidth( ), "too large without proportions: unchanged");
		// A 2:1 request larger than the screen is scaled down. The frame stays inside the screen
		// and the view keeps the 2:1 ratio.
		ExampleHost.onEdt(( ) -> IceRender.resizeMainWindow(screen.width * 2, screen.width, true));
		Rectangle frame = HOST.getMainFrame( ).getBounds( );
		assertTrue(screen.contains(frame), "kept on the screen");
		assertEquals(2.0, (double)HOST.get3dComponent( ).getWidth( ) / HOST.get3dComponent( ).getHeight( ), 0.01, "proportions kept");
		// A point just past the right edge of the screen found at (10,10) gets null. A rectangle
		// hanging off the left edge is matched by its middle.
		assertNull(IceRender.getScreenBounds(screen.x + screen.width, 10));
		assertEquals(screen, IceRender.getScreenBounds(new Rectangle(screen.x - 200, screen.y, 2 * screen.width + 360, 100)),
				"a frame hanging off the left edge is placed by its middle");
		// Restores the 640 x 480 view the host started with.
		ExampleHost.onEdt(( ) -> IceRender.resizeMainWindow(640, 480, true));
	}

	@Test
	void screenshotsAreJpegsThatReplaceOnlyWhenAllowed() throws Exception {
		File file = new File("screenshot.jpg");
		// 200000 zero bytes make an old file far larger than a 16 x 16 JPEG, so the size check
		// shows the file was rewritten rather than appended to.
		Files.write(file.toPath( ), new byte[200000]);
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, Color.RED.getRGB( ));
		IceRender.saveScreenShot(image, file, true);
		assertTrue(file.length( ) < 20000, "the old bytes are gone");
		assertEquals(16, ImageIO.read(file).getWidth( ));
		long written = file.lastModified( );
		// Waits so that a rewrite would show a later modified time than the one recorded.
		Thread.sleep(20);
		// The save without replace permission asks the user and blocks until answered. It
		// therefore runs on its own thread while click waits for the "No" button and presses it.
		new Thread(( ) -> IceRender.saveScreenShot(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), file, false)).start( );
		click("No");
		assertEquals(16, ImageIO.read(file).getWidth( ), "No keeps the file");
		assertEquals(written, file.lastModified( ));
	}
}
