package net.dalmedex.finalrender;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;

public class FinalRenderOptionsDialog extends JDialog implements
        EventListener, ActionListener, ChangeListener, PropertyChangeListener,
        ItemListener, DocumentListener, ListCellRenderer {
    private JPanel renderAnd3DPanel;

    private JTabbedPane tabsOfCommonSettings;

    private JSlider GIQualitySlider;

    private JCheckBox enableGI;

    private JComboBox resList;

    private JFormattedTextField widthPixelsText;

    private JFormattedTextField heightPixelsText;

    private JCheckBox enableToneCheck;

    private JRadioButton useFXFinishesRadioButton;

    private JRadioButton doNotUseFXFinishesRadioButton;

    private JPanel toneInnerPanel;

    private JComboBox shadTypeList;

    private JComboBox shadQualityList;

    private JComboBox presetsList;

    private String[] presetNames = IceRender.getPresetNames();

    public static boolean doUpdatePresets;

    /**
     * Builds the render/3D panel with absolute positions. CUR_HEIGHT and ITEM_HEIGHT are
     * one-element arrays, so the tab builders share and advance the same running y position and
     * item height.
     */
    private void create3dAndRenderTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {
        this.renderAnd3DPanel = new JPanel();
        renderAnd3DPanel.setLayout(null);
        // The panel is placed at the caller's current y before that position is reset below.
        renderAnd3DPanel.setBounds(MARGIN, CUR_HEIGHT[0], getContentPane().getWidth(), TABS_HEIGHT);

        // top of tabpane
        CUR_HEIGHT[0] = MARGIN;

        // The inner tabs are 40 px shorter than the outer tab area. For example, TABS_HEIGHT 400
        // gives inner tabs of 360.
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
     * There are 2.54 cm per inch. For example, 4 in at 300 dpi gives 1200 px. Rounding is to the
     * nearest pixel.
     */
    public static int pixelsFromInches(float inches, float dpi) {
        return Math.round( inches * dpi );
    }

    /**
     * For example, 10 cm at 300 dpi is 10 / 2.54 * 300 = 1181.1, which rounds to 1181 px.
     */
    public static int pixelsFromCm(float cm, float dpi) {
        return Math.round( (cm / 2.54f) * dpi );
    }

    /**
     * A dpi of 0 gives Infinity, or NaN when pixels is also 0.
     */
    public static float pixelsToInches(float pixels, float dpi) {
        return pixels / dpi;
    }

    /**
     * For example, 1181 px at 300 dpi is 3.937 in, which is 10.0 cm.
     */
    public static float pixelsToCm(float pixels, float dpi) {
        return (pixels / dpi)*2.54f;
    }

    /**
     * Applies the stored windowResChoice to windowWidth and windowHeight. It then mirrors them
     * into the dialog when one is given, and may resize the main window. A null dialog means only
     * the options are touched. The stored index must lie within WindowResolution.values(); any
     * other value throws.
     */
    public static void updateWindowResChoiceDependencies(FinalRenderOptionsDialog dialog, FinalRenderOptions options, boolean optsOnly)
    {
        FinalRenderOptions.WindowResolution choice =
            FinalRenderOptions.WindowResolution.values()[options.getInt("windowResChoice")];

        if( dialog!=null ) {
            dialog.resList.setSelectedIndex(choice.ordinal());
        }

        switch (choice) {
        case WINDOW_3D_SIZE:
            // With no 3D component, the stored width and height stay as they were.
            Component canvas = IceRender.iceRenderClient.get3dComponent();
            if (canvas!=null) {
                options.set("windowWidth", canvas.getWidth());
                options.set("windowHeight", canvas.getHeight());
            }
            break;
        case CUSTOM_SELECTION:
            // Without a dialog, a custom choice keeps whatever width and height are already
            // stored. With a dialog, both fields must hold a Number.
            if( dialog!=null ) {
                options.set("windowWidth", ((Number)dialog.widthPixelsText.getValue()).intValue());
                options.set("windowHeight", ((Number)dialog.heightPixelsText.getValue()).intValue());
            }
            break;
        case HDTV_720p:
            options.set("windowWidth", 1280);
            options.set("windowHeight", 720);
            break;
        case HDTV_1080p:
            options.set("windowWidth", 1920);
            options.set("windowHeight", 1080);
            break;
        case _640x480:
            options.set("windowWidth", 640);
            options.set("windowHeight", 480);
            break;
        case SVGA:
            options.set("windowWidth", 800);
            options.set("windowHeight", 600);
            break;
        case XGA:
            options.set("windowWidth", 1024);
            options.set("windowHeight", 768);
            break;
        case SXGA:
            options.set("windowWidth", 1280);
            options.set("windowHeight", 960);
            break;
        case DVD_NTSC:
            options.set("windowWidth", 720);
            options.set("windowHeight", 480);
            break;
        case DVD_PAL:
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
            // The main window is not resized for WINDOW_3D_SIZE, since that size was just read
            // from the window itself.
            if (choice!=FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE) {
                resizeMainWindow(options);
            }
        }
    }
    
    /**
     * Index 0 of presetSettings is the custom entry, and setting it here means no preset file is
     * loaded. With checkLowMedHigh, only indices of 3 and above are switched. Nothing changes
     * while the static doUpdatePresets is false.
     */
    public static void changePresetsToCustom(FinalRenderOptionsDialog dialog,
            FinalRenderOptions options, boolean checkLowMedHigh) {
        if (doUpdatePresets && 
                (!checkLowMedHigh || (checkLowMedHigh && options.presetSettings>=3))  ) {
            options.presetSettings = 0;
            if (dialog!=null)
                dialog.presetsList.setSelectedIndex(options.presetSettings);
            IceRender.iceRenderClient.updateMenuItems(options);
        }
    }

    public static void setAutoPlaceLightsOption(FinalRenderOptionsDialog dialog,
            FinalRenderOptions options, boolean newSetting) {
        options.set("enableArrayOfLights", newSetting);
    }
    
    /**
     * An index constant of -1 means there is no low preset, so every index then returns false.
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
     * into the options. For example, "Low (quick preview)" loads "ICErender.Low.properties". A
     * caller without a dialog must pass newSettingStr for a nonzero index, because the name can
     * only be looked up through the dialog.
     */
    public static void loadPresetSettingsOption(FinalRenderOptionsDialog dialog,
            FinalRenderOptions options, int newSetting, String newSettingStr,
            boolean optsOnly) {
        options.presetSettings = newSetting;
        if (newSettingStr==null && dialog!=null)
            newSettingStr = dialog.presetNames[options.presetSettings];
        if (options.presetSettings != 0) {
            // The properties are cleared before and after loading, so keys from an earlier preset
            // never leak into this one.
            FinalRenderPropertiesUtility.clear();
            String filenameStr = newSettingStr;

            // load the preset settings into the properties from the file
            if (filenameStr.equalsIgnoreCase("Low (quick preview)"))
                filenameStr = "Low";
            if (filenameStr.equalsIgnoreCase("High (production quality)"))
                filenameStr = "High";
            // If the file fails to load, the options stay as they were, but presetSettings still
            // holds the new index.
            if (FinalRenderPropertiesUtility.load(
                    "ICErender." + filenameStr + "."
                            + "properties")) {
                options.copyPropertiesToSettings();

                if (isPresetLow(options.presetSettings)) {
                    // make sure window is less than or equal to 640 x 480

                    Component canvas = IceRender.iceRenderClient.get3dComponent();
                    // The low preset caps the render at 640 x 480. A missing 3D component is
                    // treated as too large.
                    if (canvas==null
                            || canvas.getHeight() > 480
                            || canvas.getWidth() > 640) {
                        options.set("windowWidth", 640);
                        options.set("windowHeight", 480);
                        if (!optsOnly) {
                            // The resize runs before the choice is set to WINDOW_3D_SIZE, so the
                            // following update reads the resized window. When optsOnly is true
                            // there is no resize, and a present 3D component's current size
                            // replaces 640 x 480.
                            resizeMainWindow(options);
                        }
                        options.set("windowResChoice",
                                FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE
                                        .ordinal());
                        updateWindowResChoiceDependencies(dialog, options, optsOnly);
                    }
                }
            }
            FinalRenderPropertiesUtility.clear();
        }
        if (dialog!=null)
            dialog.updateUIItems();
        if (!optsOnly)
            IceRender.iceRenderClient.updateMenuItems(options);
    }

    /**
     * Writes fixed automatic-render defaults into the options. With WINDOW_3D_SIZE and
     * useCurrentScreenSize, the 3D component must exist, because its bounds are read without a
     * null check.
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
        // Only the choice index moves off WINDOW_3D_SIZE; the width and height set above are kept.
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
     * Writes one factory quality level into the options. Each setting is mirrored to its control
     * only when a dialog is given. LOW leaves giQuality and the giAqmc values untouched, since it
     * turns GI off.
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
                // The two radio buttons are set as opposites from the same value, so exactly one
                // stays selected.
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
                // The tone panel's controls are enabled to match the tone-mapping flag.
                FinalRenderOptionsDialog.enableComponents(dialog.toneInnerPanel, 
                        options.getBoolean("enableToneMapping"));
            }

            Component canvas = IceRender.iceRenderClient.get3dComponent();
            // This applies the same 640 x 480 cap as the low preset file: resize first, then
            // switch to WINDOW_3D_SIZE and refresh the dependent fields.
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

            // giQuality is set here as a slider value: 0 for MEDIUM and 10 for HIGH.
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

        // Menu items are refreshed only when the main window is being updated as well.
        if (!optsOnly) {
            IceRender.iceRenderClient.updateMenuItems(options);
        }
    }
    

}
