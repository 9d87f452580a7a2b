/*
 * Builds and runs the modal settings dialog for final renders, where every widget edits a working
 * copy of the render options and OK, Cancel or Apply & Render decides what the renderer gets. The
 * constructor builds currentOptions from the incoming options and lays out every panel with
 * absolute bounds. updateUIItems then reloads all widgets and rebuilds the tab sets for the
 * current settings context and 3D or render style. Each listener method finds its widget by event
 * source, writes one option, mirrors it into the paired slider or field, and on a change calls
 * changePresetsToCustom so the preset selector can show Custom. Static preset and resolution
 * helpers take the dialog as a parameter and accept null, and layout code threads positions
 * through one-element int arrays so builders can advance a shared cursor.
 */
package net.dalmedex.finalrender;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import net.dalmedex.IceRender;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.finalrender.FinalRenderOptions.ColorSourceType;
import net.dalmedex.finalrender.FinalRenderOptions.RenderStylesEnum;
import net.dalmedex.finalrender.FinalRenderOptions.Styles3DEnum;
import net.dalmedex.material.IceRenderMaterialGroup;
import net.dalmedex.util.FileUtilities;

/**
 * One object listens to all of its own widgets. Buttons, combo boxes and radio buttons reach
 * actionPerformed, and sliders reach stateChanged. Formatted fields reach propertyChange through
 * their "value" property, checkboxes reach itemStateChanged, and the prefix document reaches
 * insertUpdate and removeUpdate. It also renders the preset combo's cells. Handlers tell widgets
 * apart by comparing the event source with the fields.
 */
@SuppressWarnings("serial")
public class FinalRenderOptionsDialog extends JDialog implements EventListener , ActionListener,
        ChangeListener, PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {
      /**
       * Selects which main tabs exist. ONLY_3D_STYLES shows only "3D and Render Styles", and
       * ONLY_RENDER_STYLES adds "Render Styles" after it. The same value also decides the inner
       * tabs, the shadow panel and whether Apply & Render appears.
       */
      public enum RenderSettingsContext
      {
          ONLY_3D_STYLES    ,
          ONLY_RENDER_STYLES
      }

    private static final String RESULT_IMAGE_TAB_STR        = "Result Image"        ;
    private static final String ADVANCED_ILLUMININATION_STR = "Advanced Illumination";

    /**
     * Scratch holder for the border of the panel being built. Every builder assigns a new
     * TitledBorder here and installs it, so the field only refers to the last one made.
     */
    private static TitledBorder titled      ;
    /**
     * The lowered etched border that every titled panel border in this dialog wraps.
     */
    private static Border       lb          = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

    // Window placement and size cache variables.
    private static boolean isFirstTime = true;
    /**
     * lastTop and lastLeft record where the dialog was when it was last closed. exitForm writes
     * them, and showUI reuses them after the first opening, which centres the dialog over the main
     * frame instead. Being static, the position carries over to another instance.
     */
    private static int lastTop   = 0;
    private static int lastLeft  = 0;
    /**
     * Static, so callers can test it without holding the dialog. showUI sets it and exitForm
     * clears it.
     */
    public static boolean isOpen = false;       // true if this Options dialog is currently open.

    /**
     * Raised only while updateUIItems selects the current preset in presetsList. The action event
     * that selection fires reaches loadPresetSettingsOption with optsOnly true, so reloading the
     * preset for display neither resizes the main window nor updates the client's menu items.
     */
    private static boolean doOptsOnly = false;


    // Final Render Settings dialog UI items.

    private JPanel appearancePanel               ;
    /**
     * The inner tab panels are built once and then moved in and out of the tabbed panes by the
     * rebuild methods. A panel that is not in a pane keeps its widgets and their values.
     */
    private JPanel backgroundPanel               ;
    private JPanel cameraPanel                   ;
    private JPanel fxFinishesPanel               ;
    private JPanel lightingPanel                 ;

    private JPanel mainPanel                     ;

    /**
     * Content of the first main tab. It holds tabsOfCommonSettings, whose FX Finishes, Lighting
     * and Camera tabs rebuildCommonTabs chooses.
     */
    private JPanel renderAnd3DPanel              ;
    /**
     * Content of the "Render Styles" main tab. It holds tabsOfRenderSettings, whose tabs
     * rebuildRenderTabs chooses.
     */
    private JPanel renderSettingsPanel           ;

    /**
     * Top-level tabs. Which ones are present is decided by rebuildMainTabs on each updateUIItems
     * call.
     */
    private JTabbedPane mainTabs                  ;
    private JTabbedPane tabsOfRenderSettings      ;
    private JTabbedPane tabsOfCommonSettings      ;

    private JPanel  materialsPanel               ;



    private JPanel  lightsPanel                  ;
    private JPanel  GIQualityPanel               ;
    private JPanel  procPanel                    ;
    private JPanel  outputPanel                  ;
    private JPanel  outputFilePanel              ;
    private JPanel  windowPanel                  ;
    /**
     * The Debug tab's content, built only under a prototype key. Otherwise it stays null and
     * rebuildMainTabs never adds it.
     */
    private JPanel  advPanel                     ;
    private JPanel  lightMapPanel                ;
    private JPanel  buttonPanel                  ;
    private JPanel  presetsPanel                 ;

    private JPanel  dofPanel                     ;

    private JSlider fovSlider                    ;
    private JSlider reflSlider                   ;
    private JSlider glassSlider                  ;
    private JSlider arraySlider                  ;

    private JSlider environmentBrightnessSlider  ;
    private JSlider brightnessSlider             ;
    private JSlider ambientSlider                ;

    private JPanel  overallBrightnessPanel       ;
    private JPanel  ambientLightPanel            ;
    /**
     * Global illumination quality from 0 to 20. stateChanged stores it only once the knob is
     * released.
     */
    private JSlider GIQualitySlider              ;

    private JCheckBox enableGI                    ;
    private JCheckBox enableAO                    ;
    /**
     * Created only by the Debug tab builders, like several widgets below, so code elsewhere tests
     * it for null before use.
     */
    private JCheckBox enableAutoLightingCheck     ;
    private JCheckBox enableSafeNumberCheck       ;
    /**
     * The number of nearest lights to keep when the limit checkbox is on. It lives in the shadow
     * panel, which only the Photo render style shows.
     */
    private JFormattedTextField safeNumberText    ;
    private JCheckBox enableDOFCheck              ;

    /**
     * When false, itemStateChanged ignores events from the all checkbox. updateUIItems lowers it
     * while setting that box from the individual groups, so the derived state is not copied back
     * onto every group.
     */
    private boolean   matGroupAllCheckDependents = true;
    /**
     * Master checkbox for all material groups. updateUIItems derives its state from the individual
     * boxes.
     */
    private JCheckBox matGroupAllCheck    ;
    /**
     * One checkbox per material group reported by the client, in the client's order. A box's text
     * is its group name and forms the option key "enableMaterialGroup" + name. Boxes hidden for a
     * disabled group stay in the list, so the all toggle and updateUIItems cover them too.
     */
    private ArrayList<JCheckBox> matGroupChecks = new ArrayList<JCheckBox>();

    /**
     * allButton stores numProcessorsChoice 0 and customButton stores 1. The count itself is in
     * customText.
     */
    private JRadioButton allButton               ;
    private JRadioButton customButton            ;

    private JFormattedTextField customText       ;

    private JTextField filenamePrefix            ;
    /**
     * Read-only display of currentOptions.outputFilename; unlike most widget fields it is public.
     */
    public JTextField filenameText              ;

    private JButton chooseFileButton             ;

    private JCheckBox doOutputFileCheck          ;
    private JCheckBox doUniqueFilenameCheck      ;
    
    private JCheckBox autoUpdateWindowCheck      ;

    private JButton saveSettingsButton           ;
    private JButton restoreDefaultsButton        ;
    private JButton okButton                     ;
    private JButton cancelButton                 ;
	/**
	 * The Apply & Render button. It is shown only for the Photo style in the render-styles
	 * context.
	 */
	private JButton okRenderButton               ;

	/**
	 * mapLabel and bgndMapList are disabled together while the background comes from the 3D view.
	 */
	private JLabel  mapLabel                     ;
    private JComboBox bgndMapList               ;

    /**
     * Which unit stays fixed when the DPI changes. Index 1 keeps the inch fields, 2 keeps the
     * centimetre fields, and any other index keeps the pixel count.
     */
    private JComboBox keepList                   ;
    /**
     * The output resolution choice. Its index is read as a FinalRenderOptions.WindowResolution
     * ordinal.
     */
    private JComboBox resList                    ;

    private JFormattedTextField dpiText          ;

    /**
     * Width and height each appear in pixels, inches and centimetres. updateWidths and
     * updateHeights keep the three fields of one dimension consistent through the stored DPI.
     */
    private JFormattedTextField widthPixelsText  ;
    private JFormattedTextField widthInText      ;
    private JFormattedTextField widthCmText      ;
    private JFormattedTextField heightPixelsText ;
    private JFormattedTextField heightInText     ;
    private JFormattedTextField heightCmText     ;
    private JFormattedTextField bakeWidthText    ;

    private JPanel  floorPanel                   ;
    /**
     * Floor reflectivity as a whole percentage from 0 to 100, shared with reflSlider without
     * scaling.
     */
    private JFormattedTextField reflText         ;
    private JPanel  glassPanel                   ;
    private JFormattedTextField glassText        ;
    /**
     * Horizontal field of view in degrees. It is not stored in the options; it is read from and
     * written to the 3D view.
     */
    private JFormattedTextField fovText          ;
    /**
     * Static re-entry guard shared by the FOV slider, text field and lens list. Each handler that
     * changes the other two sets it first, so the events those changes fire return at once instead
     * of bouncing back and forth.
     */
    private static boolean fovUpdating = false;
    /**
     * arrayText holds the array brightness. arrayHeightText and lightgridHeightText both edit
     * aboveCameraHeight, one on the above-camera panel and one on the light grid panel.
     */
    private JFormattedTextField arrayText        ;
    private JFormattedTextField arrayHeightText  ;

    /**
     * The light grid height, spacing and X/Y offsets each carry an "ft" units label.
     */
    private JFormattedTextField lightgridHeightText ;
    private JFormattedTextField lightgridSpacingText;
    private JFormattedTextField lightgridOffsetXText;
    private JFormattedTextField lightgridOffsetYText;

    private JFormattedTextField aboveObjectsHeightText    ;
    private JFormattedTextField shadowSoftnessText;
    /**
     * The brightness and ambient fields pair with sliders that hold the value times 100.
     */
    private JFormattedTextField brightnessText   ;
    private JFormattedTextField ambientText      ;
    private JFormattedTextField environmentBrightnessText;
    private JFormattedTextField aoDistanceText   ;
    private JFormattedTextField aoDarkText       ;
    private JFormattedTextField toneBrightnessText;
    private JFormattedTextField toneDarknessText ;

    private JCheckBox enableArrayLightsCheck     ;
    private JCheckBox overrideHeightCheck ;
    private JCheckBox enableDomeLightCheck       ;
    private JCheckBox enableToneCheck            ;
    private JCheckBox bakeCheck                  ;
    private JCheckBox smoothShadingCheck         ;

    /**
     * Anti-aliasing controls on the Debug tab. The rate fields hold whole numbers and the
     * threshold field shows three decimals.
     */
    private JCheckBox aaCheck                    ;
    private JFormattedTextField aaMinRateText    ;
    private JFormattedTextField aaMaxRateText    ;
    private JFormattedTextField aaThresholdText  ;
    private JCheckBox useInstancesCheck          ;
    private JCheckBox showDebugDialogCheck       ;

    /**
     * The aperture slider holds the aperture times 100 within 0 to 100, and the quality slider
     * holds sample counts from 1 to 256.
     */
    private JFormattedTextField dofDistanceText  ;
    private JFormattedTextField dofApertureText  ;
    private JFormattedTextField dofQualityText   ;
    private JSlider dofApertureSlider            ;
    private final float APERTURE_TO_SLIDER_FACTOR = 100.0f;
    private JSlider dofQualitySlider             ;

    /**
     * AO samples from 1 to 256, shown both as slider and number.
     */
    private JFormattedTextField aoQualityText    ;
    private JSlider aoQualitySlider              ;

    /**
     * Background source radios. Each stores one ColorSourceType ordinal in backgroundSource.
     */
    private JRadioButton use3dViewRadioButton    ;
    private JRadioButton bgndColorRadioButton    ;
    private JRadioButton bgndPresetRadioButton   ;
    private JRadioButton bgndCustomRadioButton   ;

    /**
     * The pair stores a single boolean, materialsEnable.
     */
    private JRadioButton useFXFinishesRadioButton;
    private JRadioButton doNotUseFXFinishesRadioButton;

    private JButton bgndColorButton              ;
    private JTextField bgndFilenameText          ;
    private JButton bgndFilenameButton           ;

    /**
     * environmentInnerPanel holds everything below the Enable checkbox. One enableComponents call
     * can therefore grey out all of the light's settings.
     */
    private JPanel environmentPanel              ;
    private JPanel environmentInnerPanel         ;

    private JPanel autoLightingPanel             ;

    private JPanel aoPanel                       ;
    private JPanel aoInnerPanel                  ;
    private JPanel arrayPanel                    ;
    private JPanel arrayInnerPanel               ;
    private JPanel overridePanel                 ;

    /**
     * The three alternative placement panels stacked in placementPane. updatePlacementPane shows
     * only one of them.
     */
    private JPanel aboveObjectsPanel             ;
    private JPanel aboveCameraPanel              ;
    private JPanel lightgridPanel                ;

    private JPanel toneInnerPanel                ;

    /**
     * Environment light source radios. Each stores one ColorSourceType ordinal in
     * environmentLightSourceChoice.
     */
    private JRadioButton environmentBackgroundRadioButton;
    private JRadioButton environmentColorRadioButton;
    private JRadioButton environmentPresetRadioButton;
    private JRadioButton environmentCustomRadioButton;

    /**
     * Holds the placement panels at the same position on one layer.
     */
    private JLayeredPane placementPane;
    /**
     * arrayList picks the light count for above-camera placement and array2List for above-objects
     * placement. Both store the selected index, not the number shown.
     */
    private JComboBox arrayList                  ;
    private JComboBox array2List                 ;
    private JComboBox placementList              ;
    private JComboBox toneList                   ;
    private JPanel shadowPanel                   ;
    private JComboBox shadTypeList               ;    
    private JComboBox shadQualityList            ;
    /**
     * Its items are Integer preset indices, shown as names by getListCellRendererComponent.
     */
    private JComboBox presetsList                ;
    /**
     * Its indices match LensChoices ordinals.
     */
    private JComboBox fovPresetList              ;

    private JButton environmentColorButton       ;
    private JButton arrayColorButton             ;
    private JTextField environmentFilenameText   ;
    private JButton environmentFilenameButton    ;

    /**
     * Static and shared by every dialog instance, so the next output folder choice starts at the
     * last one chosen.
     */
    static IceFileChooser chooser = new IceFileChooser();

    /**
     * Also static, and shared by the background and environment image buttons, so both open in the
     * last directory either one used.
     */
    private static IceFileChooser bgndChooser     = new IceFileChooser();

    static {
        // Output file chooser selects directories, starting in the user's default directory.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Runs once when the class loads. After that the chooser only moves to each selected
        // folder.
        chooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());
    }


	/**
	 * Fixed content pane size. Every tab height derives from the height: 750 minus the 40-pixel
	 * preset band and the 70-pixel button band leaves 640 for the main tabs.
	 */
	private  int settingsWidth     =  330;
	private  int settingsHeight    =  750;

    /**
     * Names of all presets. An index into this array is what options.presetSettings, the
     * presetsList items and the renderer share. It is read at construction and again by
     * rebuildPresetsList.
     */
    private String[] presetNames = IceRender.getPresetNames();
    /**
     * Boxed indices 0 to n-1 that form the presetsList model.
     */
    private Integer[] presetIndices = null;

    /**
     * Accumulates that a lighting option changed across Apply & Render calls. applyOptions
     * replaces initialOptions with the current values, so later comparisons alone could no longer
     * see those earlier changes. OK and Cancel clear it after refreshing the lighting.
     */
    boolean requiresLightingRefreshCached = false;

    /**
     * Baseline snapshot: Cancel rebuilds currentOptions from it, and the lighting checks compare
     * against it. applyOptions replaces it, okOptions does not.
     */
    private FinalRenderOptions initialOptions;


    /**
     * Working options that every widget writes to. The renderer only receives a new
     * FinalRenderOptions built from it in okOptions or applyOptions.
     */
    public FinalRenderOptions currentOptions;
    /**
     * Style values from the last updateUIItems call. They decide which tabs and panels are shown
     * and let showUI detect a change of style.
     */
    private FinalRenderOptions.Styles3DEnum current3DStyle;
    private FinalRenderOptions.RenderStylesEnum currentRenderStyle;
    
    /**
     * Starts as ONLY_RENDER_STYLES, which decides the tabs built during construction until
     * updateUIItems stores another context.
     */
    private RenderSettingsContext settingsContext = RenderSettingsContext.ONLY_RENDER_STYLES;

    /**
     * Shared formats for the formatted text fields. initComponents sets their minimum fraction
     * digits to 3, 2, 1, 0 and 1, and being static they are the same for every instance.
     */
    private static NumberFormat threeDigits = NumberFormat.getNumberInstance();
    private static NumberFormat twoDigits   = NumberFormat.getNumberInstance();
    private static NumberFormat oneDigit    = NumberFormat.getNumberInstance();
    private static NumberFormat zeroDigits  = NumberFormat.getNumberInstance();
    private static NumberFormat percentDigits = NumberFormat.getPercentInstance();

    /**
     * Static switch: while false, changePresetsToCustom does nothing. actionPerformed lowers it
     * while loading a preset, so the widget events from loading do not replace the chosen preset
     * with Custom.
     */
    public static boolean doUpdatePresets = true;

    /**
     * Re-entry guards for the width and height fields. updateWidths and updateHeights lower them
     * while writing all three unit fields, so the property events those writes fire do not
     * recompute pixels from a rounded inch or centimetre value.
     */
    public boolean allowWidthChange = true;
    public boolean allowHeightChange = true;

    // Shows only the placement panel that matches the current array placement choice.
    public void updatePlacementPane(FinalRenderOptions currentOptions) {
        // The three panels share the same bounds, so visibility alone decides which one is seen. A
        // choice matching none of the cases leaves visibility as it was.
        if (currentOptions.getInt("arrayPlacementChoice")
                == FinalRenderOptions.ArrayPlacementChoice.ABOVE_OBJS.ordinal()) {
            aboveObjectsPanel.setVisible(true);
            aboveCameraPanel.setVisible(false);
            lightgridPanel.setVisible(false);
        } else if (currentOptions.getInt("arrayPlacementChoice")
                == FinalRenderOptions.ArrayPlacementChoice.ABOVE_CAM.ordinal()) {
            aboveCameraPanel.setVisible(true);
            aboveObjectsPanel.setVisible(false);
            lightgridPanel.setVisible(false);
        } else if (currentOptions.getInt("arrayPlacementChoice")
                == FinalRenderOptions.ArrayPlacementChoice.LIGHTGRID.ordinal()) {
            aboveCameraPanel.setVisible(false);
            aboveObjectsPanel.setVisible(false);
            lightgridPanel.setVisible(true);
        }
        // Repaints so the newly shown panel replaces the hidden one on screen.
        placementPane.repaint();
    }

    // Background mapping only applies when the background does not come from the 3D view.
    public void updateBackgroundMappingItems() {
        // The label and the list follow one flag, and each background source radio handler calls
        // this after storing its source.
        if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal()) {
            mapLabel.setEnabled(false);
            bgndMapList.setEnabled(false);
        } else {
            mapLabel.setEnabled(true);
            bgndMapList.setEnabled(true);
        }
    }

    /**
     * Re-applies the stored style and context. Used after Restore Defaults, after loading a
     * preset, and after material group changes, when only the widgets need reloading from
     * currentOptions.
     */
    public void updateUIItems() {
        updateUIItems(current3DStyle, currentRenderStyle, settingsContext);
    }


    /**
     * Lens presets with their horizontal field of view in degrees. CUSTOM comes first, so each
     * ordinal equals the index of the same lens in the combo box, whose first entry is "Custom".
     * Its -1 never matches a real angle.
     */
    public enum LensChoices {
    	CUSTOM(-1),
    	_24MM(73.7f),
    	_35MM(54.4f),
    	_50MM(39.6f),
    	_85MM(23.9f);
    	float fov;
		LensChoices(float fovDegrees) {
			fov = fovDegrees;
		}
		public float getFov() {
			return fov;
		}
    }

    /**
     * Maps an angle to the lens combo index by taking the first lens within half a degree, falling
     * back to CUSTOM. For example 54.2 is 0.2 from 54.4 and gives the 35mm index 2, while 60
     * matches no lens and gives 0.
     */
    private int fovAngleToIndex(float fov) {
    	int index = LensChoices.CUSTOM.ordinal();
    	for (LensChoices lens : LensChoices.values()) {
			if (Math.abs(fov - lens.getFov()) < 0.5f) {
				index = lens.ordinal();
				break;
			}
		}
		return index;
	}

    /**
     * Rebuilds the inner Render Styles tabs only when the current count disagrees with the style:
     * AUTO expects one tab and PHOTO three. Leaving a matching set in place keeps the user's
     * selected tab across updateUIItems calls.
     */
    private void rebuildRenderTabs() {
		boolean rebuild = false;
		int count = tabsOfRenderSettings.getTabCount();
		if (count == 0) {
			rebuild = true;
		} else if (count != 1 && currentRenderStyle == RenderStylesEnum.AUTO) {
			rebuild = true;
		} else if (count != 3 && currentRenderStyle == RenderStylesEnum.PHOTO) {
			rebuild = true;
		}
        if (rebuild) {
        	// Tabs are removed from the front until none remain, so the panels can be added again
        	// in a fixed order.
        	if (count != 0) {
        		while (tabsOfRenderSettings.getTabCount() > 0) {
        			tabsOfRenderSettings.removeTabAt(0);
        		}
        	}
			// Advanced Illumination and Background exist only for the Photo style in the
			// render-styles context. Result Image is always added last.
			if (settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
				currentRenderStyle == RenderStylesEnum.PHOTO) {
				tabsOfRenderSettings.addTab("Advanced Illumination", appearancePanel);
				tabsOfRenderSettings.addTab("Background", backgroundPanel);
			}
			tabsOfRenderSettings.addTab("Result Image", outputPanel);
        }
    }

	/**
	 * Rebuilds the top-level tabs when their number does not fit the context: one for
	 * ONLY_3D_STYLES, two for ONLY_RENDER_STYLES. A trailing Debug tab is left out of the count,
	 * so its presence never forces a rebuild by itself.
	 */
	private void rebuildMainTabs() {
		boolean rebuild = false;
		int count = mainTabs.getTabCount();
		if (count > 0) {
			String tabTitle = mainTabs.getTitleAt(count - 1);
			if (tabTitle.equals("Debug")) {  // this tab is only shown with a prototype key
				count--;
			}
		}
		if (count == 0) {
			rebuild = true;
		} else if (count != 1 && settingsContext == RenderSettingsContext.ONLY_3D_STYLES) {
			rebuild = true;
		} else if (count != 2 && settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES) {
			rebuild = true;
		}
        if (rebuild) {
        	if (count != 0) {
        		while (mainTabs.getTabCount() > 0) {
        			mainTabs.removeTabAt(0);
        		}
        	}
			mainTabs.addTab("3D and Render Styles", renderAnd3DPanel);
			if (settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES) {
				mainTabs.addTab("Render Styles", renderSettingsPanel);
			}
			// The Debug tab goes last and only under a prototype key, which is also the only case
			// in which advPanel is built.
			if (IceRender.iceRenderClient.isPrototypeKey()) {
				mainTabs.addTab("Debug", advPanel);
			}
        }
	}

	/**
	 * Pushes every value in currentOptions into its widget, then rebuilds the three tab sets for
	 * the given style and context. Setting a widget's value can fire this dialog's listener for
	 * it, which writes the value back into currentOptions.
	 */
	public void updateUIItems(Styles3DEnum styleMode,
		RenderStylesEnum renderStyle, RenderSettingsContext settingsForMode) {
		// The three fields are stored first, because the tab rebuilds and panel visibility below
		// read them.
		current3DStyle = styleMode;
		currentRenderStyle = renderStyle;
        settingsContext = settingsForMode;

		// Recomputes outputFilename so filenameText below shows an up-to-date name.
		currentOptions.setOutputFilename();

		doOptsOnly = true;
        presetsList.setSelectedIndex(currentOptions.presetSettings);
        doOptsOnly = false;
        
		// The closed combo's font tells apart named presets, shown plain, from custom settings,
		// shown in italics.
		if (currentOptions.presetSettings == FinalRenderOptions.PRESET_SETTING_INDEX_CUSTOM) {
			presetsList.setFont(presetsList.getFont().deriveFont(Font.ITALIC));
		} else {
			presetsList.setFont(presetsList.getFont().deriveFont(Font.PLAIN));
		}

        // The GI slider's 0..20 range holds giQuality directly.
        enableGI.setSelected(currentOptions.getBoolean("giEnable"));
        GIQualitySlider.setValue(currentOptions.getInt("giQuality"));
        enableAO.setSelected(currentOptions.getBoolean("aoEnable"));
        // The AO inner panel follows the checkbox, so its fields grey out when occlusion is off.
        enableComponents(aoInnerPanel, currentOptions.getBoolean("aoEnable"));
        // Null when the Debug tab was not built, since it exists only under a prototype key.
        if (enableAutoLightingCheck != null) {
        	enableAutoLightingCheck.setSelected(currentOptions.getBoolean("enableAutoLighting"));
        }
        
        aoDistanceText.setValue(Float.valueOf(currentOptions.getFloat("aoDistance")));
        if (aoDarkText != null) {
			aoDarkText.setValue(Float.valueOf(currentOptions.getFloat("aoDark")));
        }
        
        reflText.setValue(Float.valueOf(currentOptions.getFloat("floorReflectivity")));
        // Reflectivity is a percentage stored unscaled, so the slider takes the truncated value
        // directly; 37.8 becomes 37.
        reflSlider.setValue((int) currentOptions.getFloat("floorReflectivity"));
        
        enableDOFCheck.setSelected(currentOptions.getBoolean("enableDepthOfField"));
        dofDistanceText.setValue(Float.valueOf(currentOptions.getFloat("dofFocalDistance")));
        dofApertureText.setValue(Float.valueOf(currentOptions.getFloat("dofAperture")));
        // Aperture sits on the slider times 100, so 0.35 becomes 35.
        dofApertureSlider.setValue((int) (currentOptions.getFloat("dofAperture") * 100));
        dofQualityText.setValue(Integer.valueOf(currentOptions.getInt("dofQualitySamples")));
        dofQualitySlider.setValue(currentOptions.getInt("dofQualitySamples"));
		aoQualityText.setValue(Integer.valueOf(currentOptions.getInt("aoSamples")));
		aoQualitySlider.setValue(currentOptions.getInt("aoSamples"));
        
		// The glass widgets exist only under a prototype key.
		if (IceRender.iceRenderClient.isPrototypeKey()) {
	        glassText.setValue(Float.valueOf(currentOptions.getFloat("glassIOR")));
    	    glassSlider.setValue((int) (currentOptions.getFloat("glassIOR") * 100));
		}
        
        // A value other than 0 or 1 leaves both radio buttons as they were.
        if (currentOptions.getInt("numProcessorsChoice") == 0)
        	allButton.setSelected(true);
        else if (currentOptions.getInt("numProcessorsChoice") == 1)
        	customButton.setSelected(true);
        customText.setValue(Integer.valueOf(currentOptions.getInt("numProcessors")));
        
        brightnessText.setValue(Float.valueOf(currentOptions.getFloat("lightBrightness")));
        // The slider holds brightness times 100 and tops out at 1000. A stored 12.5 therefore
        // shows as 1000 on the slider while the text field keeps 12.5.
        brightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("lightBrightness") * 100)));

        float lightAmbient = currentOptions.getFloat("lightAmbient");
        ambientText.setValue(Float.valueOf(lightAmbient));
		// Ambient light uses a 0..100 slider, which caps at 1.0 in option units.
		ambientSlider.setValue(Math.min(100, (int) (lightAmbient * 100)));
        
        // The Enable box and the inner panel's enabled state both follow enableArrayOfLights.
        enableArrayLightsCheck.setSelected(currentOptions.getBoolean("enableArrayOfLights"));
        enableComponents(arrayInnerPanel, currentOptions.getBoolean("enableArrayOfLights"));
        if (overrideHeightCheck != null) {
        	overrideHeightCheck.setSelected(currentOptions.getBoolean("overrideAboveObjectsHeight"));
        }
        
        arrayText.setValue(Float.valueOf(currentOptions.getFloat("arrayBrightness")));
        arraySlider.setValue((int) (currentOptions.getFloat("arrayBrightness") * 100));
        arrayHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
        // Both height fields edit aboveCameraHeight, so both load from that option.
        lightgridHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
        lightgridSpacingText.setValue(Float.valueOf(currentOptions.getFloat("lightGridSpacing")));
        lightgridOffsetXText.setValue(Float.valueOf(currentOptions.getFloat("lightGridOffsetX")));
        lightgridOffsetYText.setValue(Float.valueOf(currentOptions.getFloat("lightGridOffsetY")));
        if (aboveObjectsHeightText != null) {
        	aboveObjectsHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveObjectsHeight")));
        }
        
        arrayList.setSelectedIndex(currentOptions.getInt("arrayNumberAboveCamera"));
        array2List.setSelectedIndex(currentOptions.getInt("arrayNumberAboveObjects"));
        placementList.setSelectedIndex(currentOptions.getInt("arrayPlacementChoice"));
        // Shows the placement panel for the choice just selected.
        updatePlacementPane(currentOptions);

        enableSafeNumberCheck.setSelected(currentOptions.getBoolean("arrayEnableLimitNumberOfLights"));
        safeNumberText.setValue(Integer.valueOf(currentOptions.getInt("arrayLimitNumberOfLights")));

        float[] arrayColor = currentOptions.getColor("arrayColor");
        // Colors are stored as three floats from 0 to 1. java.awt.Color rejects components outside
        // that range with an IllegalArgumentException.
        arrayColorButton.setBackground(new Color(arrayColor[0], arrayColor[1], arrayColor[2]));
        
        shadTypeList.setSelectedIndex(currentOptions.getInt("arrayShadowType"));
        shadTypeList.revalidate();
        shadQualityList.setSelectedIndex(currentOptions.getInt("arrayShadowQuality"));
        shadowSoftnessText.setValue(Float.valueOf(currentOptions.getFloat("arrayShadowSoftness")));

        enableDomeLightCheck.setSelected(currentOptions.getBoolean("enableEnvironmentLight"));
        enableComponents(environmentInnerPanel, currentOptions.getBoolean("enableEnvironmentLight"));
        environmentBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("environmentLightBrightness")));
        environmentBrightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("environmentLightBrightness") * 100)));
        
    	// Selects the radio for the stored source. A value matching no case leaves the group
    	// unchanged.
    	if (currentOptions.getInt("environmentLightSourceChoice") == ColorSourceType.BACKGROUND.ordinal()) {
    		environmentBackgroundRadioButton.setSelected(true);
    	} else if (currentOptions.getInt("environmentLightSourceChoice") == ColorSourceType.COLOR.ordinal()) {
    		environmentColorRadioButton.setSelected(true);
    	} else if (currentOptions.getInt("environmentLightSourceChoice") == ColorSourceType.PRESET_IMAGE.ordinal()) {
    		environmentPresetRadioButton.setSelected(true);
    	} else if (currentOptions.getInt("environmentLightSourceChoice") == ColorSourceType.USER_IMAGE.ordinal()) {
    		environmentCustomRadioButton.setSelected(true);
    	}
        
        float[] environmentLightColor = currentOptions.getColor("environmentLightColor");
        environmentColorButton.setBackground(new Color(environmentLightColor[0], environmentLightColor[1], environmentLightColor[2]));
        environmentFilenameText.setText(currentOptions.getString("environmentLightUserImageFile"));
        
        // The tone mapping widgets exist only when the Debug tab was built.
        if (toneInnerPanel != null) {
	        enableToneCheck.setSelected(currentOptions.getBoolean("enableToneMapping"));
	        enableComponents(toneInnerPanel, currentOptions.getBoolean("enableToneMapping"));
	        toneList.setSelectedIndex(currentOptions.getInt("toneMethod"));
	        toneBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("toneBrightness")));
	        toneDarknessText.setValue(Float.valueOf(currentOptions.getFloat("toneDarkness")));
        }

        doOutputFileCheck.setSelected(currentOptions.getBoolean("doOutputFile"));
        filenameText.setText(currentOptions.outputFilename);
        // The prefix is written only when it differs, because setText fires the document listener,
        // which resets unique file numbering and recomputes the output name.
        if (!filenamePrefix.getText().equals(currentOptions.getString("outputFilePrefix")))
        	filenamePrefix.setText(currentOptions.getString("outputFilePrefix"));
        doUniqueFilenameCheck.setSelected(currentOptions.getBoolean("doUniqueFilename"));
        
        resList.setSelectedIndex(currentOptions.getInt("windowResChoice"));
        dpiText.setValue(Integer.valueOf(currentOptions.getInt("dpi")));
		// updateWidths and updateHeights also store the sizes in currentOptions, raised to at
		// least one pixel, and fill the inch and centimetre fields from the stored DPI.
		updateWidths(currentOptions.getInt("windowWidth"));
		updateHeights(currentOptions.getInt("windowHeight"));
        keepList.setSelectedIndex(currentOptions.getInt("keepUnit"));
        
        autoUpdateWindowCheck.setSelected(currentOptions.getBoolean("autoUpdateWindow"));

    	// The field of view is not an option. It is read from the 3D view for its current size, so
    	// the Camera tab reflects the live view.
    	Component canvas = IceRender.iceRenderClient.get3dComponent();
    	Rectangle r = canvas.getBounds();
    	int image_width = r.width;
		int image_height = r.height;

		float fov = IceRender.iceRenderClient.getFieldOfViewHorzAngle(
				image_width, image_height);
        fovText.setValue(Float.valueOf(fov));
        // The slider takes the angle truncated to a whole degree, while the text field keeps the
        // float.
        fovSlider.setValue((int) fov);
        fovPresetList.setSelectedIndex(fovAngleToIndex(fov));
        
        if (currentOptions.getInt("backgroundSource") == ColorSourceType.USE_3D_VIEW.ordinal()) {
    		use3dViewRadioButton.setSelected(true);
    	} else if (currentOptions.getInt("backgroundSource") == ColorSourceType.COLOR.ordinal()) {
    		bgndColorRadioButton.setSelected(true);
    	} else if (currentOptions.getInt("backgroundSource") == ColorSourceType.PRESET_IMAGE.ordinal()) {
    		bgndPresetRadioButton.setSelected(true);
    	} else if (currentOptions.getInt("backgroundSource") == ColorSourceType.USER_IMAGE.ordinal()) {
    		bgndCustomRadioButton.setSelected(true);
    	}
        
        bgndMapList.setSelectedIndex(currentOptions.getInt("backgroundMapProjType"));
        // Greys out the mapping list when the source is the 3D view.
        updateBackgroundMappingItems();
        
        if (currentOptions.getBoolean("materialsEnable")) {
        	useFXFinishesRadioButton.setSelected(true);
        } else {
        	doNotUseFXFinishesRadioButton.setSelected(true);
		}

        float[] backgroundColor = currentOptions.getColor("backgroundColor");
        bgndColorButton.setBackground(new Color(backgroundColor[0], backgroundColor[1], backgroundColor[2]));
        bgndFilenameText.setText(currentOptions.getString("backgroundUserImageFile"));
        
        // The Debug tab widgets exist only under a prototype key.
        if (IceRender.iceRenderClient.isPrototypeKey()) {
            bakeCheck.setSelected(currentOptions.getBoolean("bakeLightmaps"));
            bakeWidthText.setValue(Integer.valueOf(currentOptions.getInt("bakeEdgeWidth")));
            
            smoothShadingCheck.setSelected(currentOptions.getBoolean("smoothShading"));
            aaMinRateText.setValue(Integer.valueOf(currentOptions.getInt("aa minrate")));
            aaMaxRateText.setValue(Integer.valueOf(currentOptions.getInt("aa maxrate")));
            aaThresholdText.setValue(Float.valueOf(currentOptions.getFloat("aa threshold")));
            
            // The all checkbox is on only when every group is enabled; any group switched off
            // clears it.
            boolean atLeastOneOff = false;
            for (int i=0; i<matGroupChecks.size(); i++) {
            	boolean sel = currentOptions.getBoolean("enableMaterialGroup" + matGroupChecks.get(i).getText());
                if (!sel) {
                	atLeastOneOff = true;
                }
            	matGroupChecks.get(i).setSelected(sel);
            }
    		// Dependent handling is suspended while the all checkbox is set, so its item event
    		// does not copy its state back onto every group.
    		matGroupAllCheckDependents = false;
        	matGroupAllCheck.setSelected(!atLeastOneOff);
    		matGroupAllCheckDependents = true;
    		
    		useInstancesCheck.setSelected(currentOptions.getBoolean("mspUseInstances"));
            showDebugDialogCheck.setSelected(currentOptions.getBoolean("showDebugDialog"));
        }
        
		// The shadow settings and the Apply & Render button appear only for the Photo style in the
		// render-styles context.
		if (settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
			currentRenderStyle == RenderStylesEnum.PHOTO) {
			shadowPanel.setVisible(true);
		} else {
			shadowPanel.setVisible(false);
		}

		if (settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
			currentRenderStyle == RenderStylesEnum.PHOTO) {
			okRenderButton.setVisible(true);
		} else {
			okRenderButton.setVisible(false);
		}

		rebuildMainTabs(); // because which tabs exist depends on the settings context
		rebuildRenderTabs(); // because which tabs exist may depend on what type of render we're doing
		rebuildCommonTabs();
		// validate lays out the rebuilt tab panes before the repaint.
		validate();
		repaint();
	}

    
    
    /**
     * Rebuilds the common tabs when their count does not fit the case: CLASSIC shows Camera only,
     * REVEAL and PHOTO show FX Finishes, Lighting and Camera, and AUTO shows FX Finishes and
     * Camera. Other combinations rebuild only while the pane is empty.
     */
    private void rebuildCommonTabs()
    {
    	boolean rebuild = false;
    	int count = this.tabsOfCommonSettings.getTabCount();
    	//depending on initial settings:
    	if(count==0)
    		rebuild=true;
    	else if(this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
    			this.current3DStyle==FinalRenderOptions.Styles3DEnum.CLASSIC)
    	{
    		//the number should be 1
    		if(count!=1)
        		rebuild=true;
    	}
    	else if(this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
    			this.current3DStyle==FinalRenderOptions.Styles3DEnum.REVEAL)
    	{
    		//the number should be 3 (FX FInishes, Lighting, and Camera)
    		if(count!=3)
        		rebuild=true;
    	}
    	else if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
    			this.currentRenderStyle==FinalRenderOptions.RenderStylesEnum.AUTO)
    	{
    		//the number should be 2 (FX FInishes and  Camera)
    		if(count!=2)
        		rebuild=true;
    	}
    	else if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
    			this.currentRenderStyle==FinalRenderOptions.RenderStylesEnum.PHOTO)
    	{
    		//the number should be 3 (FX FInishes, lighting and Camera)
    		if(count!=3)
        		rebuild=true;
    	}
    	if(rebuild)
    	{	


    		if(count!=0)
    	    {
    			while(tabsOfCommonSettings.getTabCount()>0)
    			{
    				tabsOfCommonSettings.removeTabAt(0);
    			}    	    	
    	    }
    		
    		// && binds tighter than ||, so each condition is a list of alternative
    		// context-and-style pairs. The tab order is always FX Finishes, Lighting, Camera.
    		if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES ||
        			this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
        			this.current3DStyle==FinalRenderOptions.Styles3DEnum.REVEAL)
    		tabsOfCommonSettings.addTab("FX Finishes", fxFinishesPanel); 
    		if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
        			this.currentRenderStyle==FinalRenderOptions.RenderStylesEnum.PHOTO  ||
        			this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
        			this.current3DStyle==FinalRenderOptions.Styles3DEnum.REVEAL)
     tabsOfCommonSettings.addTab("Lighting", lightingPanel);
    		tabsOfCommonSettings.addTab("Camera", cameraPanel);		
    		
    		
    	}
    }
    
    /**
     * Replaces the working options with a default FinalRenderOptions and reloads every widget.
     * initialOptions is untouched, so Cancel still returns to the options the dialog had before.
     */
    public void restoreDefaults() {
		currentOptions = new FinalRenderOptions();

		updateUIItems();

	}

	/**
	 * Opens the naming dialog. It saves the working options, not the committed ones, as a preset
	 * file and then selects that preset in the list.
	 */
	public void saveSettings() {

		new SaveSettingsDialog(this, currentOptions);
		
	}

	/**
	 * Commits the working options and starts a Photo render while the dialog stays open. The
	 * lighting check must run before initialOptions is replaced, because afterwards current and
	 * initial hold the same values. Its result is ORed into the cached flag so a later OK or
	 * Cancel can still refresh the 3D lighting.
	 */
	public void applyOptions() {

		this.requiresLightingRefreshCached=requiresLightingRefreshCached || requires3DLightingRefresh();
		
				
		
		// One new FinalRenderOptions built from the working options becomes both the new baseline
		// and the options handed to the renderer.
		initialOptions = new FinalRenderOptions(currentOptions);
		IceRender.setOptionsToRenderWith(initialOptions);
		
		updateUIItems();
		
		System.out.println("Apply And Render : Photo");
	// Starts the final render thread for the Photo style.
	IceRender.executeFinalRenderThread(false, -1,-1,FinalRenderOptions.RenderStylesEnum.PHOTO);

	}
	
	

	/**
	 * Commits new options built from the working ones and updates the client's menus from them. It
	 * then refreshes the 3D lighting if a lighting option differs from the baseline or an earlier
	 * apply flagged one, and hides the dialog. The cached flag is cleared last, after
	 * refreshLighting3D has read it.
	 */
	public void okOptions() {

		

		// A new FinalRenderOptions is handed over rather than the working options object itself.
		IceRender.setOptionsToRenderWith(new FinalRenderOptions(currentOptions));

		IceRender.iceRenderClient
				.updateMenuItems(IceRender.getOptionsToRenderWith());
		
		refreshLighting3D();
		exitForm(null);
		this.requiresLightingRefreshCached=false;

	}

	/**
	 * Discards edits by rebuilding the working options from the baseline. Since the two then hold
	 * the same values, only the flag left by an earlier Apply & Render can trigger a lighting
	 * refresh.
	 */
	public void cancelOptions() {
		currentOptions = new FinalRenderOptions(initialOptions);
		
		refreshLighting3D();
		
		// Menus are rebuilt from the committed options, which Cancel leaves as they were.
		IceRender.iceRenderClient
		.updateMenuItems(IceRender.getOptionsToRenderWith());
		
		 exitForm(null);
		 this.requiresLightingRefreshCached=false;

	}
	
	/**
	 * Rebuilds the client's 3D lighting only when the cached flag is set or a lighting option
	 * differs from the baseline.
	 */
	private void refreshLighting3D()
	{
		if(requiresLightingRefreshCached || requires3DLightingRefresh())
		IceRender.iceRenderClient.refreshLighting();
	}
	
	
	/**
	 * True when any option the 3D view's lighting depends on differs between currentOptions and
	 * initialOptions. That covers the array of lights switch, its grid spacing, height,
	 * brightness, color, shadow type and grid offsets, the FX finishes switch, and the floor
	 * reflectivity.
	 */
	private boolean requires3DLightingRefresh()
	{
		boolean result = false;
		
	     if( booleanOptionChanged("enableArrayOfLights")|| //lighting, array of lights
	   	      
	   	     floatOptionChanged("lightGridSpacing") || //spacing
	   	     floatOptionChanged("aboveCameraHeight")||//height
	   	     floatOptionChanged("arrayBrightness") || //brightness
	   	     colorOptionChanged("arrayColor") || //color
	   	     intOptionChanged("arrayShadowType") || //shadow type
	   	     floatOptionChanged("lightGridOffsetX")|| //offset for spacing in X
	   	     floatOptionChanged("lightGridOffsetY")|| //offset for spacing in Y
	   	    
    	     booleanOptionChanged("materialsEnable")||
	   	     floatOptionChanged("floorReflectivity") )
			result = true;
		
		return result;
	}
	
	/**
	 * Each helper compares one option between the working options and the baseline, so both must
	 * be non-null.
	 */
	boolean intOptionChanged(String option)
	{
		boolean changed= false;
		
		changed = (currentOptions.getInt(option) != initialOptions.getInt(option));
		return changed;
	}
	
	boolean booleanOptionChanged(String option)
	{
		boolean changed = false;
		
		// XOR is true exactly when the two booleans differ.
		changed = (currentOptions.getBoolean(option) ^ initialOptions.getBoolean(option));
		
		
		
		return changed;
	}
	
	boolean floatOptionChanged(String option)
	{
		boolean changed = false;
		
		// Exact float comparison, so any stored difference, however small, counts as a change.
		changed = currentOptions.getFloat(option) != initialOptions.getFloat(option);
		
		
		return changed;
	}
	
	
	/**
	 * Compares the first three components, the red, green and blue values.
	 */
	boolean colorOptionChanged(String option)
	{
		boolean changed = false;
		
		float[] currentColors = currentOptions.getColor(option);
		float[] initialColors = initialOptions.getColor(option);
		
		changed = 
		currentColors[0] != initialColors[0] ||
		currentColors[1] != initialColors[1] ||
		currentColors[2] != initialColors[2];
		
		
		return changed;
	}
	
	/**
	 * Builds the dialog for a parent frame. The options must be set before initComponents, because
	 * every builder reads currentOptions for its widgets' starting values.
	 */
	public FinalRenderOptionsDialog(JFrame parent,
			FinalRenderOptions initialOptionsParam) {
		super(parent);

		
		uponOpenInitOptions(initialOptionsParam);

		initComponents();

		// Application modal: while shown it blocks input to the application's other windows.
		this.setModalityType(ModalityType.APPLICATION_MODAL);

		// pack sizes the window around the content pane's preferred size, set in initComponents.
		pack();

		// The layout uses fixed pixel bounds, so a resized window would only show empty space or
		// clip panels.
		setResizable(false);

		String iconPath = IceRender.iceRenderClient.getIceRenderIconPath();

		setIconImage(Toolkit.getDefaultToolkit().createImage(iconPath));
	}

	

	
	
	/**
	 * Sets the enabled state of every descendant of c, but not c itself, by recursing into each
	 * child that is a Container. Every Swing component is one, so the whole subtree is covered. A
	 * null container is ignored, which lets callers pass panels that were never built.
	 */
	public static void enableComponents(Container c, boolean enable) {
	    if(c==null)
	    	return;
		Component[] comps = c.getComponents();
	    if(comps==null)
	    	return;
	    else
	    {
	    
	    for (int i = 0; i <comps.length ; i++) {
	      comps[i].setEnabled(enable);
	      if (comps[i] instanceof Container)
	    	  enableComponents((Container)comps[i], enable);
	    }
	    }
	  } 
	
	
	/**
	 * Reloads the preset names after a preset file was saved, rebuilds the combo model as indices
	 * 0 to n-1, and asks the client to rebuild its own preset list. It then selects the entry
	 * whose name equals newSettingString ignoring case and stores that index in
	 * options.presetSettings. If no name matches, nothing further is changed.
	 */
	public void rebuildPresetsList(FinalRenderOptions options, String newSettingString)
	{
		this.presetNames = IceRender.getPresetNames();
		 this.presetIndices = new Integer[this.presetNames.length];
			
			 for(int i = 0; i < presetIndices.length; i++)
	    	    {
	    	    	this.presetIndices[i] = Integer.valueOf(i);
	    	    }
			    presetsList.setModel(new DefaultComboBoxModel<Integer>(presetIndices));
			    
			    
			IceRender.iceRenderClient.rebuildPresetsList();
    	    for(int i = 0; i < this.presetNames.length; i++)
    	    {
    	    	if(newSettingString.equalsIgnoreCase(presetNames[i]))
    	    	{
    	    		options.presetSettings = i;
	    	    	 presetsList.setSelectedIndex(options.presetSettings);
	    	    	 
    	    		break;
    	    	}
    	    }
    	   
	}
	
	/**
	 * Lays out the dialog top to bottom: a 40-pixel preset band, the 640-pixel main tab pane, and
	 * a 70-pixel button band, all with absolute bounds in a 330 by 750 content pane. Every tab
	 * panel must be built before rebuildMainTabs runs, since that method adds the panels to the
	 * pane.
	 */
	private void initComponents()
	{

		
		// Only the minimum fraction digits are set, so values may still show more digits, up to
		// each format's maximum.
		threeDigits.setMinimumFractionDigits(3);
		twoDigits.setMinimumFractionDigits(2);
		oneDigit.setMinimumFractionDigits(1);
		zeroDigits.setMinimumFractionDigits(0);
		percentDigits.setMinimumFractionDigits(1);
		
		setTitle("Styles Settings");
		// Closing the window through its frame behaves like Cancel.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				cancelOptions();
			}
		});

		// With a null layout every child is placed by its own setBounds call.
		getContentPane().setLayout(null);

		getContentPane().setBounds(0, 0, settingsWidth, settingsHeight);

		
		getContentPane().setMinimumSize(new Dimension(settingsWidth, settingsHeight));

		getContentPane().setPreferredSize(new Dimension(settingsWidth, settingsHeight));
		
		int PRESETS_PANEL_HEIGHT = 40;
		
       int BUTTON_PANEL_HEIGHT = 70;
		
		// With the 750-pixel height this is 750 - 70 - 40 = 640.
		int TABS_HEIGHT = getContentPane().getHeight() - BUTTON_PANEL_HEIGHT-PRESETS_PANEL_HEIGHT;
		
		int MARGIN = 10;
		
		// One-element arrays act as shared, mutable cursors. Builders read and advance
		// CUR_HEIGHT[0] and leave their last row height in ITEM_HEIGHT[0] for the caller.
		int[] CUR_HEIGHT = new int[1];
		
		int[] ITEM_HEIGHT = new int[1];
		ITEM_HEIGHT[0] = 20;
		
		CUR_HEIGHT[0] = MARGIN;
		
		
		
		///presets panel

		presetsPanel = new JPanel();
		
		
		// A horizontal UIGroup for the preset band. With margin1 10 and margin2 0 its first child
		// lands at x 10, y 10, and each later child starts where the previous one ends.
		UIGroup uig = new UIGroup(
			     null,
			     	presetsPanel,
			    		 		     	
			     	null,
			     	getContentPane().getWidth(),
			     	PRESETS_PANEL_HEIGHT,
			     	false,
			     	MARGIN,
					0);
		
		///preset label///
		
		
		JLabel presetsL = new JLabel("Preset Settings");
		
		
		
		
		 // The label takes 100 pixels, so the combo added next starts at x 110.
		 UIGroup uig1 = new UIGroup(
			     uig,
			     	presetsL,
			    		 100,
			     	20
					);
		
		// The combo holds index objects rather than names, so the renderer can choose a font by
		// index and look the name up in presetNames.
		this.presetIndices = new Integer[this.presetNames.length];
		
		 for(int i = 0; i < presetIndices.length; i++)
    	    {
    	    	this.presetIndices[i] = Integer.valueOf(i);
    	    }
    	    
    	    presetsList = new JComboBox(presetIndices);
    	    // The drop-down can show up to 40 presets without scrolling.
    	    presetsList.setMaximumRowCount(40);
    	    // Set before the action listener is added, so this initial selection does not load a
    	    // preset.
    	    presetsList.setSelectedIndex(this.currentOptions.presetSettings);
    	    //if the options are default we show this in italic
    	    if(this.currentOptions.presetSettings == FinalRenderOptions.PRESET_SETTING_INDEX_CUSTOM)
    	    presetsList.setFont(presetsList.getFont().deriveFont(Font.ITALIC));
    	    else
    	    presetsList.setFont(presetsList.getFont().deriveFont(Font.PLAIN));
    	    
    	    
    	    
    	    // This dialog renders the cells, turning each index into its preset name.
    	    presetsList.setRenderer(this);
    	    presetsList.addActionListener(this);
    	    
    		///layout the list///
    		
    		
    		 uig1 = new UIGroup(
   			     uig,
   			     presetsList,
   			     
   			     		 150,
   			     	20
   					);
		
	
		
		
		
		getContentPane().add(presetsPanel);
		
		
		
		
		//presets panel  ( contains label and list )
		
		
		CUR_HEIGHT[0] = MARGIN;
		
		
		
	
		
		
		 // Each builder resets CUR_HEIGHT to MARGIN for its own panel, so their order does not
		 // affect positions. They only have to run before rebuildMainTabs.
		 create3dAndRenderTab( TABS_HEIGHT,
				 
				
		         MARGIN,
		         CUR_HEIGHT, 
		         ITEM_HEIGHT);
		
				 
				 createRenderSettingsTab( TABS_HEIGHT,
				         MARGIN,
				         CUR_HEIGHT, 
				         ITEM_HEIGHT);
				 
				 
				 
		    
		    
		    // Returns at once without a prototype key, leaving the Debug widgets null.
		    createDebugTab( TABS_HEIGHT,
			         MARGIN,
			         CUR_HEIGHT, 
			         ITEM_HEIGHT);		
		//add main tabs
		
		CUR_HEIGHT[0] = PRESETS_PANEL_HEIGHT;//from beginning
				
		
		
		
		
	
		mainTabs = new JTabbedPane();
		
		
		
		
		
		mainTabs.setBounds(0, CUR_HEIGHT[0],  getContentPane().getWidth(),TABS_HEIGHT);
		
		
		// Adds the top-level tabs for the starting context. The inner panes have already chosen
		// their own tabs.
		rebuildMainTabs();
		
		
			
		
		
		
		
		
		
		
		getContentPane().add(mainTabs);
		
		// Now 40 + 640 = 680, the top of the button band.
		CUR_HEIGHT[0] += TABS_HEIGHT;
		
	
		
		////////button panel////////////
		
		buttonPanel =  new JPanel();
		buttonPanel.setLayout(null);
		
		
		Dimension d = new Dimension(getContentPane().getWidth(), BUTTON_PANEL_HEIGHT);
		
		ITEM_HEIGHT[0] = d.height;
		buttonPanel.setBounds(0,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
		
		// Positions inside the button panel restart from its own top.
		CUR_HEIGHT[0] = MARGIN;
		
		
		restoreDefaultsButton = new JButton("Restore Defaults");
		
		    restoreDefaultsButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(140, 20);
			
			ITEM_HEIGHT[0] = d.height;
			// First row: Restore Defaults at x 10, 140 pixels wide, then Save Settings 5 pixels
			// after it at x 155.
			restoreDefaultsButton.setBounds(MARGIN,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
		
			
			
			
			
			
			saveSettingsButton = new JButton("Save Settings");
			
		    saveSettingsButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(155, 20);
			
			ITEM_HEIGHT[0] = d.height;
			// getWidth already returns 140 here, since setBounds sets the size at once.
			saveSettingsButton.setBounds(MARGIN + restoreDefaultsButton.getWidth()+5,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];//advance
    // The second row starts at 10 + 20 + 10 = 40.
    CUR_HEIGHT[0] += MARGIN;//another margin;
		
		
	
		
		
		
		
		okRenderButton = new JButton("Apply & Render");
			
			
			
			okRenderButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(140, 20);
			
			ITEM_HEIGHT[0] = d.height;
			// Second row: Apply & Render at x 10, OK at 155, and Cancel at 155 + 75 + 5 = 235,
			// ending at 310 inside the 330-pixel width.
			okRenderButton.setBounds(MARGIN,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
			
			
			//===ok button===
			okButton = new JButton("OK");
			
			okButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(75, 20);
			
			ITEM_HEIGHT[0] = d.height;
			okButton.setBounds(MARGIN + okRenderButton.getWidth()+5,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
			
			
			//=== cancel===
			cancelButton = new JButton("Cancel");
			
			cancelButton.addActionListener(this);	
			
			
			
			d = new  Dimension(75, 20);
			
			ITEM_HEIGHT[0] = d.height;
			cancelButton.setBounds(MARGIN + okRenderButton.getWidth()+5 + okButton.getWidth()+5,
					CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
			
			
			buttonPanel.add(this.restoreDefaultsButton);
			buttonPanel.add(this.saveSettingsButton);
			
			buttonPanel.add(this.okButton);
			buttonPanel.add(this.cancelButton);
			
			
			buttonPanel.add(this.okRenderButton);
			
			getContentPane().add(this.buttonPanel);
			
			
			
			
			this.validate();
			
			
			
			// Greys out each optional group whose feature is off in the starting options. Panels
			// that were not built are null and skipped by enableComponents.
			enableComponents(this.environmentInnerPanel, this.currentOptions.getBoolean("enableEnvironmentLight"));
			
			enableComponents(this.arrayInnerPanel, this.currentOptions.getBoolean("enableArrayOfLights"));
			enableComponents(this.toneInnerPanel, this.currentOptions.getBoolean("enableToneMapping"));
			
			enableComponents(this.aoInnerPanel, this.currentOptions.getBoolean("aoEnable"));
		
			

	}
	
	
	
	/**
	 * Builds the Camera tab: an apply label naming all four styles, the field of view group and
	 * the depth of field group, stacked with MARGIN gaps. The panel's own bounds use the caller's
	 * cursor before it is reset to the top of the panel.
	 */
	private void createCameraTab(int TABS_HEIGHT,
			
			int INNER_TAB_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
	{

		
		
		cameraPanel = new JPanel();
		
		cameraPanel.setLayout(null);
		
		cameraPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TAB_WIDTH, TABS_HEIGHT);
		
		CUR_HEIGHT[0] = MARGIN;
		
		// All four styles are named, so addApplyLabel makes this label 40 pixels tall to fit the
		// wrapped text.
		JLabel label = this.addApplyLabel(MARGIN, cameraPanel, CUR_HEIGHT[0], true, true,true,true);
		
		CUR_HEIGHT[0] += label.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
		
		JPanel fovSliderPanel = createFOVPanel(cameraPanel,
				
                MARGIN,
                
                ITEM_HEIGHT,
                
                CUR_HEIGHT[0]);
		
		
		
		
	cameraPanel.add(fovSliderPanel);
	
	CUR_HEIGHT[0] += fovSliderPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	////=====dof  adjusters===
	
	createDOFPanel(cameraPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	
	cameraPanel.add(dofPanel);
	
	CUR_HEIGHT[0] += dofPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	

	
	}
	
	
	/**
	 * Builds the FX Finishes tab: a label for Reveal and Photo above the finishes choice, then a
	 * label for Reveal, Auto and Photo above the floor reflectivity group.
	 */
	private void createFxFinishesTab(int TABS_HEIGHT,
			
			int INNER_TAB_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
	{

		fxFinishesPanel = new JPanel();
		
	fxFinishesPanel.setLayout(null);
		
		fxFinishesPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TAB_WIDTH, TABS_HEIGHT);
		
		CUR_HEIGHT[0] = MARGIN;
		
		JLabel label = this.addApplyLabel(MARGIN, fxFinishesPanel, CUR_HEIGHT[0], false, true,false,true);
		
		CUR_HEIGHT[0] += label.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
		
		JPanel finishesPanel = createFinishesPanel(fxFinishesPanel,
				
                MARGIN,
                CUR_HEIGHT,
                
                ITEM_HEIGHT);
		
		
		
		
		fxFinishesPanel.add(finishesPanel);
	
	CUR_HEIGHT[0] += finishesPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	label = this.addApplyLabel(MARGIN, fxFinishesPanel, CUR_HEIGHT[0], false, true,true,true);
	
	CUR_HEIGHT[0] += label.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	createFloorReflPanel(fxFinishesPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	
	fxFinishesPanel.add(floorPanel);
	
	CUR_HEIGHT[0] += floorPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	

	
	
	}

	
	
	/**
	 * Builds the Lighting tab, labelled for Reveal and Photo, with overall brightness, the
	 * automatic lights group and the ambient light row. Each builder advances CUR_HEIGHT past what
	 * it placed.
	 */
	private void createLightingTab(int TABS_HEIGHT,
			
			int INNER_TAB_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
	{
	
	lightingPanel = new JPanel();
		
		lightingPanel.setLayout(null);
		
		lightingPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TAB_WIDTH, TABS_HEIGHT);
		
		CUR_HEIGHT[0] = MARGIN;
		
		
		JLabel label = this.addApplyLabel(MARGIN, lightingPanel, CUR_HEIGHT[0], false, true, false,true);
		
		CUR_HEIGHT[0] += label.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
		
	      
	    	
		// This builder adds its row to lightingPanel itself, whereas createLightsArrayPanel leaves
		// adding its panel to the caller.
		createOverallBrightnessSlider( lightingPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	      
	      createLightsArrayPanel(lightingPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	      lightingPanel.add(arrayPanel);
			
			CUR_HEIGHT[0] += MARGIN;
	      
	      
	      // Its label uses the singular form and names only Reveal.
	      createAmbientSlider( lightingPanel,MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	      
	}
	
	
/**
 * Builds the Background tab, labelled for Photo only, around the group from createBackgroundPanel.
 */
private void createBackgroundTab(  int TABS_HEIGHT,
			
			int INNER_TABS_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
{

	backgroundPanel = new JPanel();
	backgroundPanel.setLayout(null);
	backgroundPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TABS_WIDTH, TABS_HEIGHT);
	
      CUR_HEIGHT[0] = MARGIN;
    
     
    JLabel label = this.addApplyLabel(MARGIN, backgroundPanel, CUR_HEIGHT[0], false, false, false,true);
	
	CUR_HEIGHT[0] += label.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
    
	JPanel bgndPanel = createBackgroundPanel(backgroundPanel,

			MARGIN,

			ITEM_HEIGHT,

			CUR_HEIGHT[0]);

	backgroundPanel.add(bgndPanel);
	
	CUR_HEIGHT[0] += bgndPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
    

}
  
/**
 * Builds the Advanced Illumination tab for the Photo style: global illumination, the environment
 * light and ambient occlusion, in that order from the top.
 */
private void createAdvancedIlluminationTab( int TABS_HEIGHT,
		
		
		int INNER_TABS_WIDTH, 
        int MARGIN,
        int[] CUR_HEIGHT,
        
        
        int[] ITEM_HEIGHT)
{

	appearancePanel = new JPanel();
	appearancePanel.setLayout(null);
	appearancePanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TABS_WIDTH, TABS_HEIGHT);
	
      CUR_HEIGHT[0] = MARGIN;
    
     
    JLabel label = this.addApplyLabel(MARGIN, appearancePanel, CUR_HEIGHT[0], false, false, false,true);
	
	CUR_HEIGHT[0] += label.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;

	
	// The UIGroup argument is null; createGIPanel places its panel by bounds alone.
	createGIPanel(appearancePanel,

			MARGIN,

			 CUR_HEIGHT,null);
	
	
	  appearancePanel.add(GIQualityPanel);
		
		CUR_HEIGHT[0] += GIQualityPanel.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
	    

	  ////create environmentlight ui///
	  
	  createEnvironmentLightPanel(appearancePanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	  appearancePanel.add(environmentPanel);
		
		CUR_HEIGHT[0] += environmentPanel.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;

	
		createAOPanel(appearancePanel, MARGIN, ITEM_HEIGHT, CUR_HEIGHT[0]);
		appearancePanel.add(aoPanel);
		
		CUR_HEIGHT[0] += aoPanel.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
}


    /**
     * Creates the Render Settings tab of the dialog, which holds the inner
     * tabs of settings panels.
     */
    private void createRenderSettingsTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT,
                                         int[] ITEM_HEIGHT)
    {
        // The renderSettingsPanel holds all the pieces for the Render Settings tab.
        // This is almost like a big JPanel (panel of panels)
        // First configure it and the panels on it as needed.
        renderSettingsPanel = new JPanel();
        renderSettingsPanel.setLayout(null);
        renderSettingsPanel.setBounds(MARGIN, CUR_HEIGHT[0], getContentPane().getWidth(),
                                      TABS_HEIGHT);

        CUR_HEIGHT[0] = MARGIN;

        // Now create the inner tabs on the renderSettingsPanel.  Leaves a space above
        // them.
        int INNER_TABS_HEIGHT = TABS_HEIGHT - 40;
        // The inner tabs are 640 - 40 = 600 pixels tall and the content width minus one margin
        // wide, which is 320 with the default sizes.
        createAdvancedIlluminationTab(INNER_TABS_HEIGHT,
                                      getContentPane().getWidth() - MARGIN, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
        createBackgroundTab(INNER_TABS_HEIGHT, getContentPane().getWidth() - MARGIN, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
        createOutputTab(INNER_TABS_HEIGHT,
                        getContentPane().getWidth() - MARGIN, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);

        //
        // Create the JTabbedPane object for the inner tabs then add the
        // panels it has to the tabs
        //
        tabsOfRenderSettings = new JTabbedPane();

        tabsOfRenderSettings.setBounds(0, MARGIN, getContentPane().getWidth() - MARGIN, INNER_TABS_HEIGHT);
        // Fills the inner tabs once; updateUIItems later rebuilds them for the actual style.
        rebuildRenderTabs();

        renderSettingsPanel.add(tabsOfRenderSettings);
    }


    /**
     * Creates the main tab of the dialog as a panel laid out by a UIGroup.
     */
    private void createMainTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT,
                               int[] ITEM_HEIGHT)
    {
        // A vertical UIGroup with MARGIN margins gives mainPanel a null layout and its size;
        // nothing is added to it here.
        this.mainPanel = new JPanel();
        new UIGroup(null, mainPanel, null,
                    getContentPane().getWidth(),
                    TABS_HEIGHT, true, MARGIN, MARGIN);
        CUR_HEIGHT[0] = MARGIN;
    }


    /**
     * Creates and configures the workload panel, which chooses how many CPU
     * processors to use.
     */
    private void createWorkloadPanel(JPanel parentPanel, int MARGIN, int CUR_HEIGHT,
                                     int[] ITEM_HEIGHT)
    {
        // The border title takes the top of the 95-pixel panel, so rows start two margins down:
        // the label at 20, All at 40 and the Custom row at 60.
        procPanel = new JPanel();
        procPanel.setLayout(null);
        titled = new TitledBorder(lb, "Workload");
        procPanel.setBorder(titled);
        Dimension d = new Dimension(parentPanel.getWidth() - 2 * MARGIN, 95);
        ITEM_HEIGHT[0] = d.height;
        procPanel.setBounds(MARGIN, CUR_HEIGHT, d.width, ITEM_HEIGHT[0]);
        // Holds the current vertical space on the panel already taken.  Starts off
        //  with two margins of spacing.
        int PROC_PANEL_HEIGHT = MARGIN * 2;

        JLabel numProc = new JLabel("Number of CPU Processors To Use");
        d = new Dimension(170, 20);
        ITEM_HEIGHT[0] = d.height;
        numProc.setBounds(MARGIN, PROC_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
        PROC_PANEL_HEIGHT += ITEM_HEIGHT[0];

        String allString = "All";
        allButton = new JRadioButton(allString);
        allButton.setMnemonic(KeyEvent.VK_A);
        allButton.setActionCommand(allString);
        allButton.addActionListener(this);
        if (currentOptions.getInt("numProcessorsChoice") == 0)
        {
            allButton.setSelected(true);
        }
        d = new Dimension(50, 20);
        ITEM_HEIGHT[0] = d.height;
        allButton.setBounds(MARGIN, PROC_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
        PROC_PANEL_HEIGHT += ITEM_HEIGHT[0];

        // This handles the layout of the customText and customButton
        JPanel customPanel = new JPanel();
        customPanel.setLayout(null);
        d = new Dimension(120, 20);
        ITEM_HEIGHT[0] = d.height;
        // Custom and its count field share one small row panel, the button at x 0 and the field at
        // x 80.
        customPanel.setBounds(MARGIN, PROC_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
        PROC_PANEL_HEIGHT += ITEM_HEIGHT[0];

        String customString = "Custom";
        customButton = new JRadioButton(customString);
        customButton.setMnemonic(KeyEvent.VK_C);
        customButton.setActionCommand(customString);
        customButton.setBounds(0, 0,
                               70, 20);
        customButton.addActionListener(this);
        if (currentOptions.getInt("numProcessorsChoice") == 1)
        {
            customButton.setSelected(true);
        }

        // No formatter is given, so the field's formatter follows the type of its first value, an
        // Integer.
        customText = new JFormattedTextField();
        customText.setValue(Integer.valueOf(currentOptions.getInt("numProcessors")));
        customText.setColumns(5);
        customText.setBounds(80, 0,
                             40, 20);
        // Listening to "value" reacts only when an edit is committed, as on Enter or focus loss,
        // not on each keystroke.
        customText.addPropertyChangeListener("value", this);

        customPanel.add(customButton);
        customPanel.add(customText);

        // Now group the two buttons, so only one can be selected at a time
        ButtonGroup group = new ButtonGroup();
        group.add(allButton);
        group.add(customButton);

        procPanel.add(numProc);
        procPanel.add(allButton);
        procPanel.add(customPanel);
    }


    /**
     * Creates and configures the Global Illumination panel with its enable
     * checkbox and Quality slider.
     */
    private void createGIPanel(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT,
                               UIGroup uiGroup)
    {
        // A 130-pixel titled panel with the Enable box at the top. Fifteen pixels below it sits
        // the Quality slider, between Low/High labels above and Fast/Slow labels below.
        GIQualityPanel = new JPanel();
        GIQualityPanel.setLayout(null);
        titled = new TitledBorder(lb, "Global Illumination");
        GIQualityPanel.setBorder(titled);
        GIQualityPanel.setBounds(MARGIN, CUR_HEIGHT[0], parentPanel.getWidth() - (MARGIN * 2),
                                 130);
        int PANEL_HEIGHT = MARGIN * 2;

        enableGI = new JCheckBox("Enable", currentOptions.getBoolean("giEnable"));
        enableGI.setBounds(MARGIN, PANEL_HEIGHT, 220, 15);
        enableGI.addItemListener(this);
        GIQualityPanel.add(enableGI);

        JPanel sliderPanel = new JPanel();
        // GIQualityPanel has no layout manager, so the slider row shows only with bounds of its own.
        sliderPanel.setBounds(MARGIN, PANEL_HEIGHT + 15, GIQualityPanel.getWidth() - MARGIN * 2, 90);
        JLabel qL = new JLabel("Quality");
        qL.setBounds(MARGIN, 16, 50, 20);
        sliderPanel.add(qL);

        JPanel sliderAndLabelsPanel = new JPanel();
        sliderAndLabelsPanel.setBounds(MARGIN + qL.getWidth(), 0, 190, sliderPanel.getHeight());
        sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));

        JPanel topLabelsPanel = new JPanel();
        topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
        Dimension d = new Dimension(120, 20);
        topLabelsPanel.setSize(d);
        topLabelsPanel.setMinimumSize(d);
        JPanel botLabelsPanel = new JPanel();
        botLabelsPanel.setLayout(new BoxLayout(botLabelsPanel, BoxLayout.X_AXIS));
        botLabelsPanel.setSize(d);
        botLabelsPanel.setMinimumSize(d);
        JLabel lowL = new JLabel("Low");
        JLabel highL = new JLabel("High");
        topLabelsPanel.add(lowL);
        topLabelsPanel.add(Box.createHorizontalGlue());
        topLabelsPanel.add(highL);
        JLabel fastL = new JLabel("Fast");
        JLabel slowL = new JLabel("Slow");
        botLabelsPanel.add(fastL);
        botLabelsPanel.add(Box.createHorizontalGlue());
        botLabelsPanel.add(slowL);

        // Quality runs from 0 to 20, and snapping to ticks with a minor spacing of 1 keeps every
        // value whole.
        GIQualitySlider = new JSlider(JSlider.HORIZONTAL,
                                      0, 20, currentOptions.getInt("giQuality"));
        GIQualitySlider.setMajorTickSpacing(5);
        GIQualitySlider.setMinorTickSpacing(1);
        GIQualitySlider.setPaintTicks(true);
        GIQualitySlider.setPaintLabels(true);
        GIQualitySlider.setSnapToTicks(true);
        GIQualitySlider.addChangeListener(this);

        sliderAndLabelsPanel.add(topLabelsPanel);
        sliderAndLabelsPanel.add(GIQualitySlider);
        sliderAndLabelsPanel.add(botLabelsPanel);
        sliderPanel.add(sliderAndLabelsPanel);

        GIQualityPanel.add(sliderPanel);
    }


    /**
     * Creates the panel of the Lights tab of the dialog.
     */
    private void createLightsTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT,
                                 int[] ITEM_HEIGHT)
    {
        // Sizes an empty, null-layout panel to the main tab area and resets the cursor.
        lightsPanel = new JPanel();
        lightsPanel.setLayout(null);
        lightsPanel.setSize(getContentPane().getWidth(), TABS_HEIGHT);
        CUR_HEIGHT[0] = MARGIN;
    }


    /**
     * Creates the panel that lets the user adjust various tone mapping parameters of the
     * render.
     */
    private JPanel createToneMappingPanel(JPanel parentPanel, int MARGIN,
                                          int CUR_HEIGHT,
                                          int[] ITEM_HEIGHT)
    {
        JPanel tonePanel = new JPanel();
        tonePanel.setLayout(null);

        titled = new TitledBorder(lb, "Tone Mapping");
        tonePanel.setBorder(titled);
        Dimension d = new Dimension(parentPanel.getWidth() - MARGIN * 2, 145);
        ITEM_HEIGHT[0] = d.height;
        // The cursor is passed by value; the caller advances it by the returned panel's height.
        tonePanel.setBounds(MARGIN, CUR_HEIGHT, d.width, ITEM_HEIGHT[0]);

        // Create and add the master enable checkbox
        enableToneCheck = new JCheckBox("Enable",
                                        currentOptions.getBoolean("enableToneMapping"));
        enableToneCheck.addItemListener(this);
        d = new Dimension(80, 20);
        ITEM_HEIGHT[0] = d.height;
        enableToneCheck.setBounds(MARGIN, MARGIN * 2, d.width, ITEM_HEIGHT[0]);
        tonePanel.add(enableToneCheck);

        // Now create a second panel which will be enabled / disabled by the
        // enable tone check
        toneInnerPanel = new JPanel();
        toneInnerPanel.setLayout(null);
        // Inner height is the panel minus margins, checkbox and a 10-pixel gap; with MARGIN 10
        // that is 145 - 20 - 20 - 10 = 95, room for the four rows below.
        d = new Dimension(tonePanel.getWidth() - MARGIN * 2,
                          tonePanel.getHeight() - MARGIN * 2 - enableToneCheck.getHeight() - 10);
        ITEM_HEIGHT[0] = d.height;
        // The inner panel starts 20 pixels below the checkbox row, at two margins plus 20.
        toneInnerPanel.setBounds(MARGIN, MARGIN * 2 + 20, d.width,
                                 ITEM_HEIGHT[0]);
        tonePanel.add(toneInnerPanel);

        int TONE_PANEL_HEIGHT = 0;
        JLabel toneTypeL = new JLabel("Method");
        ITEM_HEIGHT[0] = 20;
        toneTypeL.setBounds(MARGIN / 2, TONE_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
        // toneMethod stores the index into these four names.
        String[] toneStrings = { "Linear", "Exponential", "HSV Exponential", "Gamma" };
        toneList = new JComboBox(toneStrings);
        toneList.setSelectedIndex(currentOptions.getInt("toneMethod"));
        toneList.addActionListener(this);
        ITEM_HEIGHT[0] = 20;
        toneList.setBounds(100, TONE_PANEL_HEIGHT,
                           120, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;

        toneInnerPanel.add(toneTypeL);
        toneInnerPanel.add(toneList);

        JLabel toneBrightL = new JLabel("Darken");
        ITEM_HEIGHT[0] = 20;
        toneBrightL.setBounds(MARGIN / 2, TONE_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
        toneBrightnessText = new JFormattedTextField(twoDigits);
        toneBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("toneBrightness")));
        toneBrightnessText.setColumns(10);
        toneBrightnessText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        toneBrightnessText.setBounds(100, TONE_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;
        toneInnerPanel.add(toneBrightL);
        toneInnerPanel.add(toneBrightnessText);

        JLabel toneDarkL = new JLabel("Lighten");
        ITEM_HEIGHT[0] = 20;
        toneDarkL.setBounds(MARGIN / 2, TONE_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
        toneDarknessText = new JFormattedTextField(twoDigits);
        toneDarknessText.setValue(Float.valueOf(currentOptions.getFloat("toneDarkness")));
        toneDarknessText.setColumns(10);
        toneDarknessText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        toneDarknessText.setBounds(100, TONE_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;
        toneInnerPanel.add(toneDarkL);
        toneInnerPanel.add(toneDarknessText);

        // Its starting state comes from affectsBackground, and its events go to this dialog's item
        // listener.
        JCheckBox affectsBgndCheck =
            new JCheckBox("Affects Background",
                          currentOptions.getBoolean("affectsBackground"));
        affectsBgndCheck.addItemListener(this);
        d = new Dimension(120, 20);
        ITEM_HEIGHT[0] = d.height;
        affectsBgndCheck.setBounds(MARGIN, TONE_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;

        toneInnerPanel.add(affectsBgndCheck);

        return tonePanel;
    }


    /**
     * Creates the panel that lets the user set the auto lighting settings.
     */
    private void createAutoLightingPanel(JPanel parentPanel, int MARGIN,
                                         int CUR_HEIGHT,
                                         int[] ITEM_HEIGHT)
    {
        // A 50-pixel titled panel holding one checkbox, whose changes are stored as
        // enableAutoLighting.
        autoLightingPanel = new JPanel();
        autoLightingPanel.setLayout(null);

        titled = new TitledBorder(lb, "Auto Lighting");
        autoLightingPanel.setBorder(titled);
        Dimension d = new Dimension(parentPanel.getWidth() - MARGIN * 2, 50);
        ITEM_HEIGHT[0] = d.height;
        autoLightingPanel.setBounds(MARGIN, CUR_HEIGHT, d.width,
                                    ITEM_HEIGHT[0]);

        enableAutoLightingCheck = new JCheckBox("Enable auto lights",
                                                currentOptions.getBoolean("enableEnvironmentLight"));
        enableAutoLightingCheck.addItemListener(this);
        d = new Dimension(160, 20);
        ITEM_HEIGHT[0] = d.height;
        enableAutoLightingCheck.setBounds(MARGIN, MARGIN * 2, d.width, ITEM_HEIGHT[0]);
        autoLightingPanel.add(enableAutoLightingCheck);
    }


    /**
     * Creates and configures the ambient occlusion panel.
     */
    private void createAOPanel(JPanel parentPanel, int MARGIN,
                               int[] ITEM_HEIGHT,
                               int CUR_HEIGHT)
    {
        // A 180-pixel titled panel: a 50-pixel explanation, the Enable box, and a 110-pixel inner
        // panel with the shadow range and quality rows, which enableComponents greys out as a
        // unit.
        aoPanel = new JPanel();
        aoPanel.setLayout(null);

        titled = new TitledBorder(lb, "Ambient Occlusion Shadows");
        aoPanel.setBorder(titled);
        Dimension d = new Dimension(parentPanel.getWidth() - MARGIN * 2, 180);
        ITEM_HEIGHT[0] = d.height;
        aoPanel.setBounds(MARGIN, CUR_HEIGHT, d.width, ITEM_HEIGHT[0]);

        // Textual description of the feature
        int AO_HEIGHT = MARGIN * 2;
        JLabel aoExplanationLabel =
            new JLabel("<html>This optional feature adds shadows on objects " +
                       "that are near each other.  This helps make shadows in " +
                       "the rendering pop a bit more if desired.</html>");
        aoExplanationLabel.setBounds(MARGIN + 5, AO_HEIGHT, aoPanel.getWidth() - MARGIN * 2, 50);
        aoPanel.add(aoExplanationLabel);
        AO_HEIGHT += aoExplanationLabel.getHeight();

        // AO enable checkbox
        enableAO = new JCheckBox("Enable", currentOptions.getBoolean("aoEnable"));
        enableAO.addItemListener(this);
        enableAO.setBounds(MARGIN, AO_HEIGHT, 180, 20);
        aoPanel.add(enableAO);
        AO_HEIGHT += enableAO.getHeight();

        // Now add the inner panel holding the AO settings
        aoInnerPanel = new JPanel();
        aoInnerPanel.setLayout(null);
        aoInnerPanel.setBounds(0, AO_HEIGHT, aoPanel.getWidth(), 110);
        // Rows inside the inner panel are positioned from its own top.
        AO_HEIGHT = 0;

        // AO distance
        JLabel aoDistanceLabel = new JLabel("Shadow Range");
        aoDistanceLabel.setToolTipText("Limiting distance which affects how far " +
                                       "the ambient occlusion shadows are present.");
        aoDistanceLabel.setBounds(MARGIN + 5, AO_HEIGHT, 90, 20);
        aoDistanceText = new JFormattedTextField(threeDigits);
        aoDistanceText.setValue(Float.valueOf(currentOptions.getFloat("aoDistance")));
        aoDistanceText.setColumns(10);
        aoDistanceText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        aoDistanceText.setBounds(MARGIN + aoDistanceLabel.getWidth(), AO_HEIGHT, 60,
                                 ITEM_HEIGHT[0]);
        JLabel aoDistanceUnitsLabel = new JLabel("inches");
        aoDistanceUnitsLabel.setBounds(aoDistanceText.getX() + aoDistanceText.getWidth() +
                                       3, AO_HEIGHT, 50, 20);
        aoInnerPanel.add(aoDistanceLabel);
        aoInnerPanel.add(aoDistanceText);
        aoInnerPanel.add(aoDistanceUnitsLabel);
        // Leave space between each row of the panel's UI
        AO_HEIGHT += aoDistanceText.getHeight() + MARGIN / 2;

        // AO Quality Samples slider
        JLabel aoQualityNoiserLabel = new JLabel("Noisier");
        aoQualityNoiserLabel.setBounds(MARGIN + 90, AO_HEIGHT, 40, 15);
        JLabel aoQualitySmootherLabel = new JLabel("Smoother");
        aoQualitySmootherLabel.setBounds(MARGIN + 180, AO_HEIGHT, 50, 15);
        // Leave space between each row of the panel's UI
        AO_HEIGHT += aoQualityNoiserLabel.getHeight();
        JLabel aoQualityLabel = new JLabel("Quality Samples");
        String aoQualityStr =
            "Controls the quality of the shadows.  Higher values " +
            "are smoother, but add to rendering time.";
        aoQualityLabel.setToolTipText(aoQualityStr);
        aoQualityLabel.setBounds(MARGIN + 5, AO_HEIGHT, 90, 20);
        // The slider is limited to 1..256, so a stored value outside it is clamped for the slider
        // while the text field shows the stored number. For example, 0 puts the slider at 1 and
        // the field at 0.
        final int MIN_AO_QUALITY_SLIDER = 1, MAX_AO_QUALITY_SLIDER = 256;
        int initAoQuality = Math.max(MIN_AO_QUALITY_SLIDER,
                                     Math.min(
                                         MAX_AO_QUALITY_SLIDER,
                                         currentOptions.getInt("aoSamples")));
        aoQualitySlider = new JSlider(JSlider.HORIZONTAL,
                                      MIN_AO_QUALITY_SLIDER, MAX_AO_QUALITY_SLIDER,
                                      initAoQuality);
        aoQualitySlider.setToolTipText(aoQualityStr);
        aoQualitySlider.addChangeListener(this);
        aoQualitySlider.setBounds(MARGIN + aoQualityLabel.getWidth(), AO_HEIGHT, 140, 20);
        // zeroDigits shows whole numbers, and propertyChange reads the value as an int.
        aoQualityText = new JFormattedTextField(zeroDigits);
        aoQualityText.setValue(Integer.valueOf(currentOptions.getInt("aoSamples")));
        aoQualityText.setColumns(10);
        aoQualityText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        aoQualityText.setBounds(MARGIN + aoQualityLabel.getWidth() + aoQualitySlider.getWidth(),
                                AO_HEIGHT, 50, ITEM_HEIGHT[0]);
        AO_HEIGHT += ITEM_HEIGHT[0];
        aoInnerPanel.add(aoQualityNoiserLabel);
        aoInnerPanel.add(aoQualitySmootherLabel);
        aoInnerPanel.add(aoQualityLabel);
        aoInnerPanel.add(aoQualitySlider);
        aoInnerPanel.add(aoQualityText);

        aoPanel.add(aoInnerPanel);
    }

    /**
     * A 190-pixel titled panel with an Enable box and an inner panel of 190 - 20 - 20 - 10 = 140
     * pixels. The inner panel holds brightness, the four light source radios and the image
     * chooser.
     */
    private void createEnvironmentLightPanel(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT)
    {
    	environmentPanel = new JPanel();
    	environmentPanel.setLayout(null);

		titled = new TitledBorder(lb, "Environment Light");
		environmentPanel.setBorder(titled);

    	Dimension d = new Dimension(parentPanel.getWidth() - MARGIN * 2, 190);

		ITEM_HEIGHT[0] = d.height;
    	environmentPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);

    	enableDomeLightCheck = new JCheckBox("Enable", currentOptions.getBoolean("enableEnvironmentLight"));
    	enableDomeLightCheck.addItemListener(this);
    	d = new Dimension(80, 20);
		ITEM_HEIGHT[0] = d.height;
    	enableDomeLightCheck.setBounds(MARGIN, MARGIN * 2, d.width, ITEM_HEIGHT[0]);
    	environmentPanel.add(enableDomeLightCheck);

    	environmentInnerPanel = new JPanel();
    	environmentInnerPanel.setLayout(null);
    	d = new Dimension(environmentPanel.getWidth() - MARGIN * 2, environmentPanel.getHeight() - MARGIN * 2 - enableDomeLightCheck.getHeight() - 10);

		ITEM_HEIGHT[0] = d.height;
    	environmentInnerPanel.setBounds(MARGIN, MARGIN * 2 + 20, d.width, ITEM_HEIGHT[0]);

    	environmentPanel.add(environmentInnerPanel);

    	int DOME_PANEL_HEIGHT = 0;

    	//
    	// Dome Brightness
    	//

    	JLabel brightL = new JLabel("Brightness");
    	ITEM_HEIGHT[0] = 20;
    	brightL.setBounds(MARGIN / 2, DOME_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);

    	// Dome brightness slider.
    	environmentBrightnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, Math.min(1000, (int) (currentOptions.getFloat("environmentLightBrightness") * 100)));
    	environmentBrightnessSlider.setMajorTickSpacing(100);
    	environmentBrightnessSlider.setMinorTickSpacing(50);
    	environmentBrightnessSlider.setPaintTicks(true);
    	environmentBrightnessSlider.setPaintLabels(false);
    	environmentBrightnessSlider.addChangeListener(this);
    	ITEM_HEIGHT[0] = 30;
    	environmentBrightnessSlider.setBounds(MARGIN + brightL.getWidth(), DOME_PANEL_HEIGHT, 140, ITEM_HEIGHT[0]);

    	// Dome brightness number box.
    	environmentBrightnessText = new JFormattedTextField(twoDigits);
    	environmentBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("environmentLightBrightness")));
    	environmentBrightnessText.setColumns(10);
    	environmentBrightnessText.addPropertyChangeListener("value", this);
    	ITEM_HEIGHT[0] = 20;
    	environmentBrightnessText.setBounds(MARGIN + brightL.getWidth() + environmentBrightnessSlider.getWidth(), DOME_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);

    	// The 30-pixel slider row sets the step, taller than the 20-pixel field.
    	DOME_PANEL_HEIGHT += 30;

    	// Add to panel
    	environmentInnerPanel.add(brightL);
    	environmentInnerPanel.add(environmentBrightnessSlider);
    	environmentInnerPanel.add(environmentBrightnessText);

    	//
    	// Use background color.
    	//

    	environmentBackgroundRadioButton = new JRadioButton("Use Background");
    	environmentBackgroundRadioButton.setMnemonic(KeyEvent.VK_B); // activate with Alt-B
    	environmentBackgroundRadioButton.addActionListener(this);
    	// Each radio is preselected from environmentLightSourceChoice, so the group starts on the
    	// stored source.
    	if (currentOptions.getInt("environmentLightSourceChoice") == FinalRenderOptions.ColorSourceType.BACKGROUND.ordinal())
    		environmentBackgroundRadioButton.setSelected(true);
    	d = new Dimension(110, 20);
		ITEM_HEIGHT[0] = d.height;
    	environmentBackgroundRadioButton.setBounds(0, DOME_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);

    	DOME_PANEL_HEIGHT += ITEM_HEIGHT[0];

    	environmentInnerPanel.add(environmentBackgroundRadioButton);

    	//
    	// Choose a solid color.
    	//
      	JPanel environmentColorPanel = new JPanel();
      	environmentColorPanel.setLayout(null);
      	// A null-layout row so the radio and its color swatch sit side by side.
      	environmentColorPanel.setBounds(0, DOME_PANEL_HEIGHT, environmentInnerPanel.getWidth() - MARGIN * 2, 20);

    	environmentColorRadioButton = new JRadioButton("Light Color");
    	environmentColorRadioButton.setMnemonic(KeyEvent.VK_C); // activate with Alt-C
    	environmentColorRadioButton.addActionListener(this);
    	if (currentOptions.getInt("environmentLightSourceChoice") == FinalRenderOptions.ColorSourceType.COLOR.ordinal())
    		environmentColorRadioButton.setSelected(true);
    	d = new Dimension(80, 20);
		ITEM_HEIGHT[0] = d.height;
    	environmentColorRadioButton.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);

    	// Button to display color palette
    	environmentColorButton = new JButton("");
    	float[] environmentLightColor = currentOptions.getColor("environmentLightColor");
    	// The swatch is an unfilled, opaque button whose background shows the current light color.
    	environmentColorButton.setBackground(new Color(environmentLightColor[0], environmentLightColor[1], environmentLightColor[2]));
    	environmentColorButton.setBounds(100, 0, 80, ITEM_HEIGHT[0]);
    	environmentColorButton.addActionListener(this);
    	environmentColorButton.setContentAreaFilled(false);
    	environmentColorButton.setOpaque(true);
    	environmentColorButton.setBorder(new LineBorder(Color.black, 1));

    	DOME_PANEL_HEIGHT += ITEM_HEIGHT[0];

    	environmentColorPanel.add(environmentColorRadioButton);
    	environmentColorPanel.add(environmentColorButton);

    	environmentInnerPanel.add(environmentColorPanel);

    	//
    	// Select from predefined images.
    	//
    	environmentPresetRadioButton = new JRadioButton("Preset Image");
    	environmentPresetRadioButton.setMnemonic(KeyEvent.VK_P); // activate with Alt-P
    	environmentPresetRadioButton.addActionListener(this);
    	if (currentOptions.getInt("environmentLightSourceChoice") == FinalRenderOptions.ColorSourceType.PRESET_IMAGE.ordinal())
    		environmentPresetRadioButton.setSelected(true);
    	d = new Dimension(100, 20);
		ITEM_HEIGHT[0] = d.height;
    	environmentPresetRadioButton.setBounds(0, DOME_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);

    	DOME_PANEL_HEIGHT += ITEM_HEIGHT[0];

    	environmentInnerPanel.add(environmentPresetRadioButton);

    	//
    	// Choose user supplied image filename
    	//

    	JPanel environmentCustomImagePanel = new JPanel();
    	environmentCustomImagePanel.setLayout(null);
    	// A 40-pixel, two-row area: the textless radio and Choose Image on top, the read-only
    	// filename below, both indented 20 pixels past the radio.
    	environmentCustomImagePanel.setBounds(0, DOME_PANEL_HEIGHT, environmentInnerPanel.getWidth(), 40);

    	environmentCustomRadioButton = new JRadioButton();
    	environmentCustomRadioButton.setMnemonic(KeyEvent.VK_I); // activate with Alt-I ('Custom Image')
    	environmentCustomRadioButton.addActionListener(this);
    	if (currentOptions.getInt("environmentLightSourceChoice") == FinalRenderOptions.ColorSourceType.USER_IMAGE.ordinal())
    		environmentCustomRadioButton.setSelected(true);
    	d = new Dimension(20, 20);
		ITEM_HEIGHT[0] = d.height;
    	environmentCustomRadioButton.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);

    	environmentFilenameText = new JTextField();
    	environmentFilenameText.setEditable(false);
    	environmentFilenameText.setText(currentOptions.getString("environmentLightUserImageFile"));
    	d = new Dimension(230, 20);
		ITEM_HEIGHT[0] = d.height;
    	environmentFilenameText.setBounds(20, 20, d.width, ITEM_HEIGHT[0]);

    	environmentFilenameButton = new JButton("Choose Image");
    	d = new Dimension(110, 20);
		ITEM_HEIGHT[0] = d.height;
    	environmentFilenameButton.setBounds(20, 0, d.width, ITEM_HEIGHT[0]);
    	environmentFilenameButton.addActionListener(this);

    	DOME_PANEL_HEIGHT += 40;

    	environmentCustomImagePanel.add(environmentCustomRadioButton);
    	environmentCustomImagePanel.add(environmentFilenameText);
    	environmentCustomImagePanel.add(environmentFilenameButton);

    	environmentInnerPanel.add(environmentCustomImagePanel);

		DOME_PANEL_HEIGHT += MARGIN;

    	// use a button group so only a single of the color source options is selected at one time
    	ButtonGroup group = new ButtonGroup();
    	group.add(environmentBackgroundRadioButton);
    	group.add(environmentColorRadioButton);
		group.add(environmentPresetRadioButton);
		group.add(environmentCustomRadioButton);
    }

    /**
     * Builds the overall brightness row: a label, a 0..1000 slider holding brightness times 100,
     * and a two-decimal field. It adds the row to the parent itself and advances the cursor by 30
     * plus a margin.
     */
    private void createOverallBrightnessSlider(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT)
    {
      	// Overall light brightness slider
    	overallBrightnessPanel = new JPanel();
    	overallBrightnessPanel.setLayout(null);
    	overallBrightnessPanel.setBounds(0, CUR_HEIGHT[0], parentPanel.getWidth(), 30);

    	JLabel brightL = new JLabel("Overall Brightness");
    	ITEM_HEIGHT[0] = 20;
    	brightL.setBounds(MARGIN, 0, 90, ITEM_HEIGHT[0]);
    	brightnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, Math.min(1000, (int)(currentOptions.getFloat("lightBrightness") * 100)));
    	brightnessSlider.setMajorTickSpacing(100);
    	brightnessSlider.setMinorTickSpacing(50);
    	brightnessSlider.setPaintTicks(true);
    	brightnessSlider.setPaintLabels(false);
    	brightnessSlider.addChangeListener(this);

    	ITEM_HEIGHT[0] = 30;
    	brightnessSlider.setBounds(MARGIN + brightL.getWidth(), 0, 130, ITEM_HEIGHT[0]);

    	// Overall brightness number box.
    	brightnessText = new JFormattedTextField(twoDigits);
    	brightnessText.setValue(Float.valueOf(currentOptions.getFloat("lightBrightness")));
    	brightnessText.setColumns(10);
    	brightnessText.addPropertyChangeListener("value", this);

    	ITEM_HEIGHT[0] = 20;
    	brightnessText.setBounds(MARGIN + brightL.getWidth() + brightnessSlider.getWidth(), 0, 50, ITEM_HEIGHT[0]);

		CUR_HEIGHT[0] += 30;
		CUR_HEIGHT[0] += MARGIN;

		overallBrightnessPanel.add(brightL);
		overallBrightnessPanel.add(brightnessSlider);
		overallBrightnessPanel.add(brightnessText);
		
		// Finish overall brightness panel
		parentPanel.add(overallBrightnessPanel);
    }

    /**
     * Builds the ambient light row under its own apply label: a 0..100 slider holding ambient
     * times 100 and a two-decimal field. Like the brightness row, it adds itself to the parent and
     * moves the cursor past the label and the row.
     */
    private void createAmbientSlider(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT)
    {
      	// Ambient light brightness slider
        JLabel label = addApplyLabel(MARGIN, parentPanel, CUR_HEIGHT[0], false, true, false, false, true);
		CUR_HEIGHT[0] += label.getHeight() + MARGIN;
    	ambientLightPanel = new JPanel();
    	ambientLightPanel.setLayout(null);
    	ambientLightPanel.setBounds(0, CUR_HEIGHT[0], parentPanel.getWidth(), 30);

    	JLabel ambientL = new JLabel("Ambient Light");
    	ITEM_HEIGHT[0] = 20;
    	ambientL.setBounds(MARGIN, 0, 90, ITEM_HEIGHT[0]);
    	ambientSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, Math.min(100, (int)(currentOptions.getFloat("lightAmbient") * 100)));
    	ambientSlider.setMajorTickSpacing(10);
    	ambientSlider.setMinorTickSpacing(5);
    	ambientSlider.setPaintTicks(true);
    	ambientSlider.setPaintLabels(false);
    	ambientSlider.addChangeListener(this);
    	ITEM_HEIGHT[0] = 30;
    	ambientSlider.setBounds(MARGIN + ambientL.getWidth(), 0, 130, ITEM_HEIGHT[0]);

    	// Ambient light number box.
    	ambientText = new JFormattedTextField(twoDigits);
    	ambientText.setValue(Float.valueOf(currentOptions.getFloat("lightAmbient")));
    	ambientText.setColumns(10);
    	ambientText.addPropertyChangeListener("value", this);
    	ITEM_HEIGHT[0] = 20;
    	ambientText.setBounds(MARGIN + ambientL.getWidth() + ambientSlider.getWidth(), 0, 50, ITEM_HEIGHT[0]);

		CUR_HEIGHT[0] += 30;
		CUR_HEIGHT[0] += MARGIN;

    	ambientLightPanel.add(ambientL);
    	ambientLightPanel.add(ambientSlider);
    	ambientLightPanel.add(ambientText);
    	parentPanel.add(ambientLightPanel);
    }


	//==========================================================
	//	createLightsArrayPanel
	//==========================================================
	private JLabel createLightsArrayPanel(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {

		// Builds the 360-pixel "Automatically Add Lights" panel and advances the caller's cursor
		// past it, but leaves adding it to the caller. The inner panel below the Enable box holds
		// brightness, placement with its three alternative panels, light color, and the shadow
		// panel.
		arrayPanel = new JPanel();
		arrayPanel.setLayout(null);
		titled = new TitledBorder(lb, "Automatically Add Lights");
		arrayPanel.setBorder(titled);

		int ARRAY_PANEL_MAIN_HEIGHT = 360;
		int ARRAY_PANEL_MAIN_WIDTH = (parentPanel.getWidth() - (MARGIN * 2));

		Dimension d = new Dimension(ARRAY_PANEL_MAIN_WIDTH, ARRAY_PANEL_MAIN_HEIGHT);
		ITEM_HEIGHT[0] = d.height;
		arrayPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		CUR_HEIGHT[0] += MARGIN;

		int LOCAL_HEIGHT = MARGIN * 2;
		enableArrayLightsCheck = new JCheckBox("Enable",
				currentOptions.getBoolean("enableArrayOfLights"));
		enableArrayLightsCheck.addItemListener(this);
		d = new Dimension(240, 20);

		ITEM_HEIGHT[0] = d.height;
		enableArrayLightsCheck.setBounds(MARGIN, LOCAL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		LOCAL_HEIGHT += ITEM_HEIGHT[0];

		arrayInnerPanel = new JPanel();
		arrayInnerPanel.setLayout(null);
		// The inner panel is 50 pixels shorter than the outer one, leaving room for the border
		// title and the Enable box.
		d = new Dimension(arrayPanel.getWidth()-(MARGIN*2),arrayPanel.getHeight() - 50);
		ITEM_HEIGHT[0] = d.height;
		arrayInnerPanel.setBounds(MARGIN, LOCAL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		LOCAL_HEIGHT += ITEM_HEIGHT[0];

		int ARRAY_PANEL_HEIGHT = 0;
		JLabel arrayL = new JLabel("Brightness");
		ITEM_HEIGHT[0] = 20;
		arrayL.setBounds((MARGIN / 2), ARRAY_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
		// Brightness times 100 on a 0..1000 slider.
		arraySlider = new JSlider(JSlider.HORIZONTAL, 0, 1000,
				((int) (currentOptions.getFloat("arrayBrightness") * 100)));
		arraySlider.setMajorTickSpacing(100);
		arraySlider.setMinorTickSpacing(50);
		arraySlider.setPaintTicks(true);
		arraySlider.setPaintLabels(false);
		arraySlider.addChangeListener(this);
		ITEM_HEIGHT[0] = 30;
		arraySlider.setBounds((MARGIN / 2) + arrayL.getWidth(), ARRAY_PANEL_HEIGHT, 140, ITEM_HEIGHT[0]);
		arrayText = new JFormattedTextField(twoDigits);
		arrayText.setValue(Float.valueOf(currentOptions.getFloat("arrayBrightness")));
		arrayText.setColumns(10);
		arrayText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		arrayText.setBounds((MARGIN / 2) + arrayL.getWidth() + arraySlider.getWidth(), ARRAY_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);
		ARRAY_PANEL_HEIGHT += 30;
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(arrayL);
		arrayInnerPanel.add(arraySlider);
		arrayInnerPanel.add(arrayText);
		JLabel placeL = new JLabel("Light Placement");
		ITEM_HEIGHT[0] = 20;
		placeL.setBounds((MARGIN / 2), ARRAY_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		// arrayPlacementChoice stores the index into FinalRenderOptions.arrayPlacementStrings,
		// which updatePlacementPane compares with ArrayPlacementChoice ordinals.
		placementList = new JComboBox(FinalRenderOptions.arrayPlacementStrings);
		placementList.setSelectedIndex(currentOptions.getInt("arrayPlacementChoice"));
		placementList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		placementList.setBounds(100, ARRAY_PANEL_HEIGHT, 180, ITEM_HEIGHT[0]);
		ARRAY_PANEL_HEIGHT += ITEM_HEIGHT[0];
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(placeL);
		arrayInnerPanel.add(placementList);

		// A 95-pixel layered pane holding three full-size panels at the same position. Only one is
		// visible at a time.
		placementPane = new JLayeredPane();
		placementPane.setBounds(0, ARRAY_PANEL_HEIGHT, arrayInnerPanel.getWidth(), 95);
		aboveObjectsPanel = new JPanel();
		aboveObjectsPanel.setLayout(null);
		d = new Dimension(arrayInnerPanel.getWidth(), placementPane.getHeight());
		ITEM_HEIGHT[0] = d.height;
		aboveObjectsPanel.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);
		JLabel numberL2 = new JLabel("Number of Lights");
		ITEM_HEIGHT[0] = 20;
		numberL2.setBounds((MARGIN / 2), 0, 100, ITEM_HEIGHT[0]);
		// The list stores the selected index in arrayNumberAboveObjects, not the number shown.
		String arrayStrings2[] = {"4", "~9", "~16", "~25", "~36"};
		array2List = new JComboBox(arrayStrings2);
		array2List.setSelectedIndex(currentOptions.getInt("arrayNumberAboveObjects"));
		array2List.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		array2List.setBounds(100, 0, 50, ITEM_HEIGHT[0]);
		aboveObjectsPanel.add(numberL2);
		aboveObjectsPanel.add(array2List);
		// Opaque, so the visible panel paints its whole background.
		aboveObjectsPanel.setOpaque(true);
		placementPane.add(aboveObjectsPanel, JLayeredPane.DEFAULT_LAYER);

		aboveCameraPanel = new JPanel();
		aboveCameraPanel.setLayout(null);
		d = new Dimension(arrayInnerPanel.getWidth(), placementPane.getHeight());
		ITEM_HEIGHT[0] = d.height;
		aboveCameraPanel.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);
		JLabel numberL = new JLabel("Number of Lights");
		ITEM_HEIGHT[0] = 20;
		numberL.setBounds((MARGIN / 2), 0, 100, ITEM_HEIGHT[0]);
		// The list stores the selected index in arrayNumberAboveCamera.
		String arrayStrings[] = {"5", "9", "13", "21"};
		arrayList = new JComboBox(arrayStrings);
		arrayList.setSelectedIndex(currentOptions.getInt("arrayNumberAboveCamera"));
		arrayList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		arrayList.setBounds(100, 0, 50, ITEM_HEIGHT[0]);
		aboveCameraPanel.add(numberL);
		aboveCameraPanel.add(arrayList);
		JLabel heightL = new JLabel("Height");
		ITEM_HEIGHT[0] = 20;
		heightL.setBounds((MARGIN / 2), 5 + numberL.getHeight(), 60, ITEM_HEIGHT[0]);
		arrayHeightText = new JFormattedTextField(twoDigits);
		arrayHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
		arrayHeightText.setColumns(10);
		arrayHeightText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		arrayHeightText.setBounds(100, 5 + numberL.getHeight(), 50, ITEM_HEIGHT[0]);
		// The units label is placed from the field's bounds, so the field must be positioned
		// first.
		JLabel unitsLabel = createUnitsLabel(arrayHeightText);
		aboveCameraPanel.add(heightL);
		aboveCameraPanel.add(arrayHeightText);
		aboveCameraPanel.add(unitsLabel);
		aboveCameraPanel.setOpaque(true);
		placementPane.add(aboveCameraPanel, JLayeredPane.DEFAULT_LAYER);

		lightgridPanel = new JPanel();
		lightgridPanel.setLayout(null);
		d = new Dimension(arrayInnerPanel.getWidth(), placementPane.getHeight());
		ITEM_HEIGHT[0] = d.height;
		lightgridPanel.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);
		JLabel heightLG = new JLabel("Height");
		ITEM_HEIGHT[0] = 20;
		heightLG.setBounds((MARGIN / 2), 0, 60, ITEM_HEIGHT[0]);
		lightgridHeightText = new JFormattedTextField(twoDigits);
		lightgridHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
		lightgridHeightText.setColumns(10);
		lightgridHeightText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		lightgridHeightText.setBounds(100, 0, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridHeightText);
		lightgridPanel.add(heightLG);
		lightgridPanel.add(lightgridHeightText);
		lightgridPanel.add(unitsLabel);

		// Light grid rows repeat every 25 pixels: a 20-pixel row plus 5 pixels of spacing.
		int ySpacing = 5;
		int currentHeight = ySpacing + heightLG.getHeight();
		JLabel spacingLG = new JLabel("Spacing");
		ITEM_HEIGHT[0] = 20;
		spacingLG.setBounds((MARGIN / 2), currentHeight, 60, ITEM_HEIGHT[0]);
		lightgridSpacingText = new JFormattedTextField(twoDigits);
		lightgridSpacingText.setValue(Float.valueOf(currentOptions.getFloat("lightGridSpacing")));
		lightgridSpacingText.setColumns(10);
		lightgridSpacingText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		lightgridSpacingText.setBounds(100, currentHeight, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridSpacingText);
		lightgridPanel.add(spacingLG);
		lightgridPanel.add(lightgridSpacingText);
		lightgridPanel.add(unitsLabel);

		currentHeight += ySpacing + spacingLG.getHeight();
		JLabel offsetXLG = new JLabel("Offset X");
		offsetXLG.setBounds((MARGIN / 2), currentHeight, 60, ITEM_HEIGHT[0]);
		lightgridOffsetXText = new JFormattedTextField(twoDigits);
		lightgridOffsetXText.setValue(Float.valueOf(currentOptions.getFloat("lightGridOffsetX")));
		lightgridOffsetXText.setColumns(10);
		lightgridOffsetXText.addPropertyChangeListener("value", this);
		lightgridOffsetXText.setBounds(100, currentHeight, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridOffsetXText);
		lightgridPanel.add(offsetXLG);
		lightgridPanel.add(lightgridOffsetXText);
		lightgridPanel.add(unitsLabel);

		currentHeight += ySpacing + offsetXLG.getHeight();
		JLabel offsetYLG = new JLabel("Offset Y");
		offsetYLG.setBounds((MARGIN / 2), currentHeight, 60, ITEM_HEIGHT[0]);
		lightgridOffsetYText = new JFormattedTextField(twoDigits);
		lightgridOffsetYText.setValue(Float.valueOf(currentOptions.getFloat("lightGridOffsetY")));
		lightgridOffsetYText.setColumns(10);
		lightgridOffsetYText.addPropertyChangeListener("value", this);
		lightgridOffsetYText.setBounds(100, currentHeight, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridOffsetYText);
		lightgridPanel.add(offsetYLG);
		lightgridPanel.add(lightgridOffsetYText);
		lightgridPanel.add(unitsLabel);

		lightgridPanel.setOpaque(true);
		placementPane.add(lightgridPanel, JLayeredPane.DEFAULT_LAYER);
		ARRAY_PANEL_HEIGHT += placementPane.getHeight();
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(placementPane);
		// All placement panels now exist, so the one matching the stored choice can be shown.
		updatePlacementPane(currentOptions);
		JLabel arrayColorL = new JLabel("Light Color");
		ITEM_HEIGHT[0] = 20;
		arrayColorL.setBounds((MARGIN / 2), ARRAY_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		arrayColorButton = new JButton("");
		float arrayColor[] = currentOptions.getColor("arrayColor");
		arrayColorButton.setBackground(new Color(arrayColor[0], arrayColor[1], arrayColor[2]));
		arrayColorButton.setBounds(100, ARRAY_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);
		arrayColorButton.addActionListener(this);
		arrayColorButton.setContentAreaFilled(false);
		arrayColorButton.setOpaque(true);
		arrayColorButton.setBorder(new LineBorder(Color.black, 1));
		ARRAY_PANEL_HEIGHT += ITEM_HEIGHT[0];
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(arrayColorL);
		arrayInnerPanel.add(arrayColorButton);
		// The shadow settings sit in their own 130-pixel panel so updateUIItems can hide them
		// together for styles other than Photo.
		shadowPanel = new JPanel();
		shadowPanel.setLayout(null);
		shadowPanel.setBounds(0, ARRAY_PANEL_HEIGHT, arrayInnerPanel.getWidth(), 130);
		int SHADOW_PANEL_HEIGHT = 0;
		// This label narrows the shadow settings to the Photo style.
		JLabel applyLabel = addApplyLabel(MARGIN, shadowPanel, SHADOW_PANEL_HEIGHT, false, false, false, true);
		SHADOW_PANEL_HEIGHT += applyLabel.getHeight();
		SHADOW_PANEL_HEIGHT += 5;

		enableSafeNumberCheck = new JCheckBox("Limit to nearest",
				currentOptions.getBoolean("arrayEnableLimitNumberOfLights"));
		enableSafeNumberCheck.addItemListener(this);
		d = new Dimension(100, 20);
		ITEM_HEIGHT[0] = d.height;
		enableSafeNumberCheck.setBounds(0, SHADOW_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);

		// A whole-number field; the count is read as an int.
		safeNumberText = new JFormattedTextField(zeroDigits);
		safeNumberText.setValue(Integer.valueOf(currentOptions.getInt("arrayLimitNumberOfLights")));
		safeNumberText.setColumns(10);
		safeNumberText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		safeNumberText.setBounds(105, SHADOW_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);

		JLabel limitL = new JLabel("lights");
		ITEM_HEIGHT[0] = 20;
		limitL.setBounds(160, SHADOW_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);
		SHADOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		SHADOW_PANEL_HEIGHT += MARGIN;
		shadowPanel.add(enableSafeNumberCheck);
		shadowPanel.add(safeNumberText);
		shadowPanel.add(limitL);

		JLabel shadTypeL = new JLabel("Shadow Type");
		ITEM_HEIGHT[0] = 20;
		shadTypeL.setBounds((MARGIN / 2), SHADOW_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		// arrayShadowType and arrayShadowQuality store indices into these option strings, matching
		// ShadowType and ShadowQuality ordinals.
		shadTypeList = new JComboBox(FinalRenderOptions.ShadowTypeStrings);
		shadTypeList.setSelectedIndex(currentOptions.getInt("arrayShadowType"));
		shadTypeList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		shadTypeList.setBounds(100, SHADOW_PANEL_HEIGHT, 150, ITEM_HEIGHT[0]);
		SHADOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		SHADOW_PANEL_HEIGHT += 5;
		shadowPanel.add(shadTypeL);
		shadowPanel.add(shadTypeList);

		JLabel shadQuality = new JLabel("Shadow Quality");
		ITEM_HEIGHT[0] = 20;
		shadQuality.setBounds((MARGIN / 2), SHADOW_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		shadQualityList = new JComboBox(FinalRenderOptions.ShadowQualityStrings);
		shadQualityList.setSelectedIndex(currentOptions.getInt("arrayShadowQuality"));
		shadQualityList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		shadQualityList.setBounds(100, SHADOW_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);
		SHADOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		SHADOW_PANEL_HEIGHT += 5;
		shadowPanel.add(shadQuality);
		shadowPanel.add(shadQualityList);

		JLabel softnessL = new JLabel("Shadow Softness");
		ITEM_HEIGHT[0] = 20;
		softnessL.setBounds((MARGIN / 2), SHADOW_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		shadowSoftnessText = new JFormattedTextField(oneDigit);
		shadowSoftnessText.setValue(Float.valueOf(currentOptions.getFloat("arrayShadowSoftness")));
		shadowSoftnessText.setColumns(10);
		shadowSoftnessText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		shadowSoftnessText.setBounds(100, SHADOW_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);
		SHADOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		SHADOW_PANEL_HEIGHT += 5;
		shadowPanel.add(softnessL);
		shadowPanel.add(shadowSoftnessText);
		arrayInnerPanel.add(shadowPanel);
		ARRAY_PANEL_HEIGHT += shadowPanel.getHeight();
		ARRAY_PANEL_HEIGHT += MARGIN;
		// With a null layout the order of adding does not matter here, as the inner panel starts
		// below the Enable box.
		arrayPanel.add(arrayInnerPanel);
		arrayPanel.add(enableArrayLightsCheck);

		return arrayL;
	}

	//==========================================================
	// createUnitsLabel() - create a label showing the units,
	//	placed right of the relative component
	//==========================================================
	private JLabel createUnitsLabel(JComponent relativeComponent) {
		// Makes an "ft" label 3 pixels right of the component, with the same top and height, so it
		// must be called after the component's bounds are set.
		JLabel arrayHeightUnitsLabel = new JLabel("ft");
		arrayHeightUnitsLabel.setBounds(relativeComponent.getX() + relativeComponent.getWidth() + 3, relativeComponent.getY(), 30, relativeComponent.getHeight());
		return arrayHeightUnitsLabel;
	}

	

	/**
	 * Builds the Result Image tab, labelled for Auto and Photo: the File group, the Image
	 * Resolution group and the workload panel, stacked with MARGIN gaps. It resets the cursor to
	 * MARGIN before placing its own panel and then advances it past that panel.
	 */
	private void createOutputTab( int TABS_HEIGHT, int TABS_WIDTH, final int MARGIN,
			int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {
		CUR_HEIGHT[0] = MARGIN;

		outputPanel = new JPanel();
		outputPanel.setLayout(null);

		Dimension d = new Dimension(TABS_WIDTH, TABS_HEIGHT);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		outputPanel.setBounds(MARGIN, CUR_HEIGHT[0], (int)d.getWidth(), ITEM_HEIGHT[0] );
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		CUR_HEIGHT[0] += MARGIN;

		int OUTPUT_PANEL_HEIGHT = MARGIN;

		JLabel label = addApplyLabel( MARGIN, outputPanel,OUTPUT_PANEL_HEIGHT,false,false,true,true);
		OUTPUT_PANEL_HEIGHT += label.getHeight();
		OUTPUT_PANEL_HEIGHT += MARGIN;

		//----------------------------------------------------------------------------------------------------------------------
		outputFilePanel = new JPanel();
		outputFilePanel.setLayout(null);

		titled = new TitledBorder(lb,"File");
		outputFilePanel.setBorder(titled);

		d = new Dimension(outputPanel.getWidth()-MARGIN*2, 150);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		outputFilePanel.setBounds(MARGIN, OUTPUT_PANEL_HEIGHT,  (int) d.getWidth(), ITEM_HEIGHT[0] );

		int OUTPUTFILE_PANEL_HEIGHT = MARGIN*2;

		doOutputFileCheck = new JCheckBox("Save Image Automatically", currentOptions.getBoolean("doOutputFile"));
		doOutputFileCheck.addItemListener(this);
		d = new Dimension(180,20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		doOutputFileCheck.setBounds(MARGIN, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(), ITEM_HEIGHT[0]  );
		OUTPUTFILE_PANEL_HEIGHT += ITEM_HEIGHT[0];
		OUTPUTFILE_PANEL_HEIGHT += MARGIN;

		//--- Output filename
		filenameText = new JTextField();
		// Read-only: it shows currentOptions.outputFilename, which the folder button and prefix
		// field change.
		filenameText.setEditable(false);
        filenameText.setText(currentOptions.outputFilename);
		d = new Dimension(outputFilePanel.getWidth()-MARGIN*2, 20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		filenameText.setBounds( MARGIN, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(), ITEM_HEIGHT[0]);
		OUTPUTFILE_PANEL_HEIGHT += ITEM_HEIGHT[0];
		OUTPUTFILE_PANEL_HEIGHT += MARGIN;

		//--- Filename prefix
		JLabel prefixLabel = new JLabel("Filename Prefix");
		prefixLabel.setBounds(MARGIN, OUTPUTFILE_PANEL_HEIGHT, 80, 20);
		filenamePrefix = new JTextField( currentOptions.getString("outputFilePrefix") );
		// Every insert or removal in the prefix reaches textUpdated, which stores the prefix and
		// recomputes the output name.
		filenamePrefix.getDocument().addDocumentListener(this);
		d = new Dimension(160,20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		filenamePrefix.setBounds(MARGIN+80, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(),ITEM_HEIGHT[0] );
		OUTPUTFILE_PANEL_HEIGHT += ITEM_HEIGHT[0];
		OUTPUTFILE_PANEL_HEIGHT += MARGIN;

		//--- Choose output folder button
		chooseFileButton = new JButton("Choose Folder");
		chooseFileButton.addActionListener(this);
		d = new Dimension(120,20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		// Choose Folder and Unique Filename share one row.
		chooseFileButton.setBounds(MARGIN, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(),ITEM_HEIGHT[0] );

		//--- Unique filename
		doUniqueFilenameCheck = new JCheckBox("Unique Filename", currentOptions.getBoolean("doUniqueFilename"));
		doUniqueFilenameCheck.addItemListener(this);
		d = new Dimension(120,20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		doUniqueFilenameCheck.setBounds(MARGIN+chooseFileButton.getWidth()+MARGIN, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(), ITEM_HEIGHT[0]);
		OUTPUTFILE_PANEL_HEIGHT += ITEM_HEIGHT[0];
		OUTPUTFILE_PANEL_HEIGHT += MARGIN;

		outputFilePanel.add(doOutputFileCheck);
		outputFilePanel.add(prefixLabel);
		outputFilePanel.add(filenamePrefix);
		outputFilePanel.add(filenameText);
		outputFilePanel.add(chooseFileButton);
		outputFilePanel.add(doUniqueFilenameCheck);

		outputPanel.add(outputFilePanel);
		OUTPUT_PANEL_HEIGHT += outputFilePanel.getHeight();
		OUTPUT_PANEL_HEIGHT += MARGIN;

		//----------------------------------------------------------------------------------------------------------------------
		windowPanel = new JPanel();
		windowPanel.setLayout(null);

		titled = new TitledBorder(lb, "Image Resolution");
		windowPanel.setBorder(titled);

		d = new Dimension(outputPanel.getWidth() -MARGIN*2, 215);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		windowPanel.setBounds(MARGIN, OUTPUT_PANEL_HEIGHT, (int)d.getWidth(),ITEM_HEIGHT[0]);

		int WINDOW_PANEL_HEIGHT = MARGIN*2;

		// Inside the resolution group a second label narrows these settings to Photo.
		label = addApplyLabel(MARGIN, windowPanel,WINDOW_PANEL_HEIGHT,false,false,false,true);
		WINDOW_PANEL_HEIGHT += label.getHeight();
		WINDOW_PANEL_HEIGHT += MARGIN/2;
		//----------------------------------------------------------------------------------------------------------------------
        autoUpdateWindowCheck = new JCheckBox("Resize 3D Window To Match Output Aspect Ratio", currentOptions.getBoolean("autoUpdateWindow"));
		autoUpdateWindowCheck.addItemListener(this);
		d = new Dimension(280, 20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		autoUpdateWindowCheck.setBounds(MARGIN/2, WINDOW_PANEL_HEIGHT, (int)d.getWidth(), ITEM_HEIGHT[0]);
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		WINDOW_PANEL_HEIGHT += MARGIN/2;
		windowPanel.add(autoUpdateWindowCheck);
		//----------------------------------------------------------------------------------------------------------------------

		//----------------------------------------------------------------------------------------------------------------------
		JLabel resLabel = new JLabel("Resolution");
		resLabel.setBounds(MARGIN, WINDOW_PANEL_HEIGHT, 60, 20);
		// windowResChoice stores an index that updateWindowResChoiceDependencies reads as a
		// WindowResolution ordinal.
		resList = new JComboBox(FinalRenderOptions.resStrings);
		resList.setSelectedIndex( currentOptions.getInt("windowResChoice"));
		resList.addActionListener(this);
		resList.setMaximumRowCount(40);
		ITEM_HEIGHT[0] = 20;
		resList.setBounds(MARGIN+resLabel.getWidth(), WINDOW_PANEL_HEIGHT, 150, ITEM_HEIGHT[0]);
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		WINDOW_PANEL_HEIGHT += MARGIN/2;

		windowPanel.add(resLabel);
		windowPanel.add(resList);

		//----------------------------------------------------------------------------------------------------------------------
		JLabel dpiL = new JLabel("DPI");
		ITEM_HEIGHT[0] = 20;
		// DPI and Lock share a row: DPI at x 50 with its field at 70, and Lock at 130 with its
		// list at 160.
		dpiL.setBounds(MARGIN*5, WINDOW_PANEL_HEIGHT, 20, ITEM_HEIGHT[0]);
		dpiText = new JFormattedTextField();
		dpiText.setValue(Integer.valueOf( currentOptions.getInt("dpi")));
		dpiText.setColumns(5);
		dpiText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		dpiText.setBounds(MARGIN*5+dpiL.getWidth(), WINDOW_PANEL_HEIGHT, 40, ITEM_HEIGHT[0]);
		//----------------------------------------------------------------------------------------------------------------------
		windowPanel.add(dpiL);
		windowPanel.add(dpiText);
		//----------------------------------------------------------------------------------------------------------------------
		JLabel keepLabel = new JLabel("Lock");
		keepLabel.setBounds(MARGIN*6+dpiL.getWidth()+dpiText.getWidth()+MARGIN, WINDOW_PANEL_HEIGHT, 30, 20);
		keepList = new JComboBox(FinalRenderOptions.keepUnitStrings);
		keepList.setSelectedIndex( currentOptions.getInt("keepUnit"));
		keepList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		keepList.setBounds(MARGIN*6+dpiL.getWidth()+dpiText.getWidth()+MARGIN+keepLabel.getWidth(), WINDOW_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];

		windowPanel.add(keepLabel);
		windowPanel.add(keepList);
		//----------------------------------------------------------------------------------------------------------------------
		JPanel widthPanel = new JPanel();
		widthPanel.setLayout(null);
		titled = new TitledBorder(lb,"Width");
		widthPanel.setBorder(titled);
		ITEM_HEIGHT[0] = 90;
		// The width and height groups split the row: (300 - 30) / 2 = 135 each with the default
		// sizes, the height group starting at 155.
		widthPanel.setBounds(MARGIN, WINDOW_PANEL_HEIGHT, (windowPanel.getWidth()-MARGIN*3)/2, ITEM_HEIGHT[0]);
		windowPanel.add(widthPanel);

		widthPixelsText = new JFormattedTextField();
		widthPixelsText.setValue(Integer.valueOf(currentOptions.getInt("windowWidth")));
		widthPixelsText.setColumns(8);
		widthPixelsText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		// The pixel, inch and centimetre fields sit 20 pixels apart inside each titled group.
		widthPixelsText.setBounds(MARGIN, MARGIN*2, 60, ITEM_HEIGHT[0]);
		JLabel pixL = new JLabel("pixels");
		ITEM_HEIGHT[0] = 20;
		pixL.setBounds(MARGIN+widthPixelsText.getWidth()+5, MARGIN*2, 40, ITEM_HEIGHT[0]);
		widthPanel.add(widthPixelsText);
		widthPanel.add(pixL);

		widthInText = new JFormattedTextField(threeDigits);
		// Inches are pixels divided by DPI, and centimetres are that times 2.54; 1920 pixels at 96
		// DPI give 20 inches and 50.8 cm.
		widthInText.setValue(Float.valueOf(pixelsToInches(currentOptions.getInt("windowWidth"), currentOptions.getInt("dpi"))));
		widthInText.setColumns(8);
		widthInText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		widthInText.setBounds(MARGIN, MARGIN*2+20, 60, ITEM_HEIGHT[0]);
		JLabel inL = new JLabel("inches");
		ITEM_HEIGHT[0] = 20;
		inL.setBounds(MARGIN+widthInText.getWidth()+5, MARGIN*2+20, 40, ITEM_HEIGHT[0]);
		widthPanel.add(widthInText);
		widthPanel.add(inL);

		widthCmText = new JFormattedTextField(threeDigits);
		widthCmText.setValue(Float.valueOf(pixelsToCm(currentOptions.getInt("windowWidth"),currentOptions.getInt("dpi"))));
		widthCmText.setColumns(8);
		widthCmText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		widthCmText.setBounds(MARGIN, MARGIN*2+40, 60, ITEM_HEIGHT[0]);
		JLabel cmL = new JLabel("cm");
		ITEM_HEIGHT[0] = 20;
		cmL.setBounds(MARGIN+widthCmText.getWidth()+5, MARGIN*2+40, 40, ITEM_HEIGHT[0]);
		widthPanel.add(widthCmText);
		widthPanel.add(cmL);
		//----------------------------------------------------------------------------------------------------------------------
		JPanel heightPanel = new JPanel();
		heightPanel.setLayout(null);
		titled = new TitledBorder(lb,"Height");
		heightPanel.setBorder(titled);
		ITEM_HEIGHT[0] = 90;
		heightPanel.setBounds(MARGIN + MARGIN + widthPanel.getWidth() ,
                WINDOW_PANEL_HEIGHT, (windowPanel.getWidth()-MARGIN*3)/2, ITEM_HEIGHT[0]);
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		WINDOW_PANEL_HEIGHT += MARGIN;

		windowPanel.add(heightPanel);

		//----------------------------------------------------------------------------------------------------------------------
		heightPixelsText = new JFormattedTextField();
		heightPixelsText.setValue(Integer.valueOf( currentOptions.getInt("windowHeight")));
		heightPixelsText.setColumns(8);
		heightPixelsText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		heightPixelsText.setBounds(MARGIN, MARGIN*2, 60, ITEM_HEIGHT[0]);
		pixL = new JLabel("pixels");
		ITEM_HEIGHT[0] = 20;
		pixL.setBounds(MARGIN+heightPixelsText.getWidth()+5, MARGIN*2, 40, ITEM_HEIGHT[0]);

		heightPanel.add(heightPixelsText);
		heightPanel.add(pixL);

		heightInText = new JFormattedTextField(threeDigits);
		heightInText.setValue(Float.valueOf( pixelsToInches(currentOptions.getInt("windowHeight"),currentOptions.getInt("dpi"))));
		heightInText.setColumns(8);
		heightInText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		heightInText.setBounds(MARGIN, MARGIN*2+20, 60, ITEM_HEIGHT[0]);
		inL = new JLabel("inches");
		ITEM_HEIGHT[0] = 20;
		inL.setBounds(MARGIN+heightInText.getWidth()+5, MARGIN*2+20, 40, ITEM_HEIGHT[0]);
		heightPanel.add(heightInText);
		heightPanel.add(inL);

		heightCmText = new JFormattedTextField(threeDigits);
		heightCmText.setValue(Float.valueOf( pixelsToCm(currentOptions.getInt("windowHeight"), currentOptions.getInt("dpi"))));
		heightCmText.setColumns(8);
		heightCmText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		heightCmText.setBounds(MARGIN, MARGIN*2+40, 60, ITEM_HEIGHT[0]);
		cmL = new JLabel("cm");
		ITEM_HEIGHT[0] = 20;
		cmL.setBounds(MARGIN+heightCmText.getWidth()+5, MARGIN*2+40, 40, ITEM_HEIGHT[0]);
		heightPanel.add(heightCmText);
		heightPanel.add(cmL);
		//----------------------------------------------------------------------------------------------------------------------
		outputPanel.add(windowPanel);
		OUTPUT_PANEL_HEIGHT+=windowPanel.getHeight();
		OUTPUT_PANEL_HEIGHT+=MARGIN;

		//----------------------------------------------------------------------------------------------------------------------
		createWorkloadPanel(outputPanel, MARGIN, OUTPUT_PANEL_HEIGHT,ITEM_HEIGHT);
		outputPanel.add(procPanel);
		OUTPUT_PANEL_HEIGHT+=procPanel.getHeight();
		OUTPUT_PANEL_HEIGHT+=MARGIN;
	}


    /**
     * Builds the 120-pixel Field of View group: a lens preset list and, below it, a 5..175 degree
     * slider with Narrow and Wide labels and a whole-degree field. The starting angle is read from
     * the 3D view for its current size and truncated to a whole degree.
     */
    private JPanel createFOVPanel(JPanel parentPanel, final int MARGIN, int[] ITEM_HEIGHT, int CUR_HEIGHT) {
        //--- Field of View Panel
        JPanel fovSliderPanel = new JPanel();
        fovSliderPanel.setLayout(null);

        titled = new TitledBorder(lb,"Field of View");
        fovSliderPanel.setBorder(titled);

        Dimension d = new Dimension(parentPanel.getWidth() -MARGIN*2, 120);
        ITEM_HEIGHT[0] = (int)d.getHeight();
        fovSliderPanel.setBounds(MARGIN, CUR_HEIGHT,  (int)d.getWidth(), ITEM_HEIGHT[0] );

        int FOV_PANEL_HEIGHT = MARGIN*2;

        //--- Set the presets of known lenses
        JLabel lensTypeLabel = new JLabel("Lens");
        ITEM_HEIGHT[0] = 20;
        lensTypeLabel.setBounds(MARGIN,FOV_PANEL_HEIGHT, 70, ITEM_HEIGHT[0]);

        String[] lensStrings = {"Custom", "24mm", "35mm", "50mm", "85mm"};
        fovPresetList = new JComboBox(lensStrings);
        // Starts on Custom; updateUIItems later selects the lens that matches the live angle.
        fovPresetList.setSelectedIndex(LensChoices.CUSTOM.ordinal());
        fovPresetList.addActionListener(this);
        ITEM_HEIGHT[0] = 20;
        fovPresetList.setBounds(70,FOV_PANEL_HEIGHT,80,ITEM_HEIGHT[0]);
        FOV_PANEL_HEIGHT += ITEM_HEIGHT[0];
        FOV_PANEL_HEIGHT += 5;

        fovSliderPanel.add(lensTypeLabel);
        fovSliderPanel.add(fovPresetList);

        //-- Slider and entry
        JLabel fovL = new JLabel("Field of View");
        ITEM_HEIGHT[0] = 20;
        fovL.setBounds(MARGIN, FOV_PANEL_HEIGHT+6, 70, ITEM_HEIGHT[0]);
        JLabel fovL2 = new JLabel("Angle");
        ITEM_HEIGHT[0] = 20;
        fovL2.setBounds(MARGIN+15, FOV_PANEL_HEIGHT+6+fovL.getHeight(), 70, ITEM_HEIGHT[0]);
        fovSliderPanel.add(fovL);
        fovSliderPanel.add(fovL2);

        JPanel sliderAndLabelsPanel = new JPanel();
        sliderAndLabelsPanel.setBounds(MARGIN+fovL.getWidth(), FOV_PANEL_HEIGHT, 160, fovSliderPanel.getHeight());
        sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));

        JPanel topLabelsPanel = new JPanel();
        topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
        d = new Dimension(120,20);
        topLabelsPanel.setSize((int)d.getWidth(),(int)d.getHeight());
        topLabelsPanel.setMinimumSize(d);

        JLabel lowL = new JLabel("Narrow");
        JLabel highL = new JLabel("Wide");
        topLabelsPanel.add(lowL);
        topLabelsPanel.add(Box.createHorizontalGlue());
        topLabelsPanel.add(highL);

        //--- Calculate the FOV for the current 3D viewing window.
        Component canvas = IceRender.iceRenderClient.get3dComponent();
        Rectangle r = canvas.getBounds();

        int image_width = r.width;
        int image_height = r.height;

        int initfov = (int)IceRender.iceRenderClient.getFieldOfViewHorzAngle(image_width, image_height);

        //--- Set the starting value
        fovSlider = new JSlider(JSlider.HORIZONTAL, 5, 175, initfov);
        fovSlider.setMajorTickSpacing(35);
        fovSlider.setMinorTickSpacing(5);
        fovSlider.setPaintTicks(true);
        fovSlider.setPaintLabels(true);
        fovSlider.addChangeListener(this);
        ITEM_HEIGHT[0] = 50;
        // The BoxLayout parent repositions the slider when it is laid out. The width of 160 set
        // here is still what the fovText and degreesL bounds below read, because they run before layout.
        fovSlider.setBounds(MARGIN+fovL.getWidth(), 20 , 160, ITEM_HEIGHT[0]);

        sliderAndLabelsPanel.add(topLabelsPanel);
        sliderAndLabelsPanel.add(fovSlider);
        fovSliderPanel.add(sliderAndLabelsPanel);

        fovText = new JFormattedTextField(zeroDigits);
        fovText.setValue(Float.valueOf(initfov));
        fovText.setColumns(10);
        fovText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        fovText.setBounds(MARGIN+fovL.getWidth()+fovSlider.getWidth(), FOV_PANEL_HEIGHT+16, 40, ITEM_HEIGHT[0]);
        fovSliderPanel.add(fovText);

        JLabel degreesL = new JLabel("°");
        ITEM_HEIGHT[0] = 20;
        degreesL.setBounds(MARGIN+fovL.getWidth()+fovSlider.getWidth()+fovText.getWidth()+1, FOV_PANEL_HEIGHT+16, 12, ITEM_HEIGHT[0]);
        fovSliderPanel.add(degreesL);

        return fovSliderPanel;
    }

	/**
	 * Builds the 160-pixel Background group: four source radios, a color swatch, an image chooser
	 * row and the mapping method list. Its last parameter is only the starting y inside the
	 * parent.
	 */
	private JPanel createBackgroundPanel(JPanel parentPanel, int MARGIN, int[] ITEM_HEIGHT, int OUTPUT_PANEL_HEIGHT) {
		JPanel bgndPanel = new JPanel();
		bgndPanel.setLayout(null);
		titled = new TitledBorder(lb, "Background");
		bgndPanel.setBorder(titled);
		Dimension d = new Dimension(parentPanel.getWidth() - MARGIN * 2, 160);
		ITEM_HEIGHT[0] = d.height;
		bgndPanel.setBounds(MARGIN, OUTPUT_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		OUTPUT_PANEL_HEIGHT += ITEM_HEIGHT[0];
		OUTPUT_PANEL_HEIGHT += MARGIN;

		int BGND_PANEL_HEIGHT = MARGIN * 2;
		use3dViewRadioButton = new JRadioButton("Use 3D View Background");
		use3dViewRadioButton.setMnemonic(KeyEvent.VK_3);
		use3dViewRadioButton.addActionListener(this);
		// Each radio is preselected from backgroundSource, so the group starts on the stored
		// source.
		if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal()) 
			use3dViewRadioButton.setSelected(true);
		d = new Dimension(160, 20);
		ITEM_HEIGHT[0] = d.height;
		use3dViewRadioButton.setBounds(MARGIN, BGND_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		bgndPanel.add(use3dViewRadioButton);
		BGND_PANEL_HEIGHT += ITEM_HEIGHT[0];

		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(null);
		colorPanel.setBounds(MARGIN, BGND_PANEL_HEIGHT, bgndPanel.getWidth() - MARGIN * 2, 20);
		bgndColorRadioButton = new JRadioButton("Color");
		bgndColorRadioButton.setMnemonic(KeyEvent.VK_C);
		bgndColorRadioButton.addActionListener(this);
		if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.COLOR.ordinal()) 
			bgndColorRadioButton.setSelected(true);
		d = new Dimension(80, 20);
		ITEM_HEIGHT[0] = d.height;
		bgndColorRadioButton.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);
		bgndColorButton = new JButton("");
		float [] backgroundColor = currentOptions.getColor("backgroundColor");
		bgndColorButton.setBackground(new Color(backgroundColor[0], backgroundColor[1], backgroundColor[2]));
		bgndColorButton.setBounds(100, 0, 80, ITEM_HEIGHT[0]);
		bgndColorButton.addActionListener(this);
		bgndColorButton.setContentAreaFilled(false);
		bgndColorButton.setOpaque(true);
		bgndColorButton.setBorder(new LineBorder(Color.black, 1));
		BGND_PANEL_HEIGHT += ITEM_HEIGHT[0];
		colorPanel.add(bgndColorRadioButton);
		colorPanel.add(bgndColorButton);
		bgndPanel.add(colorPanel);

		bgndPresetRadioButton = new JRadioButton("Preset Image");
		bgndPresetRadioButton.setMnemonic(KeyEvent.VK_P);
		bgndPresetRadioButton.addActionListener(this);
		if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.PRESET_IMAGE.ordinal()) 
			bgndPresetRadioButton.setSelected(true);
		d = new Dimension(100, 20);
		ITEM_HEIGHT[0] = d.height;
		bgndPresetRadioButton.setBounds(MARGIN, BGND_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		BGND_PANEL_HEIGHT += ITEM_HEIGHT[0];
		bgndPanel.add(bgndPresetRadioButton);

		JPanel customImagePanel = new JPanel();
		customImagePanel.setLayout(null);
		customImagePanel.setBounds(MARGIN, BGND_PANEL_HEIGHT, bgndPanel.getWidth() - MARGIN * 2, 40);
		bgndCustomRadioButton = new JRadioButton();
		bgndCustomRadioButton.setMnemonic(KeyEvent.VK_I);
		bgndCustomRadioButton.addActionListener(this);
		if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USER_IMAGE.ordinal()) 
			bgndCustomRadioButton.setSelected(true);
		d = new Dimension(20, 20);
		ITEM_HEIGHT[0] = d.height;
		bgndCustomRadioButton.setBounds(0, 0, d.width, ITEM_HEIGHT[0]);
		bgndFilenameText = new JTextField();
		bgndFilenameText.setEditable(false);
		bgndFilenameText.setText(currentOptions.getString("backgroundUserImageFile"));
		d = new Dimension(230, 20);
		ITEM_HEIGHT[0] = d.height;
		bgndFilenameText.setBounds(20, 20, d.width, ITEM_HEIGHT[0]);
		bgndFilenameButton = new JButton("Choose Image");
		d = new Dimension(110, 20);
		ITEM_HEIGHT[0] = d.height;
		bgndFilenameButton.setBounds(20, 0, d.width, ITEM_HEIGHT[0]);
		bgndFilenameButton.addActionListener(this);
		BGND_PANEL_HEIGHT += 40;  // place items on top of each other
		BGND_PANEL_HEIGHT += MARGIN;
		customImagePanel.add(bgndCustomRadioButton);
		customImagePanel.add(bgndFilenameText);
		customImagePanel.add(bgndFilenameButton);
		bgndPanel.add(customImagePanel);

		// add radio buttons to group them together so only one gets selected
		ButtonGroup group = new ButtonGroup();
		group.add(use3dViewRadioButton);
		group.add(bgndColorRadioButton);
		group.add(bgndPresetRadioButton);
		group.add(bgndCustomRadioButton);

		mapLabel = new JLabel("Mapping Method");
		mapLabel.setBounds(MARGIN + MARGIN / 2, BGND_PANEL_HEIGHT, 90, 20);
		// backgroundMapProjType stores the index into FinalRenderOptions.mapProjTypeStrings.
		bgndMapList = new JComboBox(FinalRenderOptions.mapProjTypeStrings);
		bgndMapList.setSelectedIndex(currentOptions.getInt("backgroundMapProjType"));
		bgndMapList.addActionListener(this);
		bgndMapList.setMaximumRowCount(40);
		ITEM_HEIGHT[0] = 20;
		bgndMapList.setBounds(MARGIN + MARGIN / 2 + mapLabel.getWidth(), BGND_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);
		BGND_PANEL_HEIGHT += ITEM_HEIGHT[0];
		bgndPanel.add(mapLabel);
		bgndPanel.add(bgndMapList);

		// Runs after mapLabel and bgndMapList exist, so the list starts greyed out when the 3D
		// view supplies the background.
		updateBackgroundMappingItems();

		return bgndPanel;
	}

	// this only gets run if a prototype key is available
	private void createDebugTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {
		// Without a prototype key none of the Debug widgets are created and they stay null, which
		// is why other methods test them before use.
		if (!IceRender.iceRenderClient.isPrototypeKey()) {
			return;
		}

		CUR_HEIGHT[0] = MARGIN;
		advPanel = new JPanel();
		advPanel.setLayout(null);
		// The Debug panel starts at the tab pane's origin and spans its full size.
		advPanel.setBounds(0, 0, getContentPane().getWidth(), TABS_HEIGHT);
		
		
		useInstancesCheck = new JCheckBox("MSP Use Instances", currentOptions.getBoolean("mspUseInstances"));
		useInstancesCheck.addItemListener(this);
		Dimension d = new Dimension(120, 20);
		ITEM_HEIGHT[0] = d.height;
		useInstancesCheck.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		advPanel.add(useInstancesCheck);

		showDebugDialogCheck = new JCheckBox("Show Debug Dialog", currentOptions.getBoolean("showDebugDialog"));
		showDebugDialogCheck.addItemListener(this);
		d = new Dimension(120, 20);
		ITEM_HEIGHT[0] = d.height;
		showDebugDialogCheck.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		advPanel.add(showDebugDialogCheck);

		JLabel aodarkL = new JLabel("dark");
		ITEM_HEIGHT[0] = 20;
		aodarkL.setBounds(160, CUR_HEIGHT[0], 100, ITEM_HEIGHT[0]);
		aoDarkText = new JFormattedTextField(twoDigits);
		aoDarkText.setValue(Float.valueOf(currentOptions.getFloat("aoDark")));
		aoDarkText.setColumns(5);
		aoDarkText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		aoDarkText.setBounds(200, CUR_HEIGHT[0], 50, ITEM_HEIGHT[0]);
		advPanel.add(aodarkL);
		advPanel.add(aoDarkText);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];

		// ---- Light Maps ----- 
		lightMapPanel = new JPanel();
		lightMapPanel.setLayout(null);
		titled = new TitledBorder(lb, "Light Maps");
		lightMapPanel.setBorder(titled);
		d = new Dimension(advPanel.getWidth() - MARGIN * 2, 90);
		ITEM_HEIGHT[0] = d.height;
		lightMapPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		CUR_HEIGHT[0] += MARGIN;

		int LIGHT_MAP_PANEL_HEIGHT = MARGIN * 2;
		bakeCheck = new JCheckBox("Bake Light Maps", currentOptions.getBoolean("bakeLightmaps"));
		bakeCheck.addItemListener(this);
		d = new Dimension(120, 20);
		ITEM_HEIGHT[0] = d.height;
		bakeCheck.setBounds(MARGIN, LIGHT_MAP_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		LIGHT_MAP_PANEL_HEIGHT += ITEM_HEIGHT[0];
		LIGHT_MAP_PANEL_HEIGHT += MARGIN;

		JLabel wL = new JLabel("Edge Width");
		ITEM_HEIGHT[0] = 20;
		wL.setBounds(MARGIN, LIGHT_MAP_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);

		bakeWidthText = new JFormattedTextField();
		bakeWidthText.setValue(Integer.valueOf(currentOptions.getInt("bakeEdgeWidth")));
		bakeWidthText.setColumns(5);
		bakeWidthText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		bakeWidthText.setBounds(MARGIN + wL.getWidth(), LIGHT_MAP_PANEL_HEIGHT, 40, ITEM_HEIGHT[0]);
		LIGHT_MAP_PANEL_HEIGHT += ITEM_HEIGHT[0];
		LIGHT_MAP_PANEL_HEIGHT += MARGIN;

		lightMapPanel.add(bakeCheck);
		lightMapPanel.add(wL);
		lightMapPanel.add(bakeWidthText);

		advPanel.add(lightMapPanel);

		// --- end of Light Maps Panel ---------

		smoothShadingCheck = new JCheckBox("Smooth Shading", currentOptions.getBoolean("smoothShading"));
		smoothShadingCheck.addItemListener(this);
		d = new Dimension(120, 20);
		ITEM_HEIGHT[0] = d.height;
		smoothShadingCheck.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		CUR_HEIGHT[0] += MARGIN;
		advPanel.add(smoothShadingCheck);

		aaCheck = new JCheckBox("Anti-Aliasing");
		aaCheck.addItemListener(this);
		d = new Dimension(120, 20);
		ITEM_HEIGHT[0] = d.height;
		aaCheck.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		advPanel.add(aaCheck);

		JLabel minRateLabel = new JLabel("AA min rate");
		minRateLabel.setToolTipText("minimum samples per pixel squared (-8 to 5) default -1");
		minRateLabel.setBounds(MARGIN, CUR_HEIGHT[0], 90, 20);
		aaMinRateText = new JFormattedTextField(zeroDigits);
		aaMinRateText.setValue(Integer.valueOf(currentOptions.getInt("aa minrate")));
		aaMinRateText.setColumns(10);
		aaMinRateText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		aaMinRateText.setBounds(MARGIN + minRateLabel.getWidth(), CUR_HEIGHT[0], 60, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		advPanel.add(minRateLabel);
		advPanel.add(aaMinRateText);

		JLabel maxRateLabel = new JLabel("AA max rate");
		maxRateLabel.setToolTipText("maximum samples per pixel squared (-8 to 5) default 2");
		maxRateLabel.setBounds(MARGIN, CUR_HEIGHT[0], 90, 20);
		aaMaxRateText = new JFormattedTextField(zeroDigits);
		aaMaxRateText.setValue(Integer.valueOf(currentOptions.getInt("aa maxrate")));
		aaMaxRateText.setColumns(10);
		aaMaxRateText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		aaMaxRateText.setBounds(MARGIN + maxRateLabel.getWidth(), CUR_HEIGHT[0], 60, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		advPanel.add(maxRateLabel);
		advPanel.add(aaMaxRateText);

		JLabel thresholdLabel = new JLabel("AA error threshold");
		thresholdLabel.setToolTipText("maximum aa error per pixel, default 0.065");
		thresholdLabel.setBounds(MARGIN, CUR_HEIGHT[0], 120, 20);
		aaThresholdText = new JFormattedTextField(threeDigits);
		aaThresholdText.setValue(Float.valueOf(currentOptions.getFloat("aa threshold")));
		aaThresholdText.setColumns(10);
		aaThresholdText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		aaThresholdText.setBounds(MARGIN + thresholdLabel.getWidth(), CUR_HEIGHT[0], 60, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		advPanel.add(thresholdLabel);
		advPanel.add(aaThresholdText);

		// ---- material group list ---
		JPanel materialListPanel = new JPanel();
		materialListPanel.setLayout(null);
		titled = new TitledBorder(lb, "Use More Processing Time for Better Finishes");
		materialListPanel.setBorder(titled);
		d = new Dimension(advPanel.getWidth() - MARGIN * 2, 140);
		ITEM_HEIGHT[0] = d.height;
		materialListPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];
		CUR_HEIGHT[0] += MARGIN;

		JPanel materialListInnerPanel = new JPanel();
		materialListInnerPanel.setLayout(null);
		materialListInnerPanel.setBackground(Color.white);
		// Rows are 20 pixels: the all box in row 0, each shown group below it.
		int CHECKBOX_HEIGHT = 20;
		int matGroupIndex = 0;
		matGroupAllCheck = new JCheckBox("Select/Unselect All");
		matGroupAllCheck.addItemListener(this);
		matGroupAllCheck.setBounds(0, matGroupIndex * CHECKBOX_HEIGHT, 220, CHECKBOX_HEIGHT);
		materialListInnerPanel.add(matGroupAllCheck);
		matGroupIndex++;

		ArrayList<IceRenderMaterialGroup> matGroups = IceRender.iceRenderClient.getMaterialGroups();
		for (int i = 0; i < matGroups.size(); i++) {
			IceRenderMaterialGroup matGroup = matGroups.get(i);
			JCheckBox box = new JCheckBox(
					matGroup.getName(), currentOptions.getBoolean("enableMaterialGroup" + matGroup.getName())
			);
			box.addItemListener(this);
			// A group with this particular name is hidden and disabled unless the client enables
			// it. It then takes no row but still joins matGroupChecks.
			if (matGroup.getName().equalsIgnoreCase("DIRTT Materials") && !IceRender.iceRenderClient.isDirttEnabled()) {
				box.setEnabled(false);
				box.setVisible(false);
			} else {
				box.setBounds(0, matGroupIndex * CHECKBOX_HEIGHT, 220, CHECKBOX_HEIGHT);
				materialListInnerPanel.add(box);
				matGroupIndex++;
			}
			matGroupChecks.add(box);
		}

		// The inner panel is exactly as tall as its rows plus a margin; six rows give 6 * 20 + 10
		// = 130.
		d = new Dimension(materialListPanel.getWidth() - 5 * MARGIN, matGroupIndex * CHECKBOX_HEIGHT + MARGIN);
		materialListInnerPanel.setBounds(0, 0, d.width, d.height);
		materialListInnerPanel.setPreferredSize(d);
		materialListInnerPanel.setMinimumSize(d);
		materialListInnerPanel.setMaximumSize(d);

		JScrollPane scrollPane = new JScrollPane(materialListInnerPanel);
		// Always showing the vertical bar keeps the list width the same whether or not it scrolls.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBackground(Color.white);
		d = new Dimension(materialListPanel.getWidth() - 2 * MARGIN, materialListPanel.getHeight() - 3 * MARGIN);
		scrollPane.setBounds(MARGIN, MARGIN * 2, d.width, d.height);
		scrollPane.setPreferredSize(d);
		scrollPane.setMinimumSize(d);
		scrollPane.setMaximumSize(d);
		materialListPanel.add(scrollPane);
		advPanel.add(materialListPanel);

		// Glass 
		createGlassPanel(advPanel, MARGIN, CUR_HEIGHT[0], ITEM_HEIGHT);
		advPanel.add(glassPanel);
		CUR_HEIGHT[0] += glassPanel.getHeight();
		CUR_HEIGHT[0] += MARGIN;

		// AutoLighting
		createAutoLightingPanel(advPanel, MARGIN, CUR_HEIGHT[0], ITEM_HEIGHT);
		advPanel.add(autoLightingPanel);
		CUR_HEIGHT[0] += autoLightingPanel.getHeight();
		CUR_HEIGHT[0] += MARGIN;

		// ToneMapping
		JPanel tonePanel = createToneMappingPanel(advPanel, MARGIN, CUR_HEIGHT[0], ITEM_HEIGHT);
		advPanel.add(tonePanel);
		CUR_HEIGHT[0] += tonePanel.getHeight();
		CUR_HEIGHT[0] += MARGIN;
	}
	
	/**
	 * Builds the 180-pixel Depth of Field group: Enable, focal distance in inches, an aperture
	 * slider from Shallow to Deep, and a quality-samples slider from Noisier to Smoother, each
	 * slider paired with a field.
	 */
	private void createDOFPanel(JPanel parentPanel, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		dofPanel = new JPanel();
		dofPanel.setLayout(null);
		titled = new TitledBorder(lb, "Depth of Field");
		dofPanel.setBorder(titled);
		dofPanel.setBounds(MARGIN, CUR_HEIGHT[0], parentPanel.getWidth() - (MARGIN*2), 180);
		
		int DOF_HEIGHT = MARGIN*2;

		//enable
		enableDOFCheck = new JCheckBox("Enable", currentOptions.getBoolean("enableDepthOfField"));
		enableDOFCheck.setBounds(MARGIN, DOF_HEIGHT, 150, 20);
		enableDOFCheck.addItemListener(this);
		dofPanel.add(enableDOFCheck);
		DOF_HEIGHT += enableDOFCheck.getHeight();

		// distance
		JLabel dofDistanceLabel = new JLabel("Focal Distance");
		dofDistanceLabel.setToolTipText("Distance from the camera to the plane of where objects are in focus.");
		dofDistanceLabel.setBounds(MARGIN + 5, DOF_HEIGHT, 90, 20);
		
		dofDistanceText = new JFormattedTextField(twoDigits);
		dofDistanceText.setValue(Float.valueOf(currentOptions.getFloat("dofFocalDistance")));
		dofDistanceText.setColumns(10);
		dofDistanceText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		dofDistanceText.setBounds(MARGIN + dofDistanceLabel.getWidth(), DOF_HEIGHT, 60, ITEM_HEIGHT[0]);

		JLabel dofDistanceUnitsLabel = new JLabel("inches");
		dofDistanceUnitsLabel.setBounds(dofDistanceText.getX() + dofDistanceText.getWidth() + 3, DOF_HEIGHT, 50, 20);
		
		DOF_HEIGHT += ITEM_HEIGHT[0];
		
		DOF_HEIGHT += MARGIN;

		JLabel dofApertureShallowLabel = new JLabel("Shallow");
		dofApertureShallowLabel.setToolTipText("Shallow (Blurrier)");
		dofApertureShallowLabel.setBounds(MARGIN + 90, DOF_HEIGHT, 40, 15);

		JLabel dofApertureDeepLabel = new JLabel("Deep");
		dofApertureDeepLabel.setToolTipText("Deep (Sharper)");
		dofApertureDeepLabel.setBounds(MARGIN + 210, DOF_HEIGHT, 40, 15);
		
		DOF_HEIGHT += dofApertureShallowLabel.getHeight();

		// Aperture slider
		JLabel dofApertureLabel = new JLabel("Aperture");
		final String aperStr = "Controls the amount of blurriness in foreground and background.  Higher values have more sharpness.";
		dofApertureLabel.setToolTipText(aperStr);
		dofApertureLabel.setBounds(MARGIN + 5, DOF_HEIGHT, 90, 20);
		
		final int MIN_APERTURE_SLIDER = 0;
		final int MAX_APERTURE_SLIDER = 100;
		// Aperture is shown times 100 and clamped to 0..100 for the slider, so 0.35 gives 35 and
		// 1.5 gives 100. The text field keeps the stored value.
		int initAper = Math.max(MIN_APERTURE_SLIDER, Math.min(MAX_APERTURE_SLIDER, (int) (currentOptions.getFloat("dofAperture") * (float)MAX_APERTURE_SLIDER)));
		dofApertureSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, initAper);
		dofApertureSlider.setToolTipText(aperStr);
		dofApertureSlider.addChangeListener(this);
		dofApertureSlider.setBounds(MARGIN + dofApertureLabel.getWidth(), DOF_HEIGHT, 140, 20);
		
		dofApertureText = new JFormattedTextField(oneDigit);
		dofApertureText.setValue(Float.valueOf(currentOptions.getFloat("dofAperture")));
		dofApertureText.setColumns(10);
		dofApertureText.addPropertyChangeListener("value", this);
		dofApertureText.setBounds(MARGIN + dofApertureLabel.getWidth() + dofApertureSlider.getWidth(), DOF_HEIGHT, 50, 20);
		
		DOF_HEIGHT += dofApertureSlider.getHeight();
		
		DOF_HEIGHT += MARGIN;

		JLabel dofQualityNoiserLabel = new JLabel("Noisier");
		dofQualityNoiserLabel.setBounds(MARGIN + 90, DOF_HEIGHT, 40, 15);

		JLabel dofQualitySmootherLabel = new JLabel("Smoother");
		dofQualitySmootherLabel.setBounds(MARGIN + 180, DOF_HEIGHT, 50, 15);
		
		DOF_HEIGHT += dofQualityNoiserLabel.getHeight();

		//  Quality slider
		JLabel dofQualityLabel = new JLabel("Quality Samples");
		final String dofQualityStr = "Controls the quality of the blurriness in the foreground and background. " +
		" Higher values are smoother, but add to rendering time.";
		dofQualityLabel.setToolTipText(dofQualityStr);
		dofQualityLabel.setBounds(MARGIN + 5, DOF_HEIGHT, 90, 20);
		
		final int MIN_DOF_QUALITY_SLIDER = 1;
		final int MAX_DOF_QUALITY_SLIDER = 256;
		// Samples clamp to 1..256 for the slider, while the field keeps the stored count.
		int initDofQuality = Math.max(MIN_DOF_QUALITY_SLIDER, Math.min(MAX_DOF_QUALITY_SLIDER, currentOptions.getInt("dofQualitySamples")));
		dofQualitySlider = new JSlider(JSlider.HORIZONTAL, 1, 256, initDofQuality);
		dofQualitySlider.setToolTipText(dofQualityStr);
		dofQualitySlider.addChangeListener(this);
		dofQualitySlider.setBounds(MARGIN + dofQualityLabel.getWidth(), DOF_HEIGHT, 140, 20);
		
		dofQualityText = new JFormattedTextField(zeroDigits);
		dofQualityText.setValue(Integer.valueOf(currentOptions.getInt("dofQualitySamples")));
		dofQualityText.setColumns(10);
		dofQualityText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		dofQualityText.setBounds(MARGIN + dofQualityLabel.getWidth() + dofQualitySlider.getWidth(), DOF_HEIGHT, 50, ITEM_HEIGHT[0]);
		DOF_HEIGHT += ITEM_HEIGHT[0];
		
		// All widgets are added at the end, enableDOFCheck having also been added above.
		dofPanel.add(enableDOFCheck);
		dofPanel.add(dofDistanceLabel);
		dofPanel.add(dofDistanceText);
		dofPanel.add(dofDistanceUnitsLabel);
		dofPanel.add(dofApertureShallowLabel);
		dofPanel.add(dofApertureDeepLabel);
		dofPanel.add(dofApertureLabel);
		dofPanel.add(dofApertureSlider);
		dofPanel.add(dofApertureText);
		dofPanel.add(dofQualityNoiserLabel);
		dofPanel.add(dofQualitySmootherLabel);
		dofPanel.add(dofQualityLabel);
		dofPanel.add(dofQualitySlider);
		dofPanel.add(dofQualityText);
   }

   /**
    * Gives materialsPanel a null layout and its size through a vertical UIGroup and resets the
    * cursor; nothing is added here.
    */
   private void createMaterialsTab(final int TABS_HEIGHT, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
      this.materialsPanel = new JPanel();
      new UIGroup(null, this.materialsPanel, null, this.getContentPane().getWidth(), TABS_HEIGHT, true, MARGIN, MARGIN);

      CUR_HEIGHT[0] = MARGIN;
	}

	/**
	 * Builds the 80-pixel Glass group only under a prototype key; without one glassPanel stays
	 * null.
	 */
	private void createGlassPanel(JPanel parentPanel, final int MARGIN, final int CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		if (IceRender.iceRenderClient.isPrototypeKey()) {
			this.glassPanel = new JPanel();
			this.glassPanel.setLayout(null);
			titled = new TitledBorder(lb, "Glass");
			this.glassPanel.setBorder(titled);
			Dimension d = new Dimension(parentPanel.getWidth() - (MARGIN*2), 80);
			ITEM_HEIGHT[0] = d.height;
			this.glassPanel.setBounds(MARGIN, CUR_HEIGHT, d.width, ITEM_HEIGHT[0]);
		
			int GLASS_PANEL_HEIGHT = MARGIN*2;
		
			final JPanel glassSliderPanel = new JPanel();
			glassSliderPanel.setLayout(null);
			d = new Dimension(glassPanel.getWidth() - (MARGIN*2), 50);
			ITEM_HEIGHT[0] = d.height;
			glassSliderPanel.setBounds(MARGIN, GLASS_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
			GLASS_PANEL_HEIGHT += ITEM_HEIGHT[0];
			GLASS_PANEL_HEIGHT += MARGIN;
		
			JLabel glassL = new JLabel("Index of Refraction");
			ITEM_HEIGHT[0] = 20;
			glassL.setBounds(MARGIN, 16, 100, ITEM_HEIGHT[0]);
			glassSliderPanel.add(glassL);
		
			final int SLIDER_WIDTH = 110;
		
			final JPanel sliderAndLabelsPanel = new JPanel();
			sliderAndLabelsPanel.setBounds(MARGIN + glassL.getWidth(), 0, SLIDER_WIDTH, glassSliderPanel.getHeight());
			sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));
			
			final JPanel topLabelsPanel = new JPanel();
			topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
			d = new Dimension(SLIDER_WIDTH, 20);
			topLabelsPanel.setSize(d);
			topLabelsPanel.setMinimumSize(d);
			JLabel lowL = new JLabel("Low");
			JLabel highL = new JLabel("High");
			topLabelsPanel.add(lowL);
			topLabelsPanel.add(Box.createHorizontalGlue());
			topLabelsPanel.add(highL);
		
			// Index of refraction times 100 on a 10..1000 slider, that is 0.10 to 10.00.
			this.glassSlider = new JSlider(JSlider.HORIZONTAL, 10, 1000, (int) (currentOptions.getFloat("glassIOR") * 100f));
			this.glassSlider.setPaintTicks(false);
			this.glassSlider.setPaintLabels(false);
			this.glassSlider.addChangeListener(this);
			ITEM_HEIGHT[0] = 30;
			this.glassSlider.setBounds(0, 0, SLIDER_WIDTH, ITEM_HEIGHT[0]);
		
			sliderAndLabelsPanel.add(topLabelsPanel);
			sliderAndLabelsPanel.add(this.glassSlider);
		
			glassSliderPanel.add(sliderAndLabelsPanel);
		
			this.glassText = new JFormattedTextField(twoDigits);
			this.glassText.setValue(Float.valueOf(currentOptions.getFloat("glassIOR")));
			this.glassText.setColumns(10);
			this.glassText.addPropertyChangeListener("value", this);
			ITEM_HEIGHT[0] = 20;
			this.glassText.setBounds(MARGIN + glassL.getWidth() + this.glassSlider.getWidth(), 16, 35, ITEM_HEIGHT[0]);
			GLASS_PANEL_HEIGHT += ITEM_HEIGHT[0];
		
			glassSliderPanel.add(this.glassText);

			this.glassPanel.add(glassSliderPanel);
		}
	}

	/**
	 * Builds the 80-pixel Floor group: a 0..100 reflectivity slider with Low and Mirror-like
	 * labels, a whole-number field and a percent sign.
	 */
	private void createFloorReflPanel(JPanel parentPanel, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		floorPanel = new JPanel();
		floorPanel.setLayout(null);
		titled = new TitledBorder(lb, "Floor");
		floorPanel.setBorder(titled);
		Dimension d = new Dimension(parentPanel.getWidth() - (MARGIN*2), 80);
		ITEM_HEIGHT[0] = d.height;
		floorPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		
		int FLOOR_PANEL_HEIGHT = MARGIN*2;
		
		final JPanel reflSliderPanel = new JPanel();
		reflSliderPanel.setLayout(null);
		d = new Dimension(floorPanel.getWidth() - (MARGIN*2), 50);
		ITEM_HEIGHT[0] = d.height;
		reflSliderPanel.setBounds(MARGIN, FLOOR_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		FLOOR_PANEL_HEIGHT += ITEM_HEIGHT[0];
		FLOOR_PANEL_HEIGHT += MARGIN;
		
		JLabel reflL = new JLabel("Reflectivity");
		ITEM_HEIGHT[0] = 20;
		reflL.setBounds(MARGIN, 16, 60, ITEM_HEIGHT[0]);
		reflSliderPanel.add(reflL);
		
		final int SLIDER_WIDTH = 150;
		
		final JPanel sliderAndLabelsPanel = new JPanel();
		sliderAndLabelsPanel.setBounds(MARGIN + reflL.getWidth(), 0, SLIDER_WIDTH, reflSliderPanel.getHeight());
		sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));
		
		final JPanel topLabelsPanel = new JPanel();
		topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
		d = new Dimension(SLIDER_WIDTH, 20);
		topLabelsPanel.setSize(d);
		topLabelsPanel.setMinimumSize(d);
		JLabel lowL = new JLabel("Low");
		JLabel highL = new JLabel("Mirror-like");
		topLabelsPanel.add(lowL);
		topLabelsPanel.add(Box.createHorizontalGlue());
		topLabelsPanel.add(highL);
		
		// Reflectivity is stored as a percentage, so the slider takes it unscaled.
		reflSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, (int) currentOptions.getFloat("floorReflectivity"));
		reflSlider.setMajorTickSpacing(10);
		reflSlider.setMinorTickSpacing(5);
		reflSlider.setPaintTicks(true);
		reflSlider.setPaintLabels(false);
		reflSlider.addChangeListener(this);
		ITEM_HEIGHT[0] = 30;
		reflSlider.setBounds(0, 0, SLIDER_WIDTH, ITEM_HEIGHT[0]);
		
		sliderAndLabelsPanel.add(topLabelsPanel);
		sliderAndLabelsPanel.add(reflSlider);
		
		reflSliderPanel.add(sliderAndLabelsPanel);
		
		reflText = new JFormattedTextField(zeroDigits);
		reflText.setValue(Float.valueOf(currentOptions.getFloat("floorReflectivity")));
		reflText.setColumns(10);
		reflText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		reflText.setBounds(MARGIN + reflL.getWidth() + reflSlider.getWidth(), 16, 35, ITEM_HEIGHT[0]);
		
		reflSliderPanel.add(reflText);
		
		JLabel pL = new JLabel("%");
		ITEM_HEIGHT[0] = 20;
		pL.setBounds(MARGIN + reflL.getWidth() + reflSlider.getWidth() + reflText.getWidth(), 16, 20, ITEM_HEIGHT[0]);
		reflSliderPanel.add(pL);

		floorPanel.add(reflSliderPanel);
	}

	/**
	 * Builds the 140-pixel FX Finishes group: two grouped radios for materialsEnable and a
	 * 60-pixel explanation.
	 */
	private JPanel createFinishesPanel(JPanel parentPanel, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		JPanel finishesPanel = new JPanel();
		finishesPanel.setLayout(null);
		titled = new TitledBorder(lb, "FX Finishes");
		finishesPanel.setBorder(titled);
		Dimension d = new Dimension(parentPanel.getWidth() - (MARGIN*2), 140);
		ITEM_HEIGHT[0] = d.height;
		finishesPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		
		int FINISHES_PANEL_HEIGHT = MARGIN*2;
		
		useFXFinishesRadioButton = new JRadioButton("Use manufacturer supplied FX Finishes");
		useFXFinishesRadioButton.addActionListener(this);
		if (currentOptions.getBoolean("materialsEnable")) {
			useFXFinishesRadioButton.setSelected(true);
		}
		d = new Dimension(220,20);
		ITEM_HEIGHT[0] = d.height;
		useFXFinishesRadioButton.setBounds(MARGIN, FINISHES_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		finishesPanel.add(useFXFinishesRadioButton);
		FINISHES_PANEL_HEIGHT += ITEM_HEIGHT[0];
		
		doNotUseFXFinishesRadioButton = new JRadioButton("Use no FX Finishes");
		doNotUseFXFinishesRadioButton.addActionListener(this);
		if (!currentOptions.getBoolean("materialsEnable")) {
			doNotUseFXFinishesRadioButton.setSelected(true);
		}
		d = new Dimension(150,20);
		ITEM_HEIGHT[0] = d.height;
		doNotUseFXFinishesRadioButton.setBounds(MARGIN, FINISHES_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		finishesPanel.add(doNotUseFXFinishesRadioButton);
		FINISHES_PANEL_HEIGHT += ITEM_HEIGHT[0];
		
		FINISHES_PANEL_HEIGHT += MARGIN;
		
		// The button group keeps at most one of the two radios selected.
		final ButtonGroup group = new ButtonGroup();
		group.add(useFXFinishesRadioButton);
		group.add(doNotUseFXFinishesRadioButton);

		final JLabel fxLabel = new JLabel("<html>Some manufacturers have provided enhanced finishes that produce better rendered results."  +
			"  Using these finishes will usually require more time for rendering.</html>");

		fxLabel.setBounds(MARGIN, FINISHES_PANEL_HEIGHT, finishesPanel.getWidth() - (MARGIN*2), 60);
		finishesPanel.add(fxLabel);
		FINISHES_PANEL_HEIGHT += fxLabel.getHeight();

		return finishesPanel;
	}
	
	
	/**
	 * Plural form of the apply label.
	 */
	private JLabel addApplyLabel(final int MARGIN, JPanel parentPanel, final int PARENT_HEIGHT, boolean classic, boolean reveal, boolean auto, boolean photo) {
		return addApplyLabel(MARGIN, parentPanel, PARENT_HEIGHT, classic, reveal, auto, photo, false);
	}
		
	// Note: parent panel must have null layout manager.
	private JLabel addApplyLabel(final int MARGIN, JPanel parentPanel, final int PARENT_HEIGHT, boolean classic, boolean reveal, boolean auto, boolean photo, boolean singular) {
		// Builds an italic, outlined label naming the styles a setting applies to, adds it to
		// parentPanel at PARENT_HEIGHT, and returns it so the caller can advance by its height. It
		// spans the parent width less three margins. It is 40 pixels tall when all four styles are
		// named, because the longer text wraps, and 20 otherwise.
		String applyStr = createApplyString(classic, reveal, auto, photo);
		
		String text;
		if (singular) {
			text = "This setting applies to ";
		}
		else {
			text = "These settings apply to ";
		}
		
		// The two non-breaking spaces indent the text from the border.
		JLabel label = new JLabel("<html>&nbsp;&nbsp;<i>" + text + applyStr + "</i>.</html>");

		label.setBorder(new LineBorder(Color.black, 1));
		label.setOpaque(true);
		label.setBackground(new Color(240,230,210));
		
		int height = 20;
		if (classic && reveal && auto && photo) {
			height = 40;
		}

		label.setBounds(MARGIN, PARENT_HEIGHT, parentPanel.getWidth() - (MARGIN*3), height);
		
		parentPanel.add(label);
		
		return label;
	}
	
	/**
	 * Joins the underlined, bold names of the chosen styles in the order Classic, Reveal, Auto,
	 * Photo, with separators from appendAddOrComma. Reveal and Photo give "Reveal and Photo";
	 * Reveal, Auto and Photo give "Reveal, Auto, and Photo".
	 */
	private String createApplyString(boolean classic, boolean reveal, boolean auto, boolean photo) {
		String classicStr = "<u><b>Classic</b></u>";
		String revealStr = "<u><b>Reveal</b></u>";
		String autoStr = "<u><b>Auto</b></u>";
		String photoStr = "<u><b>Photo</b></u>" ;

		// count is needed first, so each separator knows how many names follow.
		int count = 0;
		if (classic) { count++; }
		if (reveal) { count++; }
		if (auto) { count++; }
		if (photo) { count++; }
		
		StringBuilder sb = new StringBuilder();
		int incr = 0;

		if (classic) {
			sb.append(classicStr);
			incr++;
			
			appendAddOrComma(count, sb, incr);
		}
		if (reveal) {
			sb.append(revealStr);
			incr++;
			
			appendAddOrComma(count, sb, incr);
		}
		if (auto) {
			sb.append(autoStr);
			incr++;
			
			appendAddOrComma(count, sb, incr);
		}
		// Photo is always last, so nothing is appended after it.
		if (photo) {
			sb.append(photoStr);
			incr++;
		}

		String applyStr = sb.toString();
		return applyStr;
	}

	/**
	 * incr is how many names have been written so far. Before the final name it appends ", and "
	 * when two or more came before and " and " when only one did; between earlier names it appends
	 * ", ". For four names that is ", " after the first two and ", and " after the third. A single
	 * name gets nothing.
	 */
	private void appendAddOrComma(int count, StringBuilder sb, int incr) {
		if (incr >= 2 && incr+1 == count) {
			sb.append(", and ");
		}
		else if (incr == 1 && incr+1 == count) {
			sb.append(" and ");
		}
		else if (incr < count) {
			sb.append(", ");
		}
	}

    /**
     * Builds the first main tab: the FX Finishes, Lighting and Camera panels, all 600 pixels tall,
     * and the inner tab pane that rebuildCommonTabs fills from them.
     */
    private void create3dAndRenderTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {
        this.renderAnd3DPanel = new JPanel();
        renderAnd3DPanel.setLayout(null);
        renderAnd3DPanel.setBounds(MARGIN, CUR_HEIGHT[0], getContentPane().getWidth(), TABS_HEIGHT);

        // top of tabpane
        CUR_HEIGHT[0] = MARGIN;

        int INNER_TABS_HEIGHT = TABS_HEIGHT - 40;
        createFxFinishesTab(INNER_TABS_HEIGHT, getContentPane().getWidth()
                - MARGIN, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
        createLightingTab(INNER_TABS_HEIGHT, getContentPane().getWidth()
                - MARGIN, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
        createCameraTab(INNER_TABS_HEIGHT, getContentPane().getWidth()
                - MARGIN, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);

        tabsOfCommonSettings = new JTabbedPane();
        tabsOfCommonSettings.setBounds(0, MARGIN, getContentPane().getWidth()
                - MARGIN, INNER_TABS_HEIGHT);

        rebuildCommonTabs();
        renderAnd3DPanel.add(tabsOfCommonSettings);
    }

    /**
     * Rounds to the nearest pixel; 8.5 inches at 300 DPI give 2550.
     */
    public static int pixelsFromInches(float inches, float dpi) {
        return Math.round( inches * dpi );
    }

    /**
     * Converts through inches: 21.59 cm / 2.54 = 8.5 inches, 2550 pixels at 300 DPI.
     */
    public static int pixelsFromCm(float cm, float dpi) {
        return Math.round( (cm / 2.54f) * dpi );
    }

    /**
     * Float division, so a DPI of 0 yields infinity or NaN rather than an exception.
     */
    public static float pixelsToInches(float pixels, float dpi) {
        return pixels / dpi;
    }

    /**
     * 2550 pixels at 300 DPI give 8.5 * 2.54 = 21.59 cm.
     */
    public static float pixelsToCm(float pixels, float dpi) {
        return (pixels / dpi)*2.54f;
    }

    /**
     * Sets windowWidth and windowHeight from the resolution choice. Named formats get fixed sizes,
     * WINDOW_3D_SIZE takes the 3D view's size, and CUSTOM takes the pixel fields' values. With a
     * dialog it also selects the choice in resList and refreshes both dimensions' unit fields.
     * Unless optsOnly is set, any choice other than WINDOW_3D_SIZE also resizes the main window
     * when autoUpdateWindow is on.
     */
    public static void updateWindowResChoiceDependencies(FinalRenderOptionsDialog dialog, FinalRenderOptions options, boolean optsOnly)
    {
        // The stored index must be a valid WindowResolution ordinal, or indexing values() throws.
        FinalRenderOptions.WindowResolution choice =
            FinalRenderOptions.WindowResolution.values()[options.getInt("windowResChoice")];

        if( dialog!=null ) {
            dialog.resList.setSelectedIndex(choice.ordinal());
        }

        switch (choice) {
        case WINDOW_3D_SIZE:
            // When the 3D component is null the previous size is kept.
            Component canvas = IceRender.iceRenderClient.get3dComponent();
            if (canvas!=null) {
                options.set("windowWidth", canvas.getWidth());
                options.set("windowHeight", canvas.getHeight());
            }
            break;
        case CUSTOM:
            // Without a dialog there are no fields to read, so CUSTOM keeps the stored size.
            if( dialog!=null ) {
                options.set("windowWidth", ((Number)dialog.widthPixelsText.getValue()).intValue());
                options.set("windowHeight", ((Number)dialog.heightPixelsText.getValue()).intValue());
            }
            break;
        case HDTV_720:
            options.set("windowWidth", 1280);
            options.set("windowHeight", 720);
            break;
        case HDTV_1080:
            options.set("windowWidth", 1920);
            options.set("windowHeight", 1080);
            break;
        case _640x480:
            options.set("windowWidth", 640);
            options.set("windowHeight", 480);
            break;
        case _800x600:
            options.set("windowWidth", 800);
            options.set("windowHeight", 600);
            break;
        case _1024x768:
            options.set("windowWidth", 1024);
            options.set("windowHeight", 768);
            break;
        case _1280x960:
            options.set("windowWidth", 1280);
            options.set("windowHeight", 960);
            break;
        case NTSC:
            options.set("windowWidth", 720);
            options.set("windowHeight", 480);
            break;
        case PAL:
            options.set("windowWidth", 720);
            options.set("windowHeight", 576);
            break;
        }
        if (dialog!=null) {
            int w = options.getInt("windowWidth");
            int h = options.getInt("windowHeight");
            dialog.updateWidths(w);
            dialog.updateHeights(h);
        }
        if (!optsOnly) {
            // The 3D-size choice already follows the main window, so the window is not resized to
            // it.
            if (choice!=FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE) {
                resizeMainWindow(options);
            }
        }
    }
    
    /**
     * Selects the Custom preset and updates the client's menus, unless doUpdatePresets is off.
     * With checkLowMedHigh false it always switches. With it true, only a preset index of 3 or
     * more is switched, so index 1 stays selected while 4 becomes Custom.
     */
    public static void changePresetsToCustom(FinalRenderOptionsDialog dialog,
            FinalRenderOptions options, boolean checkLowMedHigh) {
        if (doUpdatePresets && 
                (!checkLowMedHigh || (checkLowMedHigh && options.presetSettings>=3))  ) {
            options.presetSettings = FinalRenderOptions.PRESET_SETTING_INDEX_CUSTOM;
            // The dialog may be null when options are changed without it.
            if (dialog!=null)
                dialog.presetsList.setSelectedIndex(options.presetSettings);
            IceRender.iceRenderClient.updateMenuItems(options);
        }
    }

    /**
     * Stores enableArrayOfLights without touching any widget.
     */
    public static void setAutoPlaceLightsOption(FinalRenderOptionsDialog dialog,
            FinalRenderOptions options, boolean newSetting) {
        options.set("enableArrayOfLights", newSetting);
    }
    
    /**
     * A PRESET_SETTING_INDEX_LOW of -1 means no Low preset exists, and then no index counts as
     * low.
     */
    public static boolean isPresetLow(int index) {
        boolean rv = false;
        if (FinalRenderOptions.PRESET_SETTING_INDEX_LOW!=-1 &&
                index == FinalRenderOptions.PRESET_SETTING_INDEX_LOW) {
            rv = true;
        }
        return rv;
    }

    /**
     * Sets presetSettings and, for any index other than 0, loads "ICErender.<name>.properties"
     * into the options. For example, "Low (quick preview)" loads "ICErender.low.properties". A
     * caller without a dialog must pass newSettingStr for a nonzero index, because the name can
     * only be looked up through the dialog.
     */
    public static void loadPresetSettingsOption(FinalRenderOptionsDialog dialog,
            FinalRenderOptions options, int newSetting, String newSettingStr,
            boolean optsOnly) {
        options.presetSettings = newSetting;
        // A null name is looked up by index, which needs the dialog's presetNames.
        if (newSettingStr==null && dialog!=null)
            newSettingStr = dialog.presetNames[options.presetSettings];
        if (options.presetSettings != FinalRenderOptions.PRESET_SETTING_INDEX_CUSTOM) {
            // The shared properties are cleared before loading and again afterwards, so keys from
            // an earlier file cannot leak into these options or a later load.
            FinalRenderPropertiesUtility.clear();
            String filenameStr = newSettingStr;

            // load the preset settings into the properties from the file; the factory files are
            // named in lower case
            if (filenameStr.equalsIgnoreCase("Low (quick preview)"))
                filenameStr = "low";
            if (filenameStr.equalsIgnoreCase("Medium"))
                filenameStr = "medium";
            if (filenameStr.equalsIgnoreCase("High (production quality)"))
                filenameStr = "high";
            // Only a successful load copies properties into the options; otherwise they stay as
            // they were apart from presetSettings.
            if (FinalRenderPropertiesUtility.load(
                    FinalRenderPropertiesUtility.PROPERTIES_FILENAME_PREFIX + "." + filenameStr + "."
                            + FinalRenderPropertiesUtility.PROPERTIES_FILENAME_SUFFIX)) {
                options.copyPropertiesToSettings();

                // The Low preset caps the output at 640 by 480 when the 3D view is larger or
                // missing, also resizing the main window unless optsOnly is set.
                if (isPresetLow(options.presetSettings)) {
                    // make sure window is less than or equal to 640 x 480

                    Component canvas = IceRender.iceRenderClient.get3dComponent();
                    if (canvas==null
                            || canvas.getHeight() > 480
                            || canvas.getWidth() > 640) {
                        options.set("windowWidth", 640);
                        options.set("windowHeight", 480);
                        if (!optsOnly) {
                            resizeMainWindow(options);
                        }
                        // The choice then becomes the 3D view size, and the dependencies re-read
                        // the size from the view.
                        options.set("windowResChoice",
                                FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE
                                        .ordinal());
                        updateWindowResChoiceDependencies(dialog, options, optsOnly);
                    }
                }
            }
            FinalRenderPropertiesUtility.clear();
        }
        // The dialog reloads every widget, including for the Custom index.
        if (dialog!=null)
            dialog.updateUIItems();
        if (!optsOnly)
            IceRender.iceRenderClient.updateMenuItems(options);
    }

    /**
     * Copies the auto-render size and a fixed set of quality defaults into options without
     * touching the dialog. Named sizes come from the auto preset choice. WINDOW_3D_SIZE uses
     * either the live 3D view size or the auto options' own width and height.
     */
    public static void setFactoryAutoSettingsToOptions(FinalRenderOptions options) {

        AutoRenderOptions autoOptions = IceRender.getAutoOptionsToRenderWith();


        switch (autoOptions.getPresetChoice()) {
        case _1920x1080:
        case _1280x720:
        case _640x480:
            options.set("windowWidth",autoOptions.getPresetChoice().getWidth());
            options.set("windowHeight",autoOptions.getPresetChoice().getHeight());
            break;
        case WINDOW_3D_SIZE:

            if (autoOptions.useCurrentScreenSize())
            {
                // user has selected currently chosen screen size
                Component canvas = IceRender.iceRenderClient.get3dComponent();
                Rectangle r = canvas.getBounds();
                int image_width = r.width;
                int image_height = r.height;
                options.set("windowWidth", image_width);
                options.set("windowHeight", image_height);
            }
            else {
                // user has selected a custom set of x,y in screen units
                options.set("windowWidth",autoOptions.getWidth());
                options.set("windowHeight",autoOptions.getHeight());
            }
            break;
        }
        // A stored 3D-size choice is replaced by 640x480, though the width and height set above
        // stay as they are.
        if( options.getInt("windowResChoice") ==
            FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE.ordinal() )
        {
            options.set("windowResChoice",FinalRenderOptions.WindowResolution._640x480.ordinal());
        }

        options.set("aa enable", true); // enable AA
        options.set("aa minrate", -1);  // min AA value
        options.set("aa maxrate", 2);   // max AA value
        options.set("aa threshold", 0.065f); // AA threshold

        // FX Finishes
        options.set("materialsEnable", true);
        
        options.set("giEnable", false);

        options.set("aoEnable", true);
        options.set("aoSamples", 64);
        options.set("aoDistance", 48);
        options.set("aoDark", new float[]{0, 0, 0});
        options.set("aoBright", new float[]{1, 1, 1});

        // Lighting
        options.set("mspUseInstances", false);
        options.set("enableAutoLighting", true); // use auto-lighting feature
        options.set("enableArrayOfLights", false);
        options.set("enableEnvironmentLight", false);
        options.set("enableToneMapping", true);
        options.set("backgroundSource", FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal());
    }
    
    /**
     * Applies the Low, Medium or High factory values to options and, with a dialog, mirrors the
     * affected switches and lists into its widgets. Low turns FX finishes and global illumination
     * off and caps the output at 640 by 480 as loadPresetSettingsOption does. Medium and High turn
     * both on and differ in AA rates, GI sampling and shadow settings.
     */
    public static void setFactoryPresetSettingsOption(
            FinalRenderOptionsDialog dialog, FinalRenderOptions options,
            FinalRenderOptions.PresetFactorySettings newSetting, boolean optsOnly) {
    
        options.presetFactorySettings = newSetting;
    
        switch (options.presetFactorySettings) {
        case LOW:
            options.set("aa enable", true); // enable AA
            options.set("aa minrate", -1);  // min AA value
            options.set("aa maxrate", 2);   // max AA value
            options.set("aa threshold", 0.065f); // AA threshold

            options.set("overrideAboveObjectsHeight", false);
            options.set("lightPhotonsOverride", false);

            options.set("materialsEnable", false);
            if (dialog!=null) {
                dialog.useFXFinishesRadioButton.setSelected(
                        options.getBoolean("materialsEnable") );
                dialog.doNotUseFXFinishesRadioButton.setSelected(
                        !options.getBoolean("materialsEnable") );
            }
            
            options.set("giEnable", false);
            if (dialog!=null) {
                dialog.enableGI.setSelected( options.getBoolean("giEnable") );
            }

            options.set("arrayShadowType", FinalRenderOptions.ShadowType.SHADOWMAP.ordinal());
            if (dialog!=null) {
                dialog.shadTypeList.setSelectedIndex(options.getInt("arrayShadowType"));
            }

            options.set("arrayShadowQuality", FinalRenderOptions.ShadowQuality.MEDIUM.ordinal());
            if (dialog!=null) {
                dialog.shadQualityList.setSelectedIndex(options.getInt("arrayShadowQuality"));
            }
            
            options.set("enableToneMapping", true);
            if (dialog!=null) {
                dialog.enableToneCheck.setSelected(options.getBoolean("enableToneMapping"));
                FinalRenderOptionsDialog.enableComponents(dialog.toneInnerPanel, 
                        options.getBoolean("enableToneMapping"));
            }

            // The cap applies when the 3D view is larger than 640 by 480 or missing.
            Component canvas = IceRender.iceRenderClient.get3dComponent();
            if (canvas==null
                    || canvas.getHeight() > 480
                    || canvas.getWidth() > 640) {
                options.set("windowWidth", 640);
                options.set("windowHeight", 480);
                if (!optsOnly) {
                    resizeMainWindow(options);
                }
                options.set("windowResChoice",
                        FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE
                                .ordinal());
                updateWindowResChoiceDependencies(dialog, options, optsOnly);
            }

            break;
        case MEDIUM:

            options.set("aa enable", true); // enable AA
            options.set("aa minrate", 0);   // min AA value
            options.set("aa maxrate", 2);   // max AA value
            options.set("aa threshold", 0.06f); // AA threshold
            options.set("giAqmcMinRate", -5);
            options.set("giAqmcMaxRate", -2);
            options.set("giAqmcMinRays", 4);
            options.set("giAqmcMaxRays", 64);
            options.set("giAqmcNoiseError", 0.12f);
            options.set("giAqmcInterpSamples", 100);
            options.set("giDetailsEnable", true);
            options.set("giDetailsDistance", 25);
            options.set("giDetailsSamples", 32);
            options.set("giAqmcUseDecay", true);
            options.set("giAqmcDecayDist", 360);

            options.set("overrideAboveObjectsHeight", false);
            options.set("lightPhotonsOverride", false);

            options.set("materialsEnable", true);
            if (dialog!=null) {
                dialog.useFXFinishesRadioButton.setSelected(
                        options.getBoolean("materialsEnable") );
                dialog.doNotUseFXFinishesRadioButton.setSelected(
                        !options.getBoolean("materialsEnable") );
            }

            options.set("giEnable", true);
            if (dialog!=null) {
                dialog.enableGI.setSelected( options.getBoolean("giEnable") );
            }

            options.set("giQuality", 0);
            if (dialog!=null) {
                dialog.GIQualitySlider.setValue((options.getInt("giQuality")));
            }
            
            options.set("arrayShadowType", FinalRenderOptions.ShadowType.SHADOWMAP.ordinal());
            if (dialog!=null) {
                dialog.shadTypeList.setSelectedIndex(options.getInt("arrayShadowType"));
            }
    
            options.set("arrayShadowQuality", FinalRenderOptions.ShadowQuality.HIGH.ordinal());
            if (dialog!=null) {
                dialog.shadQualityList.setSelectedIndex(options.getInt("arrayShadowQuality"));
            }
            
            options.set("enableToneMapping", true);
            if (dialog!=null) {
                dialog.enableToneCheck.setSelected(options.getBoolean("enableToneMapping"));
                FinalRenderOptionsDialog.enableComponents(dialog.toneInnerPanel, 
                        options.getBoolean("enableToneMapping"));
            }
            break;
        case HIGH:

            options.set("aa enable", true); // enable AA
            options.set("aa minrate", 1);   // min AA value
            options.set("aa maxrate", 2);   // max AA value
            options.set("aa threshold", 0.05f); // AA threshold
            options.set("giAqmcMinRate", -2);
            options.set("giAqmcMaxRate", -2);
            options.set("giAqmcMinRays", 64);
            options.set("giAqmcMaxRays", 1282);
            options.set("giAqmcNoiseError", 0.01f);
            options.set("giAqmcInterpSamples", 150);
            options.set("giDetailsEnable", true);
            options.set("giDetailsDistance", 62.5f);
            options.set("giDetailsSamples", 144);
            options.set("giAqmcUseDecay", true);
            options.set("giAqmcDecayDist", 360);

            options.set("overrideAboveObjectsHeight", false);
            options.set("lightPhotonsOverride", false);
            
            options.set("materialsEnable", true);
            if (dialog!=null) {
                dialog.useFXFinishesRadioButton.setSelected(
                        options.getBoolean("materialsEnable") );
                dialog.doNotUseFXFinishesRadioButton.setSelected(
                        !options.getBoolean("materialsEnable") );
            }

            options.set("giEnable", true);
            if (dialog!=null) {
                dialog.enableGI.setSelected( options.getBoolean("giEnable") );
            }
            
            options.set("giQuality", 10);
            if (dialog!=null) {
                dialog.GIQualitySlider.setValue((options.getInt("giQuality")));
            }
            
            options.set("arrayShadowType", FinalRenderOptions.ShadowType.AREASHADOWS.ordinal());
            if (dialog!=null) {
                dialog.shadTypeList.setSelectedIndex(options.getInt("arrayShadowType"));
            }
    
            options.set("arrayShadowQuality", FinalRenderOptions.ShadowQuality.MEDIUM.ordinal());
            if (dialog!=null) {
                dialog.shadQualityList.setSelectedIndex(options.getInt("arrayShadowQuality"));
            }
            
            options.set("enableToneMapping", true);
            if (dialog!=null) {
                dialog.enableToneCheck.setSelected(options.getBoolean("enableToneMapping"));
                FinalRenderOptionsDialog.enableComponents(dialog.toneInnerPanel, 
                        options.getBoolean("enableToneMapping"));
            }
            break;
        }

        // The client's menus are refreshed unless optsOnly is set.
        if (!optsOnly) {
            IceRender.iceRenderClient.updateMenuItems(options);
        }
    }


// ----------------------------------------------------------------------------------------------
// overridden base class methods


	@Override
	public void
	actionPerformed(ActionEvent e)
	{
		// Branches that set changed end in changePresetsToCustom with checkLowMedHigh true, which
		// leaves preset indices below 3 selected. Branches that call changePresetsToCustom with
		// false themselves switch any preset to Custom as soon as their option changes.
		boolean changed = false;
		if (e.getSource().equals(allButton))
		{
			changed = this.currentOptions.set("numProcessorsChoice", 0);
		}
		else if (e.getSource().equals(customButton))
		{
			changed = this.currentOptions.set("numProcessorsChoice", 1);
		}
		else if (e.getSource().equals(bgndMapList))
		{
			changed = this.currentOptions.set("backgroundMapProjType",
					bgndMapList.getSelectedIndex());
		}
		else if (e.getSource().equals(resList))
		{
			// A resolution change does not set changed. The preset becomes Custom only when it is
			// Low and the new size exceeds 640 by 480.
			if (this.currentOptions.set("windowResChoice",
					resList.getSelectedIndex()))
			{
				updateWindowResChoiceDependencies(this,
						this.currentOptions, false);

				// if presets are low, but resolution is set to a big number,
				// revert presets to custom
				if (isPresetLow(this.currentOptions.presetSettings))
				{
					if (this.currentOptions.getInt("windowHeight") > 480 ||
							this.currentOptions.getInt("windowWidth") > 640)
					{
						changePresetsToCustom(this, this.currentOptions, false);
					}
				}
			}
		}
		else if (e.getSource().equals(keepList))
		{
			changed = this.currentOptions.set("keepUnit",
					keepList.getSelectedIndex());
		}
		else if (e.getSource() == chooseFileButton)
		{
			// Handle open button action.
			int returnVal = chooser.showOpenDialog(FinalRenderOptionsDialog.this);

			// Cancelling the chooser leaves the folder unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = chooser.getSelectedFile();
				this.currentOptions.outputFilePath = selectedFile.getAbsolutePath();
				// A trailing separator is added only when missing, so the stored path always ends
				// with a separator before a file name is appended.
				if (!this.currentOptions.outputFilePath.endsWith(File.separator))
					this.currentOptions.outputFilePath += File.separator;
				// The next choice opens at the chosen folder.
				chooser.setCurrentDirectory(selectedFile);

				// reset file numbering
				FinalRenderOptions.uniqueFileNumber = 0;

				// update output filename
				IceRender.updateFinalRenderOutputFilename();
			}
		}
		else if (e.getSource() == restoreDefaultsButton)
		{
			System.out.println("Render Settings: restore defaults clicked");
			restoreDefaults();
		}
		else if (e.getSource() == saveSettingsButton)
		{
			System.out.println("Render Settings: save settings clicked");
			saveSettings();
		}
		else if (e.getSource() == okButton)
		{
			System.out.println("Render Settings: okButton clicked");
			okOptions();
		}
		else if (e.getSource() == okRenderButton)
		{
			System.out.println("Render Settings: apply & render clicked");
			applyOptions();
		}
		else if (e.getSource() == cancelButton)
		{
			System.out.println("Render Settings: cancel clicked");
			cancelOptions();
			// Cancel also tells the client to undo the live lighting preview that brightness edits
			// started.
			IceRender.iceRenderClient.updateDynamicLightingCancel();
		}
		else if (e.getSource() == useFXFinishesRadioButton)
		{
			// Each radio fires only for itself, so each handler computes materialsEnable from its
			// own selection.
			if (this.currentOptions.set("materialsEnable", useFXFinishesRadioButton.isSelected()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == doNotUseFXFinishesRadioButton)
		{
			if (this.currentOptions.set("materialsEnable", !doNotUseFXFinishesRadioButton.isSelected()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == use3dViewRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.USE_3D_VIEW.ordinal());
			// Every background source change re-evaluates whether the mapping list applies.
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndColorRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.COLOR.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndPresetRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.PRESET_IMAGE.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndCustomRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.USER_IMAGE.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndColorButton)
		{
			float[] backgroundColor = this.currentOptions.getColor("backgroundColor");

			// showDialog returns null when the user cancels, leaving the color unchanged.
			Color newColor = JColorChooser.showDialog(
					FinalRenderOptionsDialog.this,
					"Choose Background Color",
					new Color(backgroundColor[0], backgroundColor[1], backgroundColor[2]));

			if (newColor != null)
			{
				// Components map from 0..255 to 0..1, so 128 becomes about 0.502.
				backgroundColor[0] = newColor.getRed() / 255.0f; 
				backgroundColor[1] = newColor.getGreen() / 255.0f; 
				backgroundColor[2] = newColor.getBlue() / 255.0f; 
				changed = this.currentOptions.set("backgroundColor",
						backgroundColor);
				bgndColorButton.setBackground(newColor);
			}
		}
		else if (e.getSource() == bgndFilenameButton)
		{
			// Handle open button action.
			int returnVal = bgndChooser.showOpenDialog(FinalRenderOptionsDialog.this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = bgndChooser.getSelectedFile();
				// Choosing an image also selects the user-image source and its radio, so the file
				// takes effect without a second click.
				changed = this.currentOptions.set(
						"backgroundUserImageFile",
						selectedFile.getAbsolutePath());
				bgndChooser.setCurrentDirectory(selectedFile);

				// update filename text box
				bgndFilenameText.setText(this.currentOptions.
						getString("backgroundUserImageFile"));

				// update custom radio button too
				changed |= this.currentOptions.set("backgroundSource",
						ColorSourceType.USER_IMAGE.ordinal());
				bgndCustomRadioButton.setSelected(true);

				// update list of items
				updateBackgroundMappingItems();
			}
		}
		else if (e.getSource() == environmentBackgroundRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.BACKGROUND.ordinal());
		}
		else if (e.getSource() == environmentColorRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.COLOR.ordinal());
		}
		else if (e.getSource() == environmentPresetRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.PRESET_IMAGE.ordinal());
		}
		else if (e.getSource() == environmentCustomRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.USER_IMAGE.ordinal());
		}
		else if (e.getSource() == environmentColorButton)
		{
			float[] environmentLightColor = this.currentOptions.getColor("environmentLightColor");

			Color newColor = JColorChooser.showDialog(
					FinalRenderOptionsDialog.this,
					"Choose Environment Color",
					new Color(environmentLightColor[0], environmentLightColor[1], environmentLightColor[2]));

			if (newColor != null)
			{
				environmentLightColor[0] = newColor.getRed() / 255.0f; 
				environmentLightColor[1] = newColor.getGreen() / 255.0f; 
				environmentLightColor[2] = newColor.getBlue() / 255.0f; 
				changed = this.currentOptions.set("environmentLightColor",
						environmentLightColor);
				environmentColorButton.setBackground(newColor);
			}
		}
		else if (e.getSource() == environmentFilenameButton)
		{
			// Handle open button action.
			int returnVal = bgndChooser.showOpenDialog(FinalRenderOptionsDialog.this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = bgndChooser.getSelectedFile();
				changed = this.currentOptions.set(
						"environmentLightUserImageFile",
						selectedFile.getAbsolutePath());
				bgndChooser.setCurrentDirectory(selectedFile);

				// update filename text box
				environmentFilenameText.setText(this.currentOptions.
						getString("environmentLightUserImageFile"));

				// update custom radio button too
				changed |= this.currentOptions.set("environmentLightSourceChoice",
						ColorSourceType.USER_IMAGE.ordinal());
				environmentCustomRadioButton.setSelected(true);
			}
		}
		else if (e.getSource() == presetsList)
		{
			// disable so only apply preset
			doUpdatePresets = false;
			// Loading pushes many values into widgets whose listeners would otherwise call
			// changePresetsToCustom and replace the preset just chosen.
			loadPresetSettingsOption(this, this.currentOptions, presetsList.getSelectedIndex(), null, doOptsOnly);
			doUpdatePresets = true;
		}
		else if (e.getSource() == placementList)
		{
			changed = this.currentOptions.set("arrayPlacementChoice",
					placementList.getSelectedIndex());

			updatePlacementPane(this.currentOptions);
		}
		else if (e.getSource() == arrayList)
		{
			changed = this.currentOptions.set("arrayNumberAboveCamera",
					arrayList.getSelectedIndex());
		}
		else if (e.getSource() == array2List)
		{
			changed = this.currentOptions.set("arrayNumberAboveObjects",
					array2List.getSelectedIndex());
		}
		else if (e.getSource() == shadTypeList)
		{
			if (this.currentOptions.set("arrayShadowType",
					shadTypeList.getSelectedIndex()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == shadQualityList)
		{
			if (this.currentOptions.set("arrayShadowQuality",
					shadQualityList.getSelectedIndex()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == toneList)
		{
			changed = this.currentOptions.set("toneMethod",
					toneList.getSelectedIndex());
		}
		else if (e.getSource() == fovPresetList)
		{
			if (!fovUpdating)
			{
				// The guard keeps the slider and text changes below from re-entering through their
				// own events.
				fovUpdating = true;
				int index = fovPresetList.getSelectedIndex();
				// Choosing Custom leaves the current angle alone.
				if (index != LensChoices.CUSTOM.ordinal())
				{
					// The combo index doubles as a LensChoices ordinal.
					float fov = LensChoices.values()[index].getFov();
					fovText.setValue(Float.valueOf(fov));
					fovSlider.setValue((int) fov);
					updateCanvasFOV(fov);
				}
				fovUpdating = false;
			}
		}
		else if (e.getSource() == arrayColorButton)
		{
			float[] arrayColor = this.currentOptions.getColor("arrayColor");

			Color newColor = JColorChooser.showDialog(
					FinalRenderOptionsDialog.this,
					"Choose Array of Lights Color",
					new Color(arrayColor[0], arrayColor[1], arrayColor[2]));

			if (newColor != null)
			{
				arrayColor[0] = newColor.getRed() / 255.0f; 
				arrayColor[1] = newColor.getGreen() / 255.0f; 
				arrayColor[2] = newColor.getBlue() / 255.0f; 
				changed = this.currentOptions.set("arrayColor",
						arrayColor);
				arrayColorButton.setBackground(newColor);
			}
		}

		if (changed)
			changePresetsToCustom(this, this.currentOptions, true);
	}


// ----------------------------------------------------------------------------------------------
// utility methods

	private static void
	resizeMainWindow(FinalRenderOptions options)
	{
		// Resizes the main window to the output size only when autoUpdateWindow is on.
		if (options.getBoolean("autoUpdateWindow"))
			IceRender.resizeMainWindow(options.getInt("windowWidth"),
					options.getInt("windowHeight"), true);
	}

  @Override
  public void propertyChange(final PropertyChangeEvent e) {
    boolean changed = false; // used to switch the low/med/high selector to custom if the
                             // current setting has changed.
    if (e.getSource().equals(customText)) {
      // A count above the machine's available processors is lowered to that number, so 16 on an
      // 8-processor machine becomes 8. The field is then reset from the stored value.
      final int processorsNum = Runtime.getRuntime().availableProcessors();
      int newProc = ((Number) customText.getValue()).intValue();
      if (newProc > processorsNum) {
        newProc = processorsNum;
        customText.setValue(processorsNum);
      }
      changed = currentOptions.set("numProcessors", newProc);
      customText.setValue(currentOptions.getInt("numProcessors"));
    } else if (e.getSource().equals(dpiText)) {
      // Changing DPI keeps one unit fixed. keepUnit 1 recomputes pixels from the inch fields and 2
      // from the centimetre fields; any other value keeps the pixels and recomputes inches and
      // centimetres. For example, 3 inches going from 100 to 200 DPI becomes 600 pixels instead of
      // 300.
      final int oldW = currentOptions.getInt("windowWidth");
      final int oldH = currentOptions.getInt("windowHeight");
      changed = currentOptions.set("dpi", ((Number) dpiText.getValue()).intValue());
      dpiText.setValue(Integer.valueOf(currentOptions.getInt("dpi")));

      if (currentOptions.getInt("keepUnit") == 1) {
        changed |= currentOptions.set("windowWidth", FinalRenderOptionsDialog.pixelsFromInches(
            ((Number) widthInText.getValue()).floatValue(), currentOptions.getInt("dpi")));
        changed |= currentOptions.set("windowHeight", FinalRenderOptionsDialog.pixelsFromInches(
            ((Number) heightInText.getValue()).floatValue(), currentOptions.getInt("dpi")));
      } else if (currentOptions.getInt("keepUnit") == 2) {
        changed |= currentOptions.set("windowWidth", FinalRenderOptionsDialog.pixelsFromCm(
            ((Number) widthCmText.getValue()).floatValue(), currentOptions.getInt("dpi")));
        changed |= currentOptions.set("windowHeight", FinalRenderOptionsDialog.pixelsFromCm(
            ((Number) heightCmText.getValue()).floatValue(), currentOptions.getInt("dpi")));
      }

      // These store the sizes and refill every unit field for the new DPI.
      changed |= updateWidths(currentOptions.getInt("windowWidth"));
      changed |= updateHeights(currentOptions.getInt("windowHeight"));

      // If a fixed physical size changed the pixel count, the choice can no longer be a named
      // format and becomes CUSTOM.
      if ((currentOptions.getInt("keepUnit") > 0) && ((oldW != currentOptions.getInt("windowWidth")) || (oldH != currentOptions.getInt("windowHeight")))
          && (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal())) {
        changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
        FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
      }
    } else if (e.getSource().equals(widthPixelsText)) {
      // Skipped while updateWidths writes the fields, so its own writes do not come back here.
      if (allowWidthChange) {
        changed = currentOptions.set("windowWidth", ((Number) widthPixelsText.getValue()).intValue());
        updateWidths(currentOptions.getInt("windowWidth"));
        // Any manual size edit turns the resolution choice into CUSTOM, and the dependencies then
        // read the size back from the pixel fields.
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        // Resizes the main window to match when autoUpdateWindow is on.
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(widthInText)) {
      if (allowWidthChange) {
        final float inches = ((Number) widthInText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromInches(inches, currentOptions.getInt("dpi"));
        // updateWidths stores the converted pixel count; nothing else writes windowWidth in this
        // branch.
        changed = updateWidths(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(widthCmText)) {
      if (allowWidthChange) {
        final float cm = ((Number) widthCmText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromCm(cm, currentOptions.getInt("dpi"));
        changed = updateWidths(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(heightPixelsText)) {
      if (allowHeightChange) {
        changed = currentOptions.set("windowHeight", ((Number) heightPixelsText.getValue()).intValue());
        changed |= updateHeights(currentOptions.getInt("windowHeight"));
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(heightInText)) {
      if (allowHeightChange) {
        final float inches = ((Number) heightInText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromInches(inches, currentOptions.getInt("dpi"));
        changed = updateHeights(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(heightCmText)) {
      if (allowHeightChange) {
        final float cm = ((Number) heightCmText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromCm(cm, currentOptions.getInt("dpi"));
        changed = updateHeights(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(brightnessText)) {
      // A text edit stores the value, shows it back in the field, and moves the slider, capped at
      // 1000. On a change it also updates the client's live lighting preview.
      changed = currentOptions.set("lightBrightness", ((Number) brightnessText.getValue()).floatValue());
      brightnessText.setValue(Float.valueOf(currentOptions.getFloat("lightBrightness")));
      brightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("lightBrightness") * 100f)));
      if (changed) {
        IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
      }
    } else if (e.getSource().equals(ambientText)) {
      changed = currentOptions.set("lightAmbient", ((Number) ambientText.getValue()).floatValue());
      ambientText.setValue(Float.valueOf(currentOptions.getFloat("lightAmbient")));
      ambientSlider.setValue(Math.min(100, (int) (currentOptions.getFloat("lightAmbient") * 100f)));
      if (changed) {
        IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
      }
    } else if (e.getSource().equals(environmentBrightnessText)) {
      changed = currentOptions.set("environmentLightBrightness", ((Number) environmentBrightnessText.getValue()).floatValue());
      environmentBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("environmentLightBrightness")));
      environmentBrightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("environmentLightBrightness") * 100f)));
    } else if (e.getSource().equals(reflText)) {
      changed = currentOptions.set("floorReflectivity", ((Number) reflText.getValue()).floatValue());
      reflText.setValue(Float.valueOf(currentOptions.getFloat("floorReflectivity")));
      reflSlider.setValue((int) currentOptions.getFloat("floorReflectivity"));
    } else if (e.getSource().equals(dofDistanceText)) {
      changed = currentOptions.set("dofFocalDistance", ((Number) dofDistanceText.getValue()).floatValue());
      dofDistanceText.setValue(Float.valueOf(currentOptions.getFloat("dofFocalDistance")));
    } else if (e.getSource().equals(dofApertureText)) {
      changed = currentOptions.set("dofAperture", ((Number) dofApertureText.getValue()).floatValue());
      dofApertureText.setValue(Float.valueOf(currentOptions.getFloat("dofAperture")));
      dofApertureSlider.setValue((int) (currentOptions.getFloat("dofAperture") * 100f));
    } else if (e.getSource().equals(dofQualityText)) {
      changed = currentOptions.set("dofQualitySamples", ((Number) dofQualityText.getValue()).intValue());
      dofQualityText.setValue(Integer.valueOf(currentOptions.getInt("dofQualitySamples")));
      dofQualitySlider.setValue(currentOptions.getInt("dofQualitySamples"));
    } else if (e.getSource().equals(aoQualityText)) {
      changed = currentOptions.set("aoSamples", ((Number) aoQualityText.getValue()).intValue());
      aoQualityText.setValue(Integer.valueOf(currentOptions.getInt("aoSamples")));
      aoQualitySlider.setValue(currentOptions.getInt("aoSamples"));
    } else if (e.getSource() == safeNumberText) {
      changed = currentOptions.set("arrayLimitNumberOfLights", ((Number) safeNumberText.getValue()).intValue());
      safeNumberText.setValue(Integer.valueOf(currentOptions.getInt("arrayLimitNumberOfLights")));
    } else if (e.getSource().equals(aaMinRateText)) {
      changed = currentOptions.set("aa minrate", ((Number) aaMinRateText.getValue()).intValue());
      aaMinRateText.setValue(Integer.valueOf(currentOptions.getInt("aa minrate")));
    } else if (e.getSource().equals(aaMaxRateText)) {
      changed = currentOptions.set("aa maxrate", ((Number) aaMaxRateText.getValue()).intValue());
      aaMaxRateText.setValue(Integer.valueOf(currentOptions.getInt("aa maxrate")));
    } else if (e.getSource().equals(aaThresholdText)) {
      changed = currentOptions.set("aa threshold", ((Number) aaThresholdText.getValue()).floatValue());
      aaThresholdText.setValue(Float.valueOf(currentOptions.getFloat("aa threshold")));
    } else if (e.getSource().equals(fovText)) {
      if (!fovUpdating) { // prevent event loop between updateCanvasFOV and fovText
        // setValue
        fovUpdating = true;

        // Typed angles are clamped to the slider's 5..175 range, and the field is corrected to
        // show the clamped value.
        float fov = ((Number) fovText.getValue()).floatValue();
        if (fov < 5f) {
          fov = 5f;
          fovText.setValue(Float.valueOf(fov));
        } else if (fov > 175.0f) {
          fov = 175f;
          fovText.setValue(Float.valueOf(fov));
        }

        fovSlider.setValue((int) fov);
        fovPresetList.setSelectedIndex(fovAngleToIndex(fov));

        // fovUpdating stays raised until after the 3D view has the new angle.
        updateCanvasFOV(fov);
        fovUpdating = false;
      }
    } else if (e.getSource().equals(arrayText)) {
      changed = currentOptions.set("arrayBrightness", ((Number) arrayText.getValue()).floatValue());
      final Float val = Float.valueOf(currentOptions.getFloat("arrayBrightness"));
      arrayText.setValue(val);
      arraySlider.setValue((int) (currentOptions.getFloat("arrayBrightness") * 100f));
    } else if (e.getSource().equals(arrayHeightText)) {
      changed = currentOptions.set("aboveCameraHeight", ((Number) arrayHeightText.getValue()).floatValue());
      arrayHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
    } else if (e.getSource().equals(aoDistanceText)) {
      changed = currentOptions.set("aoDistance", ((Number) aoDistanceText.getValue()).floatValue());
      aoDistanceText.setValue(Float.valueOf(currentOptions.getFloat("aoDistance")));
    } else if (aoDarkText != null && e.getSource().equals(aoDarkText)) {
      changed = currentOptions.set("aoDark", ((Number) aoDarkText.getValue()).floatValue());
      aoDarkText.setValue(Float.valueOf(currentOptions.getFloat("aoDark")));
    } else if (aboveObjectsHeightText != null && e.getSource().equals(aboveObjectsHeightText)) {
      changed = currentOptions.set("aboveObjectsHeight", ((Number) aboveObjectsHeightText.getValue()).floatValue());
      aboveObjectsHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveObjectsHeight")));
    } else if (e.getSource().equals(lightgridHeightText)) {
      changed = currentOptions.set("aboveCameraHeight", ((Number) lightgridHeightText.getValue()).floatValue());
      lightgridHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
    } else if (e.getSource().equals(lightgridSpacingText)) {
      changed = currentOptions.set("lightGridSpacing", ((Number) lightgridSpacingText.getValue()).floatValue());
      lightgridSpacingText.setValue(Float.valueOf(currentOptions.getFloat("lightGridSpacing")));
    } else if (e.getSource().equals(lightgridOffsetXText)) {
      changed = currentOptions.set("lightGridOffsetX", ((Number) lightgridOffsetXText.getValue()).floatValue());
      lightgridOffsetXText.setValue(Float.valueOf(currentOptions.getFloat("lightGridOffsetX")));
    } else if (e.getSource().equals(lightgridOffsetYText)) {
      changed = currentOptions.set("lightGridOffsetY", ((Number) lightgridOffsetYText.getValue()).floatValue());
      lightgridOffsetYText.setValue(Float.valueOf(currentOptions.getFloat("lightGridOffsetY")));
    } else if (e.getSource().equals(toneBrightnessText)) {
      changed = currentOptions.set("toneBrightness", ((Number) toneBrightnessText.getValue()).floatValue());
      toneBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("toneBrightness")));
    } else if (e.getSource().equals(toneDarknessText)) {
      changed = currentOptions.set("toneDarkness", ((Number) toneDarknessText.getValue()).floatValue());
      toneDarknessText.setValue(Float.valueOf(currentOptions.getFloat("toneDarkness")));
    } else if (e.getSource().equals(bakeWidthText)) {
      changed = currentOptions.set("bakeEdgeWidth", ((Number) bakeWidthText.getValue()).intValue());
      bakeWidthText.setValue(Integer.valueOf(currentOptions.getInt("bakeEdgeWidth")));
    } else if (e.getSource().equals(glassText)) {
      changed = currentOptions.set("glassIOR", ((Number) glassText.getValue()).floatValue());
      final Float val = Float.valueOf(currentOptions.getFloat("glassIOR"));
      glassText.setValue(val);
      glassSlider.setValue((int) (currentOptions.getFloat("glassIOR") * 100f));
    } else if (e.getSource().equals(shadowSoftnessText)) {
      changed = currentOptions.set("arrayShadowSoftness", ((Number) shadowSoftnessText.getValue()).floatValue());
      shadowSoftnessText.setValue(currentOptions.getFloat("arrayShadowSoftness"));
    }
    // With checkLowMedHigh true only a preset index of 3 or more switches to Custom.
    if (changed) {
      changePresetsToCustom(this, currentOptions, true);
    }
  }

  /**
   * Hands the angle and the 3D component's current width and height to the client, which sets the
   * view's field of view from them.
   */
  private void updateCanvasFOV(final float fov) {
    final Component canvas = IceRender.iceRenderClient.get3dComponent();
    final Rectangle r = canvas.getBounds();
    final int image_width = r.width;
    final int image_height = r.height;
    IceRender.iceRenderClient.setFieldOfViewByHorzAngle(fov, image_width, image_height);
  }

  /**
   * Stores a width of at least one pixel, so 0 becomes 1, and refills the pixel, inch and
   * centimetre fields from the stored DPI. Returns whether the stored width changed.
   */
  public boolean updateWidths(int pixels) {
    if (pixels < 1)
      pixels = 1;
    final boolean rv = currentOptions.set("windowWidth", pixels);

    // Temporarily disable width updates while setting values, otherwise setting the
    // Pixels value, for example, will result in re-calculating the inches and cm
    // values.
    final boolean backup = allowWidthChange;
    allowWidthChange = false;

    widthPixelsText.setValue(Integer.valueOf(pixels));
    widthInText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToInches(pixels, currentOptions.getInt("dpi"))));
    widthCmText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToCm(pixels, currentOptions.getInt("dpi"))));

    // The previous guard value is restored rather than set to true, so a nested call keeps the
    // outer caller's state.
    allowWidthChange = backup;
    return rv;
  }

  /**
   * Height counterpart of updateWidths, with the same one-pixel minimum and the same return value.
   */
  public boolean updateHeights(int pixels) {
    if (pixels < 1)
      pixels = 1;
    final boolean rv = currentOptions.set("windowHeight", pixels);

    // See comment in updateWidths().
    final boolean backup = allowHeightChange;
    allowHeightChange = false;

    heightPixelsText.setValue(Integer.valueOf(pixels));
    heightInText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToInches(pixels, currentOptions.getInt("dpi"))));
    heightCmText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToCm(pixels, currentOptions.getInt("dpi"))));

    allowHeightChange = backup;
    return rv;
  }

    /**
     * Each slider writes its option scaled back from slider units and mirrors it into its text
     * field. Most sliders store on every step while dragging; the GI slider waits for release, and
     * the FOV slider only moves the camera.
     */
    public void stateChanged(ChangeEvent e) {
        boolean changed = false;

        if (e.getSource().equals(GIQualitySlider)) {
            // Skipping intermediate drag positions stores only the final quality.
            if (!GIQualitySlider.getValueIsAdjusting()) {
                if (currentOptions.set("giQuality", GIQualitySlider.getValue())) // If we changed something, then there is no longer any preset in place, it is custom
                    changePresetsToCustom(this, currentOptions, false);
            }
        }
        else if (e.getSource().equals(fovSlider)) {
            if (!fovUpdating) { // This if avoids recursive infinite loop
                fovUpdating = true;

                float fov = (float)fovSlider.getValue();
                fovText.setValue(Float.valueOf(fov));
                fovPresetList.setSelectedIndex(fovAngleToIndex(fov));
                updateCanvasFOV(fov);

                fovUpdating = false;
            }
        }
        else if (e.getSource().equals(dofApertureSlider)) {
            // Slider units are hundredths, so 35 becomes an aperture of 0.35.
            float aper = (float)dofApertureSlider.getValue() / 100.0f;
            changed = currentOptions.set("dofAperture", aper);

            dofApertureText.setValue(Float.valueOf(currentOptions.getFloat("dofAperture")));
        }
        else if (e.getSource().equals(dofQualitySlider)) {
            int quality = dofQualitySlider.getValue();
            changed = currentOptions.set("dofQualitySamples", quality);

            dofQualityText.setValue(currentOptions.getInt("dofQualitySamples"));
        }
        else if (e.getSource().equals(aoQualitySlider)) {
            int quality = aoQualitySlider.getValue();
            changed = currentOptions.set("aoSamples", quality);

            aoQualityText.setValue(currentOptions.getInt("aoSamples"));
        }
        else if (e.getSource().equals(reflSlider)) {
            float refl = (float)reflSlider.getValue();
            changed = currentOptions.set("floorReflectivity", refl);

            reflText.setValue(Float.valueOf(currentOptions.getFloat("floorReflectivity")));
        }
        else if (e.getSource().equals(glassSlider)) {
            float glassIOR = (float)glassSlider.getValue();
            changed = currentOptions.set("glassIOR", glassIOR / 100.0f);

            // Above 1.0 the index is rounded to one decimal: slider 157 gives 1.57, stored as 1.6.
            if (currentOptions.getFloat("glassIOR") > 1.0f)
                currentOptions.set("glassIOR", (float)Math.round(currentOptions.getFloat("glassIOR") * 10) / 10);

            glassText.setValue(Float.valueOf(currentOptions.getFloat("glassIOR")));
        }
        else if (e.getSource().equals(arraySlider)) {
            float bright = (float)arraySlider.getValue();
            changed = currentOptions.set("arrayBrightness", bright / 100.0f);

            // Above 1.0 brightness is rounded to one decimal, so slider 342 gives 3.42 and is
            // stored as 3.4. Up to 1.0 it keeps two decimals.
            if (currentOptions.getFloat("arrayBrightness") > 1.0f)
                currentOptions.set("arrayBrightness", (float)Math.round(currentOptions.getFloat("arrayBrightness") * 10) / 10);

            arrayText.setValue(Float.valueOf(currentOptions.getFloat("arrayBrightness")));
        }
        else if (e.getSource().equals(environmentBrightnessSlider)) {
            float bright = (float)environmentBrightnessSlider.getValue();
            changed = currentOptions.set("environmentLightBrightness", bright / 100.0f);

            if (currentOptions.getFloat("environmentLightBrightness") > 1.0f)
                currentOptions.set("environmentLightBrightness", (float)Math.round(currentOptions.getFloat("environmentLightBrightness") * 10) / 10);

            environmentBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("environmentLightBrightness")));
        }
        else if (e.getSource().equals(brightnessSlider)) {
            float bright = (float)brightnessSlider.getValue();
            changed = currentOptions.set("lightBrightness", bright / 100.0f);

            if (currentOptions.getFloat("lightBrightness") > 1.0f)
                currentOptions.set("lightBrightness", (float)Math.round(currentOptions.getFloat("lightBrightness") * 10) / 10);

            brightnessText.setValue(Float.valueOf(currentOptions.getFloat("lightBrightness")));

            // Brightness changes also update the client's live lighting preview.
            if (changed)
                IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
        }
        else if (e.getSource().equals(ambientSlider)) {
            float bright = (float)ambientSlider.getValue();
            changed = currentOptions.set("lightAmbient", bright / 100.0f);

            if (currentOptions.getFloat("lightAmbient") > 1.0f)
                currentOptions.set("lightAmbient", Math.round(currentOptions.getFloat("lightAmbient")));

            ambientText.setValue(Float.valueOf(currentOptions.getFloat("lightAmbient")));

            if (changed)
                IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
        }

        if (changed)
            changePresetsToCustom(this, currentOptions, true);
    }

    /**
     * Each checkbox writes its boolean option. Some branches switch the preset to Custom on any
     * change, others set changed and leave it to the low/medium/high check at the end, and the
     * Debug-only instance and dialog flags never affect the preset. Boxes that guard an inner
     * panel also enable or disable it.
     */
    public void itemStateChanged(ItemEvent e) {
        boolean changed = false;

        if (e.getSource().equals(enableGI)) {
            if (currentOptions.set("giEnable", enableGI.isSelected()))
                changePresetsToCustom(this, currentOptions, false);
        }
        else if (e.getSource().equals(enableAO)) {
            if (currentOptions.set("aoEnable", enableAO.isSelected()))
                changePresetsToCustom(this, currentOptions, false);

            // The inner panel follows the stored value.
            enableComponents(aoInnerPanel, currentOptions.getBoolean("aoEnable"));
        }
        else if (enableAutoLightingCheck != null && e.getSource().equals(enableAutoLightingCheck)) {
            if (currentOptions.set("enableAutoLighting", enableAutoLightingCheck.isSelected()))
                changePresetsToCustom(this, currentOptions, false);
        }
        else if (e.getSource() == enableSafeNumberCheck) {
            changed = currentOptions.set("arrayEnableLimitNumberOfLights", enableSafeNumberCheck.isSelected());
        }
        else if (e.getSource().equals(enableDOFCheck)) {
            changed = currentOptions.set("enableDepthOfField", enableDOFCheck.isSelected());
        }
        else if (e.getSource().equals(doOutputFileCheck)) {
            changed = currentOptions.set("doOutputFile", doOutputFileCheck.isSelected());
        }
        else if (e.getSource().equals(doUniqueFilenameCheck)) {
            changed = currentOptions.set("doUniqueFilename", doUniqueFilenameCheck.isSelected());
            // A changed unique-name setting alters the output name, so it is recomputed at once.
            if (changed)
                IceRender.updateFinalRenderOutputFilename();
        }
        else if (e.getSource().equals(autoUpdateWindowCheck)) {
            changed = currentOptions.set("autoUpdateWindow", autoUpdateWindowCheck.isSelected());
            // Turning it on resizes the main window to the output size right away.
            if (currentOptions.getBoolean("autoUpdateWindow"))
                resizeMainWindow(currentOptions);
        }
        else if (e.getSource().equals(enableArrayLightsCheck)) {
            changed = currentOptions.set("enableArrayOfLights", enableArrayLightsCheck.isSelected());
            enableComponents(arrayInnerPanel, currentOptions.getBoolean("enableArrayOfLights"));
        }
        else if (overrideHeightCheck != null && e.getSource().equals(overrideHeightCheck)) {
            changed = currentOptions.set("overrideAboveObjectsHeight", overrideHeightCheck.isSelected());
        }
        else if (e.getSource().equals(enableDomeLightCheck)) {
            changed = currentOptions.set("enableEnvironmentLight", enableDomeLightCheck.isSelected());
            enableComponents(environmentInnerPanel, currentOptions.getBoolean("enableEnvironmentLight"));
        }
        else if (e.getSource().equals(enableToneCheck)) {
            if (currentOptions.set("enableToneMapping", enableToneCheck.isSelected()))
                changePresetsToCustom(this, currentOptions, false);

            enableComponents(toneInnerPanel, currentOptions.getBoolean("enableToneMapping"));
        }
        else if (e.getSource().equals(bakeCheck)) {
            changed = currentOptions.set("bakeLightmaps", bakeCheck.isSelected());
        }
        else if (e.getSource().equals(smoothShadingCheck)) {
            changed = currentOptions.set("smoothShading", smoothShadingCheck.isSelected());
        }
        else if (e.getSource().equals(aaCheck)) {
            changed = currentOptions.set("aa enable", aaCheck.isSelected());
        }
        else if (useInstancesCheck != null && e.getSource().equals(useInstancesCheck)) {
            currentOptions.set("mspUseInstances", useInstancesCheck.isSelected());
        }
        else if (showDebugDialogCheck != null && e.getSource().equals(showDebugDialogCheck)) {
            currentOptions.set("showDebugDialog", showDebugDialogCheck.isSelected());
        }
        else if (!e.getSource().equals(matGroupAllCheck)) { // Just changed a mat group, did not change the master "all" mat group checkbox
            for (int i = 0; i < matGroupChecks.size(); i++) { // Figure out which checkbox this was for
                if (e.getSource().equals(matGroupChecks.get(i))) {
                    currentOptions.set("enableMaterialGroup" + matGroupChecks.get(i).getText(), matGroupChecks.get(i).isSelected());
                    break;
                }
            }

            // Figure out what to do with "all" master checkbox
            updateUIItems();
        }
        else if (matGroupAllCheckDependents) {
            // Just changed "all" components state:
            boolean isSel = matGroupAllCheck.isSelected();
            // The all box's state is copied to every group, hidden ones included, and to
            // materialsEnable. updateUIItems then reloads every box.
            for (int i = 0; i < matGroupChecks.size(); i++) {
                String optionName = "enableMaterialGroup" + matGroupChecks.get(i).getText();
                currentOptions.set(optionName, isSel);
            }

            // Need to set materialsEnable
            changed = currentOptions.set("materialsEnable", isSel);

            updateUIItems();
        }

        if (changed)
            changePresetsToCustom(this, currentOptions, true);
    }

    /**
     * Stores the prefix from the field's full text on every edit, resets unique file numbering to
     * 0 and asks IceRender to recompute the output file name.
     */
    public void textUpdated(DocumentEvent e) {
        boolean changed = currentOptions.set("outputFilePrefix", filenamePrefix.getText());
        if (changed)
            changePresetsToCustom(this, currentOptions, true);

        FinalRenderOptions.uniqueFileNumber = 0;

        IceRender.updateFinalRenderOutputFilename();
    }

    public void insertUpdate(DocumentEvent e) {
        textUpdated(e);
    }
    public void removeUpdate(DocumentEvent e) {
        textUpdated(e);
    }
    /**
     * Attribute changes do not alter the text, so they are ignored.
     */
    public void changedUpdate(DocumentEvent e) {
    }
    /**
     * Shows the dialog for a style and context. It refreshes sizes, reloads every widget and
     * positions the dialog only when the dialog is hidden or the style or context differs from the
     * last call; otherwise it brings the dialog forward.
     */
    public void showUI(FinalRenderOptions.Styles3DEnum style3D, FinalRenderOptions.RenderStylesEnum styleRender, RenderSettingsContext settingsCont) {
        isOpen = true;

        if ((!isVisible()) || (settingsCont != settingsContext) || (style3D != current3DStyle) || (styleRender != currentRenderStyle)) {
            // For the 3D-size choice the stored size is refreshed from the view before the widgets
            // show it.
            uponOpenInitWindowResolutionsOptions();

            updateUIItems(style3D, styleRender, settingsCont);

            int left, top;
            if (isFirstTime) {
                Toolkit toolKit = getToolkit();
                Dimension screenSize = toolKit.getScreenSize();

                Rectangle r = IceRender.iceRenderClient.getMainFrame().getBounds();
                // The first opening centres the dialog on the main frame and keeps it vertically
                // inside the screen. For a frame at y 100 and 800 tall, a 780-tall dialog on a
                // 1080-high screen goes to 100 + 400 - 390 = 110, under the maximum of 300.
                left = r.x + (r.width / 2) - (getWidth() / 2);
                top = Math.max(0, Math.min(screenSize.height - getHeight(), r.y + (r.height / 2) - (getHeight() / 2)));

                isFirstTime = false;

                lastLeft = left;
                lastTop = top;
            }
            else {
                // Later openings reuse the place exitForm last recorded.
                left = lastLeft;
                top = lastTop;
            }

            setLocation(left, top);

            setVisible(true);
        }
        else {
            toFront();
            setVisible(true);
        }
    }

    /**
     * Keeps the given options as the baseline and builds a new FinalRenderOptions from them as the
     * working options. The constructor calls this before any widget is built.
     */
    public void uponOpenInitOptions(FinalRenderOptions initialOptionsParam) {
        initialOptions = initialOptionsParam;
        currentOptions = new FinalRenderOptions(initialOptionsParam);
    }

    /**
     * Only the 3D-size choice tracks the live view, so for it the stored width and height are
     * replaced by the 3D component's current size.
     */
    private void uponOpenInitWindowResolutionsOptions() {
        FinalRenderOptions.WindowResolution choice = FinalRenderOptions.WindowResolution.values()[currentOptions.getInt("windowResChoice")];
        if (choice == FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE) {
            Component canvas = IceRender.iceRenderClient.get3dComponent();
            currentOptions.set("windowWidth", canvas.getWidth());
            currentOptions.set("windowHeight", canvas.getHeight());
        }
    }

    /** Closes the dialog */
    private void exitForm(WindowEvent evt) {
        // Save last location
        Rectangle r = getBounds();
        // The location is saved for the next showUI before the dialog is hidden.
        lastLeft = (int)r.getX();
        lastTop = (int)r.getY();

        setVisible(false);

        isOpen = false;
    }

    public void close() {
    }

    /**
     * Renders one preset entry. value is the Integer index, shown as presetNames at that index, in
     * italics for index 0 and plain otherwise, with the list's selection colors when selected.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        JLabel label = new JLabel();
        label.setOpaque(true);

        Integer i = (Integer)value;
        int selectedIndex = i.intValue();
        if (selectedIndex == 0)
            label.setFont(list.getFont().deriveFont(Font.ITALIC));
        else
            label.setFont(list.getFont().deriveFont(Font.PLAIN));

        String presetName = presetNames[selectedIndex];
        label.setText(presetName);

        if (isSelected) {
            label.setBackground(list.getSelectionBackground());
            label.setForeground(list.getSelectionForeground());
        }
        else {
            label.setBackground(list.getBackground());
            label.setForeground(list.getForeground());
        }
        return label;
    }

    // When showing, starts a thread that polls briefly until the dialog is visible
    public void setVisible(boolean b) {
        // The helper thread only waits, checking up to ten times 15 milliseconds apart until the
        // dialog reports visible. The showing itself is the super call below.
        if (b) {
            Runnable r = new Runnable() {
                public void run() {
                    for (int i = 0; i < 10; i++) {
                        try {
                            Thread.sleep(15);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isVisible())
                            break;
                    }
                }
            };
            Thread t = new Thread(r,"DialogLocator");
            t.start();

            System.out.println("Setting FinalRenderOptionsDialog visible:"+getTitle());
        }

        // Runs for both showing and hiding.
        super.setVisible(b);
    }

  /**
   * Asks for a preset name and saves the current settings under it.
   */
  public class SaveSettingsDialog extends JDialog implements ActionListener {

    /**
     * The working options to save, passed in by the outer dialog. This field hides the outer
     * class's field of the same name.
     */
    private FinalRenderOptions currentOptions = null;
    private String[] currentNames = IceRender.getPresetNames();
    private JFormattedTextField nameField;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel errorField;
    /**
     * The outer dialog, whose preset list is rebuilt after a save.
     */
    private FinalRenderOptionsDialog dialog;

    /**
     * Lays out a 420 by 140 dialog with absolute bounds: a prompt, the masked name field, a hidden
     * error line and OK/Cancel. It shows itself from the constructor.
     */
    public SaveSettingsDialog(FinalRenderOptionsDialog parent, FinalRenderOptions currentOptions) {

      super((JDialog)parent);
      this.dialog = parent;
      this.currentOptions = currentOptions;
      setLayout(null);
      final int TEXTFIELD_HEIGHT = 20;
      final int TEXTFIELD_WIDTH = 400;
      // 15 + 400 + 5 = 420 wide and 5 + 6 * 20 + 15 = 140 tall. The same size is set again after
      // pack so pack's result does not stick.
      setBounds(0, 0, 15 + TEXTFIELD_WIDTH + 5, 5 + (6 * TEXTFIELD_HEIGHT) + 15);
      int[] CUR_HEIGHT = new int[1];
      CUR_HEIGHT[0] = 10;
      JLabel label = new JLabel("Please enter a unique ICErender Properties filename for the current settings.");
      label.setBounds(10, CUR_HEIGHT[0], TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT);
      CUR_HEIGHT[0] += label.getHeight();
      add(label);
      MaskFormatter formatter = createFormatter();
      nameField = new JFormattedTextField(formatter);
      nameField.setBounds(10, CUR_HEIGHT[0],TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT);
      CUR_HEIGHT[0] += nameField.getHeight();
      // Enter in the name field strips disallowed characters.
      nameField.addActionListener(this);
      nameField.requestFocusInWindow();
      add(nameField);

      errorField = new JLabel();
      errorField.setBounds(10, CUR_HEIGHT[0], TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT);
      CUR_HEIGHT[0] += errorField.getHeight();
      // The error line stays hidden until ok rejects a name.
      errorField.setVisible(false);
      errorField.setOpaque(true);
      errorField.setBackground(Color.red);
      errorField.setForeground(Color.white);
      errorField.setFont(errorField.getFont().deriveFont(Font.BOLD));
      add(errorField);

      okButton = new JButton("Ok");
      okButton.addActionListener(this);
      okButton.setBounds(107, CUR_HEIGHT[0], 100, TEXTFIELD_HEIGHT);
      add(okButton);
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);
      cancelButton.setBounds(107 + okButton.getWidth()+ 5, CUR_HEIGHT[0], 100, TEXTFIELD_HEIGHT);
      add(cancelButton);
      pack();
      setSize(15 + TEXTFIELD_WIDTH + 5, 5 + (6 * TEXTFIELD_HEIGHT)+15);
      setVisible(true);
    }

    /**
     * Create the Formatter
     * @return mask formatter
     */
    public MaskFormatter createFormatter() {
      // A mask of '*' placeholders limits the length and, with setAllowsInvalid(false), refuses
      // any typed character outside the valid set listed below. If the mask cannot be parsed, the
      // error is printed and null is returned.
      MaskFormatter formatter = null;
      try {
        formatter = new MaskFormatter("*******************************************************");
        formatter.setAllowsInvalid(false);
        formatter.setValidCharacters("0123456789" + "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ _" + '\0');
      } catch (ParseException exc) {
        System.err.println("formatter is bad: " + exc.getMessage());
      }
      return formatter;
    }

    /**
     * Keeps only ASCII letters, digits, spaces and underscores, in order, so "my-preset.v2"
     * becomes "mypresetv2".
     */
    public String makeValid(String value) {
      String rv = "";
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if ((c >= 'A' && c <= 'Z') ||
             (c >= 'a' && c <= 'z') ||
             (c == ' ') ||
             (c == '_') ||
             (c >= '0' && c <= '9')) {
               rv += c;
         }
      }
      return rv;
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == nameField) {
        // strip characters that are not allowed in a preset name
        String validString = makeValid(nameField.getText());
        nameField.setText(validString);
      } else if (e.getSource() == okButton) {
        System.out.println("SaveSettingsDialog:okButton clicked");
        ok();
      } else if (e.getSource() == cancelButton) {
        System.out.println("SaveSettingsDialog:cancelButton clicked");
        // Cancel also tells the client to undo any live lighting preview.
        IceRender.iceRenderClient.updateDynamicLightingCancel();
        close();
      }
    }

    /**
     * Validates and saves the name. Trimming also drops the mask's padding spaces, and the result
     * must not be empty or one of the reserved names, ignoring case. If it matches an existing
     * preset the user must confirm overwriting; declining shows the "already used" message.
     */
    public void ok() {

      boolean valid = false;
      String name = nameField.getText();
      if (name != null) {
        name = name.trim();
        if (!name.equals("")) {
          if (!name.equalsIgnoreCase("Use Custom Settings") &&
              !name.equalsIgnoreCase("Auto") &&
              !name.equalsIgnoreCase("Low") &&
              !name.equalsIgnoreCase("Medium") &&
              !name.equalsIgnoreCase("High")) {

            boolean askAboutOverwrite = false;
            valid = true;
            String[] currentNames = IceRender.getPresetNames();
            for (int i = 0; i < currentNames.length; i++) {
              if (currentNames[i].equalsIgnoreCase(name)) {
                askAboutOverwrite = true;
                break;
              }
            }
            if (askAboutOverwrite) {
              int result = JOptionPane.showConfirmDialog(this,
                  "Overwrite existing settings file '" + name + "'?",
                  "Overwrite File?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
              if (result == JOptionPane.NO_OPTION) {
                valid = false;
              }
            }

            if (valid) {
              // The shared properties are cleared, filled from the options at the most complete
              // save level, written to the preset file, and cleared again so they do not leak into
              // later loads.
              FinalRenderPropertiesUtility.clear();
              currentOptions.copySettingsToProperties(
                  FinalRenderOptions.PresetFactorySettingsRestrictiveSave.MAXIMUM);
              FinalRenderPropertiesUtility.savePropertyFile(FinalRenderPropertiesUtility.PROPERTIES_FILENAME_PREFIX + "." + name + "." + FinalRenderPropertiesUtility.PROPERTIES_FILENAME_SUFFIX);
              FinalRenderPropertiesUtility.clear();
              // The new preset is then selected in the outer dialog and stored in the options'
              // presetSettings.
              dialog.rebuildPresetsList(currentOptions, name);
              close();
            } else {
              errorField.setVisible(true);
              errorField.setText("  " + name + " already used.  Please choose another name.");
            }

          } else {
              errorField.setVisible(true);
              errorField.setText("  " + name + " cannot be used.  Please choose another name.");
          }
        } else {
              errorField.setVisible(true);
              errorField.setText("  Please enter a name, or Cancel.");
        }
      }
    }

    public void close() {
      setVisible(false);
    }
  }

  /**
   * Minimal layout helper. Each group places a new child right after its last child, below it in a
   * vertical group or to its right in a horizontal one, registers the child and adds its component
   * to the group's panel. margin1 is the inset of the first child and margin2 the gap between
   * children.
   */
  private class UIGroup {

    Component c;
    Rectangle r;
    int margin1;
    int margin2;
    UIGroup parent;
    ArrayList<UIGroup> children;
    boolean hasTitle;
    boolean vert;
    boolean isGroup = false;

    /**
     * An empty vertical node with no component; the other constructors start from it.
     */
    public UIGroup() {
      this.vert = true;
      this.c = null;
      this.r = null;
      this.margin1 = 0;
      this.margin2 = 0;
      this.parent = null;
      this.children = new ArrayList<UIGroup>();
      this.hasTitle = false;
    }

    /**
     * create a Panel
     * @param parent the parentGroup
     * @param c the panel
     * @param title the title
     */
    public UIGroup(UIGroup parent, Component c, String title, int width, int height, boolean vert, int margin1, int margin2) {

      // Group constructor. The component must be a JPanel, since it gets a null layout and becomes
      // the parent for later children.
      this();            
      this.parent = parent;
      this.c = c;
      ((JPanel)this.c).setLayout(null);
      ((JPanel)this.c).setBounds(0, 0, width, height);
      
      this.isGroup = true;
      this.vert = vert;
      this.margin1 = margin1;
      this.margin2 = margin2;
      if (this.parent != null) {
        // The position is taken from the parent before this group joins the parent's children, so
        // it lands after the previous last child.
        r = new Rectangle(parent.getAddLocX(), parent.getAddLocY(), width, height);
        ((JPanel)parent.c).add(this.c);
        parent.children.add(this);
      } else {
        r = new Rectangle(0, 0, width, height);
      }
      ((JPanel)this.c).setBounds(r);
      // A titled border pushes the first child 10 pixels further down, as getAddLocY applies.
      if (title != null) {
        titled = new TitledBorder(lb, title);
        ((JPanel)this.c).setBorder(titled);
        this.hasTitle = true;
      }
    }

    /**
     * create a component
     * @param parent theParent group
     * @param c the component
     * @param width the width
     * @param height the height
     */
    public UIGroup(UIGroup parent, Component c, int width, int height) {
      // Leaf constructor: places any component at the parent's next slot with the given size.
      this();

      this.parent = parent;
      this.c = c;
      this.isGroup = false;

      if (this.parent != null) {
        r = new Rectangle(parent.getAddLocX(), parent.getAddLocY(), width, height);
        ((JPanel)parent.c).add(this.c);
        parent.children.add(this);
      } else {
        r = new Rectangle(0, 0, width, height);
      }
      this.c.setBounds(r);
    }

    /**
     * Next x. A vertical group always uses margin1. A horizontal one uses margin1 for its first
     * child and then the last child's right edge plus margin2, so with margin1 10 and margin2 0 a
     * 100-wide label at 10 puts the next child at 110. Leaves return 0.
     */
    public int getAddLocX() {

      if (this.isGroup) {
        if (this.vert) {
          if (this.children.isEmpty())
            return margin1;
          else {
            return (margin1);
          }
        } else {
           if (this.children.isEmpty())
             return margin1;
           else {
            UIGroup lastChild = this.children.get(this.children.size() - 1);
            return (lastChild.r.x + lastChild.r.width + margin2);

          }
        }
      } else return 0;
    }
    
    /**
     * Next y. A horizontal group uses margin1, plus 10 under a title. A vertical one does the same
     * for its first child and then uses the last child's bottom plus margin2. Leaves return 0.
     */
    public int getAddLocY() {

      if (this.isGroup) {
        if (!this.vert) {
          if (this.hasTitle) return (margin1 + 10);
          else {
            return margin1;
          }
        } else {
          if (this.children.isEmpty()) {
            if (this.hasTitle) return (margin1 + 10);
            else return margin1;
          }
          else {
            UIGroup lastChild = this.children.get(this.children.size() - 1);
            return (lastChild.r.y + lastChild.r.height + margin2);
          }
        }
      } else return 0;
    }
  }
}// FinalRenderOptionsDialog
