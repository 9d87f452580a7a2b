/*
 * Interns render materials: getNewOrExistingMaterial searches a static shared list for a material
 * with the same type, shadow flag and parameter list, and only creates and appends a new one when
 * none matches, so equal requests get the same instance back. The value getters look a parameter
 * up by name through IceRenderPresetMaterial.getParameter and return the caller's default when it
 * reports nothing.
 */
package net.dalmedex.material;

import java.util.ArrayList;

public class IceRenderMaterial {
	public static final String DEFAULT_TYPE = "Default Material";
	public static final String DEFAULT_MATERIAL_PRESET_ID = "Matte";
	public static final String GENERIC_MATERIAL_PRESET_ID = "Generic";

	private boolean castsShadows = true;

	private String type;

	private ArrayList<IceRenderMaterialParameter> params;

	/**
	 * Leaves params null, and getNewOrExistingMaterial treats a null list as different from an
	 * empty one.
	 */
	public IceRenderMaterial() {
		type = DEFAULT_TYPE;
		params = null;
	}

	public boolean castsShadows() {
		return castsShadows;
	}

	public void setCastsShadows(boolean shadows) {
		castsShadows = shadows;
	}

	public String getType() {
		return type;
	}

	public ArrayList<IceRenderMaterialParameter> getParams() {
		return params;
	}

	/**
	 * Process-wide cache filled only by getNewOrExistingMaterial; nothing here removes entries,
	 * and lookups scan it front to back.
	 */
	private static ArrayList<IceRenderMaterial> materials = new ArrayList<>();

	public boolean getBooleanValue(String paramName, boolean defaultValue) {
		boolean result = defaultValue;
		IceRenderMaterialParameter param = IceRenderPresetMaterial.getParameter(params, -1, paramName);
		if (param != null) {
			result = param.getBooleanValue();
		}
		return result;
	}

	public String getStringValue(String paramName, String defaultValue) {
		String result = defaultValue;
		IceRenderMaterialParameter param = IceRenderPresetMaterial.getParameter(params, -1, paramName);
		if (param != null) {
			result = param.getStringValue();
		}
		return result;
	}

	public static IceRenderMaterial getNewOrExistingMaterial(String type, ArrayList<IceRenderMaterialParameter> paramList, boolean castsShadows) {
		// search for an existing material with the same params
		IceRenderMaterial result = null;

		for (int i=0; i<materials.size(); i++) {
			IceRenderMaterial candidateMaterial = materials.get(i);
			// Type and shadow flag must both match before parameters are compared; a null
			// paramList matches only a material whose params are also null.
			if (candidateMaterial.type.equals(type) && candidateMaterial.castsShadows == castsShadows) {
				if (candidateMaterial.params == null && paramList == null) {
					result = candidateMaterial;
					break;
				}
				else if (candidateMaterial.params != null && paramList != null && candidateMaterial.params.size() == paramList.size()) {
					ArrayList<IceRenderMaterialParameter> existingParams = candidateMaterial.params;
					boolean same = true;
					for (int j=0; j<existingParams.size(); j++) {
						IceRenderMaterialParameter existingParam = existingParams.get(j);
						IceRenderMaterialParameter newParam = paramList.get(j);
						if (!existingParam.equals(newParam)) {
							same = false;
							break;
						}
					}
					if (same) {
						result = candidateMaterial;
						break;
					}
				}
			}
		}
		// create new material
		if (result == null) {
			result = new IceRenderMaterial();
			result.type = type;
			// The caller's list is stored as given, so later changes to it also change what this
			// cached material matches.
			result.params = paramList;
			result.castsShadows = castsShadows;
			materials.add(result);
		}

		return result;
	}
}
