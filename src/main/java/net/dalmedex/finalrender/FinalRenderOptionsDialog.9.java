package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;

public class FinalRenderOptionsDialog extends javax.swing.JDialog implements EventListener, ActionListener, ChangeListener, PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {
	private static TitledBorder titled;
	private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	
	private JPanel materialsPanel;
	private javax.swing.JPanel dofPanel;
	private javax.swing.JSlider reflSlider;
	private javax.swing.JSlider glassSlider;
	private javax.swing.JCheckBox enableDOFCheck;
	private javax.swing.JPanel floorPanel;
	private javax.swing.JFormattedTextField reflText;
	private javax.swing.JPanel glassPanel;
	private javax.swing.JFormattedTextField glassText;
	private javax.swing.JFormattedTextField dofDistanceText;
	private javax.swing.JFormattedTextField dofApertureText;
	private javax.swing.JFormattedTextField dofQualityText;
	private javax.swing.JSlider dofApertureSlider;
	private javax.swing.JSlider dofQualitySlider;
	private javax.swing.JRadioButton useFXFinishesRadioButton;
	private javax.swing.JRadioButton doNotUseFXFinishesRadioButton;
	public FinalRenderOptions currentOptions;
	private static java.text.NumberFormat twoDigits;
	private static java.text.NumberFormat oneDigit;
	private static java.text.NumberFormat zeroDigits;
	
	/**
	 * CUR_HEIGHT and ITEM_HEIGHT are one-element arrays so the caller sees values written here. On
	 * return ITEM_HEIGHT[0] is 20, and the panel height is the fixed 180 set below.
	 */
	private void createDOFPanel(JPanel parentPanel, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		dofPanel = new javax.swing.JPanel();
		// A null layout means every child is placed only by setBounds. Each child's bounds must be
		// set before its getWidth() or getX() is used to place the next one.
		dofPanel.setLayout(null);
		// Each panel gets a new TitledBorder around the shared etched border. Reassigning the
		// static field does not affect borders already set on earlier panels.
		titled = new TitledBorder(lb, "Depth of Field");
		dofPanel.setBorder(titled);
		dofPanel.setBounds(MARGIN, CUR_HEIGHT[0], parentPanel.getWidth() - (MARGIN*2), 180);
		
		// The vertical cursor starts at two margins to clear the titled border's caption.
		int DOF_HEIGHT = MARGIN*2;

		//enable
		enableDOFCheck = new javax.swing.JCheckBox("Enable", currentOptions.getBoolean("enableDepthOfField"));
		enableDOFCheck.setBounds(MARGIN, DOF_HEIGHT, 150, 20);
		enableDOFCheck.addItemListener(this);
		dofPanel.add(enableDOFCheck);
		DOF_HEIGHT += enableDOFCheck.getHeight();

		// distance
		JLabel dofDistanceLabel = new JLabel("Focal Distance");
		dofDistanceLabel.setToolTipText("Distance from the camera to the plane of where objects are in focus.");
		dofDistanceLabel.setBounds(MARGIN + 5, DOF_HEIGHT, 90, 20);
		
		dofDistanceText = new javax.swing.JFormattedTextField(twoDigits);
		dofDistanceText.setValue(new Float(currentOptions.getFloat("dofFocalDistance")));
		dofDistanceText.setColumns(10);
		// Listening only to "value" means updates arrive when an edit is committed, not on every
		// keystroke.
		dofDistanceText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		// The x position is computed from the label's width, which is 90 because its bounds were
		// set just above.
		dofDistanceText.setBounds(MARGIN + dofDistanceLabel.getWidth(), DOF_HEIGHT, 60, ITEM_HEIGHT[0]);

		JLabel dofDistanceUnitsLabel = new JLabel("inches");
		dofDistanceUnitsLabel.setBounds(dofDistanceText.getX() + dofDistanceText.getWidth() + 3, DOF_HEIGHT, 50, 20);
		
		DOF_HEIGHT += ITEM_HEIGHT[0];
		
		DOF_HEIGHT += MARGIN;

		JLabel dofApertureShallowLabel = new JLabel("Shallow");
		dofApertureShallowLabel.setToolTipText("Shallow (Blurrier)");
		// The Shallow and Deep captions sit at offsets 90 and 210, above the slider that spans
		// MARGIN+90 to MARGIN+230.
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
		// dofAperture is stored as a fraction and shown as 0-100, so 0.355 becomes 35 after
		// truncation. The clamp keeps the value inside the slider range even when the stored
		// option is out of range.
		int initAper = Math.max(MIN_APERTURE_SLIDER, Math.min(MAX_APERTURE_SLIDER, (int) (currentOptions.getFloat("dofAperture") * (float)MAX_APERTURE_SLIDER)));
		dofApertureSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, initAper);
		dofApertureSlider.setToolTipText(aperStr);
		dofApertureSlider.addChangeListener(this);
		dofApertureSlider.setBounds(MARGIN + dofApertureLabel.getWidth(), DOF_HEIGHT, 140, 20);
		
		dofApertureText = new javax.swing.JFormattedTextField(oneDigit);
		dofApertureText.setValue(new Float(currentOptions.getFloat("dofAperture")));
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
		// The slider is clamped to 1-256, but the text field below shows the unclamped stored
		// value, so the two can differ.
		int initDofQuality = Math.max(MIN_DOF_QUALITY_SLIDER, Math.min(MAX_DOF_QUALITY_SLIDER, (int) currentOptions.getInt("dofQualitySamples")));
		dofQualitySlider = new JSlider(JSlider.HORIZONTAL, 1, 256, initDofQuality);
		dofQualitySlider.setToolTipText(dofQualityStr);
		dofQualitySlider.addChangeListener(this);
		dofQualitySlider.setBounds(MARGIN + dofQualityLabel.getWidth(), DOF_HEIGHT, 140, 20);
		
		dofQualityText = new javax.swing.JFormattedTextField(zeroDigits);
		dofQualityText.setValue(new Integer(currentOptions.getInt("dofQualitySamples")));
		dofQualityText.setColumns(10);
		dofQualityText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		dofQualityText.setBounds(MARGIN + dofQualityLabel.getWidth() + dofQualitySlider.getWidth(), DOF_HEIGHT, 50, ITEM_HEIGHT[0]);
		DOF_HEIGHT += ITEM_HEIGHT[0];
		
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

   private void createMaterialsTab(final int TABS_HEIGHT, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
      this.materialsPanel = new JPanel();
      new UIGroup(null, this.materialsPanel, null, this.getContentPane().getWidth(), TABS_HEIGHT, true, MARGIN, MARGIN);

      // Resets the vertical cursor so the next section starts one margin from the top.
      CUR_HEIGHT[0] = MARGIN;
	}

	/**
	 * CUR_HEIGHT is passed by value here, unlike the other panel builders. On return
	 * ITEM_HEIGHT[0] holds the last row height (20), not the panel's 80.
	 */
	private void createGlassPanel(JPanel parentPanel, final int MARGIN, final int CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		// Glass controls are built only for a prototype key. Otherwise glassPanel, glassSlider and
		// glassText are not created by this method.
		if (IceRender.iceRenderClient.isPrototypeKey()) {
			this.glassPanel = new javax.swing.JPanel();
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
			// y=16 lines the label and text field up with the slider, which sits below the
			// 20-pixel Low/High caption row.
			glassL.setBounds(MARGIN, 16, 100, ITEM_HEIGHT[0]);
			glassSliderPanel.add(glassL);
		
			final int SLIDER_WIDTH = 110;
		
			final JPanel sliderAndLabelsPanel = new JPanel();
			// A BoxLayout column stacks the caption row above the slider. Its x position follows
			// the 100-pixel label.
			sliderAndLabelsPanel.setBounds(MARGIN + glassL.getWidth(), 0, SLIDER_WIDTH, glassSliderPanel.getHeight());
			sliderAndLabelsPanel.setLayout(new BoxLayout(sliderAndLabelsPanel, BoxLayout.Y_AXIS));
			
			final JPanel topLabelsPanel = new JPanel();
			topLabelsPanel.setLayout(new BoxLayout(topLabelsPanel, BoxLayout.X_AXIS));
			d = new Dimension(SLIDER_WIDTH, 20);
			// Size and minimum size are both set so BoxLayout keeps the caption row 20 pixels
			// high.
			topLabelsPanel.setSize(d);
			topLabelsPanel.setMinimumSize(d);
			JLabel lowL = new JLabel("Low");
			JLabel highL = new JLabel("High");
			topLabelsPanel.add(lowL);
			topLabelsPanel.add(Box.createHorizontalGlue());
			topLabelsPanel.add(highL);
		
			// glassIOR is shown times 100, so 1.5 becomes 150. With no clamp here, glassIOR must
			// lie between 0.10 and 10.00, because JSlider rejects an initial value outside its
			// minimum and maximum.
			this.glassSlider = new JSlider(JSlider.HORIZONTAL, 10, 1000, (int) (currentOptions.getFloat("glassIOR") * 100f));
			this.glassSlider.setPaintTicks(false);
			this.glassSlider.setPaintLabels(false);
			this.glassSlider.addChangeListener(this);
			ITEM_HEIGHT[0] = 30;
			this.glassSlider.setBounds(0, 0, SLIDER_WIDTH, ITEM_HEIGHT[0]);
		
			sliderAndLabelsPanel.add(topLabelsPanel);
			sliderAndLabelsPanel.add(this.glassSlider);
		
			glassSliderPanel.add(sliderAndLabelsPanel);
		
			this.glassText = new javax.swing.JFormattedTextField(twoDigits);
			this.glassText.setValue(new Float(currentOptions.getFloat("glassIOR")));
			this.glassText.setColumns(10);
			this.glassText.addPropertyChangeListener("value", this);
			ITEM_HEIGHT[0] = 20;
			// The x position adds the label width (100) and the slider width (110) read after
			// their setBounds calls.
			this.glassText.setBounds(MARGIN + glassL.getWidth() + this.glassSlider.getWidth(), 16, 35, ITEM_HEIGHT[0]);
			GLASS_PANEL_HEIGHT += ITEM_HEIGHT[0];
		
			glassSliderPanel.add(this.glassText);

			this.glassPanel.add(glassSliderPanel);
		}
	}

	private void createFloorReflPanel(JPanel parentPanel, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		floorPanel = new javax.swing.JPanel();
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
		
		// floorReflectivity is already a percent and is not scaled. A stored 37.8 puts the slider
		// at 37, while the zero-digit text field rounds it to 38.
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
		
		reflText = new javax.swing.JFormattedTextField(zeroDigits);
		reflText.setValue(new Float(currentOptions.getFloat("floorReflectivity")));
		reflText.setColumns(10);
		reflText.addPropertyChangeListener("value", this);
		ITEM_HEIGHT[0] = 20;
		reflText.setBounds(MARGIN + reflL.getWidth() + reflSlider.getWidth(), 16, 35, ITEM_HEIGHT[0]);
		
		reflSliderPanel.add(reflText);
		
		JLabel pL = new JLabel("%");
		ITEM_HEIGHT[0] = 20;
		// The percent sign follows the text field using the widths set above: 60 + 150 + 35 from
		// MARGIN.
		pL.setBounds(MARGIN + reflL.getWidth() + reflSlider.getWidth() + reflText.getWidth(), 16, 20, ITEM_HEIGHT[0]);
		reflSliderPanel.add(pL);

		floorPanel.add(reflSliderPanel);
	}

	private JPanel createFinishesPanel(JPanel parentPanel, final int MARGIN, final int[] CUR_HEIGHT, final int[] ITEM_HEIGHT) {
		JPanel finishesPanel = new javax.swing.JPanel();
		finishesPanel.setLayout(null);
		titled = new TitledBorder(lb, "FX Finishes");
		finishesPanel.setBorder(titled);
		Dimension d = new Dimension(parentPanel.getWidth() - (MARGIN*2), 140);
		ITEM_HEIGHT[0] = d.height;
		finishesPanel.setBounds(MARGIN, CUR_HEIGHT[0], d.width, ITEM_HEIGHT[0]);
		
		int FINISHES_PANEL_HEIGHT = MARGIN*2;
		
		useFXFinishesRadioButton = new JRadioButton("Use manufacturer supplied FX Finishes");
		useFXFinishesRadioButton.addActionListener(this);
		// Exactly one of the two buttons starts selected, chosen by materialsEnable. The
		// ButtonGroup keeps them exclusive from then on.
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
		
		final ButtonGroup group = new ButtonGroup();
		group.add(useFXFinishesRadioButton);
		group.add(doNotUseFXFinishesRadioButton);

		// HTML text lets the label wrap inside its fixed 60-pixel-high bounds.
		final javax.swing.JLabel fxLabel = new javax.swing.JLabel("<html>Some manufacturers have provided enhanced finishes that produce better rendered results."  +
			"  Using these finishes will usually require more time for rendering.</html>");

		fxLabel.setBounds(MARGIN, FINISHES_PANEL_HEIGHT, finishesPanel.getWidth() - (MARGIN*2), 60);
		finishesPanel.add(fxLabel);
		FINISHES_PANEL_HEIGHT += fxLabel.getHeight();

		return finishesPanel;
	}
	
	
	private javax.swing.JLabel addApplyLabel(final int MARGIN, JPanel parentPanel, final int PARENT_HEIGHT, boolean classic, boolean reveal, boolean auto, boolean photo) {
		return addApplyLabel(MARGIN, parentPanel, PARENT_HEIGHT, classic, reveal, auto, photo, false);
	}
		
	// Note: parent panel must have null layout manager.
	private javax.swing.JLabel addApplyLabel(final int MARGIN, JPanel parentPanel, final int PARENT_HEIGHT, boolean classic, boolean reveal, boolean auto, boolean photo, boolean singular) {
		String applyStr = createApplyString(classic, reveal, auto, photo);
		
		String text;
		if (singular) {
			text = "This setting applies to ";
		}
		else {
			text = "These settings apply to ";
		}
		
		javax.swing.JLabel label = new javax.swing.JLabel("<html>&nbsp;&nbsp;<i>" + text + applyStr + "</i>.</html>");

		label.setBorder(new LineBorder(Color.black, 1));
		label.setOpaque(true);
		label.setBackground(new Color(240,230,210));
		
		int height = 20;
		// All four names with the serial comma make the longest text, so the label gets two
		// 20-pixel lines instead of one.
		if (classic && reveal && auto && photo) {
			height = 40;
		}

		label.setBounds(MARGIN, PARENT_HEIGHT, parentPanel.getWidth() - (MARGIN*3), height);
		
		parentPanel.add(label);
		
		return label;
	}
	
	private String createApplyString(boolean classic, boolean reveal, boolean auto, boolean photo) {
		String classicStr = "<u><b>Classic</b></u>";
		String revealStr = "<u><b>Reveal</b></u>";
		String autoStr = "<u><b>Auto</b></u>";
		String photoStr = "<u><b>Photo</b></u>" ;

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
		// Photo is always last when present, so no separator follows it. With all four flags false
		// the result is an empty string.
		if (photo) {
			sb.append(photoStr);
			incr++;
		}

		String applyStr = sb.toString();
		return applyStr;
	}

	/**
	 * Worked separators after the incr-th of count chosen names: count 2 gives "Classic and
	 * Reveal"; count 3 gives "Classic, Reveal, and Auto"; count 4 gives "Classic, Reveal, Auto,
	 * and Photo". After the last name incr equals count and nothing is appended.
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

}
