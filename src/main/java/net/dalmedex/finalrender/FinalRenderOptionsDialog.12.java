package net.dalmedex.finalrender;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;

/**
 * One listener for every control. propertyChange picks the branch by event source. Each branch
 * stores the field's value in currentOptions and writes the stored value back into the field, so
 * the field shows what the options hold.
 */
public class FinalRenderOptionsDialog extends JDialog
    implements EventListener, ActionListener, ChangeListener,
    PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {
  private JSlider fovSlider;
  private JSlider reflSlider;
  private JSlider glassSlider;
  private JSlider arraySlider;
  private JSlider environmentBrightnessSlider;
  private JSlider brightnessSlider;
  private JSlider ambientSlider;
  private JFormattedTextField safeNumberText;
  private JFormattedTextField customText;
  private JFormattedTextField dpiText;
  private JFormattedTextField widthPixelsText;
  private JFormattedTextField widthInText;
  private JFormattedTextField widthCmText;
  private JFormattedTextField heightPixelsText;
  private JFormattedTextField heightInText;
  private JFormattedTextField heightCmText;
  private JFormattedTextField bakeWidthText;
  private JFormattedTextField reflText;
  private JFormattedTextField glassText;
  private JFormattedTextField fovText;
  /**
   * Static, so the guard is shared by every instance of this dialog.
   */
  private static boolean fovUpdating = false;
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

  private JFormattedTextField aaMinRateText;
  private JFormattedTextField aaMaxRateText;
  private JFormattedTextField aaThresholdText;

  private JFormattedTextField dofDistanceText;
  private JFormattedTextField dofApertureText;
  private JFormattedTextField dofQualityText;
  private JSlider dofApertureSlider;
  private JSlider dofQualitySlider;
  private JFormattedTextField aoQualityText;
  private JSlider aoQualitySlider;

  private JComboBox fovPresetList;

  /**
   * The options edited by this dialog; every handler reads and writes through it.
   */
  public FinalRenderOptions currentOptions;
  /**
   * While false, edits from the width fields are ignored; updateWidths uses this to stop its own
   * updates from feeding back.
   */
  public boolean allowWidthChange = true;
  public boolean allowHeightChange = true;

  @Override
  public void propertyChange(final PropertyChangeEvent e) {
    boolean changed = false; // used to switch the low/med/high selector to custom if the
                             // current setting has changed.
    if (e.getSource().equals(customText)) {
      final int processorsNum = Runtime.getRuntime().availableProcessors();
      int newProc = ((Number) customText.getValue()).intValue();
      // Cap the thread count at the processors this machine reports. With 8 processors, an entry
      // of 12 becomes 8.
      if (newProc > processorsNum) {
        newProc = processorsNum;
        customText.setValue(processorsNum);
      }
      changed = currentOptions.set("numProcessors", newProc);
      // Show the value the options actually hold after set.
      customText.setValue(currentOptions.getInt("numProcessors"));
    } else if (e.getSource().equals(dpiText)) {
      // Capture the size before anything is written so the check further down can tell whether the
      // DPI change resized the image.
      final int oldW = currentOptions.getInt("windowWidth");
      final int oldH = currentOptions.getInt("windowHeight");
      changed = currentOptions.set("dpi", ((Number) dpiText.getValue()).intValue());
      dpiText.setValue(Integer.valueOf(currentOptions.getInt("dpi")));

      // The new DPI is stored above before this point, so the conversions below use it. With
      // keepUnit 1 the inch sizes are kept and pixels are recomputed; with keepUnit 2 the cm sizes
      // are kept instead.
      if (currentOptions.getInt("keepUnit") == 1) {
        changed |= currentOptions.set("windowWidth", FinalRenderOptionsDialog.pixelsFromInches(
            ((Number) widthInText.getValue()).floatValue(), currentOptions.getInt("dpi")));
        changed |= currentOptions.set("windowHeight", FinalRenderOptionsDialog.pixelsFromInches(
            ((Number) heightInText.getValue()).floatValue(), currentOptions.getInt("dpi")));
      } else if (currentOptions.getInt("keepUnit") == 2) {
        changed |= currentOptions.set("windowWidth", FinalRenderOptionsDialog.pixelsFromCm(
            ((Number) widthCmText.getValue()).floatValue(), currentOptions.getInt("dpi")));
        changed |= currentOptions.set("windowHeight", FinalRenderOptionsDialog.pixelsFromCm(
            ((Number) heightCmText.getValue()).floatValue(), currentOptions.getInt("dpi")));
      }

      // Runs for every keepUnit, so the inch and cm fields are refreshed from the pixel count at
      // the new DPI.
      changed |= updateWidths(currentOptions.getInt("windowWidth"));
      changed |= updateHeights(currentOptions.getInt("windowHeight"));

      // Only switch to CUSTOM when a physical size is kept (keepUnit 1 or 2) and the pixel size
      // actually moved. With keepUnit 0 the pixel count stays fixed and only the inch and cm
      // fields change, so the chosen resolution still holds.
      if ((currentOptions.getInt("keepUnit") > 0) && ((oldW != currentOptions.getInt("windowWidth")) || (oldH != currentOptions.getInt("windowHeight")))
          && (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal())) {
        changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
        FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
      }
    } else if (e.getSource().equals(widthPixelsText)) {
      // False while updateWidths is filling the fields, so the value events those setValue calls
      // raise are ignored here.
      if (allowWidthChange) {
        changed = currentOptions.set("windowWidth", ((Number) widthPixelsText.getValue()).intValue());
        updateWidths(currentOptions.getInt("windowWidth"));
        // A manual size edit leaves any preset resolution. The selector moves to CUSTOM, and the
        // controls that depend on it are refreshed.
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        // Resize the render window to the new size after every accepted width or height edit.
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(widthInText)) {
      if (allowWidthChange) {
        final float inches = ((Number) widthInText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromInches(inches, currentOptions.getInt("dpi"));
        // The inches are converted to pixels, and updateWidths then rewrites the inch field from
        // that pixel count.
        changed = updateWidths(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(widthCmText)) {
      if (allowWidthChange) {
        final float cm = ((Number) widthCmText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromCm(cm, currentOptions.getInt("dpi"));
        changed = updateWidths(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(heightPixelsText)) {
      if (allowHeightChange) {
        changed = currentOptions.set("windowHeight", ((Number) heightPixelsText.getValue()).intValue());
        changed |= updateHeights(currentOptions.getInt("windowHeight"));
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(heightInText)) {
      if (allowHeightChange) {
        final float inches = ((Number) heightInText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromInches(inches, currentOptions.getInt("dpi"));
        changed = updateHeights(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(heightCmText)) {
      if (allowHeightChange) {
        final float cm = ((Number) heightCmText.getValue()).floatValue();
        final int pixels = FinalRenderOptionsDialog.pixelsFromCm(cm, currentOptions.getInt("dpi"));
        changed = updateHeights(pixels);
        if (currentOptions.getInt("windowResChoice") != FinalRenderOptions.WindowResolution.CUSTOM.ordinal()) {
          changed |= currentOptions.set("windowResChoice", FinalRenderOptions.WindowResolution.CUSTOM.ordinal());
          FinalRenderOptionsDialog.updateWindowResChoiceDependencies(this, currentOptions, false);
        }
        resizeMainWindow(currentOptions);
      }
    } else if (e.getSource().equals(brightnessText)) {
      changed = currentOptions.set("lightBrightness", ((Number) brightnessText.getValue()).floatValue());
      brightnessText.setValue(Float.valueOf(currentOptions.getFloat("lightBrightness")));
      // The slider runs at 100 steps per unit and is capped at 1000: a brightness of 2.5 gives
      // 250, and 12 leaves the slider at 1000.
      brightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("lightBrightness") * 100f)));
      if (changed) {
        // The live preview is only re-lit on a real change, and it always gets both brightness and
        // ambient together.
        IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
      }
    } else if (e.getSource().equals(ambientText)) {
      changed = currentOptions.set("lightAmbient", ((Number) ambientText.getValue()).floatValue());
      ambientText.setValue(Float.valueOf(currentOptions.getFloat("lightAmbient")));
      // Same scale with a cap of 100, so the slider tops out at an ambient value of 1.0.
      ambientSlider.setValue(Math.min(100, (int) (currentOptions.getFloat("lightAmbient") * 100f)));
      if (changed) {
        IceRender.iceRenderClient.updateDynamicLighting(currentOptions.getFloat("lightBrightness"), currentOptions.getFloat("lightAmbient"));
      }
    } else if (e.getSource().equals(environmentBrightnessText)) {
      changed = currentOptions.set("environmentLightBrightness", ((Number) environmentBrightnessText.getValue()).floatValue());
      environmentBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("environmentLightBrightness")));
      environmentBrightnessSlider.setValue(Math.min(1000, (int) (currentOptions.getFloat("environmentLightBrightness") * 100f)));
    } else if (e.getSource().equals(reflText)) {
      changed = currentOptions.set("floorReflectivity", ((Number) reflText.getValue()).floatValue());
      reflText.setValue(Float.valueOf(currentOptions.getFloat("floorReflectivity")));
      // This slider takes the reflectivity truncated to an int, with no scaling.
      reflSlider.setValue((int) currentOptions.getFloat("floorReflectivity"));
    } else if (e.getSource().equals(dofDistanceText)) {
      changed = currentOptions.set("dofFocalDistance", ((Number) dofDistanceText.getValue()).floatValue());
      dofDistanceText.setValue(Float.valueOf(currentOptions.getFloat("dofFocalDistance")));
    } else if (e.getSource().equals(dofApertureText)) {
      changed = currentOptions.set("dofAperture", ((Number) dofApertureText.getValue()).floatValue());
      dofApertureText.setValue(Float.valueOf(currentOptions.getFloat("dofAperture")));
      // Scaled by 100, so an aperture of 0.35 puts the slider at 35.
      dofApertureSlider.setValue((int) (currentOptions.getFloat("dofAperture") * 100f));
    } else if (e.getSource().equals(dofQualityText)) {
      changed = currentOptions.set("dofQualitySamples", ((Number) dofQualityText.getValue()).intValue());
      dofQualityText.setValue(Integer.valueOf(currentOptions.getInt("dofQualitySamples")));
      dofQualitySlider.setValue(currentOptions.getInt("dofQualitySamples"));
    } else if (e.getSource().equals(aoQualityText)) {
      changed = currentOptions.set("aoSamples", ((Number) aoQualityText.getValue()).intValue());
      aoQualityText.setValue(Integer.valueOf(currentOptions.getInt("aoSamples")));
      aoQualitySlider.setValue(currentOptions.getInt("aoSamples"));
    } else if (e.getSource() == safeNumberText) {
      changed = currentOptions.set("arrayLimitNumberOfLights", ((Number) safeNumberText.getValue()).intValue());
      safeNumberText.setValue(Integer.valueOf(currentOptions.getInt("arrayLimitNumberOfLights")));
    } else if (e.getSource().equals(aaMinRateText)) {
      changed = currentOptions.set("aa minrate", ((Number) aaMinRateText.getValue()).intValue());
      aaMinRateText.setValue(Integer.valueOf(currentOptions.getInt("aa minrate")));
    } else if (e.getSource().equals(aaMaxRateText)) {
      changed = currentOptions.set("aa maxrate", ((Number) aaMaxRateText.getValue()).intValue());
      aaMaxRateText.setValue(Integer.valueOf(currentOptions.getInt("aa maxrate")));
    } else if (e.getSource().equals(aaThresholdText)) {
      changed = currentOptions.set("aa threshold", ((Number) aaThresholdText.getValue()).floatValue());
      aaThresholdText.setValue(Float.valueOf(currentOptions.getFloat("aa threshold")));
    } else if (e.getSource().equals(fovText)) {
      if (!fovUpdating) { // prevent event loop between updateCanvasFOV and fovText
        // setValue
        fovUpdating = true;

        float fov = ((Number) fovText.getValue()).floatValue();
        // Clamp the angle to 5..175 degrees; for example, 190 becomes 175 and the field is
        // rewritten to show it.
        if (fov < 5f) {
          fov = 5f;
          fovText.setValue(Float.valueOf(fov));
        } else if (fov > 175.0f) {
          fov = 175f;
          fovText.setValue(Float.valueOf(fov));
        }

        fovSlider.setValue((int) fov);
        // Keep the preset list in step with the typed angle.
        fovPresetList.setSelectedIndex(fovAngleToIndex(fov));

        // The angle is applied to the live canvas only. It is not written to currentOptions, and
        // changed stays false, so the presets stay as they are.
        updateCanvasFOV(fov);
        fovUpdating = false;
      }
    } else if (e.getSource().equals(arrayText)) {
      changed = currentOptions.set("arrayBrightness", ((Number) arrayText.getValue()).floatValue());
      final Float val = Float.valueOf(currentOptions.getFloat("arrayBrightness"));
      arrayText.setValue(val);
      arraySlider.setValue((int) (currentOptions.getFloat("arrayBrightness") * 100f));
    } else if (e.getSource().equals(arrayHeightText)) {
      changed = currentOptions.set("aboveCameraHeight", ((Number) arrayHeightText.getValue()).floatValue());
      arrayHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveCameraHeight")));
    } else if (e.getSource().equals(aoDistanceText)) {
      changed = currentOptions.set("aoDistance", ((Number) aoDistanceText.getValue()).floatValue());
      aoDistanceText.setValue(Float.valueOf(currentOptions.getFloat("aoDistance")));
    } else if (aoDarkText != null && e.getSource().equals(aoDarkText)) {
      changed = currentOptions.set("aoDark", ((Number) aoDarkText.getValue()).floatValue());
      aoDarkText.setValue(Float.valueOf(currentOptions.getFloat("aoDark")));
    } else if (aboveObjectsHeightText != null && e.getSource().equals(aboveObjectsHeightText)) {
      changed = currentOptions.set("aboveObjectsHeight", ((Number) aboveObjectsHeightText.getValue()).floatValue());
      aboveObjectsHeightText.setValue(Float.valueOf(currentOptions.getFloat("aboveObjectsHeight")));
    } else if (e.getSource().equals(lightgridHeightText)) {
      // Writes the same aboveCameraHeight option as arrayHeightText.
      changed = currentOptions.set("aboveCameraHeight", ((Number) lightgridHeightText.getValue()).floatValue());
      final float val = Float.valueOf(currentOptions.getFloat("aboveCameraHeight")).floatValue();
      lightgridHeightText.setValue(Float.valueOf(val));
    } else if (e.getSource().equals(lightgridSpacingText)) {
      changed = currentOptions.set("lightGridSpacing", ((Number) lightgridSpacingText.getValue()).floatValue());
      final float val = Float.valueOf(currentOptions.getFloat("lightGridSpacing")).floatValue();
      lightgridSpacingText.setValue(Float.valueOf(val));
    } else if (e.getSource().equals(lightgridOffsetXText)) {
      changed = currentOptions.set("lightGridOffsetX", ((Number) lightgridOffsetXText.getValue()).floatValue());
      final float val = Float.valueOf(currentOptions.getFloat("lightGridOffsetX")).floatValue();
      lightgridOffsetXText.setValue(Float.valueOf(val));
    } else if (e.getSource().equals(lightgridOffsetYText)) {
      changed = currentOptions.set("lightGridOffsetY", ((Number) lightgridOffsetYText.getValue()).floatValue());
      final float val = Float.valueOf(currentOptions.getFloat("lightGridOffsetY")).floatValue();
      lightgridOffsetYText.setValue(Float.valueOf(val));
    } else if (e.getSource().equals(toneBrightnessText)) {
      changed = currentOptions.set("toneBrightness", ((Number) toneBrightnessText.getValue()).floatValue());
      toneBrightnessText.setValue(Float.valueOf(currentOptions.getFloat("toneBrightness")));
    } else if (e.getSource().equals(toneDarknessText)) {
      changed = currentOptions.set("toneDarkness", ((Number) toneDarknessText.getValue()).floatValue());
      toneDarknessText.setValue(Float.valueOf(currentOptions.getFloat("toneDarkness")));
    } else if (e.getSource().equals(bakeWidthText)) {
      changed = currentOptions.set("bakeEdgeWidth", ((Number) bakeWidthText.getValue()).intValue());
      bakeWidthText.setValue(Integer.valueOf(currentOptions.getInt("bakeEdgeWidth")));
    } else if (e.getSource().equals(glassText)) {
      changed = currentOptions.set("glassIOR", ((Number) glassText.getValue()).floatValue());
      final Float val = Float.valueOf(currentOptions.getFloat("glassIOR"));
      glassText.setValue(val);
      // Scaled by 100, so an IOR of 1.5 puts the slider at 150.
      glassSlider.setValue((int) (currentOptions.getFloat("glassIOR") * 100f));
    } else if (e.getSource().equals(shadowSoftnessText)) {
      changed = currentOptions.set("arrayShadowSoftness", ((Number) shadowSoftnessText.getValue()).floatValue());
      shadowSoftnessText.setValue(currentOptions.getFloat("arrayShadowSoftness"));
    }
    // Any accepted change moves the quality presets to custom.
    if (changed) {
      changePresetsToCustom(this, currentOptions, true);
    }
  }

  /**
   * Applies a horizontal FOV using the canvas's current size in pixels, so the vertical angle
   * follows the window's aspect ratio.
   */
  private void updateCanvasFOV(final float fov) {
    final Component canvas = IceRender.iceRenderClient.get3dComponent();
    final Rectangle r = canvas.getBounds();
    final int image_width = r.width;
    final int image_height = r.height;
    IceRender.iceRenderClient.setFieldOfViewByHorzAngle(fov, image_width, image_height);
  }

  /**
   * Stores a width in pixels and mirrors it into the pixel, inch and cm fields at the current DPI.
   */
  public boolean updateWidths(int pixels) {
    // Width is never below one pixel; 0 or -5 both become 1.
    if (pixels < 1)
      pixels = 1;
    // Returns whether the stored width changed. The conversions below read dpi from
    // currentOptions, so callers must store a new DPI first.
    final boolean rv = currentOptions.set("windowWidth", pixels);

    // Temporarily disable width updates while setting values, otherwise setting the
    // Pixels value, for example, will result in re-calculating the inches and cm
    // values.
    final boolean backup = allowWidthChange;
    allowWidthChange = false;

    widthPixelsText.setValue(Integer.valueOf(pixels));
    widthInText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToInches(pixels, currentOptions.getInt("dpi"))));
    widthCmText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToCm(pixels, currentOptions.getInt("dpi"))));

    // Restore the previous flag rather than forcing true, so a call made while widths are already
    // locked leaves them locked for the outer caller.
    allowWidthChange = backup;
    return rv;
  }

  /**
   * Height counterpart of updateWidths, with the same clamp to at least one pixel and the same
   * lock on allowHeightChange.
   */
  public boolean updateHeights(int pixels) {
    if (pixels < 1)
      pixels = 1;
    final boolean rv = currentOptions.set("windowHeight", pixels);

    // See comment in updateWidths().
    final boolean backup = allowHeightChange;
    allowHeightChange = false;

    heightPixelsText.setValue(Integer.valueOf(pixels));
    heightInText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToInches(pixels, currentOptions.getInt("dpi"))));
    heightCmText.setValue(
        Float.valueOf(FinalRenderOptionsDialog.pixelsToCm(pixels, currentOptions.getInt("dpi"))));

    allowHeightChange = backup;
    return rv;
  }
}
