package net.dalmedex.finalrender;
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

/**
 * Dialog used for setting and configuring the rendering parameters.  The user
 * can modify the different settings in a frame that has tabs for different
 * panels of the settings.
 */

public class FinalRenderOptionsDialog extends JDialog implements EventListener,
    ActionListener, ChangeListener, PropertyChangeListener, ItemListener,
    DocumentListener, ListCellRenderer
{
    /**
     * Static, so all dialogs share it. Each builder assigns a new TitledBorder before setBorder,
     * so every panel holds its own border object.
     */
    private static TitledBorder titled;
    private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    private JPanel mainPanel;

    private JPanel renderSettingsPanel;
    private JTabbedPane tabsOfRenderSettings;
    private JPanel lightsPanel, GIQualityPanel,
        procPanel;
    private JSlider GIQualitySlider;
    private JCheckBox enableGI;
    private JCheckBox enableAO;
    private JCheckBox enableAutoLightingCheck;
    private JRadioButton allButton, customButton;
    private JFormattedTextField customText;
    private JFormattedTextField aoDistanceText;
    private JFormattedTextField toneBrightnessText,
	toneDarknessText;
    private JCheckBox enableToneCheck;
    private JFormattedTextField aoQualityText;
    private JSlider aoQualitySlider;

    // Auto lighting tab
    private JPanel autoLightingPanel;
    // Ambient Occlusion panel
    private JPanel aoPanel, aoInnerPanel;
    // Tone panel
    private JPanel toneInnerPanel;
    private JComboBox toneList;

    /**
     * Every builder reads its initial control state from this, so it must be set before any create
     * method runs.
     */
    public FinalRenderOptions currentOptions;

    /**
     * The formatted fields are built from these, so they must be initialized before the tone and
     * AO panels are created.
     */
    private static NumberFormat threeDigits;
    private static NumberFormat twoDigits;
    private static NumberFormat zeroDigits;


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
        // With a null layout, setBounds is the only sizing, so the content pane must already have
        // its width here. A width of 0 yields zero-width panels.
        renderSettingsPanel.setLayout(null);
        renderSettingsPanel.setBounds(MARGIN, CUR_HEIGHT[0], getContentPane().getWidth(),
                                      TABS_HEIGHT);

        // CUR_HEIGHT is a one-element array used as an in/out value. It is read for this panel's y
        // first, then reset so the inner tab builders start placing from the top margin.
        CUR_HEIGHT[0] = MARGIN;

        // Now create the inner tabs on the renderSettingsPanel.  Leaves a space above
        // them.
        int INNER_TABS_HEIGHT = TABS_HEIGHT - 40;
        // The inner panels are built before the tabbed pane exists, and the pane is filled only
        // afterwards by rebuildRenderTabs.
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

        // Positioned relative to renderSettingsPanel, one margin down and one margin narrower than
        // the content pane.
        tabsOfRenderSettings.setBounds(0, MARGIN, getContentPane().getWidth() - MARGIN, INNER_TABS_HEIGHT);
        rebuildRenderTabs();

        renderSettingsPanel.add(tabsOfRenderSettings);
    }


    /**
     * Creates the main tab of the dialog as a panel laid out by a UIGroup.
     */
    private void createMainTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT,
                               int[] ITEM_HEIGHT)
    {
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
        procPanel = new JPanel();
        procPanel.setLayout(null);
        titled = new TitledBorder(lb, "Workload");
        procPanel.setBorder(titled);
        // Width is the parent's width less a margin on each side, e.g. 400 - 2*10 = 380, so the
        // parent must already be sized.
        Dimension d = new Dimension(parentPanel.getWidth() - 2 * MARGIN, 95);
        // This 95 is overwritten by each later row, so on return ITEM_HEIGHT[0] holds the last
        // row's height (20), not the panel's height.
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
        // numProcessorsChoice 0 selects All and 1 selects Custom; any other value leaves both
        // buttons unselected.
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
        // The 120-pixel panel holds the Custom button at x 0..70 and the text field at x 80..120.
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

        customText = new JFormattedTextField();
        customText.setValue(new Integer(currentOptions.getInt("numProcessors")));
        customText.setColumns(5);
        customText.setBounds(80, 0,
                             40, 20);
        // Only the "value" property is watched, which JFormattedTextField changes on commit (Enter
        // or focus loss), not on every keystroke.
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
        GIQualityPanel = new JPanel();
        GIQualityPanel.setLayout(null);
        titled = new TitledBorder(lb, "Global Illumination");
        GIQualityPanel.setBorder(titled);
        GIQualityPanel.setBounds(MARGIN, CUR_HEIGHT[0], parentPanel.getWidth() - (MARGIN * 2),
                                 60);
        int PANEL_HEIGHT = MARGIN * 2;

        enableGI = new JCheckBox("Enable", currentOptions.getBoolean("giEnable"));
        enableGI.setBounds(MARGIN, PANEL_HEIGHT, 220, 15);
        enableGI.addItemListener(this);
        GIQualityPanel.add(enableGI);

        JPanel sliderPanel = new JPanel();
        JLabel qL = new JLabel("Quality");
        // sliderPanel keeps JPanel's default FlowLayout, which sets its children's positions when
        // laid out, so these bounds last only until then.
        qL.setBounds(MARGIN, 16, 50, 20);
        sliderPanel.add(qL);

        JPanel sliderAndLabelsPanel = new JPanel();
        sliderAndLabelsPanel.setBounds(MARGIN + qL.getWidth(), 0, 190, sliderPanel.getHeight());
        sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));

        JPanel topLabelsPanel = new JPanel();
        topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
        Dimension d = new Dimension(120, 20);
        // BoxLayout sizes children from their minimum/preferred sizes, so the minimum size is what
        // keeps the label row 120 wide; setSize alone would be replaced.
        topLabelsPanel.setSize(d);
        topLabelsPanel.setMinimumSize(d);
        JPanel botLabelsPanel = new JPanel();
        botLabelsPanel.setLayout(new BoxLayout(botLabelsPanel, BoxLayout.X_AXIS));
        botLabelsPanel.setSize(d);
        botLabelsPanel.setMinimumSize(d);
        JLabel lowL = new JLabel("Low");
        JLabel highL = new JLabel("High");
        topLabelsPanel.add(lowL);
        // The glue pushes Low to the left end and High to the right end, over the slider's ends.
        topLabelsPanel.add(Box.createHorizontalGlue());
        topLabelsPanel.add(highL);
        JLabel fastL = new JLabel("Fast");
        JLabel slowL = new JLabel("Slow");
        botLabelsPanel.add(fastL);
        botLabelsPanel.add(Box.createHorizontalGlue());
        botLabelsPanel.add(slowL);

        // Unlike the AO slider, giQuality is passed in unclamped, so a stored value outside 0..20
        // makes the JSlider constructor throw IllegalArgumentException.
        GIQualitySlider = new JSlider(Adjustable.HORIZONTAL,
                                      0, 20, currentOptions.getInt("giQuality"));
        GIQualitySlider.setMajorTickSpacing(5);
        GIQualitySlider.setMinorTickSpacing(1);
        GIQualitySlider.setPaintTicks(true);
        GIQualitySlider.setPaintLabels(true);
        // With minor spacing 1, snapping keeps the value on whole steps; major spacing 5 labels 0,
        // 5, 10, 15 and 20.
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
        Dimension d = new Dimension(parentPanel.getWidth() - MARGIN * 2, 120);
        ITEM_HEIGHT[0] = d.height;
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
        // that is 120 - 20 - 20 - 10 = 70.
        d = new Dimension(tonePanel.getWidth() - MARGIN * 2,
                          tonePanel.getHeight() - MARGIN * 2 - enableToneCheck.getHeight() - 10);
        ITEM_HEIGHT[0] = d.height;
        // y = 2*MARGIN + 20 places the inner panel directly under the 20-high enable checkbox.
        toneInnerPanel.setBounds(MARGIN, MARGIN * 2 + 20, d.width,
                                 ITEM_HEIGHT[0]);
        tonePanel.add(toneInnerPanel);

        // Positions restart at 0 because these children are placed relative to toneInnerPanel, not
        // tonePanel.
        int TONE_PANEL_HEIGHT = 0;
        JLabel toneTypeL = new JLabel("Method");
        ITEM_HEIGHT[0] = 20;
        toneTypeL.setBounds(MARGIN / 2, TONE_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
        String[] toneStrings = { "Linear", "Exponential", "HSV Exponential", "Gamma" };
        toneList = new JComboBox(toneStrings);
        // toneMethod is an index into toneStrings, so the array order must match the stored option
        // values. An index below -1 or past 3 makes setSelectedIndex throw
        // IllegalArgumentException.
        toneList.setSelectedIndex(currentOptions.getInt("toneMethod"));
        toneList.addActionListener(this);
        ITEM_HEIGHT[0] = 20;
        toneList.setBounds(100, TONE_PANEL_HEIGHT,
                           120, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;

        toneInnerPanel.add(toneTypeL);
        toneInnerPanel.add(toneList);

        // The "Darken" label edits toneBrightness and the "Lighten" label below edits
        // toneDarkness, so keep this pairing when renaming either side.
        JLabel toneBrightL = new JLabel("Darken");
        ITEM_HEIGHT[0] = 20;
        toneBrightL.setBounds(MARGIN / 2, TONE_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
        toneBrightnessText = new JFormattedTextField(twoDigits);
        toneBrightnessText.setValue(new Float(currentOptions.getFloat("toneBrightness")));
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
        toneDarknessText.setValue(new Float(currentOptions.getFloat("toneDarkness")));
        toneDarknessText.setColumns(10);
        toneDarknessText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        toneDarknessText.setBounds(100, TONE_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;
        toneInnerPanel.add(toneDarkL);
        toneInnerPanel.add(toneDarknessText);

        JCheckBox affectsBgndCheck =
            new JCheckBox("Affects Background",
                          currentOptions.getBoolean("affectsBackground"));
        affectsBgndCheck.addItemListener(this);
        d = new Dimension(120, 20);
        ITEM_HEIGHT[0] = d.height;
        // Rows step by 25 (20 high plus a 5 gap): Method at 0, Darken at 25, Lighten at 50, this
        // checkbox at 75.
        affectsBgndCheck.setBounds(MARGIN, TONE_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
        TONE_PANEL_HEIGHT += ITEM_HEIGHT[0];
        TONE_PANEL_HEIGHT += 5;

        toneInnerPanel.add(affectsBgndCheck);

        // Unlike the other builders, the panel is returned rather than only stored, so the caller
        // adds it to its parent.
        return tonePanel;
    }


    /**
     * Creates the panel that lets the user set the auto lighting settings.
     */
    private void createAutoLightingPanel(JPanel parentPanel, int MARGIN,
                                         int CUR_HEIGHT,
                                         int[] ITEM_HEIGHT)
    {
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
        // JLabel wraps HTML text to the label width, and the 50-pixel height gives room for the
        // wrapped lines.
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
        // With MARGIN 10 the inner panel starts at 20 + 50 + 20 = 90, below the explanation and
        // the checkbox.
        aoInnerPanel.setBounds(0, AO_HEIGHT, aoPanel.getWidth(), 110);
        // Reset because the following rows are placed relative to aoInnerPanel.
        AO_HEIGHT = 0;

        // AO distance
        JLabel aoDistanceLabel = new JLabel("Shadow Range");
        aoDistanceLabel.setToolTipText("Limiting distance which affects how far " +
                                       "the ambient occlusion shadows are present.");
        aoDistanceLabel.setBounds(MARGIN + 5, AO_HEIGHT, 90, 20);
        aoDistanceText = new JFormattedTextField(threeDigits);
        aoDistanceText.setValue(new Float(currentOptions.getFloat("aoDistance")));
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
        // Noisier and Smoother sit over the slider, which spans x MARGIN + 90 to MARGIN + 230.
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
        final int MIN_AO_QUALITY_SLIDER = 1, MAX_AO_QUALITY_SLIDER = 256;
        // JSlider rejects an initial value outside its min/max, so aoSamples is clamped into
        // 1..256 first. For example 0 becomes 1 and 1000 becomes 256.
        int initAoQuality = Math.max(MIN_AO_QUALITY_SLIDER,
                                     Math.min(
                                         MAX_AO_QUALITY_SLIDER,
                                         currentOptions.getInt("aoSamples")));
        aoQualitySlider = new JSlider(Adjustable.HORIZONTAL,
                                      MIN_AO_QUALITY_SLIDER, MAX_AO_QUALITY_SLIDER,
                                      initAoQuality);
        aoQualitySlider.setToolTipText(aoQualityStr);
        aoQualitySlider.addChangeListener(this);
        aoQualitySlider.setBounds(MARGIN + aoQualityLabel.getWidth(), AO_HEIGHT, 140, 20);
        aoQualityText = new JFormattedTextField(zeroDigits);
        // This field shows the raw aoSamples value, not the clamped one, so it can differ from the
        // slider position (1000 here against 256 on the slider).
        aoQualityText.setValue(new Integer(currentOptions.getInt("aoSamples")));
        aoQualityText.setColumns(10);
        aoQualityText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        // x = MARGIN + 90 + 140 puts the text field just right of the slider.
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


}
