/*
 * Records which quality presets a named material group is enabled for. The levels come as
 * comma-separated numbers that are parsed on the first enabled call, and the levelsParsed flag
 * keeps later calls from parsing again.
 */
package net.dalmedex.material;

import java.util.HashMap;

import net.dalmedex.finalrender.FinalRenderOptions.PresetFactorySettings;

public class IceRenderMaterialGroup {
	private String id;
	private String levelsString;
	private boolean levelsParsed = false;
	private HashMap<PresetFactorySettings, Boolean> levels;


	public IceRenderMaterialGroup(String id, String levels) {
		this.id = id;
		this.levelsString = levels;
	}

	/**
	 * Maps -1 to CUSTOM, 0 to LOW, 1 to MEDIUM and 2 to HIGH, and skips other numbers and tokens
	 * that don't parse: "0,2" enables LOW and HIGH, but "0, 2" enables only LOW because " 2" fails
	 * Integer.parseInt.
	 */
	private void parseLevels() {
		if (!levelsParsed) {
			String[] levelStrings = levelsString.split(",");
			for (int i=0; i<levelStrings.length; i++) {
				try {
					if (levels == null) {
						levels = new HashMap<>();
					}
					int level = Integer.parseInt(levelStrings[i]);
					if (level == -1){
						levels.put(PresetFactorySettings.CUSTOM, true);
					}
					else if (level == 0){
						levels.put(PresetFactorySettings.LOW, true);
					}
					else if (level == 1){
						levels.put(PresetFactorySettings.MEDIUM, true);
					}
					else if (level == 2){
						levels.put(PresetFactorySettings.HIGH, true);
					}
				} catch (NumberFormatException ex){
				}
			}
			levelsParsed  = true;
		}

	}

	public String getName() {
		return id;
	}

	/**
	 * A preset that is absent from the map reads as disabled.
	 */
	public boolean enabled(PresetFactorySettings presetSetting){
		boolean result = false;
		parseLevels();
		if (levels != null) {
			Boolean bval = levels.get(presetSetting); 
			if (bval != null){
				result = bval.booleanValue();
			}
		}
		return result;
	}
}
