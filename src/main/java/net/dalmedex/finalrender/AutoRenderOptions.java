package net.dalmedex.finalrender;

/**
 * Factory settings of the Auto render style, read by
 * FinalRenderOptionsDialog.setFactoryAutoSettingsToOptions. Nothing sets them: an auto render
 * takes the size of the 3D view.
 */
public class AutoRenderOptions {

    public enum PresetChoice {
        _1920x1080      (1920, 1080),
        _1280x720       (1280, 720),
        _640x480        (640, 480),
        WINDOW_3D_SIZE  (0, 0);

        private int width;
        private int height;

        PresetChoice(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int getWidth() {
            return width;
        }
        public int getHeight() {
            return height;
        }
    }

    public PresetChoice getPresetChoice() {
        return PresetChoice.WINDOW_3D_SIZE;
    }

    public boolean useCurrentScreenSize() {
        return true;
    }

    public int getWidth() {
        return 640;
    }

    public int getHeight() {
        return 480;
    }
}
