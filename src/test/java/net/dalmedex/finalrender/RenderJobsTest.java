/*
 * Starts final renders the way the host does and checks the images, callbacks and options each one
 * leaves behind. Renders are started through IceRender.executeFinalRenderThread,
 * IceRender.bakeWithFinalRenderThread or the host's render helper. Tests then wait until the
 * shared finished list grows and ExampleHost.renderBusy() is false before reading the output
 * files. State is shared across tests through statics in IceRender and ExampleHost: the options to
 * render with, the finished callback list and the open render window ids. The last test drives the
 * render window listener by pushing raw messages through sendFromRenderWindow.
 */
package net.dalmedex.finalrender;

import static net.dalmedex.ExampleHost.HOST;
import static net.dalmedex.ExampleHost.click;
import static net.dalmedex.ExampleHost.field;
import static net.dalmedex.ExampleHost.finished;
import static net.dalmedex.ExampleHost.render;
import static net.dalmedex.ExampleHost.sendFromRenderWindow;
import static net.dalmedex.ExampleHost.waitFor;
import static net.dalmedex.ExampleHost.windows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JEditorPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dalmedex.ExampleHost;
import net.dalmedex.IceRender;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.finalrender.FinalRenderOptions.RenderStylesEnum;
import net.dalmedex.finalrender.FinalRenderOptions.WindowResolution;

/** Renders started as the host starts them, answered by the renderer stand-in in stubs/ */
class RenderJobsTest {

	/**
	 * Reading HOST here initialises ExampleHost before any test runs, so a missing host fails the
	 * class at once rather than inside each test.
	 */
	@BeforeAll
	static void host() {
		assertNotNull(HOST);
	}

	@AfterEach
	void freshOptions() {
		// Clears the shared render options after each test so edits made by one test don't reach
		// the next. Later checks, such as the default 640-pixel width, depend on getting fresh
		// options again.
		IceRender.setOptionsToRenderWith(null);
	}

	@Test
	void autoRenderTakesThe3DViewForThisRenderOnly() throws Exception {
		// The options ask for 1920 x 1080 with global illumination, but an AUTO render is expected
		// to use the 3D view's size and leave these values untouched.
		FinalRenderOptions options = IceRender.getOptionsToRenderWith( );
		options.set("windowResChoice", WindowResolution.HDTV_1080.ordinal( ));
		options.set("windowWidth", 1920);
		options.set("windowHeight", 1080);
		options.set("toneMethod", 0);
		options.set("giEnable", true);
		File output = new File(options.outputFilename);
		render(false, 1, RenderStylesEnum.AUTO);
		BufferedImage image = ImageIO.read(output);
		assertEquals(HOST.get3dComponent( ).getWidth( ), image.getWidth( ));
		assertEquals(HOST.get3dComponent( ).getHeight( ), image.getHeight( ));
		// The pixel at (10, 10) is taken to be background, so its blue channel should match the
		// scene's background blue scaled from 0..1 to 0..255. For example, 0.5 expects about 127,
		// within 3.
		Color pixel = new Color(image.getRGB(10, 10));
		float[] background = HOST.getBackgroundColor( );
		assertEquals(background[2] * 255, pixel.getBlue( ), 3, "the scene's background");
		assertEquals(1920, IceRender.getOptionsToRenderWith( ).getInt("windowWidth"), "the render options are left as they were");
		assertTrue(IceRender.getOptionsToRenderWith( ).getBoolean("giEnable"));
		// Each entry of finished holds the values of one finished render, keyed by
		// FinalRenderCallback names. The newest entry must report a duration that is not negative.
		assertTrue((Long)finished.get(finished.size( ) - 1).get(FinalRenderCallback.ICE_RENDER_DURATION) >= 0);
	}

	@Test
	void photoRenderAsksAboutFinishesAndLights() throws Exception {
		FinalRenderOptions options = IceRender.getOptionsToRenderWith( );
		File output = new File(options.outputFilename);
		int before = finished.size( );
		// The PHOTO render runs on its own thread and asks two questions first. The clicks answer
		// them, and the render only goes ahead after both.
		IceRender.executeFinalRenderThread(false, -1, -1, RenderStylesEnum.PHOTO);
		click("Continue");
		click("No, do not add more lights");
		// Both conditions are needed: the callback can arrive while the render thread is still
		// winding down.
		waitFor("the render", ( ) -> finished.size( ) > before && !ExampleHost.renderBusy( ));
		assertFalse(options.getBoolean("enableArrayOfLights"), "No turns the automatic lights off");
		assertEquals(640, ImageIO.read(output).getWidth( ));

		// Record how many render windows are open, so the check below can confirm that a cancelled
		// render opens none and leaves finished unchanged.
		int open = windows( ).size( );
		IceRender.executeFinalRenderThread(false, -1, -1, RenderStylesEnum.PHOTO);
		click("Cancel");
		waitFor("the cancelled render to drop its pipe", ( ) -> windows( ).size( ) == open);
		assertEquals(before + 1, finished.size( ));
	}

	@Test
	void animationRendersEveryFrameToAnAviName() throws Exception {
		// Three AUTO frames should add three finished entries and move the host camera's x by 75
		// in total.
		float x = HOST.cameraOrigin[0];
		int before = finished.size( );
		render(true, 3, RenderStylesEnum.AUTO);
		assertEquals(before + 3, finished.size( ));
		assertEquals(x + 75, HOST.cameraOrigin[0], "the host's animation steps once per frame");

		FinalRenderOptions options = IceRender.getOptionsToRenderWith( );
		options.outputFilePath = new File("takes.2026").getAbsolutePath( ) + File.separator;
		// Builds a pipe directly so the scene text it would send can be inspected without starting
		// a render. ISO-8859-1 maps each byte to exactly one char.
		FinalRenderPipe pipe = new FinalRenderPipe(new FinalRenderTest( ), true, 0, 2);
		String scene = new String(pipe.setupSceneFirstTime( ), StandardCharsets.ISO_8859_1);
		// Taken off the list before the assertions, so a failing check can't leave this pipe
		// behind for other tests.
		pipe.removeFromList( );
		// Splitting on '*' gives "callFRiBegin(" at index 0, one field at index 1, and the output
		// name at index 2.
		String begin = scene.substring(scene.indexOf("callFRiBegin(*"));
		assertTrue(options.outputFilename.startsWith(options.outputFilePath));
		assertEquals(options.outputFilename.replace(".jpg", ".avi"), begin.split("\\*")[2], "only the extension changes");
		assertTrue(scene.contains("beginFrame(#0)"));
	}

	@Test
	void bakeMakesOnePassPerObjectAndLeavesTheOptions() throws Exception {
		// Materials off and automatic lighting on must not change how many images the bake
		// produces.
		IceRender.getOptionsToRenderWith( ).set("materialsEnable", false);
		IceRender.getOptionsToRenderWith( ).set("enableAutoLighting", true);
		// Snapshot counters so only what this bake adds is checked.
		int baked = HOST.bakedImages.size( ), textures = HOST.texturesUpdated, before = finished.size( );
		IceRender.bakeWithFinalRenderThread( );
		waitFor("the bake", ( ) -> finished.size( ) > before && !ExampleHost.renderBusy( ));
		List<String> images = HOST.bakedImages.subList(baked, HOST.bakedImages.size( ));
		assertEquals(HOST.getObjectCount( ), images.size( ));
		for (int i = 0; i < images.size( ); i++) {
			// Names are numbered from 1 in object order, with a backslash separator: the first
			// object gives resources\testBake1.png.
			assertEquals("resources\\testBake" + (i + 1) + ".png", images.get(i));
			BufferedImage image = ImageIO.read(new File(images.get(i)));
			assertEquals(256, image.getWidth( ));
			assertEquals(256, image.getHeight( ));
		}
		// The host's textures are refreshed once for the whole bake, not once per object.
		assertEquals(textures + 1, HOST.texturesUpdated);
		assertFalse(IceRender.getOptionsToRenderWith( ).getBoolean("bakeLightmaps"));
	}

	@Test
	void renderWindowsShowInfoSaveAndCloseTheConnection() throws Exception {
		render(false, 1, RenderStylesEnum.AUTO);
		// The newest render window's id; every message below addresses it as "[TAG]:id:[END]:".
		int n = windows( ).get(windows( ).size( ) - 1);
		sendFromRenderWindow(("[INFO]:" + n + ":[END]:").getBytes( ));
		waitFor("the info", ( ) -> info( ) != null);
		String text = ((JEditorPane)find(info( ), JEditorPane.class)).getText( );
		assertTrue(text.contains("<b>640</b> x <b>480</b>"), text);
		assertTrue(text.contains("Saved to"));
		click("Close");

		// "saved" has no extension, so the chooser's pick must come out as saved.jpg. The old file
		// is deleted so the length check below only passes once this save writes it.
		File saved = new File("saved").getAbsoluteFile( );
		File jpeg = new File(saved.getPath( ) + ".jpg");
		jpeg.delete( );
		FinalRenderTest.jpgChooser = ExampleHost.picking(saved);
		sendFromRenderWindow(("[SAVE]:" + n + ":[END]:").getBytes( ));
		// The save transfer opens with the image size, 16 wide by 8 high.
		sendFromRenderWindow("[SAVE BEGIN]:16:8:[END]:".getBytes( ));
		for (int y = 0; y < 8; y++) {
			ByteArrayOutputStream row = new ByteArrayOutputStream( );
			// Each row header gives columns 0 to 15 and row y to y, followed by 16 pixels of 3
			// bytes each (48 bytes). The left 8 pixels carry (255, 0, 0) and the right 8 carry (0,
			// 0, 255).
			row.write(("[SAVE CONT]:0:15:" + y + ":" + y + ":").getBytes( ));
			for (int x = 0; x < 16; x++)
				row.write(x < 8 ? new byte[] { (byte)255, 0, 0 } : new byte[] { 0, 0, (byte)255 });
			byte[] bytes = row.toByteArray( );
			if (y == 3) {
				// this row reaches the listener in two reads
				sendFromRenderWindow(Arrays.copyOf(bytes, bytes.length - 20));
				// The pause makes the last 20 bytes of row 3 arrive as a separate read, which the
				// listener must join to the rest of the row.
				Thread.sleep(600);
				sendFromRenderWindow(Arrays.copyOfRange(bytes, bytes.length - 20, bytes.length));
			} else
				sendFromRenderWindow(bytes);
		}
		sendFromRenderWindow("[SAVE END]:".getBytes( ));
		waitFor("the saved image", ( ) -> jpeg.length( ) > 0);
		BufferedImage image = ImageIO.read(jpeg);
		// The left half was sent as 255,0,0 yet reads back blue, so each pixel's bytes are taken
		// as blue, green, red.
		assertTrue(new Color(image.getRGB(2, 4)).getBlue( ) > 200, "blue, green, red order");
		assertTrue(new Color(image.getRGB(13, 4)).getRed( ) > 200);
		assertTrue(new Color(image.getRGB(2, 3)).getBlue( ) > 200, "the row that came in two reads");

		// Closing every window should also stop the renderer process and disconnect the pipes,
		// which are checked through the static flags.
		for (int window : windows( ))
			sendFromRenderWindow(("[CLOSE]:" + window + ":[END]:").getBytes( ));
		waitFor("every window closed", ( ) -> windows( ).isEmpty( ));
		waitFor("the renderer gone", ( ) -> !(Boolean)field(FinalRenderPipe.class, "processStarted"));
		assertFalse((Boolean)field(FinalRenderPipe.class, "pipesConnected"));

		// the renderer installed in a folder whose name has a space
		File folder = new File("ice render").getAbsoluteFile( );
		folder.mkdirs( );
		// Copies both renderer files into the folder with a space in its name so the launch
		// command must handle that path.
		for (String name : new String[] { "ICErender64.exe", "icerender_standin.py" })
			Files.copy(new File(HOST.getIceRenderExePath( ) + name).toPath( ), new File(folder, name).toPath( ),
					StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		// The proxy forwards every client call to HOST except getIceRenderExePath, which returns
		// the new folder with a trailing separator.
		IceRender.iceRenderClient = (IceRenderClientInterface)Proxy.newProxyInstance(getClass( ).getClassLoader( ),
				new Class<?>[] { IceRenderClientInterface.class },
				(proxy, method, args) -> method.getName( ).equals("getIceRenderExePath") ? folder + File.separator : method.invoke(HOST, args));
		try {
			render(false, 1, RenderStylesEnum.AUTO);
		} finally {
			// Restored in finally so a failed render can't leave later tests pointed at the copied
			// folder.
			IceRender.iceRenderClient = HOST;
		}
	}

	/**
	 * Returns the showing dialog titled "ICErender Info", or null while there is none, which lets
	 * waitFor poll it.
	 */
	private static JDialog info() {
		for (Window w : Window.getWindows( ))
			if (w instanceof JDialog && w.isShowing( ) && "ICErender Info".equals(((JDialog)w).getTitle( )))
				return (JDialog)w;
		return null;
	}

	/**
	 * Depth-first search over the component tree in child order; returns the first component of
	 * the given type, or null if there is none.
	 */
	private static java.awt.Component find(java.awt.Container c, Class<?> type) {
		for (java.awt.Component child : c.getComponents( )) {
			if (type.isInstance(child))
				return child;
			if (child instanceof java.awt.Container && find((java.awt.Container)child, type) != null)
				return find((java.awt.Container)child, type);
		}
		return null;
	}
}
