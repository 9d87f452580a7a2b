package net.dalmedex.finalrender;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.util.FileUtilities;

/**
 * The dialog is its own listener for actions, changes, property changes, item events and document
 * edits, and its own list cell renderer.
 */
public class FinalRenderOptionsDialog extends JDialog implements EventListener , ActionListener,
        ChangeListener, PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {
      /**
       * Selects which group of styles the settings refer to: 3D styles or render styles.
       */
      public enum RenderSettingsContext
      {
          ONLY_3D_STYLES    ,
          ONLY_RENDER_STYLES
      }

    private static final String RESULT_IMAGE_TAB_STR        = "Result Image"        ;
    private static final String ADVANCED_ILLUMININATION_STR = "Advanced Illumination";

    /**
     * Static, so one border instance is shared by every dialog.
     */
    private static TitledBorder titled      ;
    private static Border       lb          = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

    // Window placement and size cache variables.
    private static boolean isFirstTime = true;
    /**
     * Static, so the last position outlives a single dialog and is shared by every instance.
     */
    private static int lastTop   = 0;
    private static int lastLeft  = 0;
    public static boolean isOpen = false;       // true if this Options dialog is currently open.

    /**
     * Static, so this flag carries across dialog instances.
     */
    private static boolean doOptsOnly = false;


    // Final Render Settings dialog UI items.

    private JPanel appearancePanel               ;
    private JPanel backgroundPanel               ;
    private JPanel cameraPanel                   ;
    private JPanel fxFinishesPanel               ;
    private JPanel lightingPanel                 ;

    private JPanel mainPanel                     ;

    private JPanel renderAnd3DPanel              ;
    private JPanel renderSettingsPanel           ;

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
    private JSlider GIQualitySlider              ;

    private JCheckBox enableGI                    ;
    private JCheckBox enableAO                    ;
    private JCheckBox enableAutoLightingCheck     ;
    private JCheckBox enableSafeNumberCheck       ;
    private JFormattedTextField safeNumberText    ;
    private JCheckBox enableDOFCheck              ;

    private boolean   matGroupAllCheckDependents = true;
    private JCheckBox matGroupAllCheck    ;
    /**
     * Starts empty rather than null, so it can be iterated before any material group checks are
     * added.
     */
    private ArrayList<JCheckBox> matGroupChecks = new ArrayList<JCheckBox>();

    private JRadioButton allButton               ;
    private JRadioButton customButton            ;

    private JFormattedTextField customText       ;

    private JTextField filenamePrefix            ;
    public JTextField filenameText              ;

    private JButton chooseFileButton             ;

    private JCheckBox doOutputFileCheck          ;
    private JCheckBox doUniqueFilenameCheck      ;
    
    private JCheckBox autoUpdateWindowCheck      ;

    private JButton saveSettingsButton           ;
    private JButton restoreDefaultsButton        ;
    private JButton okButton                     ;
    private JButton cancelButton                 ;
	private JButton okRenderButton               ;

	private JLabel  mapLabel                     ;
    private JComboBox bgndMapList               ;

    private JComboBox keepList                   ;
    private JComboBox resList                    ;

    private JFormattedTextField dpiText          ;

    private JFormattedTextField widthPixelsText  ;
    private JFormattedTextField widthInText      ;
    private JFormattedTextField widthCmText      ;
    private JFormattedTextField heightPixelsText ;
    private JFormattedTextField heightInText     ;
    private JFormattedTextField heightCmText     ;
    private JFormattedTextField bakeWidthText    ;

    private JPanel  floorPanel                   ;
    private JFormattedTextField reflText         ;
    private JPanel  glassPanel                   ;
    private JFormattedTextField glassText        ;
    private JFormattedTextField fovText          ;
    /**
     * Static, so this flag is shared by every instance of the dialog, not kept per instance.
     */
    private static boolean fovUpdating = false;
    private JFormattedTextField arrayText        ;
    private JFormattedTextField arrayHeightText  ;

    private JFormattedTextField lightgridHeightText ;
    private JFormattedTextField lightgridSpacingText;
    private JFormattedTextField lightgridOffsetXText;
    private JFormattedTextField lightgridOffsetYText;

    private JFormattedTextField aboveObjectsHeightText    ;
    private JFormattedTextField shadowSoftnessText;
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

    private JCheckBox aaCheck                    ;
    private JFormattedTextField aaMinRateText    ;
    private JFormattedTextField aaMaxRateText    ;
    private JFormattedTextField aaThresholdText  ;
    private JCheckBox useInstancesCheck          ;
    private JCheckBox showDebugDialogCheck       ;

    private JFormattedTextField dofDistanceText  ;
    private JFormattedTextField dofApertureText  ;
    private JFormattedTextField dofQualityText   ;
    private JSlider dofApertureSlider            ;
    /**
     * JSlider holds only ints. With a factor of 100, an aperture of 0.25 corresponds to slider
     * position 25, so aperture steps finer than 0.01 cannot be set from the slider.
     */
    private final float APERTURE_TO_SLIDER_FACTOR = 100.0f;
    private JSlider dofQualitySlider             ;

    private JFormattedTextField aoQualityText    ;
    private JSlider aoQualitySlider              ;

    private JRadioButton use3dViewRadioButton    ;
    private JRadioButton bgndColorRadioButton    ;
    private JRadioButton bgndPresetRadioButton   ;
    private JRadioButton bgndCustomRadioButton   ;

    private JRadioButton useFXFinishesRadioButton;
    private JRadioButton doNotUseFXFinishesRadioButton;

    private JButton bgndColorButton              ;
    private JTextField bgndFilenameText          ;
    private JButton bgndFilenameButton           ;

    private JPanel environmentPanel              ;
    private JPanel environmentInnerPanel         ;

    private JPanel autoLightingPanel             ;

    private JPanel aoPanel                       ;
    private JPanel aoInnerPanel                  ;
    private JPanel arrayPanel                    ;
    private JPanel arrayInnerPanel               ;
    private JPanel overridePanel                 ;

    private JPanel aboveObjectsPanel             ;
    private JPanel aboveCameraPanel              ;
    private JPanel lightgridPanel                ;

    private JPanel toneInnerPanel                ;

    private JRadioButton environmentBackgroundRadioButton;
    private JRadioButton environmentColorRadioButton;
    private JRadioButton environmentPresetRadioButton;
    private JRadioButton environmentCustomRadioButton;

    private JLayeredPane placementPane;
    private JComboBox arrayList                  ;
    private JComboBox array2List                 ;
    private JComboBox placementList              ;
    private JComboBox toneList                   ;
    private JPanel shadowPanel                   ;
    private JComboBox shadTypeList               ;    
    private JComboBox shadQualityList            ;
    private JComboBox presetsList                ;
    private JComboBox fovPresetList              ;

    private JButton environmentColorButton       ;
    private JButton arrayColorButton             ;
    private JTextField environmentFilenameText   ;
    private JButton environmentFilenameButton    ;

    /**
     * Static and package-visible, so every dialog and other classes in this package share one
     * chooser and its last directory.
     */
    static IceFileChooser chooser = new IceFileChooser();

    /**
     * Kept separate from the output chooser, so the directory-only mode set below applies to the
     * output chooser alone and the two keep their own current directories.
     */
    private static IceFileChooser bgndChooser     = new IceFileChooser();

    static {
        // Output file chooser selects directories, starting in the user's default directory.
        chooser.setFileSelectionMode(1);
        chooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());
    }


	/**
	 * Preferred size of the settings panel, in pixels.
	 */
	private  int settingsWidth     =  330;
	private  int settingsHeight    =  750;

    /**
     * Read once when each dialog is built. Preset names that change afterwards only show in a
     * dialog created later.
     */
    private String[] presetNames = IceRender.getPresetNames();
    /**
     * Stays null until it is filled; code reading it must allow for that.
     */
    private Integer[] presetIndices = null;

    boolean requiresLightingRefreshCached = false;

    /**
     * Kept apart from currentOptions, so edits made through the dialog go to currentOptions while
     * this object is left as it was passed in.
     */
    private FinalRenderOptions initialOptions;


    public FinalRenderOptions currentOptions;
    private FinalRenderOptions.Styles3DEnum current3DStyle;
    private FinalRenderOptions.RenderStylesEnum currentRenderStyle;
    
    /**
     * With no other context chosen, the dialog works with render styles only.
     */
    private RenderSettingsContext settingsContext = RenderSettingsContext.ONLY_RENDER_STYLES;

    /**
     * These formats are static, so every dialog instance shares them; changing one's digit
     * settings changes every field built from it. NumberFormat is not thread-safe, so these need
     * to stay on one thread.
     */
    private static NumberFormat threeDigits = NumberFormat.getNumberInstance();
    private static NumberFormat twoDigits   = NumberFormat.getNumberInstance();
    private static NumberFormat oneDigit    = NumberFormat.getNumberInstance();
    private static NumberFormat zeroDigits  = NumberFormat.getNumberInstance();
    private static NumberFormat percentDigits = NumberFormat.getPercentInstance();

    public static boolean doUpdatePresets = true;

    public boolean allowWidthChange = true;
    public boolean allowHeightChange = true;

    // Shows only the placement panel that matches the current array placement choice.
    public void updatePlacementPane(FinalRenderOptions currentOptions) {
        // The parameter shadows the currentOptions field, so this reads the options passed in, not
        // the dialog's own. The stored value is compared with enum ordinals, so reordering
        // ArrayPlacementChoice changes which panel a stored number selects. A value matching none
        // of the three choices leaves every panel's visibility as it was.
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
        // Repaints the layered pane after swapping panel visibility so the change shows at once.
        placementPane.repaint();
    }

    // Background mapping only applies when the background does not come from the 3D view.
    public void updateBackgroundMappingItems() {
        // Compares with an enum ordinal, so reordering ColorSourceType changes which stored value
        // disables the mapping controls.
        if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal()) {
            mapLabel.setEnabled(false);
            bgndMapList.setEnabled(false);
        } else {
            mapLabel.setEnabled(true);
            bgndMapList.setEnabled(true);
        }
    }

    /**
     * Refreshes the controls from the style and context the dialog already holds.
     */
    public void updateUIItems() {
        updateUIItems(current3DStyle, currentRenderStyle, settingsContext);
    }
}// FinalRenderOptionsDialog
