/*
 * Drives a native renderer, declared here as native methods, from the host application's scene and
 * a FinalRenderOptions snapshot. setupScene takes a static lock, reads the options and runs one
 * render pass, or one pass per object when lightmaps are baked. Each pass calls translateScene,
 * which starts the render and sets background, skylight, tone mapping, camera, generated lights
 * and geometry, then ends the world and render and records timings for showInfo. saveImageBegin,
 * saveImagePixels and saveImageEnd must run in that order to fill and write a JPG chosen by the
 * user. The constructor prepares a temporary texture directory once per JVM.
 */
package net.dalmedex.finalrender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.IceRender;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.finalrender.FinalRenderOptions.ArrayNumberChoice;
import net.dalmedex.finalrender.FinalRenderOptions.ArrayNumberSquaresChoice;
import net.dalmedex.finalrender.FinalRenderOptions.ArrayPlacementChoice;
import net.dalmedex.finalrender.FinalRenderOptions.ColorSourceType;
import net.dalmedex.finalrender.FinalRenderOptions.LightType;
import net.dalmedex.finalrender.FinalRenderOptions.WindowResolution;
import net.dalmedex.util.FileUtilities;

public class FinalRenderTest  {
	
	/**
	 * Set by setupScene under the lock and read by translateScene and createLight, so those two
	 * must not run before setupScene has assigned it.
	 */
	public static FinalRenderOptions frOptions;
	/**
	 * One-shot gate: setupScene sets it just before translateScene, and translateScene clears it
	 * first, so a stray second call returns without touching the renderer.
	 */
	private boolean allow_translate = false;
	
	private static Point3f currentTuple = new Point3f();
	
	private static Vector allMatrices = new Vector();
	
	private static int obj_i = 0;
	
	/**
	 * Export object data for ICErender final renderer
	 */
	private static boolean exportData = true;
		
	/** Path where textures are currently stored */
	private static String textureMaterialPath = "";
	/** Texture width and height */
	private static int textureMaterialWidth = 0, textureMaterialHeight = 0;
	/** surface shaders to build */
	private static Vector materials = new Vector();
	/**
	 * Default path prefix for Final Render temp textures.
	 */
	public static String texturePath = "C:\\ICE_Render_temp\\";
	/**
	 * Static, so only the first FinalRenderTest built in the JVM resolves and clears the texture
	 * directory.
	 */
	private static boolean didPath = false;
	
	/**
	 * Splits the given path system property into its elements.
	 * @param propname name of the system property holding the path
	 * @return the path elements; empty elements become "."
	 */
	private static String[] initializePath(String propname) {
	    // A missing property gives the empty string, which yields a one-element array holding "".
	    String ldpath = System.getProperty(propname,"");
	    String ps = File.pathSeparator;
	    int ldlen = ldpath.length(),
	        i, j, n;
	    // Count the separators in the path
	    i = ldpath.indexOf(ps);
	    n = 0;
	    // Counts separators, since n separators split the string into n+1 elements.
	    while (i >= 0) {
	        n++;
	        i = ldpath.indexOf(ps, i+1);
	    }
	    // allocate the array of paths - n :'s = n+1 path elements
	    String[] paths = new String[n+1];
	    // Fill the array with paths from the ldpath
	    n = i = 0;
	    // Second pass fills the array. With ";" as separator, "a;;b" gives "a", then "." for the
	    // empty element between the two separators, then "b" after the loop.
	    j = ldpath.indexOf(ps);
	    while (j >= 0) {
	        // j equal to i means two separators in a row or one at the start, which is stored as
	        // "."; only elements before a separator are converted this way.
	        if (j-i > 0)  {
	            paths[n++] = ldpath.substring(i, j);
	        } else if (j-i == 0) { 
	            paths[n++] = ".";
	        }
	        i = j + 1;
	        j = ldpath.indexOf(ps, i);
	    }
	    // Text after the last separator, or the whole string if there is none; a trailing
	    // separator leaves "" here, not ".".
	    paths[n] = ldpath.substring(i, ldlen);
	    return paths;
	}
	
	public FinalRenderTest() {
		
		if (!didPath) {
			String tmpDir = null;
			// get tmp dir
			try {
				// Prefers the JVM temporary directory; the createTempFile fallback only runs if
				// reading the property throws.
				tmpDir = System.getProperty("java.io.tmpdir");
			} catch (Exception e) {
				try {
					File tmpFile = File.createTempFile("_ICE_tmp", "txt");
					if (tmpFile != null) 
						tmpDir = tmpFile.getParent();
				} catch (Exception ioexc) {	}				
			}
			// tmpDir is joined without adding a separator, so the final path depends on whether
			// the property value already ends with one; if no directory is found the default
			// texturePath stays.
			if (tmpDir != null)
				texturePath = tmpDir + "ICE_Render_temp\\";	
			// try creating tmp dir
			File f = new File(texturePath);
			// An existing directory is emptied so textures from an earlier session are not picked
			// up; File.delete removes files and empty subdirectories only.
			if (f.exists()) {
				String[] children = f.list();
				for (int i=0; i<children.length; i++) {
					File child = new File(f, children[i]);
					child.delete();
				}
			} else {
				// mkdir creates only the last path component, so the parent must already exist.
				f.mkdir();
			}		
			
			didPath = true;
		}
	}
	
	/**
	 * Within one pass the native calls run in this order: callFRiBegin, setupBackground, optional
	 * setupSkylight, setupToneMapping, setupCamera, callFRiWorldBegin, setupLight per generated
	 * light, the geometry traversal, then callFRiWorldEnd and callFRiEnd from setupScene, and
	 * updateWindow once after all passes.
	 */
	public native void callFRiBegin(int width, int height, String texturePath, boolean giEnable, int giQuality, int numProcessors, boolean doOutputFile, String outputFilename, boolean doSave, String saveFileGI, boolean doLoad);
	public native void callFRiFormat(int width, int height);
	public native void setupCamera(float fov, float matrix[], boolean bakeLightmaps, int bakeEdgeWidth);
	public native void callFRiWorldBegin();
	public native void setupLight(String name, float values[]);
	public native void setupObject(int id, String name, float points[], int faces[], 
			float uvs[], boolean castShadow, boolean receiveShadow, 
			String materialName, float roughness, float reflectance, float reflColor[], float transparency,
			boolean emissive, float emColors[], boolean isCustomModel);
	public native void callFRiWorldEnd();
	public native void callFRiEnd();
	public native void updateWindow();
	
	public native void setupSkylight(boolean useImage, String imageFile, float brightness, float [] color, int mapProjType);
	public native void setupSunSky(float values[]);
	public native void setupBackground(int sourceChoice, float [] color, String imageFile, int mapProjType);
	public native void setupToneMapping(boolean enabled, int method, float brightness, float darkness, boolean affectsBackground);
	  
	/**
	 * Built on the first showInfo and reused afterwards; noframe is only its owner and is disposed
	 * in closeInfo.
	 */
	private JDialog dialog = null;
	private JFrame noframe = null;
	
	/**
	 * Shared by all instances and created lazily on the Swing thread in saveImageBegin.
	 */
	public static IceFileChooser jpgChooser = null;
	/**
	 * image and imageFile are set together by saveImageBegin and cleared by saveImageEnd;
	 * saveImagePixels does nothing while either is null.
	 */
	private BufferedImage image;
    private File imageFile;
    /**
     * Static, so setupScene calls on different instances still run one at a time.
     */
    private static Object lock = new Object();

    /**
     * Suffix for light names; reset when the light array is built and incremented by createLight,
     * so names are unique within a pass.
     */
    private int lightNumber = 0;
	int tmp_id = 0;
	
	/**
	 * Filled by setupScene after each pass from getTimeStr and shown by showInfo.
	 */
	public String totalStr, buildSceneStr, renderingStr;
	
	public final String totalTimeStr = "Total time (HH:MM:SS):";
	public final String buildSceneTimeStr = "Scene building time:";
	public final String renderingTimeStr = "Rendering time:";
	public boolean didOutputFile;
	public String outputFilename;
	public int windowWidth, windowHeight;
	public int which_win;
		
	public void showInfo() {
		
		// The HTML is composed only when the dialog is first built, so later calls show the
		// timings and file name captured at that moment.
		if (dialog == null) {
			noframe = new JFrame();
			dialog = new JDialog(noframe, "ICErender Info");
			String iconPath = IceRender.iceRenderClient.getIceRenderIconPath();
			dialog.setIconImage(Toolkit.getDefaultToolkit().createImage(iconPath));
			JPanel mainPanel = new JPanel();
			mainPanel.setLayout( new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			
			JEditorPane textPane = new JEditorPane();
			textPane.setContentType("text/html");
			textPane.setEditable(false);
		
			String text = "<table border=0 cellpadding=0 cellspacing=4><tr><td>" +
				totalTimeStr + "</td><td><b>" + totalStr + "</b></td>" +
				"<tr><td>" + buildSceneTimeStr + "</td><td><b>" + buildSceneStr + "</b></td>" +
				"<tr><td>" + renderingTimeStr + "</td><td><b>" + renderingStr + "</b></td></table>";
			text += "<table border=0 cellpadding=0 cellspacing=4><tr><td>Resolution: <font family =\"courier\"><b>" +
			windowWidth + "</b> x <b>" + windowHeight + "</b></font></td></table>";
			
			if (didOutputFile) {
				text += "<table border=0 cellpadding=0 cellspacing=4><tr><td>Saved to: <b>" +
				outputFilename + "</b></td></table>";
			} else {
				text += "<table border=0 cellpadding=0 cellspacing=4><tr><td>" +
				"<font color=\"#AA0000\">No file output.</font></td></table>";
			}
			textPane.setText(text);
			mainPanel.add(textPane);
			  
			JButton closeButton = new JButton("Close");
			// Close hides and disposes the dialog but keeps the reference, so the next showInfo
			// redisplays the same dialog rather than building a new one.
			closeButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			});
			
			// 0.5 centres the button horizontally inside the vertical BoxLayout.
			closeButton.setAlignmentX(0.5f);
			
			mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			mainPanel.setBackground(Color.white);
			
			mainPanel.add(Box.createRigidArea(new Dimension(0,10)));
			mainPanel.add(closeButton);
			dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
			
			dialog.setSize(300, 280);
		}
		
		// setAlwaysOnTop keeps the dialog above the render window once it is shown.
		dialog.setVisible(true);
		dialog.toFront();
		dialog.setAlwaysOnTop(true);
	}
	
	public void closeInfo() {
		
		// Does nothing before showInfo has run; dialog stays non-null after disposal, so showInfo
		// can show it again.
		if (dialog != null){
			dialog.setVisible(false);
			dialog.dispose();
			noframe.dispose();
		}
	}
	
	public void saveImageBegin(int width, int height) {
		
		 // The chooser runs on the Swing event thread through invokeAndWait, which blocks the
		 // caller until a choice is made; invokeAndWait throws an Error if called from that thread
		 // itself.
		 Runnable r = new Runnable() {
				public void run() {
					if ( jpgChooser == null ) {
						jpgChooser = FileUtilities.setJPGFilterForFileChooser();
						jpgChooser.setMultiSelectionEnabled(false);
					}
					FileUtilities.setToSessionPath(jpgChooser, null);
					int returnVal = jpgChooser.showSaveDialog(IceRender.iceRenderClient.getMainFrame());
					imageFile = FileUtilities.getFileChosen(jpgChooser, returnVal);

					// Adds ".jpg" only for an approved choice whose name has no extension, so
					// "render" becomes "render.jpg".
					if (imageFile != null &&
							FileUtilities.checkFileExtension(imageFile.getName() , ".jpg") == FileUtilities.NO_EXTENSION &&
							returnVal == JFileChooser.APPROVE_OPTION)
						imageFile = new File(imageFile.getAbsolutePath() + ".jpg");
				}
        };
        // An interrupt leaves whatever imageFile the dialog had set; an exception inside the
        // dialog clears it so no image is allocated.
        try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e1) {
		} catch (InvocationTargetException e1) {
			imageFile = null;
		}
		// Allocated only when a file was chosen; TYPE_INT_RGB holds no alpha, matching the three
		// channels saveImagePixels writes.
		if (imageFile != null) {
			image = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
		}
	}
		
	public void saveImageEnd() {
		
		// Writes the image, then clears both fields so later pixel calls are ignored until the
		// next saveImageBegin.
		if (image != null && imageFile != null) {
			IceRender.saveScreenShot(image, imageFile, true);
			imageFile = null;
			image = null;
		}
	}
	
	public void saveImagePixels(int xstart, int xend, int ystart, int yend, int components[]) {
		
		if (image == null || imageFile == null) return;
		// Bounds are inclusive: xstart 10 and xend 19 give a region 10 pixels wide.
		int region_width = (xend-xstart)+1;
		int region_height = (yend-ystart)+1;
		int pix[] = new int[region_height*region_width];
		
		// components holds three ints per pixel, row by row across the region, with blue first,
		// then green, then red.
		for (int y=0; y<region_height; y++) {
			for (int x=0; x<region_width; x++) {
				// Compute index
				int bluei = (y*region_width + x)*3 + 0;
				int greeni = (y*region_width + x)*3 + 1;
				int redi = (y*region_width + x)*3 + 2;
				// Read values
				int bluec = components[bluei];
				int greenc = components[greeni];
				int redc = components[redi];
				// Combine values
				int rgb = redc << 16 | greenc << 8 | bluec;
				// Set value
				pix[(y*region_width + x)] = rgb;
			}
		}
		// Writes the whole region in one call, with a scan size equal to the region width to match
		// the packed array.
		image.setRGB(xstart, ystart, region_width, region_height, pix, 0, region_width);
		image.flush();
		
	}
	
	public void translateScene() {
		
		if (!allow_translate) return;
		allow_translate = false;
		float fov;
		float [] mat_values = new float[16];
		
		int image_width = 640; 
		int image_height = 480;
		
		// When the render follows the 3D window, its size is written back into the options so
		// setupScene reports the real resolution.
		if (frOptions.getInt("windowResChoice") == WindowResolution.WINDOW_3D_SIZE.ordinal()) {
			// Get width and height from 3D window
			Component canvas = IceRender.iceRenderClient.get3dComponent();
			Rectangle r = canvas.getBounds();
			image_width = r.width;
			image_height = r.height;
			// store the size in the options
			frOptions.set("windowWidth", image_width);
			frOptions.set("windowHeight", image_height);
		} else {
			image_width = frOptions.getInt("windowWidth");
			image_height = frOptions.getInt("windowHeight");
		}
		int numProc;
		// Choice 0 passes -1 to callFRiBegin instead of a processor count.
		if (frOptions.getInt("numProcessorsChoice") == 0) {
			numProc = -1;
		} else {
			numProc = frOptions.getInt("numProcessors");
		}
		boolean doOutputFile = frOptions.getBoolean("doOutputFile");
		String outputFilename = frOptions.outputFilename;
		
		// Each bake pass forces file output and raises bakeNum, naming the file
		// testBake<bakeNum>.png; setupScene reads the same path after the render to flip it, so
		// both names must stay in step.
		if (frOptions.getBoolean("bakeLightmaps")) {
			doOutputFile = true;
			frOptions.bakeNum++;
			outputFilename = "resources\\testBake"+frOptions.bakeNum+".png";
		}
		
		// Get count for geometry
		IceRender.iceRenderClient.traverseGeometry(this, null, 0, IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT, IceRender.iceRenderClient.getSmoothAngle());
		// Change image width and height
		if (frOptions.getBoolean("bakeLightmaps")) {
			// Bake passes render at 256 by 256, but the options keep the earlier width and height,
			// which setupScene later reports.
			image_width = 256; image_height = 256;
		}
		boolean doSave = false, doLoad = false;
		String saveFileGI = "";
		// bakeNum is never reset here, so only the pass that brings it to 1 saves the GI file and
		// every later pass loads it.
		if (frOptions.getBoolean("bakeLightmaps")) {
			if (frOptions.bakeNum == 1) {
				doSave = true;
			} else {
				doLoad = true;
			}
			saveFileGI = texturePath + "_tmp_GI_file";
		}
		// Begin the render
		System.out.println("Calling callFRiBegin: texturePath:"+texturePath+", outputFilename:"+outputFilename+", saveFileGI:"+saveFileGI);
		// Must come before all other native setup calls in the pass.
		callFRiBegin(image_width, image_height, texturePath, frOptions.getBoolean("giEnable"), frOptions.getInt("giQuality"), numProc, doOutputFile, outputFilename, doSave, saveFileGI, doLoad);
		// RGB background color
		float []backgroundColor;
		// setup background
		String imageFile;
		// The chosen background image is reused below by the skylight when its source is
		// BACKGROUND.
		if (frOptions.getInt("backgroundSource") == ColorSourceType.PRESET_IMAGE.ordinal()) {
			imageFile = frOptions.getString("backgroundPresetImageFile");
		} else {
			imageFile = frOptions.getString("backgroundUserImageFile");
		}
		backgroundColor = frOptions.getColor("backgroundColor");
		setupBackground(frOptions.getInt("backgroundSource"), backgroundColor, imageFile, frOptions.getInt("backgroundMapProjType"));
		
		// setup the environment light
		if (frOptions.getBoolean("enableEnvironmentLight")) {
			if (frOptions.getInt("environmentLightSourceChoice") == ColorSourceType.BACKGROUND.ordinal()) {
				setupSkylight(frOptions.getInt("backgroundSource") != ColorSourceType.COLOR.ordinal(), imageFile, frOptions.getFloat("lightBrightness") * frOptions.getFloat("environmentLightBrightness"), backgroundColor, frOptions.getInt("environmentLightMapProjType"));
			} else {
				if (frOptions.getInt("environmentLightSourceChoice") == ColorSourceType.PRESET_IMAGE.ordinal()) {
					imageFile = frOptions.getString("environmentLightPresetImageFile");
				} else {
					imageFile = frOptions.getString("environmentLightUserImageFile");
				}
				float[]environmentLightColor = frOptions.getColor("environmentLightColor");
				setupSkylight(frOptions.getInt("environmentLightSourceChoice") != ColorSourceType.COLOR.ordinal(), imageFile, frOptions.getFloat("lightBrightness") * frOptions.getFloat("environmentLightBrightness"), environmentLightColor, frOptions.getInt("environmentLightMapProjType"));
			}
		}
		
		// setup tone mapping
		setupToneMapping(frOptions.getBoolean("enableToneMapping"), frOptions.getInt("toneMethod"), frOptions.getFloat("toneBrightness"), frOptions.getFloat("toneDarkness"), frOptions.getBoolean("affectsBackground"));
				
		IceRender.iceRenderClient.updateProgress(5);

		// The field of view is derived after any bake override, so it matches the size passed to
		// callFRiBegin.
		IceRender.iceRenderClient.getViewMatrixValues(mat_values);
		fov = IceRender.iceRenderClient.getFieldOfViewHorzAngle(image_width, image_height);
		
		setupCamera(fov, mat_values, frOptions.getBoolean("bakeLightmaps"), frOptions.getInt("bakeEdgeWidth"));
		
		// Lights and geometry are only added between callFRiWorldBegin here and callFRiWorldEnd in
		// setupScene.
		callFRiWorldBegin();
		
		float[] camPosf = new float[3];
		float[] camTarf = new float[3];
		float[] upf     = new float[3];
		float[] worldupf = new float[3];

		IceRender.iceRenderClient.getCameraOrigin(camPosf);
		IceRender.iceRenderClient.getCameraTarget(camTarf);
	    IceRender.iceRenderClient.getWorldUp(worldupf);

		Point3f camPos = new Point3f(camPosf[0], camPosf[1], camPosf[2]);
		Point3f camTar = new Point3f(camTarf[0], camTarf[1], camTarf[2]);
		
		if (frOptions.getBoolean("enableArrayOfLights")) {
			// Restarts names at light_0 for every pass.
			lightNumber = 0;
			if (frOptions.getInt("arrayPlacementChoice") == ArrayPlacementChoice.ABOVE_OBJS.ordinal()) {
				// Above objects
				// First, calculate bounds in the current plane
				IceRender.max_u = Float.NEGATIVE_INFINITY;
				IceRender.min_u = Float.POSITIVE_INFINITY;
				IceRender.max_v = Float.NEGATIVE_INFINITY;
				IceRender.min_v = Float.POSITIVE_INFINITY;
				IceRender.iceRenderClient.traverseGeometry(this, null, 0, IceRenderClientInterface.IceRenderTraverseGeometryMode.CALC_EXTENTS, IceRender.iceRenderClient.getSmoothAngle());
				// If none found, base on camera position
				if (IceRender.max_u == Float.NEGATIVE_INFINITY) {
					// No objects found, use camera
					if (worldupf[0] == 1) {
						// Plane is u=y, v=z
						IceRender.max_u = camPos.y;
						IceRender.min_u = camPos.y;
						IceRender.max_v = camPos.z;
						IceRender.min_v = camPos.z;
					} else if (worldupf[1] == 1) {
						// Plane is u=x, v=z
						IceRender.max_u = camPos.x;
						IceRender.min_u = camPos.x;
						IceRender.max_v = camPos.z;
						IceRender.min_v = camPos.z;
					} else if (worldupf[2] == 1) { 
						// Plane is u=x, v=y
						IceRender.max_u = camPos.x;
						IceRender.min_u = camPos.x;
						IceRender.max_v = camPos.y;
						IceRender.min_v = camPos.y;
					}
				}
				// Pad the extents
				IceRender.max_u += 200;
				IceRender.max_v += 200;
				IceRender.min_u -= 200;
				IceRender.min_v -= 200;
				float u_extents = IceRender.max_u - IceRender.min_u;
				float v_extents = IceRender.max_v - IceRender.min_v;
				float max_extents = Math.max(u_extents,v_extents);
				float min_extents = Math.min(u_extents,v_extents);
				// Aspect ratio of the padded area, at most 1.
				float ratio = min_extents / max_extents;
				float [] ratios = null;
				float [] small_ratios = null;
				float [] large_ratios = null;
				// Each index pairs a short side count with a long side count, square first and
				// then more elongated; the candidate whose short/long ratio is closest to the
				// area's ratio wins. For _16 and extents 1000 by 600, ratio 0.6 against candidates
				// 1, 0.6 and 0.25 picks index 1, a 3 by 5 grid.
				ArrayNumberSquaresChoice numAboveObjects = ArrayNumberSquaresChoice.values()[frOptions.getInt("arrayNumberAboveObjects")];
				switch (numAboveObjects) {
					case _4 :  small_ratios = new float[]{2}; large_ratios = new float[]{2}; break;
					case _9:  small_ratios = new float[]{3,2}; large_ratios = new float[]{3,8}; break;
					case _16:  small_ratios = new float[]{4,3,2}; large_ratios = new float[]{4,5,8}; break;
					case _25:  small_ratios = new float[]{5,4,3,2}; large_ratios = new float[]{5,6,8,12}; break;
					case _36:  small_ratios = new float[]{6,5,4,3,2}; large_ratios = new float[]{6,7,9,12,18}; break;
				}
				ratios = new float[small_ratios.length];
				for (int i = 0; i < ratios.length; i++) ratios[i] = small_ratios[i] / large_ratios[i];
				float closest = Math.abs(ratio - ratios[0]);
				int closest_i = 0;
				for (int i = 1; i < ratios.length; i++) {
					if (closest > Math.abs(ratio - ratios[i])) {
						closest = Math.abs(ratio - ratios[i]);
						closest_i = i;
					}
				}
				int num_u;
				// The longer axis gets the larger count, so 1000 along u gives num_u 5 and num_v
				// 3; a square area takes the smaller count on both axes.
				if (min_extents == u_extents) {
					num_u = (int)small_ratios[closest_i];
				} else {
					num_u = (int)large_ratios[closest_i];
				}
				int num_v;
				if (min_extents == v_extents) {
					num_v = (int)small_ratios[closest_i];
				} else {
					num_v = (int)large_ratios[closest_i];
				}
				// Spacing that would fill each axis: 1000/4 = 250 and 600/2 = 300; the smaller,
				// 250, is used on both axes.
				float incr_x = u_extents / (num_u - 1);
				float incr_z = v_extents / (num_v - 1);
				float smaller_incr = Math.min(incr_x, incr_z);
				// Spacing has a floor of 100 before the user factor is applied.
				if (smaller_incr < 100) smaller_incr = 100;
				smaller_incr = smaller_incr * frOptions.aboveObjectsSpacingFactor;
				// Centres the grid on the padded area: with spacing 250 and num_u 5, start_u is
				// the centre minus 500.
				float start_u = ((IceRender.max_u+IceRender.min_u) * 0.5f) - ((smaller_incr * (num_u-1)) * 0.5f);
				float start_v = ((IceRender.max_v+IceRender.min_v) * 0.5f) - ((smaller_incr * (num_v-1)) * 0.5f);
				float base_brightness = IceRender.getBaseBrightness(frOptions);
				// Brightness grows with the square of spacing, so spacing 250 gives 6.25 times the
				// base.
				base_brightness = base_brightness * (smaller_incr / 100F) * (smaller_incr / 100F);
				float height;
				if (!frOptions.getBoolean("overrideAboveObjectsHeight")) {
					// Scale height for distance
					height = 120f;
					// Default height is 120 per 100 of spacing, so spacing 250 gives 300.
					height = height * smaller_incr / 100F;
				} else {
					height = frOptions.getFloat("aboveObjectsHeight");
				}

				// Rows run along v and columns along u; each position is given 0 on the up axis,
				// which createLight replaces with the height.
				for (int i = 0; i < num_v; i++) {

				    for (int j = 0; j < num_u; j++) {
						float light_pos_u = start_u + (smaller_incr * j);
						float light_pos_v = start_v + (smaller_incr * i);
						Point3f pos = null;
						if (worldupf[0] == 1) {		// Plane is X
							pos = new Point3f(0, light_pos_u, light_pos_v);	
						} else if (worldupf[1] == 1) {	// Plane is Y
							pos = new Point3f(light_pos_u, 0, light_pos_v);	
						} else if (worldupf[2] == 1) {	// Plane is Z
							pos = new Point3f(light_pos_u, light_pos_v, 0);	
						}
						createLight(pos, 20f, height, base_brightness, LightType.POINT, worldupf);
				    }
				}

			} else if  (frOptions.getInt("arrayPlacementChoice") == ArrayPlacementChoice.ABOVE_CAM.ordinal()) {
				// above camera
				float base_brightness = IceRender.getBaseBrightness(frOptions);
				// The camera up vector is fetched only for this placement.
				IceRender.iceRenderClient.getCameraUpVector(upf);

				Vector3f up = new Vector3f(upf[0], upf[1], upf[2]);
				Vector3f worldup = new Vector3f(worldupf[0], worldupf[1], worldupf[2]);
				Vector3f dir = new Vector3f();
				dir.x = camTar.x - camPos.x;
				dir.y = camTar.y - camPos.y;
				dir.z = camTar.z - camPos.z;
				Vector3f right = new Vector3f();
				// right is perpendicular to view direction and camera up; dir is then rebuilt as
				// worldup x right, which is perpendicular to world up, so the lights step across
				// the ground plane.
				right.cross(dir, up);
				dir.cross(worldup, right);
				dir.normalize();
				right.normalize();
				Vector3f left = new Vector3f(-right.x, -right.y, -right.z);
				Vector3f test = new Vector3f(up.x, up.y, up.z);
				// Camera up perpendicular to world up means the camera looks along the world up
				// axis, which selects the 5 by 5 layout; other views use the fixed pattern below.
				if (Math.abs(test.dot(worldup)) < 1e-6) {
					// Each cell holds the smallest count choice that turns its light on, and -1
					// marks corners never used. The plus shape gives 5 lights, diagonals add 4 for
					// 9, edge midpoints add 4 for 13, and the other 8 cells give 21. The > test
					// below relies on these ordinals rising in that order.
					int[][] lightLocs = new int[5][5];
					for (int x = 0; x < 5; x++) {
						for (int y = 0; y < 5; y++) {
							lightLocs[y][x] = ArrayNumberChoice._21.ordinal();
						}
					}
					lightLocs[0][0] = -1;
					lightLocs[0][4] = -1;
					lightLocs[4][4] = -1;
					lightLocs[4][0] = -1;
					lightLocs[0][2] = ArrayNumberChoice._13.ordinal();
					lightLocs[2][0] = ArrayNumberChoice._13.ordinal();
					lightLocs[4][2] = ArrayNumberChoice._13.ordinal();
					lightLocs[2][4] = ArrayNumberChoice._13.ordinal();
					lightLocs[1][1] = ArrayNumberChoice._9.ordinal();
					lightLocs[1][3] = ArrayNumberChoice._9.ordinal();
					lightLocs[3][1] = ArrayNumberChoice._9.ordinal();
					lightLocs[3][3] = ArrayNumberChoice._9.ordinal();
					lightLocs[1][2] = ArrayNumberChoice._5.ordinal();
					lightLocs[2][1] = ArrayNumberChoice._5.ordinal();
					lightLocs[2][2] = ArrayNumberChoice._5.ordinal();
					lightLocs[2][3] = ArrayNumberChoice._5.ordinal();
					lightLocs[3][2] = ArrayNumberChoice._5.ordinal();
					// loc is two steps left and two forward, the grid corner; cell (2,2) reduces
					// to zero, so that light sits at the camera.
					Vector3f loc = new Vector3f(left);
					loc.add(left);
					loc.add(dir);
					loc.add(dir);
					for (int x = 0; x < 5; x++) {

					    for (int y = 0; y < 5; y++) {
					    	if (lightLocs[y][x] == -1) continue;
					    	if (lightLocs[y][x] > frOptions.getInt("arrayNumberAboveCamera")) continue;
							Point3f start = new Point3f(loc.x,loc.y,loc.z);
							Vector3f newright = new Vector3f(right.x,right.y,right.z);
							newright.scale(x);
							Vector3f newdir = new Vector3f(-dir.x,-dir.y,-dir.z);
							newdir.scale(y);
							start.add(newright);
							start.add(newdir);
							// Scaling after the offsets makes each grid step 100 units, before the
							// camera position is added.
							start.scale(100f); // spacing of lights
							start.add(camPos);
							createLight(start, 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					    }
					}

				} else {
					// The light over the camera uses size 50, larger than the 20 used for the
					// others.
					createLight(camPos, 50f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					// The count builds up: 5 lights for _5, 9 after the right, left and two
					// diagonal lights, 11 after the wide diagonals, 13 with the half-step pair
					// used only for _13, and 21 with the 5 by 2 block beyond _13.
					if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._5.ordinal()) {
						Vector3f loc = new Vector3f(right.x,right.y,right.z);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 50f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
						loc = new Vector3f(left.x,left.y,left.z);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 50f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					}
					// Setup the lights
					Vector3f loc = new Vector3f(dir.x,dir.y,dir.z);
					loc.scale(100f); // spacing of lights
					loc.add(camPos);
					createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					loc = new Vector3f(dir.x,dir.y,dir.z);
					// Adding loc to itself doubles it, placing this light two steps forward.
					loc.add(loc);
					loc.scale(100f); // spacing of lights
					loc.add(camPos);
					createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);

					loc = new Vector3f(dir.x,dir.y,dir.z);
					loc.add(right);
					loc.scale(100f); // spacing of lights
					loc.add(camPos);
					createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					loc = new Vector3f(dir.x,dir.y,dir.z);
					loc.add(left);
					loc.scale(100f); // spacing of lights
					loc.add(camPos);
					createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);

					if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._5.ordinal()) {
						// Next diagonals
						loc = new Vector3f(dir.x,dir.y,dir.z);
						loc.add(loc);
						loc.add(right);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
						loc = new Vector3f(dir.x,dir.y,dir.z);
						loc.add(loc);
						loc.add(left);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					}
					if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._9.ordinal()) {
						// Next diagonals
						loc = new Vector3f(dir.x,dir.y,dir.z);
						loc.add(loc);
						loc.add(right);
						loc.add(right);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
						loc = new Vector3f(dir.x,dir.y,dir.z);
						loc.add(loc);
						loc.add(left);
						loc.add(left);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					}
					if (frOptions.getInt("arrayNumberAboveCamera") == ArrayNumberChoice._13.ordinal()) {
						// Next diagonals
						loc = new Vector3f(right.x,right.y,right.z);
						loc.scale(.5f);
						loc.add(dir);
						loc.add(dir);
						loc.add(dir);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
						loc = new Vector3f(left.x,left.y,left.z);
						loc.scale(.5f);
						loc.add(dir);
						loc.add(dir);
						loc.add(dir);
						loc.scale(100f); // spacing of lights
						loc.add(camPos);
						createLight(new Point3f(loc.x,loc.y,loc.z), 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					}
					// Adds a 5 by 2 block three and four steps forward, from two steps left to two
					// steps right.
					if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._13.ordinal()) {
						loc = new Vector3f(left.x,left.y,left.z);
						loc.add(left);
						loc.add(dir);
						loc.add(dir);
						loc.add(dir);
						for (int u = 0; u < 5; u++) {
						    for (int v = 0; v < 2; v++) {
								Point3f start = new Point3f(loc.x,loc.y,loc.z);
								Vector3f newright = new Vector3f(right.x,right.y,right.z);
								newright.scale(u);
								Vector3f newdir = new Vector3f(dir.x,dir.y,dir.z);
								newdir.scale(v);
								start.add(newright);
								start.add(newdir);
								start.scale(100f); // spacing of lights
								start.add(camPos);
								createLight(start, 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
						    }
						}
					}
				}
			} else if (frOptions.getInt("arrayPlacementChoice") == ArrayPlacementChoice.LIGHTGRID.ordinal()) {
				// A null list adds no lights, and the render continues without the array.
				ArrayList<Point3f> gridlights = IceRender.iceRenderClient.generateAutoLightGridPoints();
				if (gridlights == null) {
					// no lights set up !!
				} else {
					float base_brightness = IceRender.getBaseBrightness(frOptions);
					for (Point3f gridlight : gridlights) {
						createLight(gridlight, 20f, frOptions.getFloat("aboveCameraHeight") * 12f, base_brightness, LightType.POINT, worldupf);
					}					
				}
			}			
		}// End of Array of Lights
		
		IceRender.iceRenderClient.updateProgress(10);
		
		// Geometry is sent only when the count traversal at the start of this method found
		// objects.
		if (IceRender.iceRenderClient.getObjectCount() > 0) {
			
			IceRender.iceRenderClient.traverseGeometry(this, null, 0, IceRenderClientInterface.IceRenderTraverseGeometryMode.TRANSLATE_SCENE, IceRender.iceRenderClient.getSmoothAngle());
		}
	}
	
	public void setupScene() {
		// hook into ICErender here before frame is rendered
		
		synchronized (lock){
			// Snapshot of the options used by every pass of this call.
			frOptions = IceRender.getOptionsToRenderWith();
			
			// prepare output filename
			IceRender.updateFinalRenderOutputFilename();
			// Baking renders once per counted object; otherwise there is a single pass.
			int renderTimes = 1;
			if (frOptions.getBoolean("bakeLightmaps")) {
				// Get number of objects
				IceRender.iceRenderClient.traverseGeometry(this, null, 0, IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT, IceRender.iceRenderClient.getSmoothAngle());
				renderTimes = IceRender.iceRenderClient.getObjectCount();
			}
			for (int r=0; r<renderTimes; r++) {
				
				if (frOptions.getBoolean("bakeLightmaps")) {
					IceRender.iceRenderClient.setBakeObjectIndex(r);
				}
				
				IceRender.iceRenderClient.startProgress("ICErender: Building Scene", 100);
				
				System.gc();
		
				// Must be set before each translateScene, since that method clears it on entry.
				allow_translate = true;
				long t1 = System.nanoTime();
				// unlockSolution sits in finally so a failure in translateScene still releases the
				// solution; the exception is printed and the pass goes on to end the render.
				IceRender.iceRenderClient.lockSolution();
				try {
					translateScene();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IceRender.iceRenderClient.unlockSolution();
				}
				IceRender.iceRenderClient.endStatusDisplay();
				
				System.gc();
				
				// t1 to t2 is scene building and t2 to t3 is the native render, including the two
				// end calls.
				long t2 = System.nanoTime();
		
				callFRiWorldEnd();
						
				callFRiEnd();
				
				long t3 = System.nanoTime();
			
				double diff = (t3 - t1) * 1e-9;
				
				totalStr = getTimeStr(diff);
				buildSceneStr = getTimeStr((t2-t1)*1e-9);
				renderingStr = getTimeStr((t3-t2)*1e-9);
				
				// Copied for showInfo after each pass, so only the last pass is shown.
				didOutputFile = frOptions.getBoolean("doOutputFile");
				outputFilename = frOptions.outputFilename;
				windowWidth = frOptions.getInt("windowWidth");
				windowHeight = frOptions.getInt("windowHeight");

				System.out.println("Total time (HH:MM:SS): " + totalStr);
				System.out.println("Scene building time:   " + buildSceneStr);
				System.out.println("Rendering time:        " + renderingStr);
				
				IceRender.updateFinalRenderOutputFilename();
				if (frOptions.getBoolean("bakeLightmaps")) {
					// Flip the file
					try {
						// Flips the baked PNG vertically by swapping row y with its mirror,
						// stopping at half the height so each pair swaps once; the middle row of
						// an odd height stays in place.
						BufferedImage bi = ImageIO.read(new File("resources\\testBake"+frOptions.bakeNum+".png"));
						for (int y=0; y<bi.getHeight()/2; y++) {
							for (int x=0; x<bi.getWidth(); x++) {
								int rgb = bi.getRGB(x, y);
								int rgb2 = bi.getRGB(x, bi.getHeight() - y - 1);
								bi.setRGB(x, y, rgb2);
								bi.setRGB(x, bi.getHeight() - y - 1, rgb);
							}
						}
						ImageIO.write(bi, "png", new File("resources\\testBake"+frOptions.bakeNum+".png"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Apply the texture to the baked object
					IceRender.iceRenderClient.traverseGeometry(this, null, 0, IceRenderClientInterface.IceRenderTraverseGeometryMode.BAKE, IceRender.iceRenderClient.getSmoothAngle());
				}
			}
			// Change the textures being used
			if (frOptions.getBoolean("bakeLightmaps")) {
				// Textures are refreshed once, after all bake passes.
				IceRender.iceRenderClient.updateTextures();
			}
		}	
		
		// Runs outside the lock, after all passes are finished.
		updateWindow();	
		
	}

	public static String getTimeStr(double diff) {
		
		double secs = diff;
		double minutes = 0;
		double hours = 0;
		double days = 0;
		// Durations of 60 seconds or less are left as seconds, so exactly 60 prints as
		// 00:00:60.000.
		if (secs > 60) {
			minutes = (secs / 60);
			if (minutes > 60) {
				// Hours and days come from the full seconds, then the remainders are taken:
				// 3725.25 s gives 01:02:05.250.
				hours = secs / (60*60);
				if (hours > 24) {
					days = secs / (60*60*24);
					hours = hours % 24;
				}
				minutes = minutes % 60;
			}
			secs = secs % 60;
		}

		// %06.3f pads seconds to two integer digits and three decimals; 90000 s prints as "1 day
		// 01:00:00.000".
		String str = String.format("%02d:%02d:%06.3f",(long)Math.floor(hours),(long)Math.floor(minutes),secs);
		if (days > 0) {
			str = (long)Math.floor(days) + " day" + ((long)Math.floor(days) == 1 ? "" : "s") + " " + str;
		}		
		return str;		
		
	}
	
	public void createLight(Point3f origin, float size, float height, float brightness, LightType lightType, float[]worldup) {

		// Layout: [0] brightness, [1..3] color, [4..6] position with the world-up coordinate
		// replaced by height, [7..9] the point below it at 0 on the up axis, [12] light type
		// ordinal, [13] shadow type, [14] shadow quality, [15] GI quality.
		float [] values = new float[16];
		// Multiplies the caller's brightness by the global and array brightness settings.
		values[0] = brightness * frOptions.getFloat("lightBrightness") * frOptions.getFloat("arrayBrightness");
		float [] arrayColor = frOptions.getColor("arrayColor");
		values[1] = arrayColor[0];
		values[2] = arrayColor[1];
		values[3] = arrayColor[2];
		// The axis whose world-up component is exactly 1 gets the height; the other two come from
		// the origin.
		if (worldup[0] == 1) {
			values[4] = height;
			values[5] = origin.y;
			values[6] = origin.z;
			values[7] = 0;
			values[8] = origin.y;
			values[9] = origin.z;
		} else if (worldup[1] == 1) {
			values[4] = origin.x;
			values[5] = height;
			values[6] = origin.z;
			values[7] = origin.x;
			values[8] = 0;
			values[9] = origin.z;
		}  else if (worldup[2] == 1) {
			values[4] = origin.x;
			values[5] = origin.y;
			values[6] = height;
			values[7] = origin.x;
			values[8] = origin.y;
			values[9] = 0;
		}
		values[10] = 155;
		values[11] = 10;
		values[12] = lightType.ordinal();
		values[13] = frOptions.getInt("arrayShadowType");
		values[14] = frOptions.getInt("arrayShadowQuality");

		values[15] = frOptions.getInt("giQuality");
		
		// Each light gets the next name in the pass: light_0, light_1 and so on.
		setupLight("light_"+lightNumber, values);
		lightNumber++;

	}

	
	/**
	 * Returns true when any U value differs from the first; only even indices are read, so V
	 * values are never compared. Empty or single-pair arrays return false, and {0.5,0, 0.5,1} also
	 * returns false.
	 */
	public static boolean checkUVs(float uvs[]) {
		
		boolean diff = false;
		for (int k=2; k < uvs.length; k+=2) {
			if (uvs[0] != uvs[k]) {
				
				diff = true;
				break;
			}
		}
		return diff;
	}

	// temp - setup a temporary object for Final Render.
	public void createTempObj(Vector3f normal, Vector3f base) {
		
		// Builds a small pyramid: a 4 by 4 square base around base, facing normal, and an apex 10
		// units along normal. The helper axis switches to Y when normal.x is 1 or -1, so an X
		// normal does not give a zero cross product.
		Vector3f right;
		Vector3f ortho;
		Vector3f any;
		if (Math.abs(normal.x) != 1)
			any = new Vector3f(1,0,0);
		else
			any = new Vector3f(0,1,0);
		right = new Vector3f();
		ortho = new Vector3f();
		// A helper axis that is not parallel to normal gives a nonzero cross product; crossing
		// again gives a third axis at right angles to both.
		right.cross(normal,any);
		ortho.cross(normal,right);
		right.normalize();
		ortho.normalize();
		
		float []verts = new float[15];

		// The four base corners go around the square in order, so the two base triangles below
		// share the diagonal from vertex 0 to vertex 2.
		verts[0] = base.x + (2*right.x) + (2*ortho.x);
		verts[1] = base.y + (2*right.y) + (2*ortho.y);
		verts[2] = base.z + (2*right.z) + (2*ortho.z);
		verts[3] = base.x + (2*right.x) - (2*ortho.x);
		verts[4] = base.y + (2*right.y) - (2*ortho.y);
		verts[5] = base.z + (2*right.z) - (2*ortho.z);
		verts[6] = base.x - (2*right.x) - (2*ortho.x);
		verts[7] = base.y - (2*right.y) - (2*ortho.y);
		verts[8] = base.z - (2*right.z) - (2*ortho.z);
		verts[9] = base.x - (2*right.x) + (2*ortho.x);
		verts[10] = base.y - (2*right.y) + (2*ortho.y);
		verts[11] = base.z - (2*right.z) + (2*ortho.z);
		verts[12] = base.x + (10*normal.x);
		verts[13] = base.y + (10*normal.y);
		verts[14] = base.z + (10*normal.z);
		// Six triangles: two for the square base and four sides from each base edge to the apex,
		// vertex 4.
		int []faces = new int[18];
		faces[0] = 0;
		faces[1] = 1;
		faces[2] = 2;
		faces[3] = 2;
		faces[4] = 3;
		faces[5] = 0;
		faces[6] = 0;
		faces[7] = 1;
		faces[8] = 4;
		faces[9] = 1;
		faces[10] = 2;
		faces[11] = 4;
		faces[12] = 2;
		faces[13] = 3;
		faces[14] = 4;
		faces[15] = 3;
		faces[16] = 0;
		faces[17] = 4;
		float []color = new float[3];
		color[0] = 1f;
		color[1] = 0;
		color[2] = 0;
		// Sent with id 0, no UVs or material, shadow casting on and receiving off, a red
		// reflection colour and reflectance 1; tmp_id keeps each name unique.
		setupObject(0, "_tmpobj_"+tmp_id,verts,faces,null,true,false,null,0,1,color,0,false,null, false);
		tmp_id++;

	}


}
