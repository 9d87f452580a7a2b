/*
 * Opens the render settings dialog through IceRender.openFinalRenderOptions, as the host menu
 * does, then operates its private controls by field name on the event thread. Control edits land
 * in the dialog's working copy, currentOptions, and only reach IceRender.getOptionsToRenderWith()
 * on OK; Cancel drops them. Several tests swap a static file chooser for one that picks a fixed
 * file with no user input, and put the original back in finally. AfterEach cancels any dialog
 * still showing, restores the main window to 640 x 480 and clears the shared options, because the
 * dialog, window size and options are shared between tests.
 */
package net.dalmedex.finalrender;

import static net.dalmedex.ExampleHost.HOST;
import static net.dalmedex.ExampleHost.click;
import static net.dalmedex.ExampleHost.field;
import static net.dalmedex.ExampleHost.onEdt;
import static net.dalmedex.ExampleHost.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.dalmedex.ExampleHost;
import net.dalmedex.IceRender;
import net.dalmedex.finalrender.FinalRenderOptions.ColorSourceType;
import net.dalmedex.finalrender.FinalRenderOptions.RenderStylesEnum;
import net.dalmedex.finalrender.FinalRenderOptions.Styles3DEnum;
import net.dalmedex.finalrender.FinalRenderOptions.WindowResolution;
import net.dalmedex.finalrender.FinalRenderOptionsDialog.RenderSettingsContext;

/** The render settings dialog, opened and used as the host's menu does */
class SettingsDialogTest {

	/**
	 * The dialog most recently opened by open(); the helpers and the AfterEach cleanup all act on
	 * it.
	 */
	private FinalRenderOptionsDialog dialog;

	/**
	 * The dialog is created on the event thread, so this waits until IceRender.frOptionsDialog is
	 * set and showing before handing it back.
	 */
	private FinalRenderOptionsDialog open(Styles3DEnum style, RenderStylesEnum render, RenderSettingsContext context) {
		SwingUtilities.invokeLater(( ) -> IceRender.openFinalRenderOptions(HOST.getMainFrame( ), style, render, context));
		waitFor("the dialog", ( ) -> IceRender.frOptionsDialog != null && IceRender.frOptionsDialog.isShowing( ));
		dialog = IceRender.frOptionsDialog;
		return dialog;
	}

	/**
	 * The dialog's working copy; during the dialog it differs from the shared render options until
	 * OK is pressed.
	 */
	private FinalRenderOptions options() {
		return dialog.currentOptions;
	}

	/**
	 * doClick on the event thread fires the button's listeners as a user click would.
	 */
	private void doClick(String control) {
		onEdt(( ) -> ((AbstractButton)field(dialog, control)).doClick( ));
	}

	/**
	 * setSelectedIndex fires the combo box's listeners, so the dialog reacts as it would to a
	 * user's choice.
	 */
	private void select(String list, int index) {
		onEdt(( ) -> ((JComboBox<?>)field(dialog, list)).setSelectedIndex(index));
	}

	@AfterEach
	void close() {
		// Without this cancel the next open() could see the old dialog still showing and return it
		// at once.
		if (dialog != null && dialog.isShowing( ))
			onEdt(( ) -> ((AbstractButton)field(dialog, "cancelButton")).doClick( ));
		// The resolution test resizes the 3D view through the dialog, so the main window is put
		// back to 640 x 480.
		onEdt(( ) -> IceRender.resizeMainWindow(640, 480, true));
		IceRender.setOptionsToRenderWith(null);
	}

	/**
	 * The tabs depend on both the render style and the context: AUTO shows only FX Finishes,
	 * Camera and Result Image. PHOTO adds Lighting, Advanced Illumination and Background, plus the
	 * OK-and-render button. ONLY_3D_STYLES leaves a single main tab holding Camera.
	 */
	@Test
	void tabsFollowStyleAndContext() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.AUTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		assertEquals(2, ((JTabbedPane)field(dialog, "mainTabs")).getTabCount( ), "no Debug tab without a prototype key");
		assertEquals(Arrays.asList("FX Finishes", "Camera"), titles("tabsOfCommonSettings"));
		assertEquals(Arrays.asList("Result Image"), titles("tabsOfRenderSettings"));
		assertFalse(((AbstractButton)field(dialog, "okRenderButton")).isVisible( ));
		click("Cancel");
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		assertEquals(Arrays.asList("FX Finishes", "Lighting", "Camera"), titles("tabsOfCommonSettings"));
		assertEquals(Arrays.asList("Advanced Illumination", "Background", "Result Image"), titles("tabsOfRenderSettings"));
		assertTrue(((AbstractButton)field(dialog, "okRenderButton")).isVisible( ));
		click("Cancel");
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_3D_STYLES);
		assertEquals(1, ((JTabbedPane)field(dialog, "mainTabs")).getTabCount( ));
		assertEquals(Arrays.asList("Camera"), titles("tabsOfCommonSettings"));
	}

	/**
	 * Reads a named tabbed pane's titles in tab order.
	 */
	private java.util.List<String> titles(String tabs) {
		JTabbedPane pane = field(dialog, tabs);
		String[] titles = new String[pane.getTabCount( )];
		for (int i = 0; i < titles.length; i++)
			titles[i] = pane.getTitleAt(i);
		return Arrays.asList(titles);
	}

	/**
	 * Clicking enableGI changes the working copy only. After Cancel the shared options still have
	 * GI off, and reopening shows the box unchecked because the dialog loads from the shared
	 * options.
	 */
	@Test
	void okInstallsTheEditsAndCancelDropsThem() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		doClick("enableGI");
		assertTrue(options( ).getBoolean("giEnable"));
		click("Cancel");
		assertFalse(IceRender.getOptionsToRenderWith( ).getBoolean("giEnable"));
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		assertFalse(((AbstractButton)field(dialog, "enableGI")).isSelected( ), "reopened from the render options");
		doClick("enableGI");
		click("OK");
		assertTrue(IceRender.getOptionsToRenderWith( ).getBoolean("giEnable"));
	}

	/**
	 * The reflectivity slider maps 1:1 to floorReflectivity: a value of 40 stores 40.0. Restore
	 * Defaults must reset both the control and the stored value to 0.
	 */
	@Test
	void restoreDefaultsResetsTheControls() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		doClick("enableGI");
		onEdt(( ) -> ((JSlider)field(dialog, "reflSlider")).setValue(40));
		assertEquals(40.0f, options( ).getFloat("floorReflectivity"));
		click("Restore Defaults");
		assertFalse(((AbstractButton)field(dialog, "enableGI")).isSelected( ));
		assertEquals(0, ((JSlider)field(dialog, "reflSlider")).getValue( ));
		assertEquals(0.0f, options( ).getFloat("floorReflectivity"));
	}

	/**
	 * Cancel must drop the CYLINDER choice so the reopened list shows SCREEN. Restore Defaults
	 * must then move the list back to match the option value.
	 */
	@Test
	void mappingMethodShowsTheOptionAfterCancelAndRestoreDefaults() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		select("bgndMapList", FinalRenderOptions.MapProjType.CYLINDER.ordinal( ));
		click("Cancel");
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		assertEquals(FinalRenderOptions.MapProjType.SCREEN.ordinal( ), ((JComboBox<?>)field(dialog, "bgndMapList")).getSelectedIndex( ));
		select("bgndMapList", FinalRenderOptions.MapProjType.CYLINDER.ordinal( ));
		click("Restore Defaults");
		assertEquals(options( ).getInt("backgroundMapProjType"), ((JComboBox<?>)field(dialog, "bgndMapList")).getSelectedIndex( ));
		assertEquals(FinalRenderOptions.MapProjType.SCREEN.ordinal( ), options( ).getInt("backgroundMapProjType"));
	}

	/**
	 * Preset indexes are looked up by name, so the checks don't depend on the order of
	 * getPresetNames. Low overrides the GI just switched on. Medium then brings giQuality and "aa
	 * minrate" back to 0 from High's 10 and 1, so loading a preset replaces the values rather than
	 * merging with them.
	 */
	@Test
	void builtInPresetsLoadTheirFiles() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		doClick("enableGI");
		select("presetsList", Arrays.asList(IceRender.getPresetNames( )).indexOf("Low (quick preview)"));
		assertFalse(options( ).getBoolean("giEnable"));
		assertFalse(options( ).getBoolean("materialsEnable"));
		select("presetsList", Arrays.asList(IceRender.getPresetNames( )).indexOf("High (production quality)"));
		assertTrue(options( ).getBoolean("giEnable"));
		assertEquals(10, options( ).getInt("giQuality"));
		assertFalse(((JSlider)field(dialog, "GIQualitySlider")).getVisibleRect( ).isEmpty( ), "the quality slider shows");
		assertEquals(1, options( ).getInt("aa minrate"));
		select("presetsList", Arrays.asList(IceRender.getPresetNames( )).indexOf("Medium"));
		assertEquals(0, options( ).getInt("giQuality"));
		assertEquals(0, options( ).getInt("aa minrate"));
		onEdt(( ) -> ((JSlider)field(dialog, "GIQualitySlider")).setValue(4));
		// Changing any control after loading a preset sets presetSettings to 0, the custom entry.
		assertEquals(0, options( ).presetSettings, "an edit makes the settings custom");
	}

	@Test
	void savedSettingsBecomeAPreset() {
		// Deleted first so the exists check below proves this run wrote the file.
		File saved = new File(System.getProperty("user.home"), "ICErender_Properties/ICErender.Studio.properties");
		saved.delete( );
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		doClick("enableGI");
		onEdt(( ) -> ((JSlider)field(dialog, "GIQualitySlider")).setValue(7));
		// A path with a backslash and non-ASCII letters must come back unchanged after the save
		// and load below.
		options( ).set("backgroundUserImageFile", "Bilder\\Himmel über Zürich.jpg");
		assertEquals("  Please enter a name, or Cancel.", saveAs(""));
		assertEquals("  High cannot be used.  Please choose another name.", saveAs("High"));
		saveAs("Studio");
		assertTrue(saved.exists( ));
		// A successful save makes the new name the selected preset.
		assertEquals("Studio", IceRender.getPresetNames( )[options( ).presetSettings]);
		click("Restore Defaults");
		select("presetsList", Arrays.asList(IceRender.getPresetNames( )).indexOf("Studio"));
		assertTrue(options( ).getBoolean("giEnable"));
		assertEquals(7, options( ).getInt("giQuality"));
		assertEquals("Bilder\\Himmel über Zürich.jpg", options( ).getString("backgroundUserImageFile"));
		// Runs on its own thread because OK with this name raises a question that the test answers
		// with No. The name differs from Studio only in case, yet it is still reported as already
		// used.
		new Thread(( ) -> saveAs("studio")).start( );
		click("No");
		waitFor("the refusal", ( ) -> error( ).contains("already used"));
		click("Cancel");
	}

	/** Types the name in the Save Settings dialog and clicks Ok; returns the error shown, if any */
	private String saveAs(String name) {
		// Reuses a save dialog left open by an earlier refused name, so repeated calls keep typing
		// into the same dialog.
		if (saveDialog( ) == null)
			click("Save Settings");
		waitFor("Save Settings", ( ) -> saveDialog( ) != null);
		onEdt(( ) -> ((JFormattedTextField)field(saveDialog( ), "nameField")).setText(name));
		onEdt(( ) -> ((AbstractButton)field(saveDialog( ), "okButton")).doClick( ));
		// After a successful save the dialog closes and this returns "".
		return error( );
	}

	/**
	 * Returns "" when no save dialog is showing, so a closed dialog reads as no error.
	 */
	private String error() {
		Window w = saveDialog( );
		return w == null ? "" : onEdt(( ) -> ((JLabel)field(w, "errorField")).getText( ));
	}

	private static Window saveDialog() {
		// The first showing save-settings dialog, or null.
		for (Window w : Window.getWindows( ))
			if (w instanceof FinalRenderOptionsDialog.SaveSettingsDialog && w.isShowing( ))
				return w;
		return null;
	}

	@Test
	void outputGoesToTheChosenFolderUnderAUniqueName() throws Exception {
		File folder = new File("renders.v2").getAbsoluteFile( );
		folder.mkdirs( );
		// An existing result000000.jpg forces the unique name to step to 000001.
		new File(folder, "result000000.jpg").createNewFile( );
		IceFileChooserSwap swap = new IceFileChooserSwap(folder);
		try {
			open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
			doClick("chooseFileButton");
			// Picking the folder rebuilds the name as folder + prefix + six-digit counter + .jpg,
			// skipping counters already taken.
			assertEquals(new File(folder, "result000001.jpg").getPath( ), options( ).outputFilename);
			assertEquals(options( ).outputFilename, ((JTextField)field(dialog, "filenameText")).getText( ));
			onEdt(( ) -> ((JTextField)field(dialog, "filenamePrefix")).setText("shot"));
			// No shot file exists yet, so the new prefix starts again at 000000.
			assertEquals(new File(folder, "shot000000.jpg").getPath( ), options( ).outputFilename);
			doClick("doUniqueFilenameCheck");
			// The unique-name box starts checked; turning it off drops the counter.
			assertEquals(new File(folder, "shot.jpg").getPath( ), options( ).outputFilename);
			click("Restore Defaults");
			// Restore Defaults keeps the chosen folder and the next free result number.
			assertEquals(new File(folder, "result000001.jpg").getPath( ), options( ).outputFilename, "new options start in the chosen folder");
		} finally {
			swap.restore( );
		}
	}

	/** Puts a chooser that picks the folder in the dialog's place */
	private static class IceFileChooserSwap {
		/**
		 * Field initialisers run before the constructor body, so this captures the original
		 * chooser before it is replaced.
		 */
		private final net.dalmedex.common.ui.IceFileChooser saved = FinalRenderOptionsDialog.chooser;

		IceFileChooserSwap(File folder) {
			FinalRenderOptionsDialog.chooser = ExampleHost.picking(folder);
		}

		void restore() {
			FinalRenderOptionsDialog.chooser = saved;
		}
	}

	@Test
	void resolutionSetsTheSizesAndThe3DView() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		// Choosing HDTV 720 sets 1280 x 720 in the options and resizes the host's 3D component to
		// match.
		select("resList", WindowResolution.HDTV_720.ordinal( ));
		assertEquals(1280, options( ).getInt("windowWidth"));
		assertEquals(720, options( ).getInt("windowHeight"));
		assertEquals(1280, HOST.get3dComponent( ).getWidth( ), "the 3D window follows");
		assertEquals(720, HOST.get3dComponent( ).getHeight( ));
		// at 200 dpi that is 6.4 x 3.6 inches; kept in inches at 100 dpi it is 640 x 360 pixels
		onEdt(( ) -> ((JFormattedTextField)field(dialog, "dpiText")).setValue(100));
		// Changing the dpi moves the choice to CUSTOM, and the 3D view follows the new height.
		assertEquals(640, options( ).getInt("windowWidth"));
		assertEquals(360, options( ).getInt("windowHeight"));
		assertEquals(WindowResolution.CUSTOM.ordinal( ), options( ).getInt("windowResChoice"));
		assertEquals(360, HOST.get3dComponent( ).getHeight( ));
		// At 100 dpi, 2.54 cm is one inch, so the width becomes 100 pixels and the inch field
		// shows 1.0.
		onEdt(( ) -> ((JFormattedTextField)field(dialog, "widthCmText")).setValue(2.54f));
		assertEquals(100, options( ).getInt("windowWidth"));
		assertEquals(1.0f, ((Number)((JFormattedTextField)field(dialog, "widthInText")).getValue( )).floatValue( ));
	}

	@Test
	void lensSetsTheHostsFieldOfViewAndDepthOfFieldIsEdited() {
		open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
		// The 50 mm lens is expected to give a 39.6-degree horizontal field of view at the current
		// view size.
		select("fovPresetList", FinalRenderOptionsDialog.LensChoices._50MM.ordinal( ));
		int w = HOST.get3dComponent( ).getWidth( ), h = HOST.get3dComponent( ).getHeight( );
		assertEquals(39.6f, HOST.getFieldOfViewHorzAngle(w, h), 0.01f);
		onEdt(( ) -> ((JSlider)field(dialog, "fovSlider")).setValue(60));
		assertEquals(60.0f, HOST.getFieldOfViewHorzAngle(w, h), 0.01f);
		// A slider angle that no lens matches sets the preset list back to entry 0.
		assertEquals(0, ((JComboBox<?>)field(dialog, "fovPresetList")).getSelectedIndex( ), "no lens has 60 degrees");
		doClick("enableDOFCheck");
		onEdt(( ) -> ((JSlider)field(dialog, "dofApertureSlider")).setValue(50));
		onEdt(( ) -> ((JFormattedTextField)field(dialog, "dofDistanceText")).setValue(350f));
		assertTrue(options( ).getBoolean("enableDepthOfField"));
		// The aperture slider is in hundredths: 50 stores 0.5. The two factor conversions must
		// undo each other at that value.
		assertEquals(0.5f, options( ).getFloat("dofAperture"));
		assertEquals(0.5f, FinalRenderOptions.shallowDeepFactorToAperture(FinalRenderOptions.apertureToShallowDeepFactor(0.5f)));
		assertEquals(350f, options( ).getFloat("dofFocalDistance"));
		// AfterEach doesn't reset the host's field of view, so it is set back to 45 here.
		onEdt(( ) -> HOST.setFieldOfView(45));
	}

	@Test
	void lightingBackgroundEnvironmentAndFinishesAreEdited() throws Exception {
		File sky = new File("sky.png").getAbsoluteFile( );
		// bgndChooser is a private static field, so it is swapped by reflection and the original
		// is restored in finally.
		Object saved = field(FinalRenderOptionsDialog.class, "bgndChooser");
		java.lang.reflect.Field chooser = FinalRenderOptionsDialog.class.getDeclaredField("bgndChooser");
		chooser.setAccessible(true);
		chooser.set(null, ExampleHost.picking(sky));
		try {
			open(Styles3DEnum.CLASSIC, RenderStylesEnum.PHOTO, RenderSettingsContext.ONLY_RENDER_STYLES);
			doClick("doNotUseFXFinishesRadioButton");
			assertFalse(options( ).getBoolean("materialsEnable"));
			onEdt(( ) -> ((JSlider)field(dialog, "brightnessSlider")).setValue(250));
			// The brightness slider is also in hundredths: 250 stores 2.5.
			assertEquals(2.5f, options( ).getFloat("lightBrightness"));
			select("placementList", FinalRenderOptions.ArrayPlacementChoice.ABOVE_CAM.ordinal( ));
			assertEquals(FinalRenderOptions.ArrayPlacementChoice.ABOVE_CAM.ordinal( ), options( ).getInt("arrayPlacementChoice"));
			// Placing the light array above the camera reveals its extra panel.
			assertTrue(((java.awt.Component)field(dialog, "aboveCameraPanel")).isVisible( ));
			doClick("bgndColorRadioButton");
			assertEquals(ColorSourceType.COLOR.ordinal( ), options( ).getInt("backgroundSource"));
			assertTrue(((JComboBox<?>)field(dialog, "bgndMapList")).isEnabled( ), "mapping applies away from the 3D view");
			doClick("bgndFilenameButton");
			// Picking a background file also switches the background source to USER_IMAGE.
			assertEquals(sky.getPath( ), options( ).getString("backgroundUserImageFile"));
			assertEquals(ColorSourceType.USER_IMAGE.ordinal( ), options( ).getInt("backgroundSource"));
			doClick("enableDomeLightCheck");
			doClick("environmentFilenameButton");
			// After the dome light is enabled, picking the environment file turns on the
			// environment light and selects the picked image as its source.
			assertTrue(options( ).getBoolean("enableEnvironmentLight"));
			assertEquals(sky.getPath( ), options( ).getString("environmentLightUserImageFile"));
			assertEquals(ColorSourceType.USER_IMAGE.ordinal( ), options( ).getInt("environmentLightSourceChoice"));
		} finally {
			chooser.set(null, saved);
		}
	}
}
