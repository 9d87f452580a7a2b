/*
 * Holds one named value that belongs to a numbered shader slot of a material, and builds the flat
 * parameter lists for floor and matte materials. A value is a Float, Integer, Boolean, three-float
 * color array or String. A String starting with "__shader" refers to another slot, which is how
 * shaders are wired together. In these lists an entry named "__shaderN" in slot N gives that
 * slot's shader type, and the slot's parameters carry index N. equals drives the list comparison
 * IceRenderMaterial uses to reuse materials, and toString writes each parameter as a
 * star-separated record.
 */
package net.dalmedex.material;

import java.util.ArrayList;

public class IceRenderMaterialParameter {

	/**
	 * Slot names; a value beginning with WIREABLE_SHADER is a reference to that slot rather than
	 * data, and the suffix digit matches the slot index used when building lists.
	 */
	static public final String WIREABLE_SHADER = "__shader";
	static public final String WIREABLE_SHADER0 = "__shader0";
	static public final String WIREABLE_SHADER1 = "__shader1";
	static public final String WIREABLE_SHADER2 = "__shader2";
	static public final String WIREABLE_SHADER3 = "__shader3";
	static public final String WIREABLE_SHADER4 = "__shader4";
	static public final String WIREABLE_SHADER5 = "__shader5";
	
	/**
	 * Shader type names, stored as the value of a slot's "__shaderN" entry.
	 */
	static public final String SHADER_ARCH = "architectural";
	static public final String SHADER_BITMAP = "bitmap";
	static public final String SHADER_MIX = "mix";
	static public final String SHADER_ICEINVERT = "iceInvert";
	static public final String SHADER_BUMP = "bump2d";
	static public final String SHADER_LIGHTMTL = "lightmtl";
	static public final String SHADER_ICEMULTIPLY = "iceMultiply";
	static public final String SHADER_AO = "ambient_occlusion";
	
	/**
	 * Parameter names that the list builders below set on shader slots.
	 */
	static public final String PARM_DIFFUSE = "diffuse";
	static public final String PARM_DIFFUSE_ROUGHNESS = "diffuse_roughness";
	static public final String PARM_REFLECTIVITY = "reflectivity";
	static public final String PARM_REFL_COLOR = "refl_color";
	static public final String PARM_REFL_GLOSS = "refl_gloss";
	static public final String PARM_HL_GLOSS = "hl_gloss";
	static public final String PARM_REFL_GLOSS_SAMPLES = "refl_gloss_samples";
	static public final String PARM_TRANSPARENCY = "transparency";
	static public final String PARM_REFR_GLOSS = "refr_gloss";
	static public final String PARM_REFR_INTERPOLATE = "refr_interpolate";
	static public final String PARM_REFR_GLOSS_SAMPLES = "refr_gloss_samples";
	static public final String PARM_USE_DETAIL_DISTANCE = "use_detail_distance";
	static public final String PARM_REFR_IOR = "refr_ior";
	static public final String PARM_BACKFACE_CULL = "backface_cull";
	static public final String PARM_NORMAL = "normal";
	static public final String PARM_CUTOUT = "cutout";
	static public final String PARM_BRDF_FRESNEL = "brdf_fresnel";
	static public final String PARM_BRDF_0_DEGREE_REFL = "brdf_0_degree_refl";
	static public final String PARM_BRDF_90_DEGREE_REFL = "brdf_90_degree_refl";
	static public final String PARM_REFL_HL_ONLY = "refl_hl_only";
	static public final String PARM_ROUNDCORNERS_ON = "roundcorners_on";
	static public final String PARM_ROUNDCORNERS_RADIUS = "roundcorners_radius";
	static public final String PARM_INTENSITY = "intensity";
	static public final String PARM_SAMPLES = "samples";
	static public final String PARM_MODE = "mode";
	static public final String PARM_COLOR_MODE = "color_mode";
	static public final String PARM_TWO_SIDE = "two_side";
	static public final String PARM_STORE_WITH_GI = "store_with_gi";
	static public final String PARM_FACTOR = "factor";
	static public final String PARM_BITMAP_NAME = "name";
	static public final String PARM_BITMAP_FILTER = "filter";
	static public final String PARM_MIX_AMOUNT = "mix_amount";
	static public final String PARM_MIX_MODE = "mix_mode";
	static public final String PARM_COLOR1 = "color1";
	static public final String PARM_COLOR2 = "color2";
	static public final String PARM_BUMP = "bump";
	static public final String PARM_BUMP_AMOUNT = "bump_amount";
	static public final String PARM_COLOR = "color";

	/**
	 * Slot this parameter belongs to; -1 when the index text does not parse or the private
	 * constructor is used.
	 */
	private int shaderIndex;
    private String name;
	private Object value;
	/**
	 * Taken from the parameter definition, and part of equality, so otherwise identical temporary
	 * and non-temporary parameters differ.
	 */
	private boolean isTemporary;

	public static final String HAS_HORIZONTAL_REFLECTIONS = "has_horizontal_reflections";
	public static final String USE_TEXTURE = "use_texture";
	public static final String PARM_COLOR_OR_TEXTURE = "color_or_texture";
	public static final String PARM_ALPHA_FROM_COLOR_TEXTURE =  "alpha_from_color_texture";
    public static final String PARM_BLURRINESS = "blurriness";
    public static final String PARM_OVERRIDE_TRANSPARENCY = "override_transparency";
    public static final String BASE_MATERIAL = "base_material";
    public static final String PARM_REFL_FROM_TRANSP = "refl_from_transp";
    public static final String PARM_ALLOW_ALPHA_CUTOUT = "allow_alpha_cutout";
    public static final String PARM_ICE_REALITY_MATERIAL = "ice_reality_material";


    /**
     * Copies field by field; the value reference is shared, so a color array is the same array
     * object in both copies.
     */
    public IceRenderMaterialParameter(IceRenderMaterialParameter source) {
		this.shaderIndex = source.shaderIndex;
		this.name = source.name;
		this.value = source.value;
		this.isTemporary = source.isTemporary;
	}

	private IceRenderMaterialParameter() {
		this.shaderIndex = -1;
		this.name = "";
		this.value = null;
		this.isTemporary = false;
	}

	/**
	 * Each typed getter returns a fallback when the value holds another type: false here, 0 for
	 * float, -1 for int and null for String, so an Integer 5 read as a float gives 0.
	 */
	public boolean getBooleanValue() {
		if (value instanceof Boolean) {
			return (Boolean)value;
		}
		return false;
	}

	public float getFloatValue() {
		if (value instanceof Float) {
			return (Float)value;
		}
		return 0;
	}
	
	public int getIntValue() {
		if (value instanceof Integer) {
			return (Integer)value;
		}
		return -1;
	}
	
	public String getStringValue() {
		if (value instanceof String) {
			return (String)value;
		}
		return null;
	}
	
	public String getName() {
		return name;
	}
	
	public int getShaderIndex() {
		return this.shaderIndex;
	}

	public boolean isTemporary() {
		return this.isTemporary;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Builds a parameter from text using its definition: the index text becomes the slot (or -1),
	 * and the value text is converted to the definition's type.
	 */
	public IceRenderMaterialParameter(IceRenderMaterialParameterDefinition definition, String index, String value) {
		this.name = definition.getName();
		this.isTemporary = definition.isTemporary();
		try {
			this.shaderIndex = Integer.parseInt(index);
		} catch (NumberFormatException nfe) {
			this.shaderIndex = -1;
		}
		
		// Slot references such as "__shader2" stay strings whatever type the definition declares,
		// so a FLOAT parameter can still be wired to a shader.
		if (value.startsWith(WIREABLE_SHADER)) {
			this.value = value;
		}
		else {
			IceRenderMaterialParameterDefinition.ParameterType type = definition.getType();
			if (type == IceRenderMaterialParameterDefinition.ParameterType.FLOAT) {
				try {
					this.value = Float.parseFloat(value);
				} catch (NumberFormatException nfe) {
					// Unparseable numbers fall back to zero, 0f for FLOAT and 0 for INTEGER.
					this.value = 0f;
				}
			}
			else if (type == IceRenderMaterialParameterDefinition.ParameterType.INTEGER) {
				try {
					this.value = Integer.parseInt(value);
				} catch (NumberFormatException nfe) {
					this.value = 0;
				}
			}
			else if (type == IceRenderMaterialParameterDefinition.ParameterType.BOOLEAN) {
				try {
					this.value = Boolean.parseBoolean(value);
				} catch (NumberFormatException nfe) {
					this.value = false;
				}
			}
			else if (type == IceRenderMaterialParameterDefinition.ParameterType.COLOR) {
				// Expects "r,g,b": "1,0.5,0" gives {1.0, 0.5, 0.0}, and a non-numeric component
				// such as "1,x,0" gives mid grey {0.5, 0.5, 0.5}.
				String comps[] = value.split(",");
				try {
					this.value = new float[] {
							Float.parseFloat(comps[0]),
							Float.parseFloat(comps[1]),
							Float.parseFloat(comps[2])
							};
				} catch (NumberFormatException nfe) {
					this.value = new float[] {0.5f, 0.5f, 0.5f};
				}
			}
			else {
				// STRING, SHADER_INSTANCE and SHADER_CALL keep the raw text.
				this.value = value;
			}
		}
	}

	/**
	 * Stores the value unconverted, with isTemporary left false; an int literal becomes an
	 * Integer, not a Float, which changes both equality and the type code toString writes.
	 */
	public IceRenderMaterialParameter(int index, String name, Object value) {
		this.shaderIndex = index;
		this.name = name;
		this.value = value;
	}

	/**
	 * Equal when slot, name, temporary flag and value all match. Values match when they are the
	 * same reference, when both are float arrays with equal first three elements, or when equals
	 * holds, so Float 0f and Integer 0 differ.
	 */
	public boolean equals(Object other) {
		if (other instanceof IceRenderMaterialParameter) {
			IceRenderMaterialParameter otherParam = (IceRenderMaterialParameter)other;
			if (shaderIndex == otherParam.shaderIndex
					&& name.equals(otherParam.name)
					&& (value == otherParam.value
						||  (value != null
								&& otherParam.value != null
								&& ((value instanceof float[]
									&& otherParam.value instanceof float[]
									&& ((float[])value)[0] == ((float[])otherParam.value)[0]
									&& ((float[])value)[1] == ((float[])otherParam.value)[1]
									&& ((float[])value)[2] == ((float[])otherParam.value)[2]
									)
									|| value.equals(otherParam.value)
									)
							)
					) && isTemporary == otherParam.isTemporary
					) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes index*name*type*value*; for example Float 0.35 in slot 0 named reflectivity gives
	 * "0*reflectivity*0*0.35*", and color {1, 0.5, 0} gives a value part of "1*0.5*0".
	 */
	public String toString() {
		// shaderindex*name*type*value* where type is numeric
		// for shaders, type = 5
		// instances, type = 6
		// float=0, int=1, boolean=2, color=3, string=4
		int type = -1;
		String valStr = "";
		if (value instanceof Float) {
			valStr = numberString((Float)value);
			type = 0;
		}
		else if (value instanceof Integer) {
			valStr = numberString((Integer)value);
			type = 1;
		}
		else if (value instanceof Boolean) {
			// Booleans are written as 1 or 0.
			valStr = numberString(((Boolean)value) ? 1 : 0);
			type = 2;
		}
		else if (value instanceof float[]) {
			float[] array = (float[])value;
			valStr = numberString(array[0]) + "*" +
					numberString(array[1]) + "*" +
					numberString(array[2]);
			type = 3;
		}
		else {
			// Any value that is not a number, boolean or color is treated as a String here.
			valStr = (String)value;
			// Code 5 marks a value that references a slot, and code 6 marks a slot entry whose
			// name is "__shaderN" and whose value is a shader type such as "bitmap".
			if (valStr.startsWith(WIREABLE_SHADER)) {
				type = 5;
			}
			else if (name.startsWith(WIREABLE_SHADER)) {
				type = 6;
			}
			else {
				type = 4;
			}
		}
		return shaderIndex + "*" +
				name + "*" +
				type + "*" +
				valStr + "*";
	}
	
	// converts a float into a string. returns int format if it is an integer.
	private static String numberString (float v) {
		String result = "";
		// Whole values lose their fractional part, so 3.0f gives "3" and 0.25f gives "0.25"; a
		// value beyond int range, such as 1e10f, fails the comparison and prints in float form.
		if (v == (int)v) {
			result = "" + (int)v;
		}
		else {
			result += v;
		}
		return result;
	}

	/**
	 * Floor materials use the generic preset and always cast shadows, and they are reused through
	 * the material cache when the parameters match.
	 */
	public static IceRenderMaterial getFloorMaterial(float reflectivity, float[] color, String texture, float transparency, String alphaTexture) {
		ArrayList<IceRenderMaterialParameter> list = getFloorMaterialParams(reflectivity, color, texture, transparency, alphaTexture);
		IceRenderMaterial result = IceRenderMaterial.getNewOrExistingMaterial(IceRenderMaterial.GENERIC_MATERIAL_PRESET_ID, list, true);
		return result;
	}

	/**
	 * Slot 0 is the architectural shader. With a texture, diffuse is wired to slot 1 and an alpha
	 * cutout may follow; without one, diffuse is the plain color and alphaTexture is ignored.
	 */
	private static ArrayList<IceRenderMaterialParameter> getFloorMaterialParams(float reflectivity, float[] color, String texture, float transparency, String alphaTexture) {
		ArrayList<IceRenderMaterialParameter> list = new ArrayList<IceRenderMaterialParameter>();
		// explicit shader
		list.add(new IceRenderMaterialParameter(0, WIREABLE_SHADER0, IceRenderMaterialParameter.SHADER_ARCH));
		// shader parameters
		// color
		if (texture != null) {
			addColorOrTextureParams(list, PARM_DIFFUSE, 0, color, texture);
			// transparent alpha
			addAlphaParams(list, 0, alphaTexture);
		}
		else {
			list.add(new IceRenderMaterialParameter(0, PARM_DIFFUSE, color));
		}

		list.add(new IceRenderMaterialParameter(0, PARM_REFLECTIVITY, reflectivity));
		// Passed as an Integer 0, so it is stored and encoded as an int.
		list.add(new IceRenderMaterialParameter(0, PARM_BRDF_FRESNEL, 0));
		// With reflectivity 0.4 this gives 0.2 + 0.15 × 0.4 = 0.26, while the 90-degree value
		// stays fixed at 1.0.
		list.add(new IceRenderMaterialParameter(0, PARM_BRDF_0_DEGREE_REFL, computeFloor0DegreeReflectivity(reflectivity)));
		list.add(new IceRenderMaterialParameter(0, PARM_BRDF_90_DEGREE_REFL, 1.0f));
		list.add(new IceRenderMaterialParameter(0, PARM_TRANSPARENCY, transparency));
		list.add(new IceRenderMaterialParameter(0, PARM_REFR_IOR, 1.0f));
		list.add(new IceRenderMaterialParameter(0, PARM_BACKFACE_CULL, false));
		return list;
	}

	/**
	 * Linear map from 0.2 at reflectivity 0 to 0.35 at reflectivity 1.
	 */
	public static float computeFloor0DegreeReflectivity(float reflectivity) {
		return 0.2f + 0.15f * reflectivity;
	}


	
	/**
	 * Same layout as the floor list but with reflectivity 0 and culling chosen by the caller; it
	 * returns the list only, leaving material lookup to the caller.
	 */
	public static ArrayList<IceRenderMaterialParameter> getDefaultMaterialMatteParams(float[] color, String texture, float transparency, String alphaTexture, boolean backface_cull) {
		ArrayList<IceRenderMaterialParameter> list = new ArrayList<IceRenderMaterialParameter>();
		// explicit shader
		list.add(new IceRenderMaterialParameter(0, WIREABLE_SHADER0, IceRenderMaterialParameter.SHADER_ARCH));
		// shader parameters
		// default color
		if (texture != null) {
			addColorOrTextureParams(list, PARM_DIFFUSE, 0, color, texture);
			// transparent alpha
			addAlphaParams(list, 0, alphaTexture);
		}
		else {
			list.add(new IceRenderMaterialParameter(0, PARM_DIFFUSE, color));
		}

		list.add(new IceRenderMaterialParameter(0, PARM_REFLECTIVITY, 0f));
		list.add(new IceRenderMaterialParameter(0, PARM_TRANSPARENCY, transparency));
		list.add(new IceRenderMaterialParameter(0, PARM_REFR_IOR, 1.0f));
		list.add(new IceRenderMaterialParameter(0, PARM_BACKFACE_CULL, backface_cull));
		return list;
	}

	/**
	 * Wires parmString in shaderIndex to slot 1. A pure white color uses a bitmap of the texture
	 * directly in slot 1. Any other color makes slot 1 a mix shader with amount 0.5 and mode 3,
	 * where color1 is a bitmap in slot 2 and color2 is the color.
	 */
	public static void addColorOrTextureParams(ArrayList<IceRenderMaterialParameter> list,
			String parmString, int shaderIndex, float[] color, String texture) {
		// Exact float comparison: 0.999 for any channel takes the mix path.
		if (color[0] == 1 && color[1] == 1 && color[2] ==1) {
			list.add(new IceRenderMaterialParameter(shaderIndex, parmString, WIREABLE_SHADER1));
			// Slot 1's own entries are added only when containsParameter does not report one for
			// slot 1, so a list that already has that slot gets the reference and nothing more.
			if (!IceRenderPresetMaterial.containsParameter(list, 1, WIREABLE_SHADER1)) {
				list.add(new IceRenderMaterialParameter(1, WIREABLE_SHADER1, IceRenderMaterialParameter.SHADER_BITMAP));
				list.add(new IceRenderMaterialParameter(1, PARM_BITMAP_NAME, texture));
				list.add(new IceRenderMaterialParameter(1, PARM_BITMAP_FILTER, Integer.valueOf(0)));
			}
		}
		else {
			list.add(new IceRenderMaterialParameter(shaderIndex, parmString, WIREABLE_SHADER1));
			if (!IceRenderPresetMaterial.containsParameter(list, 1, WIREABLE_SHADER1)) {
				list.add(new IceRenderMaterialParameter(1, WIREABLE_SHADER1, IceRenderMaterialParameter.SHADER_MIX));
				list.add(new IceRenderMaterialParameter(1, PARM_MIX_AMOUNT, 0.5f));
				list.add(new IceRenderMaterialParameter(1, PARM_MIX_MODE, 3));
				list.add(new IceRenderMaterialParameter(1, PARM_COLOR1, WIREABLE_SHADER2));
				list.add(new IceRenderMaterialParameter(1, PARM_COLOR2, color));
				list.add(new IceRenderMaterialParameter(2, WIREABLE_SHADER2, IceRenderMaterialParameter.SHADER_BITMAP));
				list.add(new IceRenderMaterialParameter(2, PARM_BITMAP_NAME, texture));
				list.add(new IceRenderMaterialParameter(2, PARM_BITMAP_FILTER, Integer.valueOf(0)));
			}
		}
	}

	/**
	 * Adds a cutout in shaderIndex that points to the slot returned by getAvailableShaderIndex,
	 * and fills that slot with a bitmap of alphaTexture; if the slot is 3, the cutout value is
	 * "__shader3". Nothing is added when alphaTexture is null, or when the slot's
	 * allow_alpha_cutout parameter reads false; a non-Boolean value also reads false.
	 */
	public static void addAlphaParams(ArrayList<IceRenderMaterialParameter> list, int shaderIndex, String alphaTexture) {
		if (alphaTexture != null) {
			IceRenderMaterialParameter allowCutout = IceRenderPresetMaterial.getParameter(list, shaderIndex, PARM_ALLOW_ALPHA_CUTOUT);
			if (allowCutout == null || allowCutout.getBooleanValue() == true) {
				int availableShaderIndex = IceRenderPresetMaterial.getAvailableShaderIndex(list);
				list.add(new IceRenderMaterialParameter(shaderIndex, PARM_CUTOUT, WIREABLE_SHADER + availableShaderIndex));
				if (!IceRenderPresetMaterial.containsParameter(list, availableShaderIndex, (WIREABLE_SHADER + availableShaderIndex))) {
					list.add(new IceRenderMaterialParameter(availableShaderIndex, WIREABLE_SHADER + availableShaderIndex, IceRenderMaterialParameter.SHADER_BITMAP));
					list.add(new IceRenderMaterialParameter(availableShaderIndex, PARM_BITMAP_NAME, alphaTexture));
					list.add(new IceRenderMaterialParameter(availableShaderIndex, PARM_BITMAP_FILTER, Integer.valueOf(0)));
				}
			}
		}
	}

	

}
