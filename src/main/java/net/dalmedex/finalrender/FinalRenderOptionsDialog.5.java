package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

/**
 * Options dialog for the final render. Sliders, number boxes and buttons are placed by hand in
 * null layouts, with their starting values read from currentOptions.
 */
public class FinalRenderOptionsDialog extends JDialog
		implements EventListener, ActionListener, ChangeListener, PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer
{
    private static TitledBorder titled;
	private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	private javax.swing.JSlider environmentBrightnessSlider;
	private javax.swing.JSlider brightnessSlider;
	private javax.swing.JSlider ambientSlider;
	private javax.swing.JPanel overallBrightnessPanel;
	private javax.swing.JPanel ambientLightPanel;
	private javax.swing.JFormattedTextField brightnessText;
	private javax.swing.JFormattedTextField ambientText;
	private javax.swing.JFormattedTextField environmentBrightnessText;
	private javax.swing.JCheckBox enableDomeLightCheck;
	private javax.swing.JPanel environmentPanel;
	private javax.swing.JPanel environmentInnerPanel;
	private javax.swing.JRadioButton environmentBackgroundRadioButton;
	private javax.swing.JRadioButton environmentColorRadioButton;
	private javax.swing.JRadioButton environmentPresetRadioButton;
	private javax.swing.JRadioButton environmentCustomRadioButton;
	private javax.swing.JButton environmentColorButton;
	private javax.swing.JTextField environmentFilenameText;
	private javax.swing.JButton environmentFilenameButton;
	public FinalRenderOptions currentOptions;
	private static NumberFormat twoDigits;

    /**
     * CUR_HEIGHT and ITEM_HEIGHT are one-element arrays used as in/out values. ITEM_HEIGHT[0] ends
     * as the height of the last item placed (20 here). CUR_HEIGHT[0] is read but not advanced
     * here.
     */
    private void createEnvironmentLightPanel(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT)
    {
    	environmentPanel = new JPanel();
    	environmentPanel.setLayout(null);

		titled = new TitledBorder(lb, "Environment Light");
		environmentPanel.setBorder(titled);

    	// parentPanel must already be sized, or this width goes negative.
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
    	// getHeight() returns the bounds set just above, so setBounds must come first. With MARGIN
    	// 10: 190 - 20 - 20 - 10 = 140.
    	d = new Dimension(environmentPanel.getWidth() - MARGIN * 2, environmentPanel.getHeight() - MARGIN * 2 - enableDomeLightCheck.getHeight() - 10);

		ITEM_HEIGHT[0] = d.height;
    	// y = MARGIN * 2 + 20 starts the inner panel just below the 20-high Enable check box.
    	environmentInnerPanel.setBounds(MARGIN, MARGIN * 2 + 20, d.width, ITEM_HEIGHT[0]);

    	environmentPanel.add(environmentInnerPanel);

    	// Running y offset inside environmentInnerPanel; each row adds its own height.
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
    	// brightL.getWidth() is the 60 set above, so the slider starts at MARGIN + 60.
    	environmentBrightnessSlider.setBounds(MARGIN + brightL.getWidth(), DOME_PANEL_HEIGHT, 140, ITEM_HEIGHT[0]);

    	// Dome brightness number box.
    	environmentBrightnessText = new JFormattedTextField(twoDigits);
    	environmentBrightnessText.setValue(new Float(currentOptions.getFloat("environmentLightBrightness")));
    	environmentBrightnessText.setColumns(10);
    	// Listening only to "value" fires on a committed edit, not on each keystroke.
    	environmentBrightnessText.addPropertyChangeListener("value", this);
    	ITEM_HEIGHT[0] = 20;
    	environmentBrightnessText.setBounds(MARGIN + brightL.getWidth() + environmentBrightnessSlider.getWidth(), DOME_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);

    	// Matches the 30-high slider, the tallest item in the row.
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
    	// Selection compares the stored int with the enum ordinal, so reordering ColorSourceType
    	// changes what saved settings mean. If the stored int matches no ordinal, no radio button
    	// starts selected.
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
    	// The Color(float, float, float) constructor needs each component in 0..1 and the array to
    	// hold at least three entries.
    	environmentColorButton.setBackground(new Color(environmentLightColor[0], environmentLightColor[1], environmentLightColor[2]));
    	environmentColorButton.setBounds(100, 0, 80, ITEM_HEIGHT[0]);
    	environmentColorButton.addActionListener(this);
    	// The content area is left unfilled while the button stays opaque, so the background color
    	// shows as a plain swatch.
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
    	// 40 high to hold two rows: the radio button and Choose Image button at y 0, and the
    	// filename field at y 20.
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
    	// Not editable, so the filename cannot be typed in here.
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

    private void createOverallBrightnessSlider(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT)
    {
      	// Overall light brightness slider
    	overallBrightnessPanel = new JPanel();
    	overallBrightnessPanel.setLayout(null);
    	// The panel is 30 high to fit the slider, and y comes from the caller's running
    	// CUR_HEIGHT.
    	overallBrightnessPanel.setBounds(0, CUR_HEIGHT[0], parentPanel.getWidth(), 30);

    	JLabel brightL = new JLabel("Overall Brightness");
    	ITEM_HEIGHT[0] = 20;
    	brightL.setBounds(MARGIN, 0, 90, ITEM_HEIGHT[0]);
    	// Same 0..1000 scale as the environment slider: 1.5 shows as 150.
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
    	brightnessText.setValue(new Float(currentOptions.getFloat("lightBrightness")));
    	brightnessText.setColumns(10);
    	brightnessText.addPropertyChangeListener("value", this);

    	ITEM_HEIGHT[0] = 20;
    	brightnessText.setBounds(MARGIN + brightL.getWidth() + brightnessSlider.getWidth(), 0, 50, ITEM_HEIGHT[0]);

		// Advances past the 30-high panel plus a margin, so the next section starts below it.
		CUR_HEIGHT[0] += 30;
		CUR_HEIGHT[0] += MARGIN;

		overallBrightnessPanel.add(brightL);
		overallBrightnessPanel.add(brightnessSlider);
		overallBrightnessPanel.add(brightnessText);
		
		// Finish overall brightness panel
		parentPanel.add(overallBrightnessPanel);
    }

    private void createAmbientSlider(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT)
    {
      	// Ambient light brightness slider
        JLabel label = addApplyLabel(MARGIN, parentPanel, CUR_HEIGHT[0], false, true, false, false, true);
		// The apply label takes the current row, so the ambient panel is placed below it.
		CUR_HEIGHT[0] += label.getHeight() + MARGIN;
    	ambientLightPanel = new JPanel();
    	ambientLightPanel.setLayout(null);
    	ambientLightPanel.setBounds(0, CUR_HEIGHT[0], parentPanel.getWidth(), 30);

    	JLabel ambientL = new JLabel("Ambient Light");
    	ITEM_HEIGHT[0] = 20;
    	ambientL.setBounds(MARGIN, 0, 90, ITEM_HEIGHT[0]);
    	// Ambient uses 0..100: 0.35 shows as 35, and values above 1.0 pin to 100. Only the top is
    	// clamped, so negative values make the slider model throw.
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
    	ambientText.setValue(new Float(currentOptions.getFloat("lightAmbient")));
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
}
