/*
 * Runs a small host application that answers IceRender's client interface from a fixed scene of
 * three axis-aligned boxes with one user light, a camera and a Swing window. main() registers the
 * host with IceRender, sets up the properties files, adds a listener that prints render times,
 * then shows the frame. Menu actions call IceRender's static jobs. IceRender then calls back into
 * traverseGeometry, the camera getters and the animation and texture hooks. cameraOrigin,
 * fieldOfView, style3D, renderStyle and bakeObjectIndex are shared between the menu, those
 * callbacks and the renderer's queries.
 */
package net.dalmedex.example;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.dalmedex.IceRender;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptions.RenderStylesEnum;
import net.dalmedex.finalrender.FinalRenderOptions.Styles3DEnum;
import net.dalmedex.finalrender.FinalRenderOptionsDialog.RenderSettingsContext;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderTest;
import net.dalmedex.material.IceRenderMaterial;
import net.dalmedex.material.IceRenderMaterialGroup;
import net.dalmedex.material.IceRenderMaterialParameter;
import net.dalmedex.material.IceRenderMaterialParameterDefinition;
import net.dalmedex.material.IceRenderPresetMaterial;

/**
 * An example host: it plays the part of the 3D design application that loads IceRender. It holds a
 * small scene (a floor, two boxes and one user light) and a main window whose menu starts each
 * IceRender job. The renderer it names is the stand-in in stubs/.
 */
public class IceRenderExampleClient implements IceRenderClientInterface {

	// Scene: each object is {min x, min y, min z, max x, max y, max z}
	private static final String[] OBJECT_NAMES = { "floor", "box1", "box2" };
	/**
	 * Indexed like OBJECT_NAMES and OBJECT_COLORS, so index 0 is the floor. The floor has zero
	 * height, since min y and max y are both 0.
	 */
	private static final float[][] OBJECTS = {
		{ -300, 0, -300, 300, 0, 300 },
		{ -150, 0, -100, -50, 100, 0 },
		{ 50, 0, 0, 170, 120, 120 } };
	/**
	 * One RGB triple per object, in the order of OBJECTS. getObjectMaterial passes the entry for
	 * the object it builds.
	 */
	private static final float[][] OBJECT_COLORS = { { 0.8f, 0.8f, 0.8f }, { 0.7f, 0.2f, 0.1f }, { 0.1f, 0.3f, 0.7f } };
	/**
	 * Position of the single light written in the LIGHTS pass, which matches getLightCount
	 * returning 1.
	 */
	private static final Point3f USER_LIGHT = new Point3f(0, 0, 150);

	/**
	 * Public because updateIceRenderAnimation moves it along x between frames. The view matrix and
	 * getCameraOrigin read it on every call.
	 */
	public float[] cameraOrigin = { 0, 150, 500 };
	/**
	 * Camera target, fixed at the origin; the view matrix looks from cameraOrigin toward this
	 * point.
	 */
	private float[] cameraTarget = { 0, 0, 0 };
	/**
	 * Serves as both the camera up vector and the world up vector. It is also the direction handed
	 * to the user light's values.
	 */
	private float[] up = { 0, 1, 0 };
	/**
	 * Vertical angle in degrees. The horizontal-angle methods convert to and from it using the
	 * image proportions.
	 */
	private float fieldOfView = 45.0f;
	/**
	 * RGB in the 0 to 1 range. The view paints it as its only content, so screenshots are a flat
	 * field of this colour.
	 */
	private float[] backgroundColor = { 0.55f, 0.65f, 0.8f };

	/**
	 * Current choices, changed by the radio menu items and passed to the options dialog and the
	 * render calls.
	 */
	public Styles3DEnum style3D = Styles3DEnum.CLASSIC;
	public RenderStylesEnum renderStyle = RenderStylesEnum.PHOTO;
	/**
	 * Set through setBakeObjectIndex and used in the BAKE pass to name the object being baked. It
	 * stays -1 until a bake sets it.
	 */
	public int bakeObjectIndex = -1;
	/**
	 * Filled in the BAKE pass and printed by updateTextures; texturesUpdated counts those calls.
	 */
	public ArrayList<String> bakedImages = new ArrayList<String>( );
	public int texturesUpdated = 0;

	// The preset materials of the boxes: "gloss" takes what it lacks from its base "matte"
	private HashMap<String, IceRenderMaterialParameterDefinition> definitions = new HashMap<String, IceRenderMaterialParameterDefinition>( );
	/**
	 * Keyed by the lower-case names "matte" and "gloss", while gloss names its base as "Matte" in
	 * its base_material parameter. The whole map is handed to getMaterial so the base can be
	 * found.
	 */
	private HashMap<String, IceRenderPresetMaterial> presets = new HashMap<String, IceRenderPresetMaterial>( );

	private JFrame frame;
	private JPanel view;

	/**
	 * Builds the material tables before the view and frame, and packs the frame so the view takes
	 * its 640 x 480 preferred size. The frame is not shown here; main shows it.
	 */
	public IceRenderExampleClient() {
		// Each pair is a parameter name and the type string passed to the definition. The name
		// also serves as the definition's second argument and as the map key.
		String[][] defs = { { "__shader0", "4" }, { "base_material", "4" }, { "reflectivity", "0" }, { "refl_gloss", "0" } };
		for (String[] def : defs)
			definitions.put(def[0], new IceRenderMaterialParameterDefinition(def[0], def[0], def[1]));
		IceRenderPresetMaterial matte = new IceRenderPresetMaterial("Matte", "Matte", null);
		// Matte sets the shader and the gloss value. Gloss sets only its base and its
		// reflectivity, so its remaining values come from Matte.
		matte.addParameter(definitions.get("__shader0"), "0", "architectural");
		matte.addParameter(definitions.get("refl_gloss"), "0", "0.3");
		IceRenderPresetMaterial gloss = new IceRenderPresetMaterial("Gloss", "Gloss", null);
		gloss.addParameter(definitions.get("base_material"), "0", "Matte");
		gloss.addParameter(definitions.get("reflectivity"), "0", "0.5");
		presets.put("matte", matte);
		presets.put("gloss", gloss);

		// Paints only the background colour. getBackgroundColor returns a copy, so painting never
		// changes the field.
		view = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				float[] c = getBackgroundColor( );
				g.setColor(new Color(c[0], c[1], c[2]));
				g.fillRect(0, 0, getWidth( ), getHeight( ));
			}
		};
		view.setPreferredSize(new Dimension(640, 480));
		frame = new JFrame("IceRender example host");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenu( ));
		frame.getContentPane( ).add(view, BorderLayout.CENTER);
		frame.pack( );
	}

	public static void main(String[] args) {
		// The client is created here on the main thread, but the frame is made visible through
		// invokeLater so that showing it happens on the Swing event thread.
		final IceRenderExampleClient client = new IceRenderExampleClient( );
		IceRender.iceRenderClient = client;
		FinalRenderOptions.initializePropertiesFiles( );
		// Prints whatever the event data holds under "Rendering time", which shows as null for an
		// event that does not carry that key.
		IceRender.addIceRenderListener((event, data) -> System.out.println("Renderer event " + event + ", Rendering time: " + data.get("Rendering time") + " ms"));
		SwingUtilities.invokeLater(( ) -> client.frame.setVisible(true));
	}

	/**
	 * Builds one menu whose items each start a single IceRender job. The two settings items open
	 * the same dialog limited to render styles or to 3D styles.
	 */
	private JMenuBar createMenu() {
		JMenu menu = new JMenu("IceRender");
		addItem(menu, "Render Settings...", ( ) -> IceRender.openFinalRenderOptions(frame, style3D, renderStyle, RenderSettingsContext.ONLY_RENDER_STYLES));
		addItem(menu, "3D Style Settings...", ( ) -> IceRender.openFinalRenderOptions(frame, style3D, renderStyle, RenderSettingsContext.ONLY_3D_STYLES));
		menu.addSeparator( );
		ButtonGroup styles = new ButtonGroup( ), renders = new ButtonGroup( );
		// Each lambda captures its own enum constant s. A ButtonGroup keeps one item per group
		// selected, and the initial check mark matches the field's starting value.
		for (Styles3DEnum s : Styles3DEnum.values( ))
			addRadio(menu, styles, "3D Style: " + s, s == style3D, ( ) -> style3D = s);
		for (RenderStylesEnum s : RenderStylesEnum.values( ))
			addRadio(menu, renders, "Render Style: " + s, s == renderStyle, ( ) -> renderStyle = s);
		menu.addSeparator( );
		// A still render passes -1 for both frame bounds. The animation asks for frames 0 through
		// 2, and updateIceRenderAnimation moves the camera between them.
		addItem(menu, "Render", ( ) -> IceRender.executeFinalRenderThread(false, -1, -1, renderStyle));
		addItem(menu, "Render Animation", ( ) -> IceRender.executeFinalRenderThread(true, 0, 2, renderStyle));
		addItem(menu, "Bake Lightmaps", ( ) -> IceRender.bakeWithFinalRenderThread( ));
		menu.addSeparator( );
		addItem(menu, "Save Screenshot...", ( ) -> {
			JFileChooser chooser = new JFileChooser( );
			// Saving happens only when the user approves. The last argument is false, which the
			// screenshot test shows asks before replacing an existing file.
			if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION)
				IceRender.saveScreenShot(screenShot( ), chooser.getSelectedFile( ), false);
		});
		// Sizes the 3D view to the output width and height of the current render options. The true
		// flag keeps the proportions when that size does not fit, as the main-window test shows.
		addItem(menu, "Fit 3D View to Output Size", ( ) -> IceRender.resizeMainWindow(IceRender.getOptionsToRenderWith( ).getInt("windowWidth"),
				IceRender.getOptionsToRenderWith( ).getInt("windowHeight"), true));
		addItem(menu, "Show Automatic Lights", ( ) -> {
			// Prints each automatic light's position. It reads the origin by the ordinals of
			// IceRender.LightParams, which index the float array of each light.
			ArrayList<float[]> lights = IceRender.provideLightData( );
			System.out.println(lights.size( ) + " automatic lights:");
			for (float[] l : lights)
				System.out.println("  at " + l[IceRender.LightParams.ORIGIN_X.ordinal( )] + ", " + l[IceRender.LightParams.ORIGIN_Y.ordinal( )]
						+ ", " + l[IceRender.LightParams.ORIGIN_Z.ordinal( )]);
		});
		JMenuBar bar = new JMenuBar( );
		bar.add(menu);
		return bar;
	}

	/**
	 * Runs r on each action event; the event itself is ignored.
	 */
	private void addItem(JMenu menu, String text, Runnable r) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> r.run( ));
		menu.add(item);
	}

	/**
	 * Adds the item to both the group, for single selection, and the menu, for display.
	 */
	private void addRadio(JMenu menu, ButtonGroup group, String text, boolean selected, Runnable r) {
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(text, selected);
		item.addActionListener(e -> r.run( ));
		group.add(item);
		menu.add(item);
	}

	/**
	 * The 3D view painted into an image
	 * @return image
	 */
	public BufferedImage screenShot() {
		// Uses the view's current size, so the view must already be laid out, because
		// BufferedImage rejects a zero width or height. Painting into the image draws the same
		// background the screen shows.
		BufferedImage image = new BufferedImage(view.getWidth( ), view.getHeight( ), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics( );
		view.paint(g);
		g.dispose( );
		return image;
	}

	/**
	 * The material of an object in the parameter form the renderer reads
	 * @param i		object index
	 * @return material
	 */
	public IceRenderMaterial getObjectMaterial(int i) {
		// The floor's reflectivity option is read as a percentage, so a value of 30 becomes 0.3.
		// Every other index gets the Gloss preset tinted with that object's colour.
		if (i == 0)
			return IceRenderMaterialParameter.getFloorMaterial(IceRender.getOptionsToRenderWith( ).getFloat("floorReflectivity") / 100.0f,
					OBJECT_COLORS[i], null, 0, null);
		// The presets and definitions maps are passed so that Gloss can reach its base Matte for
		// the values it does not set itself.
		return presets.get("gloss").getMaterial(presets, definitions, OBJECT_COLORS[i], null, 0, null, false, null, true, 1, 8);
	}

	@Override
	public void traverseGeometry(FinalRenderTest frTest, FinalRenderPipe frPipe, int pass, IceRenderTraverseGeometryMode mode, float smoothAngle) {
		// An IOException stops the current pass where it is. In TRANSLATE_SCENE, objects after the
		// failing one are not written.
		try {
			switch (mode) {
			// Maps x onto u and z onto v, taking min x and max x for u and min z and max z for v.
			// Values are only widened, so existing extents larger than the scene are kept.
			case CALC_EXTENTS:
				for (float[] o : OBJECTS) {
					IceRender.min_u = Math.min(IceRender.min_u, o[0]);
					IceRender.max_u = Math.max(IceRender.max_u, o[3]);
					IceRender.min_v = Math.min(IceRender.min_v, o[2]);
					IceRender.max_v = Math.max(IceRender.max_v, o[5]);
				}
				break;
			case LIGHTS:
				// Builds the value array for one point light at USER_LIGHT with white colour. It
				// is then written under the name prefix "user_light_" with number 1.
				float[] values = FinalRenderPipe.createLightValues(FinalRenderTest.frOptions, USER_LIGHT, 20, 250, 3000,
						FinalRenderOptions.LightType.POINT, up, new float[] { 1, 1, 1 });
				frPipe.tmpWriteStream.write(FinalRenderPipe.createLightBytes(values, null, "user_light_", 1));
				break;
			case TRANSLATE_SCENE:
				// Each object becomes "setupObject(*name*material?$" followed by its eight corners
				// as a float block and a closing ")".
				for (int i = 0; i < OBJECTS.length; i++) {
					StringBuilder material = new StringBuilder( );
					for (IceRenderMaterialParameter p : getObjectMaterial(i).getParams( ))
						material.append(p.toString( ));
					float[] o = OBJECTS[i];
					float[] vertices = new float[24];
					// Bits of v choose min or max per axis: bit 0 chooses x, bit 1 chooses y, bit
					// 2 chooses z. For example, v = 5 (binary 101) gives x = o[3], y = o[1], z =
					// o[5], so all eight corners appear once.
					for (int v = 0; v < 8; v++) {
						vertices[v * 3] = o[(v & 1) * 3];
						vertices[v * 3 + 1] = o[((v >> 1) & 1) * 3 + 1];
						vertices[v * 3 + 2] = o[((v >> 2) & 1) * 3 + 2];
					}
					frPipe.tmpWriteStream.write(FinalRenderPipe.appendBytes(FinalRenderPipe.appendBytes(
							("setupObject(*" + OBJECT_NAMES[i] + "*" + material + "?$").getBytes( ), FinalRenderPipe.arrayToBytes(vertices)), ")"));
				}
				break;
			case BAKE:
				// The file name carries the bake number from the options, so each bake adds a
				// distinct entry to bakedImages.
				String image = "resources\\testBake" + FinalRenderTest.frOptions.bakeNum + ".png";
				System.out.println("Baked " + OBJECT_NAMES[bakeObjectIndex] + ": " + image);
				bakedImages.add(image);
				break;
			default:
				// COUNT, COUNT_LIGHTS, AO_INIT, AO_PUSH: the counts are fixed
				break;
			}
		} catch (IOException e) {
			e.printStackTrace( );
		}
	}

	@Override
	public ArrayList<Point3f> generateAutoLightGridPoints() {
		// one point per grid cell over the floor, spaced lightGridSpacing feet apart
		FinalRenderOptions options = IceRender.getOptionsToRenderWith( );
		// Grid options are in feet and the scene is in inches, hence the factor of 12. Spacing is
		// at least 12 so the loops always advance.
		float spacing = Math.max(12, options.getFloat("lightGridSpacing") * 12);
		ArrayList<Point3f> points = new ArrayList<Point3f>( );
		// Offsets move the grid's start, and points stop at the floor's far edge. With 10-foot
		// spacing (120) and no offset, x and z each take -300, -180, -60, 60, 180 and 300, giving
		// a 6 x 6 grid of 36 points.
		for (float x = OBJECTS[0][0] + options.getFloat("lightGridOffsetX") * 12; x <= OBJECTS[0][3]; x += spacing)
			for (float z = OBJECTS[0][2] + options.getFloat("lightGridOffsetY") * 12; z <= OBJECTS[0][5]; z += spacing)
				points.add(new Point3f(x, 0, z));
		return points;
	}

	@Override
	public void getViewMatrixValues(float[] matrix) {
		// look-at view matrix, row by row
		float[] f = new float[3], s = new float[3], u = new float[3];
		for (int i = 0; i < 3; i++)
			f[i] = cameraTarget[i] - cameraOrigin[i];
		normalize(f);
		// From (0,150,500) toward the origin, f is about (0,-0.287,-0.958). This gives s = (1,0,0)
		// and u about (0,0.958,-0.287).
		cross(f, up, s);
		normalize(s);
		cross(s, f, u);
		// Negating f makes the camera look down the negative third axis of view space.
		float[][] rows = { s, u, { -f[0], -f[1], -f[2] } };
		for (int r = 0; r < 3; r++) {
			System.arraycopy(rows[r], 0, matrix, r * 4, 3);
			matrix[r * 4 + 3] = -(rows[r][0] * cameraOrigin[0] + rows[r][1] * cameraOrigin[1] + rows[r][2] * cameraOrigin[2]);
		}
		// The bottom row is fixed to (0,0,0,1), so the matrix has no projection part.
		matrix[12] = 0; matrix[13] = 0; matrix[14] = 0; matrix[15] = 1;
	}

	/**
	 * Divides in place by the length. A zero-length vector would give NaN components.
	 */
	private static void normalize(float[] v) {
		float l = (float)Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		for (int i = 0; i < 3; i++)
			v[i] /= l;
	}

	/**
	 * Right-handed cross product. out must be a different array from a and b, because out[0] is
	 * written before a and b are read again.
	 */
	private static void cross(float[] a, float[] b, float[] out) {
		out[0] = a[1] * b[2] - a[2] * b[1];
		out[1] = a[2] * b[0] - a[0] * b[2];
		out[2] = a[0] * b[1] - a[1] * b[0];
	}

	@Override
	public float getFieldOfViewHorzAngle(int image_width, int image_height) {
		return (float)Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(fieldOfView) / 2) * image_width / image_height));
	}

	@Override
	public void setFieldOfViewByHorzAngle(float hFOV, int image_width, int image_height) {
		fieldOfView = (float)Math.toDegrees(2 * Math.atan(Math.tan(Math.toRadians(hFOV) / 2) * image_height / image_width));
	}

	@Override
	public String getIceRenderExePath() {
		try {
			// target/test-classes lies two levels below the project's root
			return Paths.get(IceRenderExampleClient.class.getProtectionDomain( ).getCodeSource( ).getLocation( ).toURI( ))
					.getParent( ).getParent( ).resolve("stubs") + File.separator;
		} catch (Exception e) {
			return "stubs" + File.separator;
		}
	}

	@Override
	public void updateIceRenderAnimation() {
		cameraOrigin[0] += 25;
		System.out.println("Animation step: camera at x " + cameraOrigin[0]);
	}

	@Override
	public void updateMenuItems(FinalRenderOptions defaulOptions) {
		System.out.println("updateMenuItems: preset " + defaulOptions.presetSettings + ", automatic lights " + defaulOptions.getBoolean("enableArrayOfLights"));
	}

	@Override
	public void rebuildPresetsList() {
		System.out.println("rebuildPresetsList: " + String.join(", ", IceRender.getPresetNames( )));
	}

	@Override
	public void updateTextures() {
		// Counts calls so that tests can see the renderer asked the host to reload textures after
		// a bake.
		texturesUpdated++;
		System.out.println("updateTextures: " + bakedImages);
	}

	@Override
	public boolean isPrototypeKey() { return false; }
	@Override
	public String getIceRenderIconPath() { return ""; }
	@Override
	public void lockSolution() { }
	@Override
	public void unlockSolution() { }
	@Override
	public void lock3D() { }
	@Override
	public void unlock3D() { }
	@Override
	public void waitUntilFrameFinished() { }
	@Override
	public boolean isBetaFlagEnabled() { return false; }
	@Override
	public JFrame getMainFrame() { return frame; }
	@Override
	public Component get3dComponent() { return view; }
	@Override
	public ArrayList<IceRenderMaterialGroup> getMaterialGroups() { return new ArrayList<IceRenderMaterialGroup>( ); }
	@Override
	public boolean isDirttEnabled() { return false; }
	@Override
	public void setSoftLockAllowRender(boolean allowRender) { }
	@Override
	public boolean isClayModel() { return false; }
	@Override
	public int getClayColorChoice() { return 0; }
	@Override
	public void startProgress(String msg, int max) { }
	@Override
	public void updateProgress(int curr) { }
	@Override
	public void endStatusDisplay() { }
	@Override
	public void refreshLighting() { }
	@Override
	public void updateDynamicLighting(float dx, float dy) { }
	@Override
	public void updateDynamicLightingCancel() { }
	@Override
	public float getFieldOfView() { return fieldOfView; }
	@Override
	public void setFieldOfView(float newFOV) { fieldOfView = newFOV; }
	@Override
	public void getCameraOrigin(float[] origin) { System.arraycopy(cameraOrigin, 0, origin, 0, 3); }
	@Override
	public void getCameraTarget(float[] target) { System.arraycopy(cameraTarget, 0, target, 0, 3); }
	@Override
	public void getCameraUpVector(float[] upVector) { System.arraycopy(up, 0, upVector, 0, 3); }
	@Override
	public void getWorldUp(float[] worldUp) { System.arraycopy(up, 0, worldUp, 0, 3); }
	@Override
	public int getBackgroundMappingType() { return -1; }
	@Override
	public String getBackgroundImage() { return ""; }
	/**
	 * Returns a copy, so callers may change the array without affecting the view's colour.
	 */
	@Override
	public float[] getBackgroundColor() { return backgroundColor.clone( ); }
	@Override
	public boolean doSetPresetPath() { return false; }
	@Override
	public String getPresetPath() { return null; }
	@Override
	public float getSmoothAngle() { return 30.0f; }
	@Override
	public int getObjectCount() { return OBJECTS.length; }
	@Override
	public int getLightCount() { return 1; }
	/**
	 * Must be called before the BAKE pass, which uses this value as an index into OBJECT_NAMES.
	 */
	@Override
	public void setBakeObjectIndex(int objectToBakeIndex) { bakeObjectIndex = objectToBakeIndex; }
	/**
	 * The depth-of-field answers are read live from the current render options, so they follow
	 * whatever those options hold at the time of the call.
	 */
	@Override
	public boolean isDOFEnabled() { return IceRender.getOptionsToRenderWith( ).getBoolean("enableDepthOfField"); }
	@Override
	public float getDOFFocalDistance() { return IceRender.getOptionsToRenderWith( ).getFloat("dofFocalDistance"); }
	@Override
	public float getDOFShallowDeepFactor() { return IceRender.getOptionsToRenderWith( ).getFloat("dofAperture"); }
}
