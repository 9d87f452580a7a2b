package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;
import net.dalmedex.material.IceRenderMaterialGroup;

/**
 * Dialog that acts as the listener for every control it creates. Panels use null layouts, so each
 * control is placed by absolute bounds while a running height counter tracks the next free row.
 */
public class FinalRenderOptionsDialog extends JDialog
	implements EventListener, ActionListener, ChangeListener, PropertyChangeListener, ItemListener, DocumentListener, 
	ListCellRenderer {

	/**
	 * Shared by all instances and reassigned for every titled panel. Each panel gets its own new
	 * TitledBorder, so reassigning the field leaves earlier borders unchanged.
	 */
	private static TitledBorder titled;
	private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

	// for the Advanced options tab
	private JPanel advPanel;
	private JPanel lightMapPanel;
	private JCheckBox matGroupAllCheck;
	private ArrayList<JCheckBox> matGroupChecks = new ArrayList<JCheckBox>();
	private JLabel mapLabel;
	private JComboBox bgndMapList;
	private JFormattedTextField bakeWidthText;
	private JPanel glassPanel;
	private JFormattedTextField aoDarkText;
	private JCheckBox bakeCheck;
	private JCheckBox smoothShadingCheck;
	private JCheckBox aaCheck;
	private JFormattedTextField aaMinRateText;
	private JFormattedTextField aaMaxRateText;
	private JFormattedTextField aaThresholdText;
	private JCheckBox useInstancesCheck;
	private JCheckBox showDebugDialogCheck;

	private JRadioButton use3dViewRadioButton;
	private JRadioButton bgndColorRadioButton;
	private JRadioButton bgndPresetRadioButton;
	private JRadioButton bgndCustomRadioButton;

	private JButton bgndColorButton;

	private JTextField bgndFilenameText;
	private JButton bgndFilenameButton;

	private JPanel autoLightingPanel;

	public FinalRenderOptions currentOptions;

	private static NumberFormat threeDigits;
	private static NumberFormat twoDigits;
	private static NumberFormat zeroDigits;

	/**
	 * Builds the Background group from currentOptions, which must be set before this is called.
	 * ITEM_HEIGHT is a one-element array used as an out value and holds the last row height (20)
	 * on return. OUTPUT_PANEL_HEIGHT is a copy, so the increments below do not reach the caller.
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

		// Starts two margins down so the first row clears the titled border.
		int BGND_PANEL_HEIGHT = MARGIN * 2;
		use3dViewRadioButton = new JRadioButton("Use 3D View Background");
		use3dViewRadioButton.setMnemonic(KeyEvent.VK_3);
		use3dViewRadioButton.addActionListener(this);
		// Each radio button is preselected only if backgroundSource equals its ordinal. If the
		// stored value matches none of them, no background choice is selected.
		if (currentOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal()) 
			use3dViewRadioButton.setSelected(true);
		d = new Dimension(160, 20);
		ITEM_HEIGHT[0] = d.height;
		use3dViewRadioButton.setBounds(MARGIN, BGND_PANEL_HEIGHT, d.width, ITEM_HEIGHT[0]);
		bgndPanel.add(use3dViewRadioButton);
		BGND_PANEL_HEIGHT += ITEM_HEIGHT[0];

		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(null);
		// getWidth() reads the bounds set on bgndPanel above, so those bounds must be set first.
		// Under a null layout the width would otherwise be 0.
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
		// Color's float constructor expects each channel in 0..1 and throws
		// IllegalArgumentException outside that range.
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
		// The radio button is 20 wide, so x=20 lines the text field up beside it. y=20 puts the
		// field on the second row, under the button at y=0.
		bgndFilenameText.setBounds(20, 20, d.width, ITEM_HEIGHT[0]);
		bgndFilenameButton = new JButton("Choose Image");
		d = new Dimension(110, 20);
		ITEM_HEIGHT[0] = d.height;
		bgndFilenameButton.setBounds(20, 0, d.width, ITEM_HEIGHT[0]);
		bgndFilenameButton.addActionListener(this);
		// Two 20-high rows.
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
		bgndMapList = new JComboBox(FinalRenderOptions.mapProjTypeStrings);
		// setSelectedIndex throws IllegalArgumentException if the stored index is outside
		// mapProjTypeStrings.
		bgndMapList.setSelectedIndex(currentOptions.getInt("backgroundMapProjType"));
		bgndMapList.addActionListener(this);
		bgndMapList.setMaximumRowCount(40);
		ITEM_HEIGHT[0] = 20;
		// mapLabel was given width 90 above, so the combo box starts 90 pixels past the label's
		// left edge.
		bgndMapList.setBounds(MARGIN + MARGIN / 2 + mapLabel.getWidth(), BGND_PANEL_HEIGHT, 80, ITEM_HEIGHT[0]);
		BGND_PANEL_HEIGHT += ITEM_HEIGHT[0];
		bgndPanel.add(mapLabel);
		bgndPanel.add(bgndMapList);

		// Runs only after the radio buttons and bgndMapList exist and hold their stored values.
		updateBackgroundMappingItems();

		return bgndPanel;
	}

	// this only gets run if a prototype key is available
	private void createDebugTab(int TABS_HEIGHT, int MARGIN, int[] CUR_HEIGHT, int[] ITEM_HEIGHT) {
		if (!IceRender.iceRenderClient.isPrototypeKey()) {
			return;
		}

		// On the early return above, this method assigns none of advPanel or the debug controls.
		// CUR_HEIGHT and ITEM_HEIGHT are one-element arrays, so the caller sees their final
		// values.
		CUR_HEIGHT[0] = MARGIN;
		advPanel = new JPanel();
		advPanel.setLayout(null);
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
		aoDarkText.setValue(new Float(currentOptions.getFloat("aoDark")));
		aoDarkText.setColumns(5);
		// A "value" listener fires only when an edit is committed and the value changes, not on
		// every keystroke.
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
		// The outer counter moves past the whole 90-high panel now. The panel's children are laid
		// out afterwards in the panel's own coordinates.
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
		// No formatter was given, so the field picks an integer formatter from this Integer value.
		bakeWidthText.setValue(new Integer(currentOptions.getInt("bakeEdgeWidth")));
		bakeWidthText.setColumns(5);
		bakeWidthText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		// wL's bounds give it width 80, so the field starts at MARGIN + 80.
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
		// Option keys contain a space and must match the stored names exactly.
		aaMinRateText.setValue(new Integer(currentOptions.getInt("aa minrate")));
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
		aaMaxRateText.setValue(new Integer(currentOptions.getInt("aa maxrate")));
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
		aaThresholdText.setValue(new Float(currentOptions.getFloat("aa threshold")));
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
		int CHECKBOX_HEIGHT = 20;
		// Counts visible rows. It starts at 0 for the select-all row and then counts each shown
		// group, so it equals the number of visible rows.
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
			// The hidden box gets no bounds and is not added to the panel, and matGroupIndex does
			// not advance for it.
			if (matGroup.getName().equalsIgnoreCase("DIRTT Materials") && !IceRender.iceRenderClient.isDirttEnabled()) {
				box.setEnabled(false);
				box.setVisible(false);
			} else {
				box.setBounds(0, matGroupIndex * CHECKBOX_HEIGHT, 220, CHECKBOX_HEIGHT);
				materialListInnerPanel.add(box);
				matGroupIndex++;
			}
			// Every group is added, hidden or not, so matGroupChecks keeps the same order and size
			// as getMaterialGroups().
			matGroupChecks.add(box);
		}

		// Height covers every visible row plus one margin. For example, 6 groups with one hidden
		// give 6 rows: 6*20 + MARGIN. The preferred size must be set because a null-layout panel
		// reports none, and the scroll pane sizes its scrolling from it.
		d = new Dimension(materialListPanel.getWidth() - 5 * MARGIN, matGroupIndex * CHECKBOX_HEIGHT + MARGIN);
		materialListInnerPanel.setBounds(0, 0, d.width, d.height);
		materialListInnerPanel.setPreferredSize(d);
		materialListInnerPanel.setMinimumSize(d);
		materialListInnerPanel.setMaximumSize(d);

		JScrollPane scrollPane = new JScrollPane(materialListInnerPanel);
		// With the bar always shown, the space it takes is fixed. The inner panel is 5 margins
		// narrower than the group and the scroll pane only 2, which leaves 3 margins for the bar.
		// With MARGIN 10 and width 400, the inner panel is 350 and the pane is 380.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setBackground(Color.white);
		d = new Dimension(materialListPanel.getWidth() - 2 * MARGIN, materialListPanel.getHeight() - 3 * MARGIN);
		// Starting at 2*MARGIN clears the title text. The height of 140 - 3*MARGIN keeps the pane
		// inside the border.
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


}
