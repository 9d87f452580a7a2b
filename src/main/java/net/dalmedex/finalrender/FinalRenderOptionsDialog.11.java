package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.EventListener;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.finalrender.FinalRenderOptions.ColorSourceType;

/**
 * The dialog is its own listener for all of its controls and edits currentOptions directly as each
 * control changes.
 */
@SuppressWarnings("serial")
public class FinalRenderOptionsDialog extends JDialog implements
		EventListener, ActionListener, ChangeListener, PropertyChangeListener,
		ItemListener, DocumentListener, ListCellRenderer
{
	public enum LensChoices
	{
		/**
		 * Each entry holds the FOV applied when that lens is picked. CUSTOM's -1 only marks "no
		 * preset value" and is skipped by the handler.
		 */
		CUSTOM(-1.0f), _24MM(73.7f), _35MM(54.4f), _50MM(39.6f), _85MM(23.9f);

		LensChoices(float fov)
			{ this.fov = fov; }

		public float getFov()
			{ return fov; }

		float fov;
	}


// ----------------------------------------------------------------------------------------------
// overridden base class methods


	@Override
	public void
	actionPerformed(ActionEvent e)
	{
		boolean changed = false;
		if (e.getSource().equals(allButton))
		{
			changed = this.currentOptions.set("numProcessorsChoice", 0);
		}
		else if (e.getSource().equals(customButton))
		{
			changed = this.currentOptions.set("numProcessorsChoice", 1);
		}
		else if (e.getSource().equals(bgndMapList))
		{
			// The stored value is the combo index, so the list order must match the option's
			// numbering.
			changed = this.currentOptions.set("backgroundMapProjType",
					bgndMapList.getSelectedIndex());
		}
		else if (e.getSource().equals(resList))
		{
			if (this.currentOptions.set("windowResChoice",
					resList.getSelectedIndex()))
			{
				// A changed resolution choice updates the dependent width and height before the
				// size check below reads them.
				updateWindowResChoiceDependencies(this,
						this.currentOptions, false);

				// if presets are low, but resolution is set to a big number,
				// revert presets to custom
				if (isPresetLow(this.currentOptions.presetSettings))
				{
					// A low preset only fits up to 640x480. A larger width or height moves the
					// preset to custom.
					if (this.currentOptions.getInt("windowHeight") > 480 ||
							this.currentOptions.getInt("windowWidth") > 640)
					{
						changePresetsToCustom(this, this.currentOptions, false);
					}
				}
			}
		}
		else if (e.getSource().equals(keepList))
		{
			changed = this.currentOptions.set("keepUnit",
					keepList.getSelectedIndex());
		}
		else if (e.getSource() == chooseFileButton)
		{
			// Handle open button action.
			int returnVal = chooser.showOpenDialog(FinalRenderOptionsDialog.this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = chooser.getSelectedFile();
				this.currentOptions.outputFilePath = selectedFile.getAbsolutePath();
				// A trailing backslash is added only when missing, so the stored path always ends
				// with a separator before a file name is appended.
				if (!this.currentOptions.outputFilePath.endsWith("\\"))
					this.currentOptions.outputFilePath += "\\";
				chooser.setCurrentDirectory(selectedFile);

				// reset file numbering
				FinalRenderOptions.uniqueFileNumber = 0;

				// update output filename
				IceRender.updateFinalRenderOutputFilename();
			}
		}
		else if (e.getSource() == restoreDefaultsButton)
		{
			System.out.println("Render Settings: restore defaults clicked");
			restoreDefaults();
		}
		else if (e.getSource() == saveSettingsButton)
		{
			System.out.println("Render Settings: save settings clicked");
			saveSettings();
		}
		else if (e.getSource() == okButton)
		{
			System.out.println("Render Settings: okButton clicked");
			okOptions();
		}
		else if (e.getSource() == okRenderButton)
		{
			System.out.println("Render Settings: apply & render clicked");
			applyOptions();
		}
		else if (e.getSource() == cancelButton)
		{
			System.out.println("Render Settings: cancel clicked");
			cancelOptions();
			IceRender.iceRenderClient.updateDynamicLightingCancel();
		}
		else if (e.getSource() == useFXFinishesRadioButton)
		{
			if (this.currentOptions.set("materialsEnable", useFXFinishesRadioButton.isSelected()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == doNotUseFXFinishesRadioButton)
		{
			// This button and the one above write the same key, with opposite senses of their own
			// selection.
			if (this.currentOptions.set("materialsEnable", !doNotUseFXFinishesRadioButton.isSelected()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == use3dViewRadioButton)
		{
			// The option stores the enum ordinal, so reordering ColorSourceType changes the
			// meaning of saved values.
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.USE_3D_VIEW.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndColorRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.COLOR.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndPresetRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.PRESET_IMAGE.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndCustomRadioButton)
		{
			changed = this.currentOptions.set("backgroundSource",
					ColorSourceType.USER_IMAGE.ordinal());
			updateBackgroundMappingItems();
		}
		else if (e.getSource() == bgndColorButton)
		{
			float[] backgroundColor = this.currentOptions.getColor("backgroundColor");

			Color newColor = JColorChooser.showDialog(
					FinalRenderOptionsDialog.this,
					"Choose Background Color",
					new Color(backgroundColor[0], backgroundColor[1], backgroundColor[2]));

			if (newColor != null)
			{
				// JColorChooser returns 0-255 channels and the options store 0-1 floats, e.g. 128
				// / 255 = 0.502. The Color(float, float, float) constructor above throws if a
				// stored channel falls outside 0-1.
				backgroundColor[0] = newColor.getRed() / 255.0f; 
				backgroundColor[1] = newColor.getGreen() / 255.0f; 
				backgroundColor[2] = newColor.getBlue() / 255.0f; 
				changed = this.currentOptions.set("backgroundColor",
						backgroundColor);
				bgndColorButton.setBackground(newColor);
			}
		}
		else if (e.getSource() == bgndFilenameButton)
		{
			// Handle open button action.
			int returnVal = bgndChooser.showOpenDialog(FinalRenderOptionsDialog.this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File selectedFile = bgndChooser.getSelectedFile();
				changed = this.currentOptions.set(
						"backgroundUserImageFile",
						selectedFile.getAbsolutePath());
				bgndChooser.setCurrentDirectory(selectedFile);

				// update filename text box
				bgndFilenameText.setText(this.currentOptions.
						getString("backgroundUserImageFile"));

				// update custom radio button too
				changed |= this.currentOptions.set("backgroundSource",
						ColorSourceType.USER_IMAGE.ordinal());
				// setSelected does not fire an ActionEvent, so the USER_IMAGE branch does not run
				// again. The option was already set directly just above.
				bgndCustomRadioButton.setSelected(true);

				// update list of items
				updateBackgroundMappingItems();
			}
		}
		else if (e.getSource() == environmentBackgroundRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.BACKGROUND.ordinal());
		}
		else if (e.getSource() == environmentColorRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.COLOR.ordinal());
		}
		else if (e.getSource() == environmentPresetRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.PRESET_IMAGE.ordinal());
		}
		else if (e.getSource() == environmentCustomRadioButton)
		{
			changed = this.currentOptions.set("environmentLightSourceChoice",
					ColorSourceType.USER_IMAGE.ordinal());
		}
		else if (e.getSource() == environmentColorButton)
		{
			float[] environmentLightColor = this.currentOptions.getColor("environmentLightColor");

			Color newColor = JColorChooser.showDialog(
					FinalRenderOptionsDialog.this,
					"Choose Environment Color",
					new Color(environmentLightColor[0], environmentLightColor[1], environmentLightColor[2]));

			if (newColor != null)
			{
				environmentLightColor[0] = newColor.getRed() / 255.0f; 
				environmentLightColor[1] = newColor.getGreen() / 255.0f; 
				environmentLightColor[2] = newColor.getBlue() / 255.0f; 
				changed = this.currentOptions.set("environmentLightColor",
						environmentLightColor);
				environmentColorButton.setBackground(newColor);
			}
		}
		else if (e.getSource() == environmentFilenameButton)
		{
			// Handle open button action.
			int returnVal = bgndChooser.showOpenDialog(FinalRenderOptionsDialog.this);

			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				// The environment image shares bgndChooser with the background image, so both
				// pickers start in the same last-used directory.
				File selectedFile = bgndChooser.getSelectedFile();
				changed = this.currentOptions.set(
						"environmentLightUserImageFile",
						selectedFile.getAbsolutePath());
				bgndChooser.setCurrentDirectory(selectedFile);

				// update filename text box
				environmentFilenameText.setText(this.currentOptions.
						getString("environmentLightUserImageFile"));

				// update custom radio button too
				changed |= this.currentOptions.set("environmentLightSourceChoice",
						ColorSourceType.USER_IMAGE.ordinal());
				environmentCustomRadioButton.setSelected(true);
			}
		}
		else if (e.getSource() == presetsList)
		{
			// disable so only apply preset
			doUpdatePresets = false;
			// doUpdatePresets is static and public, so other code sees it false while the preset
			// loads.
			loadPresetSettingsOption(this, this.currentOptions, presetsList.getSelectedIndex(), null, doOptsOnly);
			doUpdatePresets = true;
		}
		else if (e.getSource() == placementList)
		{
			changed = this.currentOptions.set("arrayPlacementChoice",
					placementList.getSelectedIndex());

			updatePlacementPane(this.currentOptions);
		}
		else if (e.getSource() == arrayList)
		{
			changed = this.currentOptions.set("arrayNumberAboveCamera",
					arrayList.getSelectedIndex());
		}
		else if (e.getSource() == array2List)
		{
			changed = this.currentOptions.set("arrayNumberAboveObjects",
					array2List.getSelectedIndex());
		}
		else if (e.getSource() == shadTypeList)
		{
			if (this.currentOptions.set("arrayShadowType",
					shadTypeList.getSelectedIndex()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == shadQualityList)
		{
			if (this.currentOptions.set("arrayShadowQuality",
					shadQualityList.getSelectedIndex()))
				changePresetsToCustom(this, this.currentOptions, false);
		}
		else if (e.getSource() == toneList)
		{
			changed = this.currentOptions.set("toneMethod",
					toneList.getSelectedIndex());
		}
		else if (e.getSource() == fovPresetList)
		{
			// Re-entry guard: setting fovText and fovSlider below can fire their own listeners,
			// which could come back here and loop. The flag is static, so it is shared by every
			// dialog instance.
			if (!fovUpdating)
			{
				fovUpdating = true;
				int index = fovPresetList.getSelectedIndex();
				// The combo's item order must match LensChoices declaration order, because the
				// selected index is used as an ordinal. CUSTOM keeps whatever FOV is already
				// shown; its -1 is never applied.
				if (index != LensChoices.CUSTOM.ordinal())
				{
					float fov = LensChoices.values()[index].getFov();
					fovText.setValue(new Float(fov));
					// The slider takes whole numbers, so the value is truncated (73.7 shows as
					// 73), while the text field keeps the exact float.
					fovSlider.setValue((int) fov);
					updateCanvasFOV(fov);
				}
				fovUpdating = false;
			}
		}
		else if (e.getSource() == arrayColorButton)
		{
			float[] arrayColor = this.currentOptions.getColor("arrayColor");

			Color newColor = JColorChooser.showDialog(
					FinalRenderOptionsDialog.this,
					"Choose Array of Lights Color",
					new Color(arrayColor[0], arrayColor[1], arrayColor[2]));

			if (newColor != null)
			{
				arrayColor[0] = newColor.getRed() / 255.0f; 
				arrayColor[1] = newColor.getGreen() / 255.0f; 
				arrayColor[2] = newColor.getBlue() / 255.0f; 
				changed = this.currentOptions.set("arrayColor",
						arrayColor);
				arrayColorButton.setBackground(newColor);
			}
		}

		// Only branches that leave presets alone set this flag. Branches that call
		// changePresetsToCustom themselves (with false) leave it false, so that call never runs
		// twice for one event.
		if (changed)
			changePresetsToCustom(this, this.currentOptions, true);
	}


// ----------------------------------------------------------------------------------------------
// utility methods

	private static void
	resizeMainWindow(FinalRenderOptions options)
	{
		// The main window follows the dialog's size only when autoUpdateWindow is on.
		if (options.getBoolean("autoUpdateWindow"))
			IceRender.resizeMainWindow(options.getInt("windowWidth"),
					options.getInt("windowHeight"), true);
	}


// ----------------------------------------------------------------------------------------------
// member variables


	private static boolean doOptsOnly = false;

	// Components we will need to access.
	private JSlider fovSlider;
	private JRadioButton allButton, customButton;
	private JButton chooseFileButton, saveSettingsButton, restoreDefaultsButton,
			okButton, cancelButton;
	private JButton okRenderButton;
	private JComboBox bgndMapList, keepList, resList;
	private JFormattedTextField fovText;
	private static boolean fovUpdating = false;
	private JRadioButton use3dViewRadioButton, bgndColorRadioButton,
		bgndPresetRadioButton, bgndCustomRadioButton;
	private JRadioButton useFXFinishesRadioButton;
	private JRadioButton doNotUseFXFinishesRadioButton;
	private JButton bgndColorButton;
	private JTextField bgndFilenameText;
	private JButton bgndFilenameButton;

	private JRadioButton environmentBackgroundRadioButton,
		environmentColorRadioButton,
		environmentPresetRadioButton,
		environmentCustomRadioButton;
	private JComboBox arrayList, array2List, placementList, toneList, shadTypeList,
		shadQualityList, presetsList, fovPresetList;
	private JButton environmentColorButton, arrayColorButton;
	private JTextField environmentFilenameText;
	private JButton environmentFilenameButton;

	static IceFileChooser chooser = new IceFileChooser();
	private static IceFileChooser bgndChooser; 
	public FinalRenderOptions currentOptions;
	public static boolean doUpdatePresets;

}
