package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

public class FinalRenderOptionsDialog
		extends JDialog
		implements EventListener,
		ActionListener,
		ChangeListener,
		PropertyChangeListener,
		ItemListener,
		DocumentListener,
		ListCellRenderer {

	private static TitledBorder titled;
	private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

	private JSlider arraySlider;

	private JCheckBox enableSafeNumberCheck;

	private JFormattedTextField safeNumberText, arrayText, arrayHeightText, lightgridHeightText,
			lightgridSpacingText, lightgridOffsetXText, lightgridOffsetYText, shadowSoftnessText;

	private JCheckBox enableArrayLightsCheck;
	private JPanel arrayPanel, arrayInnerPanel, aboveObjectsPanel, aboveCameraPanel, lightgridPanel;
	private JLayeredPane placementPane;
	private JComboBox arrayList, array2List, placementList;

	private JPanel shadowPanel;

	private JComboBox shadTypeList, shadQualityList;
	private JButton arrayColorButton;

	public FinalRenderOptions currentOptions;

	private static NumberFormat twoDigits, oneDigit, zeroDigits;


	//==========================================================
	//	createLightsArrayPanel
	//==========================================================
	private JLabel createLightsArrayPanel(JPanel parentPanel, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {

		arrayPanel = new JPanel();
		arrayPanel.setLayout(null);
		titled = new TitledBorder(lb, "Automatically Add Lights");
		arrayPanel.setBorder(titled);

		int ARRAY_PANEL_MAIN_HEIGHT = 360;
		// parentPanel must already have its bounds, because getWidth() is 0 on an unsized panel
		// and would give a width of -2*MARGIN.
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
		// This relies on arrayPanel.setBounds having run first. getHeight() then returns 360, so
		// the inner panel is 310 high and starts just below the checkbox.
		d = new Dimension(arrayPanel.getWidth()-(MARGIN*2),arrayPanel.getHeight() - 50);
		ITEM_HEIGHT[0] = d.height;
		arrayInnerPanel.setBounds(MARGIN, LOCAL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		LOCAL_HEIGHT += ITEM_HEIGHT[0];

		int ARRAY_PANEL_HEIGHT = 0;
		JLabel arrayL = new JLabel("Brightness");
		ITEM_HEIGHT[0] = 20;
		arrayL.setBounds((MARGIN / 2), ARRAY_PANEL_HEIGHT, 60, ITEM_HEIGHT[0]);
		// The slider works in hundredths, so 0..1000 covers a brightness of 0.0 to 10.0. For
		// example, 2.5 becomes 250, and the int cast truncates 2.555 to 255. A stored brightness
		// outside 0..10 makes the JSlider constructor throw IllegalArgumentException.
		arraySlider = new JSlider(JSlider.HORIZONTAL, 0, 1000,
				((int) (currentOptions.getFloat("arrayBrightness") * 100)));
		arraySlider.setMajorTickSpacing(100);
		arraySlider.setMinorTickSpacing(50);
		arraySlider.setPaintTicks(true);
		arraySlider.setPaintLabels(false);
		arraySlider.addChangeListener(this);
		ITEM_HEIGHT[0] = 30;
		// arrayL.getWidth() is already 60 from its setBounds, so the slider starts at MARGIN/2 +
		// 60.
		arraySlider.setBounds((MARGIN / 2) + (int) arrayL.getWidth(), ARRAY_PANEL_HEIGHT, 140, ITEM_HEIGHT[0]);
		arrayText = new JFormattedTextField(twoDigits);
		// The text field holds the unscaled brightness, while the slider holds it times 100.
		arrayText.setValue(new Float(currentOptions.getFloat("arrayBrightness")));
		arrayText.setColumns(10);
		arrayText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		// Placed just right of the 140-wide slider, at MARGIN/2 + 200.
		arrayText.setBounds((MARGIN / 2) + (int) arrayL.getWidth() + (int) arraySlider.getWidth(), ARRAY_PANEL_HEIGHT, 50, ITEM_HEIGHT[0]);
		ARRAY_PANEL_HEIGHT += 30;
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(arrayL);
		arrayInnerPanel.add(arraySlider);
		arrayInnerPanel.add(arrayText);
		JLabel placeL = new JLabel("Light Placement");
		ITEM_HEIGHT[0] = 20;
		placeL.setBounds((MARGIN / 2), ARRAY_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		placementList = new JComboBox(FinalRenderOptions.arrayPlacementStrings);
		// The stored choice must be a valid index into arrayPlacementStrings, or setSelectedIndex
		// throws IllegalArgumentException.
		placementList.setSelectedIndex(currentOptions.getInt("arrayPlacementChoice"));
		placementList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		placementList.setBounds(100, ARRAY_PANEL_HEIGHT, 180, ITEM_HEIGHT[0]);
		ARRAY_PANEL_HEIGHT += ITEM_HEIGHT[0];
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(placeL);
		arrayInnerPanel.add(placementList);

		// All three placement panels below get bounds (0, 0) at the full 95-pixel pane size, in
		// the same layer, so they overlap exactly.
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
		String arrayStrings2[] = {"4", "~9", "~16", "~25", "~36"};
		array2List = new JComboBox(arrayStrings2);
		// The stored value must be an index from 0 to 4 into arrayStrings2.
		array2List.setSelectedIndex(currentOptions.getInt("arrayNumberAboveObjects"));
		array2List.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		array2List.setBounds(100, 0, 50, ITEM_HEIGHT[0]);
		aboveObjectsPanel.add(numberL2);
		aboveObjectsPanel.add(array2List);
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
		String arrayStrings[] = {"5", "9", "13", "21"};
		arrayList = new JComboBox(arrayStrings);
		// The stored value must be an index from 0 to 3 into arrayStrings.
		arrayList.setSelectedIndex(currentOptions.getInt("arrayNumberAboveCamera"));
		arrayList.addActionListener(this);
		ITEM_HEIGHT[0] = 20;
		arrayList.setBounds(100, 0, 50, ITEM_HEIGHT[0]);
		aboveCameraPanel.add(numberL);
		aboveCameraPanel.add(arrayList);
		JLabel heightL = new JLabel("Height");
		ITEM_HEIGHT[0] = 20;
		// numberL is 20 high from its bounds, so this row starts at y = 25.
		heightL.setBounds((MARGIN / 2), 5 + (int) numberL.getHeight(), 60, ITEM_HEIGHT[0]);
		arrayHeightText = new JFormattedTextField(twoDigits);
		arrayHeightText.setValue(new Float(currentOptions.getFloat("aboveCameraHeight")));
		arrayHeightText.setColumns(10);
		arrayHeightText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		arrayHeightText.setBounds(100, 5 + (int) numberL.getHeight(), 50, ITEM_HEIGHT[0]);
		// Must come after arrayHeightText.setBounds, since the units label is positioned from that
		// field's bounds.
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
		lightgridHeightText.setValue(new Float(currentOptions.getFloat("aboveCameraHeight")));
		lightgridHeightText.setColumns(10);
		lightgridHeightText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		lightgridHeightText.setBounds(100, 0, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridHeightText);
		lightgridPanel.add(heightLG);
		lightgridPanel.add(lightgridHeightText);
		lightgridPanel.add(unitsLabel);

		int ySpacing = 5;
		// Rows fall at y = 0, 25, 50 and 75. The last row ends at 95, which exactly fills
		// placementPane.
		int currentHeight = ySpacing + (int) heightLG.getHeight();
		JLabel spacingLG = new JLabel("Spacing");
		ITEM_HEIGHT[0] = 20;
		spacingLG.setBounds((MARGIN / 2), currentHeight, 60, ITEM_HEIGHT[0]);
		lightgridSpacingText = new JFormattedTextField(twoDigits);
		lightgridSpacingText.setValue(new Float(currentOptions.getFloat("lightGridSpacing")));
		lightgridSpacingText.setColumns(10);
		lightgridSpacingText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		lightgridSpacingText.setBounds(100, currentHeight, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridSpacingText);
		lightgridPanel.add(spacingLG);
		lightgridPanel.add(lightgridSpacingText);
		lightgridPanel.add(unitsLabel);

		currentHeight += ySpacing + (int) spacingLG.getHeight();
		JLabel offsetXLG = new JLabel("Offset X");
		// ITEM_HEIGHT[0] is still 20 from the spacing row, and this row and the next reuse it.
		offsetXLG.setBounds((MARGIN / 2), currentHeight, 60, ITEM_HEIGHT[0]);
		lightgridOffsetXText = new JFormattedTextField(twoDigits);
		lightgridOffsetXText.setValue(new Float(currentOptions.getFloat("lightGridOffsetY")));
		lightgridOffsetXText.setColumns(10);
		lightgridOffsetXText.addPropertyChangeListener("value", this);
		lightgridOffsetXText.setBounds(100, currentHeight, 50, ITEM_HEIGHT[0]);
		unitsLabel = createUnitsLabel(lightgridOffsetXText);
		lightgridPanel.add(offsetXLG);
		lightgridPanel.add(lightgridOffsetXText);
		lightgridPanel.add(unitsLabel);

		currentHeight += ySpacing + (int) offsetXLG.getHeight();
		JLabel offsetYLG = new JLabel("Offset Y");
		offsetYLG.setBounds((MARGIN / 2), currentHeight, 60, ITEM_HEIGHT[0]);
		lightgridOffsetYText = new JFormattedTextField(twoDigits);
		lightgridOffsetYText.setValue(new Float(currentOptions.getFloat("lightGridOffsetY")));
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
		// Runs only after all three placement panels are built and added to placementPane.
		updatePlacementPane(currentOptions);
		JLabel arrayColorL = new JLabel("Light Color");
		ITEM_HEIGHT[0] = 20;
		arrayColorL.setBounds((MARGIN / 2), ARRAY_PANEL_HEIGHT, 100, ITEM_HEIGHT[0]);
		arrayColorButton = new JButton("");
		// Each component must lie in 0.0..1.0, or the Color(float, float, float) constructor
		// throws IllegalArgumentException.
		float arrayColor[] = currentOptions.getColor("arrayColor");
		arrayColorButton.setBackground(new Color(arrayColor[0], arrayColor[1], arrayColor[2]));
		arrayColorButton.setBounds(100, ARRAY_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);
		arrayColorButton.addActionListener(this);
		// With the content area unfilled but the button opaque, the button's background color
		// shows as a plain swatch inside the black line border.
		arrayColorButton.setContentAreaFilled(false);
		arrayColorButton.setOpaque(true);
		arrayColorButton.setBorder(new LineBorder(Color.black, 1));
		ARRAY_PANEL_HEIGHT += ITEM_HEIGHT[0];
		ARRAY_PANEL_HEIGHT += 5;
		arrayInnerPanel.add(arrayColorL);
		arrayInnerPanel.add(arrayColorButton);
		shadowPanel = new JPanel();
		shadowPanel.setLayout(null);
		// The shadow panel has a fixed height of 130. Its rows are the apply label + 5, then 20 +
		// MARGIN, then three rows of 25. Rows past 130 would be clipped.
		shadowPanel.setBounds(0, ARRAY_PANEL_HEIGHT, arrayInnerPanel.getWidth(), 130);
		int SHADOW_PANEL_HEIGHT = 0;
		JLabel applyLabel = addApplyLabel(MARGIN, shadowPanel, SHADOW_PANEL_HEIGHT, false, false, false, true);
		// The next row's position depends on the height addApplyLabel gave the label.
		SHADOW_PANEL_HEIGHT += applyLabel.getHeight();
		SHADOW_PANEL_HEIGHT += 5;

		enableSafeNumberCheck = new JCheckBox("Limit to nearest",
				currentOptions.getBoolean("arrayEnableLimitNumberOfLights"));
		enableSafeNumberCheck.addItemListener(this);
		d = new Dimension(100, 20);
		ITEM_HEIGHT[0] = d.height;
		enableSafeNumberCheck.setBounds(0, SHADOW_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);

		// zeroDigits is paired with an Integer value, while the float fields use twoDigits or
		// oneDigit.
		safeNumberText = new JFormattedTextField(zeroDigits);
		safeNumberText.setValue(new Integer(currentOptions.getInt("arrayLimitNumberOfLights")));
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
		shadTypeList = new JComboBox(FinalRenderOptions.ShadowTypeStrings);
		// The stored shadow type must be a valid index into ShadowTypeStrings.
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
		// The stored quality must be a valid index into ShadowQualityStrings.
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
		shadowSoftnessText.setValue(new Float(currentOptions.getFloat("arrayShadowSoftness")));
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
		arrayPanel.add(arrayInnerPanel);
		arrayPanel.add(enableArrayLightsCheck);

		return arrayL;
	}

	//==========================================================
	// createUnitsLabel() - create a label showing the units,
	//	placed right of the relative component
	//==========================================================
	private JLabel createUnitsLabel(JComponent relativeComponent) {
		JLabel arrayHeightUnitsLabel = new JLabel("ft");
		arrayHeightUnitsLabel.setBounds(relativeComponent.getX() + relativeComponent.getWidth() + 3, relativeComponent.getY(), 30, relativeComponent.getHeight());
		return arrayHeightUnitsLabel;
	}

}
