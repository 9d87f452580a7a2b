package net.dalmedex.finalrender;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;

/**
 * The dialog registers itself as the listener for every control it builds, so each handler has to
 * tell sources apart by the event's source.
 */
public class FinalRenderOptionsDialog extends JDialog implements EventListener,
        ActionListener, ChangeListener, PropertyChangeListener, ItemListener,
        DocumentListener, ListCellRenderer {

	
	private static TitledBorder titled;
	private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);


	private JPanel procPanel;


	private JPanel outputPanel;
	private JPanel outputFilePanel;
	private JPanel windowPanel;

	private JSlider fovSlider;

	private JTextField filenamePrefix;
    public JTextField filenameText;
	private JButton chooseFileButton;
	private JCheckBox doOutputFileCheck;
	private JCheckBox doUniqueFilenameCheck;
	private JCheckBox autoUpdateWindowCheck;
    private JComboBox keepList;
    private JComboBox resList;

    private JFormattedTextField dpiText;
    private JFormattedTextField widthPixelsText;
    private JFormattedTextField widthInText;
    private JFormattedTextField widthCmText;
    private JFormattedTextField heightPixelsText;
    private JFormattedTextField heightInText;
    private JFormattedTextField heightCmText;

    private JFormattedTextField fovText;

    private JComboBox fovPresetList;


    /**
     * Declaration order must match lensStrings in createFOVPanel, because a combo index is used as
     * the enum ordinal (Custom is 0). CUSTOM's -1 lies outside the slider's 5 to 175 range, so it
     * marks "no preset" rather than an angle.
     */
    public enum LensChoices {
        CUSTOM(-1.0f), _24MM(73.7f), _35MM(54.4f), _50MM(39.6f), _85MM(23.9f);

        float fov;

        LensChoices(float fov) {
            this.fov = fov;
        }

        public float getFov() {
            return fov;
        }
    }

    public FinalRenderOptions currentOptions;

	private static NumberFormat threeDigits;
	private static NumberFormat zeroDigits;

	

	/**
	 * Builds the Output tab with absolute positioning. CUR_HEIGHT and ITEM_HEIGHT are one-element
	 * arrays so the caller sees the values written here. currentOptions must be set before this
	 * runs.
	 */
	private void createOutputTab( int TABS_HEIGHT, int TABS_WIDTH, final int MARGIN,
			int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {
		CUR_HEIGHT[0] = MARGIN;

		outputPanel = new JPanel();
		// With a null layout nothing is sized for us. Every child needs setBounds, and later
		// getWidth calls only return real values because the bounds were set earlier.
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

		// Each panel gets its own TitledBorder in this shared static field, while the etched
		// border lb is reused underneath all of them.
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
		filenameText.setEditable(false);
        filenameText.setText(currentOptions.outputFilename);
		// Reads the width from the setBounds call just above. Moving that call below this line
		// would give a field width of -2*MARGIN.
		d = new Dimension(outputFilePanel.getWidth()-MARGIN*2, 20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		filenameText.setBounds( MARGIN, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(), ITEM_HEIGHT[0]);
		OUTPUTFILE_PANEL_HEIGHT += ITEM_HEIGHT[0];
		OUTPUTFILE_PANEL_HEIGHT += MARGIN;

		//--- Filename prefix
		JLabel prefixLabel = new JLabel("Filename Prefix");
		prefixLabel.setBounds(MARGIN, OUTPUTFILE_PANEL_HEIGHT, 80, 20);
		filenamePrefix = new JTextField( currentOptions.getString("outputFilePrefix") );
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
		// The y position is not advanced here because the Unique Filename checkbox sits on the
		// same row, to the right of this button.
		chooseFileButton.setBounds(MARGIN, OUTPUTFILE_PANEL_HEIGHT, (int)d.getWidth(),ITEM_HEIGHT[0] );

		//--- Unique filename
		doUniqueFilenameCheck = new JCheckBox("Unique Filename", currentOptions.getBoolean("doUniqueFilename"));
		doUniqueFilenameCheck.addItemListener(this);
		d = new Dimension(120,20);
		ITEM_HEIGHT[0] = (int)d.getHeight();
		// The x position depends on the button's width of 120 already being set.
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

		label = addApplyLabel(MARGIN, windowPanel,WINDOW_PANEL_HEIGHT,false,false,false,true);
		WINDOW_PANEL_HEIGHT += label.getHeight();
		// Integer division, so with a MARGIN of 5 this adds 2.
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
		resList = new JComboBox(FinalRenderOptions.resStrings);
		// The stored index must be within resStrings, or setSelectedIndex throws
		// IllegalArgumentException. The selection is made before the listener is added, so the
		// initial value does not fire actionPerformed.
		resList.setSelectedIndex( currentOptions.getInt("windowResChoice"));
		resList.addActionListener(this);
		// Shows up to 40 resolutions before the popup scrolls.
		resList.setMaximumRowCount(40);
		ITEM_HEIGHT[0] = 20;
		// resLabel's width of 60 comes from the setBounds call above.
		resList.setBounds(MARGIN+(int)resLabel.getWidth(), WINDOW_PANEL_HEIGHT, 150, ITEM_HEIGHT[0]);
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		WINDOW_PANEL_HEIGHT += MARGIN/2;

		windowPanel.add(resLabel);
		windowPanel.add(resList);

		//----------------------------------------------------------------------------------------------------------------------
		JLabel dpiL = new JLabel("DPI");
		ITEM_HEIGHT[0] = 20;
		dpiL.setBounds(MARGIN*5, WINDOW_PANEL_HEIGHT, 20, ITEM_HEIGHT[0]);
		dpiText = new JFormattedTextField();
		// The value is set before the "value" listener is attached, so filling the field does not
		// trigger propertyChange. The same order is kept for every formatted field below.
		dpiText.setValue(new Integer( currentOptions.getInt("dpi")));
		dpiText.setColumns(5);
		// Listening only to "value" means a change arrives when an edit is committed, not on each
		// keystroke.
		dpiText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		dpiText.setBounds(MARGIN*5+(int)dpiL.getWidth(), WINDOW_PANEL_HEIGHT, 40, ITEM_HEIGHT[0]);
		//----------------------------------------------------------------------------------------------------------------------
		windowPanel.add(dpiL);
		windowPanel.add(dpiText);
		//----------------------------------------------------------------------------------------------------------------------
		JLabel keepLabel = new JLabel("Lock");
		// DPI and Lock share one row. The y position only moves on after the Lock combo is placed.
		keepLabel.setBounds(MARGIN*6+(int)dpiL.getWidth()+(int)dpiText.getWidth()+MARGIN, WINDOW_PANEL_HEIGHT, 30, 20);
		keepList = new JComboBox(FinalRenderOptions.keepUnitStrings);
		// Must be a valid index into keepUnitStrings for the same reason as the resolution combo.
		keepList.setSelectedIndex( currentOptions.getInt("keepUnit"));
		keepList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		keepList.setBounds(MARGIN*6+(int)dpiL.getWidth()+(int)dpiText.getWidth()+MARGIN+(int)keepLabel.getWidth(), WINDOW_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];

		windowPanel.add(keepLabel);
		windowPanel.add(keepList);
		//----------------------------------------------------------------------------------------------------------------------
		JPanel widthPanel = new JPanel();
		widthPanel.setLayout(null);
		titled = new TitledBorder(lb,"Width");
		widthPanel.setBorder(titled);
		ITEM_HEIGHT[0] = 90;
		// The width and height panels split the row. With a windowPanel width of 400 and a MARGIN
		// of 10, each panel is (400-30)/2 = 185 wide, the height panel starts at x = 205, and a
		// 10-pixel margin is left on the right.
		widthPanel.setBounds(MARGIN, WINDOW_PANEL_HEIGHT, (windowPanel.getWidth()-MARGIN*3)/2, ITEM_HEIGHT[0]);
		windowPanel.add(widthPanel);

		widthPixelsText = new JFormattedTextField();
		widthPixelsText.setValue(new Integer(currentOptions.getInt("windowWidth")));
		widthPixelsText.setColumns(8);
		widthPixelsText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		widthPixelsText.setBounds(MARGIN, MARGIN*2, 60, ITEM_HEIGHT[0]);
		JLabel pixL = new JLabel("pixels");
		ITEM_HEIGHT[0] = 20;
		pixL.setBounds(MARGIN+(int)widthPixelsText.getWidth()+5, MARGIN*2, 40, ITEM_HEIGHT[0]);
		widthPanel.add(widthPixelsText);
		widthPanel.add(pixL);

		widthInText = new JFormattedTextField(threeDigits);
		// The inch and cm fields are derived from the stored pixel count and DPI, not stored
		// separately.
		widthInText.setValue(new Float(pixelsToInches(currentOptions.getInt("windowWidth"), currentOptions.getInt("dpi"))));
		widthInText.setColumns(8);
		widthInText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		widthInText.setBounds(MARGIN, MARGIN*2+20, 60, ITEM_HEIGHT[0]);
		JLabel inL = new JLabel("inches");
		ITEM_HEIGHT[0] = 20;
		inL.setBounds(MARGIN+(int)widthInText.getWidth()+5, MARGIN*2+20, 40, ITEM_HEIGHT[0]);
		widthPanel.add(widthInText);
		widthPanel.add(inL);

		widthCmText = new JFormattedTextField(threeDigits);
		widthCmText.setValue(new Float(pixelsToCm(currentOptions.getInt("windowWidth"),currentOptions.getInt("dpi"))));
		widthCmText.setColumns(8);
		widthCmText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		widthCmText.setBounds(MARGIN, MARGIN*2+40, 60, ITEM_HEIGHT[0]);
		JLabel cmL = new JLabel("cm");
		ITEM_HEIGHT[0] = 20;
		cmL.setBounds(MARGIN+(int)widthCmText.getWidth()+5, MARGIN*2+40, 40, ITEM_HEIGHT[0]);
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
		// The width panel shares this y position and did not advance it, so only the height
		// panel's 90 is added.
		WINDOW_PANEL_HEIGHT += ITEM_HEIGHT[0];
		WINDOW_PANEL_HEIGHT += MARGIN;

		windowPanel.add(heightPanel);

		//----------------------------------------------------------------------------------------------------------------------
		heightPixelsText = new JFormattedTextField();
		heightPixelsText.setValue(new Integer( currentOptions.getInt("windowHeight")));
		heightPixelsText.setColumns(8);
		heightPixelsText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		heightPixelsText.setBounds(MARGIN, MARGIN*2, 60, ITEM_HEIGHT[0]);
		pixL = new JLabel("pixels");
		ITEM_HEIGHT[0] = 20;
		pixL.setBounds(MARGIN+(int)heightPixelsText.getWidth()+5, MARGIN*2, 40, ITEM_HEIGHT[0]);

		heightPanel.add(heightPixelsText);
		heightPanel.add(pixL);

		heightInText = new JFormattedTextField(threeDigits);
		heightInText.setValue(new Float( pixelsToInches(currentOptions.getInt("windowHeight"),currentOptions.getInt("dpi"))));
		heightInText.setColumns(8);
		heightInText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		heightInText.setBounds(MARGIN, MARGIN*2+20, 60, ITEM_HEIGHT[0]);
		inL = new JLabel("inches");
		ITEM_HEIGHT[0] = 20;
		inL.setBounds(MARGIN+(int)heightInText.getWidth()+5, MARGIN*2+20, 40, ITEM_HEIGHT[0]);
		heightPanel.add(heightInText);
		heightPanel.add(inL);

		heightCmText = new JFormattedTextField(threeDigits);
		heightCmText.setValue(new Float( pixelsToCm(currentOptions.getInt("windowHeight"), currentOptions.getInt("dpi"))));
		heightCmText.setColumns(8);
		heightCmText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		heightCmText.setBounds(MARGIN, MARGIN*2+40, 60, ITEM_HEIGHT[0]);
		cmL = new JLabel("cm");
		ITEM_HEIGHT[0] = 20;
		cmL.setBounds(MARGIN+(int)heightCmText.getWidth()+5, MARGIN*2+40, 40, ITEM_HEIGHT[0]);
		heightPanel.add(heightCmText);
		heightPanel.add(cmL);
		//----------------------------------------------------------------------------------------------------------------------
		outputPanel.add(windowPanel);
		OUTPUT_PANEL_HEIGHT+=windowPanel.getHeight();
		OUTPUT_PANEL_HEIGHT+=MARGIN;

		//----------------------------------------------------------------------------------------------------------------------
		createWorkloadPanel(outputPanel, MARGIN, OUTPUT_PANEL_HEIGHT,ITEM_HEIGHT);
		outputPanel.add(procPanel);
		// OUTPUT_PANEL_HEIGHT is a local int, so these increments are not visible to the caller.
		OUTPUT_PANEL_HEIGHT+=procPanel.getHeight();
		OUTPUT_PANEL_HEIGHT+=MARGIN;
	}


    /**
     * Builds the Field of View panel at y = CUR_HEIGHT inside parentPanel and returns it for the
     * caller to add. ITEM_HEIGHT is left at 20. IceRender.iceRenderClient must already be
     * available.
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
        // Always starts on Custom, whatever the current angle is.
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
        // Takes its height from fovSliderPanel, which is 120 from the setBounds call above.
        sliderAndLabelsPanel.setBounds(MARGIN+(int)fovL.getWidth(), FOV_PANEL_HEIGHT, 160, fovSliderPanel.getHeight());
        sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));

        JPanel topLabelsPanel = new JPanel();
        topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
        d = new Dimension(120,20);
        // BoxLayout honours minimum sizes, so setting one keeps the Narrow and Wide labels from
        // collapsing.
        topLabelsPanel.setSize((int)d.getWidth(),(int)d.getHeight());
        topLabelsPanel.setMinimumSize(d);

        JLabel lowL = new JLabel("Narrow");
        JLabel highL = new JLabel("Wide");
        topLabelsPanel.add(lowL);
        topLabelsPanel.add(Box.createHorizontalGlue());
        topLabelsPanel.add(highL);

        //--- Calculate the FOV for the current 3D viewing window.
        Component canvas = IceRender.iceRenderClient.get3dComponent();
        // The starting angle is based on the 3D component's current on-screen size.
        Rectangle r = canvas.getBounds();

        int image_width = r.width;
        int image_height = r.height;

        // The cast truncates, so 54.9 degrees becomes 54.
        int initfov = (int)IceRender.iceRenderClient.getFieldOfViewHorzAngle(image_width, image_height);

        //--- Set the starting value
        fovSlider = new JSlider(JSlider.HORIZONTAL, 5, 175, initfov);
        // Labels land at 5, 40, 75, 110 and 145. The next label, 180, is past the maximum.
        fovSlider.setMajorTickSpacing(35);
        fovSlider.setMinorTickSpacing(5);
        fovSlider.setPaintTicks(true);
        fovSlider.setPaintLabels(true);
        fovSlider.addChangeListener(this);
        ITEM_HEIGHT[0] = 50;
        // The BoxLayout parent repositions the slider when it is laid out. The width of 160 set
        // here is still what lines 441 and 446 read, because they run before layout.
        fovSlider.setBounds(MARGIN+(int)fovL.getWidth(), 20 , 160, ITEM_HEIGHT[0]);

        sliderAndLabelsPanel.add(topLabelsPanel);
        sliderAndLabelsPanel.add(fovSlider);
        fovSliderPanel.add(sliderAndLabelsPanel);

        // The zeroDigits format shows whole degrees, while the value is held as a Float.
        fovText = new JFormattedTextField(zeroDigits);
        fovText.setValue(new Float(initfov));
        fovText.setColumns(10);
        fovText.addPropertyChangeListener("value", this);
        ITEM_HEIGHT[0] = 20;
        fovText.setBounds(MARGIN+(int)fovL.getWidth()+(int)fovSlider.getWidth(), FOV_PANEL_HEIGHT+16, 40, ITEM_HEIGHT[0]);
        fovSliderPanel.add(fovText);

        JLabel degreesL = new JLabel("°");
        ITEM_HEIGHT[0] = 20;
        degreesL.setBounds(MARGIN+(int)fovL.getWidth()+(int)fovSlider.getWidth()+(int)fovText.getWidth()+1, FOV_PANEL_HEIGHT+16, 12, ITEM_HEIGHT[0]);
        fovSliderPanel.add(degreesL);

        return fovSliderPanel;
    }

}
