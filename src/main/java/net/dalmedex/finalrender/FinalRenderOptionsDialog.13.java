package net.dalmedex.finalrender;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;

public class FinalRenderOptionsDialog extends JDialog implements EventListener, ActionListener, ChangeListener, PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {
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
    private JCheckBox enableDOFCheck;

    private boolean matGroupAllCheckDependents = true;
    private JCheckBox matGroupAllCheck;
    private ArrayList<JCheckBox> matGroupChecks = new ArrayList<JCheckBox>();

    private JTextField filenamePrefix;
    private JCheckBox doOutputFileCheck;
    private JCheckBox doUniqueFilenameCheck;
    private JCheckBox autoUpdateWindowCheck;

    private JFormattedTextField reflText;
    private JFormattedTextField glassText;

    private JFormattedTextField fovText;
    private static boolean fovUpdating = false;

    private JFormattedTextField arrayText;
    private JFormattedTextField brightnessText;
    private JFormattedTextField ambientText;
    private JFormattedTextField environmentBrightnessText;

    private JCheckBox enableArrayLightsCheck;
    private JCheckBox overrideHeightCheck;
    private JCheckBox enableDomeLightCheck;

    private JCheckBox enableToneCheck;
    private JCheckBox bakeCheck;
    private JCheckBox smoothShadingCheck;
    private JCheckBox aaCheck;
    private JCheckBox useInstancesCheck;
    private JCheckBox showDebugDialogCheck;

    private JFormattedTextField dofApertureText;
    private JFormattedTextField dofQualityText;
    private JSlider dofApertureSlider;
    private JSlider dofQualitySlider;

    private JFormattedTextField aoQualityText;
    private JSlider aoQualitySlider;

    private JPanel environmentInnerPanel;
    private JPanel aoInnerPanel;
    private JPanel arrayInnerPanel;
    private JPanel toneInnerPanel;

    private JComboBox fovPresetList;

    private String[] presetNames = IceRender.getPresetNames();

    private FinalRenderOptions initialOptions;
    public FinalRenderOptions currentOptions;

    private FinalRenderOptions.Styles3DEnum current3DStyle;
    private FinalRenderOptions.RenderStylesEnum currentRenderStyle;
    private RenderSettingsContext settingsContext = RenderSettingsContext.ONLY_RENDER_STYLES;

    public void stateChanged(ChangeEvent e) {
        boolean changed = false;

        // Each control is matched by identity of the event source; a source matching no branch
        // leaves changed false, so presets are untouched.
        if (e.getSource().equals(GIQualitySlider)) {
            // The quality is stored only once the drag ends, so one drag marks the preset as
            // custom once rather than at every step.
            if (!GIQualitySlider.getValueIsAdjusting()) {
                if (currentOptions.set("giQuality", GIQualitySlider.getValue())) // If we changed something, then there is no longer any preset in place, it is custom
                    changePresetsToCustom(this, currentOptions, false);
            }
        }
        else if (e.getSource().equals(fovSlider)) {
            if (!fovUpdating) { // This if avoids recursive infinite loop
                // The flag is static, so it is shared by every dialog instance, not just this one.
                fovUpdating = true;

                float fov = (float)fovSlider.getValue();
                fovText.setValue(new Float(fov));
                fovPresetList.setSelectedIndex(fovAngleToIndex(fov));
                updateCanvasFOV(fov);

                fovUpdating = false;
            }
        }
        else if (e.getSource().equals(dofApertureSlider)) {
            // The slider works in hundredths, e.g. 250 becomes an aperture of 2.5.
            float aper = (float)dofApertureSlider.getValue() / 100.0f;
            changed = currentOptions.set("dofAperture", aper);

            // The text shows the value read back from the options, not the local one, so it
            // matches what was stored.
            dofApertureText.setValue(new Float(currentOptions.getFloat("dofAperture")));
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
            // Unlike the other sliders, reflectivity takes the raw slider value with no scaling.
            float refl = (float)reflSlider.getValue();
            changed = currentOptions.set("floorReflectivity", refl);

            reflText.setValue(new Float(currentOptions.getFloat("floorReflectivity")));
        }
        else if (e.getSource().equals(glassSlider)) {
            float glassIOR = (float)glassSlider.getValue();
            // Hundredths again, e.g. a slider at 152 gives 1.52 before rounding.
            changed = currentOptions.set("glassIOR", glassIOR / 100.0f);

            // Values above 1.0 are kept to one decimal, e.g. 1.52 becomes round(15.2) = 15, then
            // 15 / 10 = 1.5; values up to 1.0 keep two decimals. changed reflects only the first,
            // unrounded set.
            if (currentOptions.getFloat("glassIOR") > 1.0f)
                currentOptions.set("glassIOR", (float)Math.round(currentOptions.getFloat("glassIOR") * 10) / 10);

            glassText.setValue(new Float(currentOptions.getFloat("glassIOR")));
        }
        else if (e.getSource().equals(arraySlider)) {
            float bright = (float)arraySlider.getValue();
            changed = currentOptions.set("arrayBrightness", bright / 100.0f);

            // Same rule as glass: 2.37 is stored as 2.4, while 0.37 stays 0.37.
            if (currentOptions.getFloat("arrayBrightness") > 1.0f)
                currentOptions.set("arrayBrightness", (float)Math.round(currentOptions.getFloat("arrayBrightness") * 10) / 10);

            arrayText.setValue(new Float(currentOptions.getFloat("arrayBrightness")));
        }
        else if (e.getSource().equals(environmentBrightnessSlider)) {
            float bright = (float)environmentBrightnessSlider.getValue();
            changed = currentOptions.set("environmentLightBrightness", bright / 100.0f);

            if (currentOptions.getFloat("environmentLightBrightness") > 1.0f)
                currentOptions.set("environmentLightBrightness", (float)Math.round(currentOptions.getFloat("environmentLightBrightness") * 10) / 10);

            environmentBrightnessText.setValue(new Float(currentOptions.getFloat("environmentLightBrightness")));
        }
        else if (e.getSource().equals(brightnessSlider)) {
            float bright = (float)brightnessSlider.getValue();
            changed = currentOptions.set("lightBrightness", bright / 100.0f);

            if (currentOptions.getFloat("lightBrightness") > 1.0f)
                currentOptions.set("lightBrightness", (float)Math.round(currentOptions.getFloat("lightBrightness") * 10) / 10);

            brightnessText.setValue(new Float(currentOptions.getFloat("lightBrightness")));

            // Live lighting is pushed only on a real change, and always with both brightness and
            // ambient.
            if (changed)
                IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
        }
        else if (e.getSource().equals(ambientSlider)) {
            float bright = (float)ambientSlider.getValue();
            changed = currentOptions.set("lightAmbient", bright / 100.0f);

            // Ambient above 1.0 is rounded to a whole number, e.g. 1.6 becomes 2, not to one
            // decimal like the other sliders.
            if (currentOptions.getFloat("lightAmbient") > 1.0f)
                currentOptions.set("lightAmbient", Math.round(currentOptions.getFloat("lightAmbient")));

            ambientText.setValue(new Float(currentOptions.getFloat("lightAmbient")));

            if (changed)
                IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
        }

        // Branches that only record changed are marked custom here in one place, with true; the
        // branches above call with false themselves.
        if (changed)
            changePresetsToCustom(this, currentOptions, true);
    }

    public void itemStateChanged(ItemEvent e) {
        boolean changed = false;

        if (e.getSource().equals(enableGI)) {
            if (currentOptions.set("giEnable", enableGI.isSelected()))
                changePresetsToCustom(this, currentOptions, false);
        }
        else if (e.getSource().equals(enableAO)) {
            if (currentOptions.set("aoEnable", enableAO.isSelected()))
                changePresetsToCustom(this, currentOptions, false);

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
            if (changed)
                IceRender.updateFinalRenderOutputFilename();
        }
        else if (e.getSource().equals(autoUpdateWindowCheck)) {
            changed = currentOptions.set("autoUpdateWindow", autoUpdateWindowCheck.isSelected());
            // Runs whenever the option ends up on, even if this event did not change it.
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
            // These two options never set changed, so toggling them leaves the preset as it is.
            currentOptions.set("mspUseInstances", useInstancesCheck.isSelected());
        }
        else if (showDebugDialogCheck != null && e.getSource().equals(showDebugDialogCheck)) {
            currentOptions.set("showDebugDialog", showDebugDialogCheck.isSelected());
        }
        else if (!e.getSource().equals(matGroupAllCheck)) { // Just changed a mat group, did not change the master "all" mat group checkbox
            for (int i = 0; i < matGroupChecks.size(); i++) { // Figure out which checkbox this was for
                if (e.getSource().equals(matGroupChecks.get(i))) {
                    // The option name is built from the checkbox text, e.g. a box labelled Wood
                    // sets "enableMaterialGroupWood". This path never marks the preset custom.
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
            // When matGroupAllCheckDependents is false, a change of the "all" checkbox touches no
            // option at all.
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
     * Any edit to the prefix field, typed or removed, comes here.
     */
    public void textUpdated(DocumentEvent e) {
        boolean changed = currentOptions.set("outputFilePrefix", filenamePrefix.getText());
        if (changed)
            changePresetsToCustom(this, currentOptions, true);

        // Numbering restarts at zero for every prefix edit, and must be reset before the output
        // filename is refreshed so the new name uses it.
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
     * This event reports attribute changes only, so the text, and therefore the prefix, is
     * unchanged.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public enum LensChoices
    {
        /**
         * -1 is not an angle; it only marks the custom entry.
         */
        CUSTOM (-1.0f),
        _24MM (73.7f),
        _35MM (54.4f),
        _50MM (39.6f),
        _85MM (23.9f);

        float fov;
        LensChoices(float fov) { this.fov = fov; }
        public float getFov() { return fov; }
    }

    public enum RenderSettingsContext
    {
        ONLY_3D_STYLES,
        ONLY_RENDER_STYLES
    }

    private static boolean isFirstTime = true;
    private static int lastTop = 0, lastLeft = 0;
    public static boolean isOpen = false;
    /**
     * isOpen is set even when the dialog is only brought to the front.
     */
    public void showUI(FinalRenderOptions.Styles3DEnum style3D, FinalRenderOptions.RenderStylesEnum styleRender, RenderSettingsContext settingsCont) {
        isOpen = true;

        // The dialog is rebuilt only if it is hidden or the style or context differs; otherwise it
        // is only raised.
        if ((!isVisible()) || (settingsCont != settingsContext) || (style3D != current3DStyle) || (styleRender != currentRenderStyle)) {
            // Must run before updateUIItems so the fields show the current canvas size.
            uponOpenInitWindowResolutionsOptions();

            updateUIItems(style3D, styleRender, settingsCont);

            int left, top;
            if (isFirstTime) {
                Toolkit toolKit = getToolkit();
                Dimension screenSize = toolKit.getScreenSize();

                Rectangle r = IceRender.iceRenderClient.getMainFrame().getBounds();
                // The first show centres on the main frame. left is not clamped, but top is kept
                // within the screen, e.g. screen 1080, dialog 700, frame y 600 height 800: centre
                // 650 is clamped to 1080 - 700 = 380.
                left = r.x + (r.width / 2) - (getWidth() / 2);
                top = Math.max(0, Math.min(screenSize.height - getHeight(), r.y + (r.height / 2) - (getHeight() / 2)));

                isFirstTime = false;

                lastLeft = left;
                lastTop = top;
            }
            else {
                // Later shows reuse the shared static position, last saved by exitForm.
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

    public void uponOpenInitOptions(FinalRenderOptions initialOptionsParam) {
        initialOptions = initialOptionsParam;
        // Edits go to a new options object built from the given one; the given one is kept as
        // initialOptions.
        currentOptions = new FinalRenderOptions(initialOptionsParam);
    }

    private void uponOpenInitWindowResolutionsOptions() {
        // windowResChoice is used as an ordinal of WindowResolution; a value outside its range
        // throws ArrayIndexOutOfBoundsException.
        FinalRenderOptions.WindowResolution choice = FinalRenderOptions.WindowResolution.values()[currentOptions.getInt("windowResChoice")];
        if (choice == FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE) {
            Component canvas = IceRender.iceRenderClient.get3dComponent();
            // In this mode the stored size is overwritten with the canvas size each time the
            // dialog is rebuilt.
            currentOptions.set("windowWidth", canvas.getWidth());
            currentOptions.set("windowHeight", canvas.getHeight());
        }
    }

    /** Closes the dialog */
    private void exitForm(WindowEvent evt) {
        // Save last location
        Rectangle r = getBounds();
        // Stored in statics so every instance reopens at this spot.
        lastLeft = (int)r.getX();
        lastTop = (int)r.getY();

        setVisible(false);

        isOpen = false;
    }

    public void close() {
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
        JLabel label = new JLabel();
        label.setOpaque(true);

        // The value must be an Integer index into presetNames; anything else throws
        // ClassCastException and an out-of-range index throws ArrayIndexOutOfBoundsException.
        Integer i = (Integer)value;
        int selectedIndex = i.intValue();
        // Index 0 is drawn in italics to set it apart from the named presets.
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
        if (b) {
            Runnable r = new Runnable() {
                public void run() {
                    // Polls at most 10 times 15 ms, about 150 ms, and stops early once visible. An
                    // interrupt is printed and polling goes on.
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

        // The thread is started before the dialog is shown, so it begins polling whether or not
        // the show returns at once.
        super.setVisible(b);
    }
}
