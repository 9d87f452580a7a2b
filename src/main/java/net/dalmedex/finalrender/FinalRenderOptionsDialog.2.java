package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;
import net.dalmedex.finalrender.FinalRenderOptions.ColorSourceType;
import net.dalmedex.finalrender.FinalRenderOptions.RenderStylesEnum;
import net.dalmedex.finalrender.FinalRenderOptions.Styles3DEnum;

/**
 * Dialog that shows the values of a FinalRenderOptions in its controls and decides which tabs,
 * panels and buttons are visible for the current 3D style, render style and settings context.
 */
public class FinalRenderOptionsDialog extends JDialog implements EventListener, ActionListener, ChangeListener,
		PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {
    /**
     * Static, so it is shared by every instance of this dialog. It is raised only while the preset
     * list is set from stored options in updateUIItems.
     */
    private static boolean doOptsOnly = false;

    /**
     * Each lens carries a horizontal field of view in degrees. CUSTOM holds -1, which is not a
     * real angle, so fovAngleToIndex never matches it for a real view. The ordinals are used as
     * fovPresetList indexes, so the enum order has to match that list.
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
    
    public enum RenderSettingsContext { ONLY_3D_STYLES, ONLY_RENDER_STYLES }

    private JPanel renderAnd3DPanel;
    private JPanel renderSettingsPanel;
    private JSlider fovSlider;
    private JSlider reflSlider;
    private JSlider glassSlider;
    private JSlider arraySlider;
    private JSlider environmentBrightnessSlider;
    private JSlider brightnessSlider;
    private JSlider ambientSlider;
    private JSlider GIQualitySlider;
    private JCheckBox enableGI;
    private JCheckBox enableAO;
    private JCheckBox enableAutoLightingCheck;
    private JCheckBox enableSafeNumberCheck;
    private JFormattedTextField safeNumberText;
    private JCheckBox enableDOFCheck;
    private boolean matGroupAllCheckDependents = true;
    private JCheckBox matGroupAllCheck;
    private ArrayList<JCheckBox> matGroupChecks = new ArrayList<JCheckBox>();
    private JRadioButton allButton;
    private JRadioButton customButton;
    private JFormattedTextField customText;
    private JTextField filenamePrefix;
    public JTextField filenameText;
    private JCheckBox doOutputFileCheck;
    private JCheckBox doUniqueFilenameCheck;
    private JCheckBox autoUpdateWindowCheck;
    private JButton okRenderButton;
    private JComboBox keepList;
    
    private JComboBox resList;
    private JFormattedTextField dpiText;
    private JFormattedTextField bakeWidthText;
    
    private JFormattedTextField reflText;
    private JFormattedTextField glassText;
    private JFormattedTextField fovText;
    private JFormattedTextField arrayText;
    private JFormattedTextField arrayHeightText;
    private JFormattedTextField lightgridHeightText;
    private JFormattedTextField lightgridSpacingText;
    private JFormattedTextField lightgridOffsetXText;
    private JFormattedTextField lightgridOffsetYText;
    private JFormattedTextField aboveObjectsHeightText;
    private JFormattedTextField shadowSoftnessText;
    private JFormattedTextField brightnessText;
    private JFormattedTextField ambientText;
    private JFormattedTextField environmentBrightnessText;
    private JFormattedTextField aoDistanceText;
    private JFormattedTextField aoDarkText;
    private JFormattedTextField toneBrightnessText;
    private JFormattedTextField toneDarknessText;
    
    private JCheckBox enableArrayLightsCheck;
    private JCheckBox overrideHeightCheck;
    private JCheckBox enableDomeLightCheck;
    private JCheckBox enableToneCheck;
    private JCheckBox bakeCheck;
    private JCheckBox smoothShadingCheck;
    private JFormattedTextField aaMinRateText;
    private JFormattedTextField aaMaxRateText;
    private JFormattedTextField aaThresholdText;
    
    private JCheckBox useInstancesCheck;
    private JCheckBox showDebugDialogCheck;
    
    private JFormattedTextField dofDistanceText;
    private JFormattedTextField dofApertureText;
    private JFormattedTextField dofQualityText;
    private JSlider dofApertureSlider;
    private JSlider dofQualitySlider;
    
    private JFormattedTextField aoQualityText;
    private JSlider aoQualitySlider;

    private JRadioButton use3dViewRadioButton;
    private JRadioButton bgndColorRadioButton;
    private JRadioButton bgndPresetRadioButton;
    private JRadioButton bgndCustomRadioButton;
    
    private JRadioButton environmentBackgroundRadioButton;
    private JRadioButton environmentColorRadioButton;
    private JRadioButton environmentPresetRadioButton;
    private JRadioButton environmentCustomRadioButton;
    
    private JRadioButton useFXFinishesRadioButton;
    private JRadioButton doNotUseFXFinishesRadioButton;
    private JButton bgndColorButton;
    private JTextField bgndFilenameText;

    private JPanel environmentInnerPanel;
    private JPanel aoInnerPanel;
    private JPanel arrayInnerPanel;
    private JPanel toneInnerPanel;

    private JComboBox arrayList;
    private JComboBox array2List;
    private JComboBox placementList;
    private JComboBox toneList;
    
    private JPanel shadowPanel;
	private JComboBox shadTypeList;
	private JComboBox shadQualityList;
    private JComboBox presetsList;
    private JComboBox fovPresetList;
    
    private JButton environmentColorButton;
    private JButton arrayColorButton;
    
    private JTextField environmentFilenameText;

    public FinalRenderOptions currentOptions;

    private FinalRenderOptions.Styles3DEnum current3DStyle;
    private FinalRenderOptions.RenderStylesEnum currentRenderStyle;
    private RenderSettingsContext settingsContext = RenderSettingsContext.ONLY_RENDER_STYLES;

    /**
     * Returns the index of the first lens whose angle is within 0.5 degrees of fov, or CUSTOM's
     * index if none is. For example, 54.1 gives _35MM (index 2) and 60.0 gives CUSTOM (index 0).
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
     * Rebuilds only when the tab count does not match what the render style expects: 1 tab for
     * AUTO and 3 for PHOTO. Other styles are rebuilt only when there are no tabs, so an unchanged
     * layout keeps its selected tab.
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
        	if (count != 0) {
        		// Always removes index 0 until none are left, because indexes shift after each
        		// removal.
        		while (tabsOfRenderSettings.getTabCount() > 0) {
        			tabsOfRenderSettings.removeTabAt(0);
        		}
        	}
			if (settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
				currentRenderStyle == RenderStylesEnum.PHOTO) {
				tabsOfRenderSettings.addTab("Advanced Illumination", appearancePanel);
				tabsOfRenderSettings.addTab("Background", backgroundPanel);
			}
			tabsOfRenderSettings.addTab("Result Image", outputPanel);
        }
    }

	/**
	 * Expects 1 tab in the ONLY_3D_STYLES context and 2 in ONLY_RENDER_STYLES. A trailing "Debug"
	 * tab is left out of the count, so its presence alone does not force a rebuild.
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
			if (IceRender.iceRenderClient.isPrototypeKey()) {
				mainTabs.addTab("Debug", advPanel);
			}
        }
	}

	/**
	 * Copies every stored option into its control and then fixes up visibility and tabs. Fields
	 * that are checked for null here may not exist, so they are skipped when absent. Prototype-key
	 * controls are filled only when the key is present.
	 */
	public void updateUIItems(Styles3DEnum styleMode,
		RenderStylesEnum renderStyle, RenderSettingsContext settingsForMode) {
		current3DStyle = styleMode;
		currentRenderStyle = renderStyle;
        settingsContext = settingsForMode;

		// This must run before filenameText is filled, because that field shows
		// currentOptions.outputFilename.
		currentOptions.setOutputFilename();

		// The flag stays raised only for this one selection. That lets a handler tell a load apart
		// from a user choice.
		doOptsOnly = true;
        presetsList.setSelectedIndex(currentOptions.presetSettings);
        doOptsOnly = false;
        
		// Preset 0 is shown in italics and every other preset in plain text.
		if (currentOptions.presetSettings == 0) {
			presetsList.setFont(presetsList.getFont().deriveFont(Font.ITALIC));
		} else {
			presetsList.setFont(presetsList.getFont().deriveFont(Font.PLAIN));
		}

        enableGI.setSelected(currentOptions.getBoolean("giEnable"));
        GIQualitySlider.setValue(currentOptions.getInt("giQuality"));
        enableAO.setSelected(currentOptions.getBoolean("aoEnable"));
        enableComponents(aoInnerPanel, currentOptions.getBoolean("aoEnable"));
        if (enableAutoLightingCheck != null) {
        	enableAutoLightingCheck.setSelected(currentOptions.getBoolean("enableAutoLighting"));
        }
        
        aoDistanceText.setValue(new Float(currentOptions.getFloat("aoDistance")));
        if (aoDarkText != null) {
			aoDarkText.setValue(new Float(currentOptions.getFloat("aoDark")));
        }
        
        reflText.setValue(new Float(currentOptions.getFloat("floorReflectivity")));
        // The slider takes the raw value truncated to an int, unlike the text field, which keeps
        // the fraction.
        reflSlider.setValue((int) currentOptions.getFloat("floorReflectivity"));
        
        enableDOFCheck.setSelected(currentOptions.getBoolean("enableDepthOfField"));
        dofDistanceText.setValue(new Float(currentOptions.getFloat("dofFocalDistance")));
        dofApertureText.setValue(new Float(currentOptions.getFloat("dofAperture")));
        // The aperture slider works in hundredths. For example, 0.35 becomes 35, and the cast
        // truncates, so 0.349 becomes 34.
        dofApertureSlider.setValue((int) (currentOptions.getFloat("dofAperture") * 100));
        dofQualityText.setValue(new Integer(currentOptions.getInt("dofQualitySamples")));
        dofQualitySlider.setValue(currentOptions.getInt("dofQualitySamples"));
		aoQualityText.setValue(new Integer(currentOptions.getInt("aoSamples")));
		aoQualitySlider.setValue(currentOptions.getInt("aoSamples"));
        
		if (IceRender.iceRenderClient.isPrototypeKey()) {
	        glassText.setValue(new Float(currentOptions.getFloat("glassIOR")));
    	    // The IOR slider is also scaled by 100. For example, 1.5 becomes 150.
    	    glassSlider.setValue((int) (currentOptions.getFloat("glassIOR") * 100));
		}
        
        // 0 selects "all" and 1 selects custom. Any other value leaves the radio selection as it
        // was.
        if (currentOptions.getInt("numProcessorsChoice") == 0)
        	allButton.setSelected(true);
        else if (currentOptions.getInt("numProcessorsChoice") == 1)
        	customButton.setSelected(true);
        customText.setValue(new Integer(currentOptions.getInt("numProcessors")));
        
        brightnessText.setValue(new Float(currentOptions.getFloat("lightBrightness")));
        // The slider stops at 1000, which is a brightness of 10.0. The text field above still
        // shows the full value.
        brightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("lightBrightness") * 100)));

        float lightAmbient = currentOptions.getFloat("lightAmbient");
        ambientText.setValue(new Float(lightAmbient));
		// The ambient slider stops at 100, which is an ambient of 1.0.
		ambientSlider.setValue(Math.min(100, (int) (lightAmbient * 100)));
        
        enableArrayLightsCheck.setSelected(currentOptions.getBoolean("enableArrayOfLights"));
        enableComponents(arrayInnerPanel, currentOptions.getBoolean("enableArrayOfLights"));
        if (overrideHeightCheck != null) {
        	overrideHeightCheck.setSelected(currentOptions.getBoolean("overrideAboveObjectsHeight"));
        }
        
        arrayText.setValue(new Float(currentOptions.getFloat("arrayBrightness")));
        arraySlider.setValue((int) (currentOptions.getFloat("arrayBrightness") * 100));
        arrayHeightText.setValue(new Float(currentOptions.getFloat("aboveCameraHeight")));
        // Both height fields show the same option, aboveCameraHeight.
        lightgridHeightText.setValue(new Float(currentOptions.getFloat("aboveCameraHeight")));
        lightgridSpacingText.setValue(new Float(currentOptions.getFloat("lightGridSpacing")));
        lightgridOffsetXText.setValue(new Float(currentOptions.getFloat("lightGridOffsetX")));
        lightgridOffsetYText.setValue(new Float(currentOptions.getFloat("lightGridOffsetY")));
        if (aboveObjectsHeightText != null) {
        	aboveObjectsHeightText.setValue(new Float(currentOptions.getFloat("aboveObjectsHeight")));
        }
        
        // JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or at
        // least the item count. Stored indexes must therefore fit the lists.
        arrayList.setSelectedIndex(currentOptions.getInt("arrayNumberAboveCamera"));
        array2List.setSelectedIndex(currentOptions.getInt("arrayNumberAboveObjects"));
        placementList.setSelectedIndex(currentOptions.getInt("arrayPlacementChoice"));
        updatePlacementPane(currentOptions);

        enableSafeNumberCheck.setSelected(currentOptions.getBoolean("arrayEnableLimitNumberOfLights"));
        safeNumberText.setValue(new Integer(currentOptions.getInt("arrayLimitNumberOfLights")));

        float[] arrayColor = currentOptions.getColor("arrayColor");
        // Color(float, float, float) needs each component in 0..1. Anything outside that range
        // throws IllegalArgumentException.
        arrayColorButton.setBackground(new Color(arrayColor[0], arrayColor[1], arrayColor[2]));
        
        shadTypeList.setSelectedIndex(currentOptions.getInt("arrayShadowType"));
        shadTypeList.revalidate();
        shadQualityList.setSelectedIndex(currentOptions.getInt("arrayShadowQuality"));
        shadowSoftnessText.setValue(new Float(currentOptions.getFloat("arrayShadowSoftness")));

        enableDomeLightCheck.setSelected(currentOptions.getBoolean("enableEnvironmentLight"));
        enableComponents(environmentInnerPanel, currentOptions.getBoolean("enableEnvironmentLight"));
        environmentBrightnessText.setValue(new Float(currentOptions.getFloat("environmentLightBrightness")));
        environmentBrightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("environmentLightBrightness") * 100)));
        
    	// The choice is stored as a ColorSourceType ordinal. A value that matches none of these
    	// four leaves the current radio button selected.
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
        
        if (toneInnerPanel != null) {
	        enableToneCheck.setSelected(currentOptions.getBoolean("enableToneMapping"));
	        enableComponents(toneInnerPanel, currentOptions.getBoolean("enableToneMapping"));
	        toneList.setSelectedIndex(currentOptions.getInt("toneMethod"));
	        toneBrightnessText.setValue(new Float(currentOptions.getFloat("toneBrightness")));
	        toneDarknessText.setValue(new Float(currentOptions.getFloat("toneDarkness")));
        }

        doOutputFileCheck.setSelected(currentOptions.getBoolean("doOutputFile"));
        filenameText.setText(currentOptions.outputFilename);
        // setText replaces the document, which fires remove/insert events to document listeners
        // even when the text is the same. Setting it only when the text differs avoids those
        // events and keeps the caret where it was.
        if (!filenamePrefix.getText().equals(currentOptions.getString("outputFilePrefix")))
        	filenamePrefix.setText(currentOptions.getString("outputFilePrefix"));
        doUniqueFilenameCheck.setSelected(currentOptions.getBoolean("doUniqueFilename"));
        
        resList.setSelectedIndex(currentOptions.getInt("windowResChoice"));
        dpiText.setValue(new Integer(currentOptions.getInt("dpi")));
		updateWidths(currentOptions.getInt("windowWidth"));
		updateHeights(currentOptions.getInt("windowHeight"));
        keepList.setSelectedIndex(currentOptions.getInt("keepUnit"));
        
        autoUpdateWindowCheck.setSelected(currentOptions.getBoolean("autoUpdateWindow"));

    	// The field of view comes from the live 3D canvas size rather than from the stored
    	// options, because the horizontal angle depends on the canvas aspect ratio.
    	Component canvas = IceRender.iceRenderClient.get3dComponent();
    	Rectangle r = canvas.getBounds();
    	int image_width = r.width;
		int image_height = r.height;

		float fov = IceRender.iceRenderClient.getFieldOfViewHorzAngle(
				image_width, image_height);
        fovText.setValue(new Float(fov));
        fovSlider.setValue((int) fov);
        // Picks the lens preset that matches the computed angle. Without a match it shows CUSTOM.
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
        
        updateBackgroundMappingItems();
        
        if (currentOptions.getBoolean("materialsEnable")) {
        	useFXFinishesRadioButton.setSelected(true);
        } else {
        	doNotUseFXFinishesRadioButton.setSelected(true);
		}

        float[] backgroundColor = currentOptions.getColor("backgroundColor");
        bgndColorButton.setBackground(new Color(backgroundColor[0], backgroundColor[1], backgroundColor[2]));
        bgndFilenameText.setText(currentOptions.getString("backgroundUserImageFile"));
        
        if (IceRender.iceRenderClient.isPrototypeKey()) {
            bakeCheck.setSelected(currentOptions.getBoolean("bakeLightmaps"));
            bakeWidthText.setValue(new Integer(currentOptions.getInt("bakeEdgeWidth")));
            
            smoothShadingCheck.setSelected(currentOptions.getBoolean("smoothShading"));
            aaMinRateText.setValue(new Integer(currentOptions.getInt("aa minrate")));
            aaMaxRateText.setValue(new Integer(currentOptions.getInt("aa maxrate")));
            aaThresholdText.setValue(new Float(currentOptions.getFloat("aa threshold")));
            
            // Each material group box is looked up under "enableMaterialGroup" plus its label
            // text, so changing a label changes the option key it reads.
            boolean atLeastOneOff = false;
            for (int i=0; i<matGroupChecks.size(); i++) {
            	boolean sel = currentOptions.getBoolean("enableMaterialGroup" + matGroupChecks.get(i).getText());
                if (!sel) {
                	atLeastOneOff = true;
                }
            	matGroupChecks.get(i).setSelected(sel);
            }
    		// The flag is cleared only while the "all" box is set from the loaded group values. It
    		// is restored straight after.
    		matGroupAllCheckDependents = false;
        	matGroupAllCheck.setSelected(!atLeastOneOff);
    		matGroupAllCheckDependents = true;
    		
    		useInstancesCheck.setSelected(currentOptions.getBoolean("mspUseInstances"));
            showDebugDialogCheck.setSelected(currentOptions.getBoolean("showDebugDialog"));
        }
        
		// The shadow panel and the OK/render button appear only for PHOTO in the render-styles
		// context.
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

		// Tabs are rebuilt after all values are loaded. validate and repaint then lay out any tabs
		// that were added or removed.
		rebuildMainTabs(); // because which tabs exist depends on the settings context
		rebuildRenderTabs(); // because which tabs exist may depend on what type of render we're doing
		rebuildCommonTabs();
		validate();
		repaint();
	}
    
}
