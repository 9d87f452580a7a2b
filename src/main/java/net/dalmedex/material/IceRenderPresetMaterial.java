/*
 * Holds a named preset as a list of shader parameters and expands it, in getMaterial, into the
 * full parameter list of a render material. The expansion works on new parameter objects built
 * from the preset's list. It first merges parameters from base presets reached through
 * "base_material", then takes the shader type from "__shader0". It then fills in color or texture,
 * alpha, mapped bitmaps, transparency, reflectivity and light defaults, most of them only where
 * the list lacks a value. Sub-shaders are chained by giving a parameter the string value
 * "__shaderN" and adding a parameter named "__shaderN" at shader index N, where N is one above the
 * highest such number already present. The static helpers look parameters up by name and shader
 * index, with -1 matching any index.
 */
package net.dalmedex.material;

import java.util.ArrayList;
import java.util.HashMap;

public class IceRenderPresetMaterial
{
	
    /***************************************************************************
     *   Private Data Members
     **************************************************************************/ 	
	private String presetMaterialId = null;
	private String displayName = null;
	private String matGroupId = null;
	/**
	 * Package-private and read directly by getMaterial of another preset when this one serves as
	 * its base. Entries keep insertion order, and that order decides which of two same-named
	 * parameters getParameter returns first.
	 */
	ArrayList<IceRenderMaterialParameter> params = new ArrayList<IceRenderMaterialParameter>();
	
    /***************************************************************************
     *   Public Data Members
     **************************************************************************/ 	
	// Textures mapped separately to material properties.
	// The ordinal indexes the mapped texture array.
	public enum MappedTextureType 
	{ 
		/**
		 * Each constant's ordinal is the slot of its texture path in the mappedTextures array
		 * passed to getMaterial, so reordering the constants changes which slot each map is read
		 * from. A null slot means no map of that kind.
		 */
		NORMAL("BM"), TRANSPARENCY("TM"), REFLECTION("RM"), BLURRINESS("UM"), GLOSSINESS("GM"), PARALLAX("PA"), OCCLUSION("OC");
		String token;

		MappedTextureType(String token)
		{
			this.token = token;
		}

		public String getToken()
		{
			return token;
		}
	};

	
    /***************************************************************************
     *   Public Interface
     **************************************************************************/ 	
	//CONSTRUCTOR
	public IceRenderPresetMaterial(String presetId, String displayName, String groupId)
	{
		presetMaterialId = presetId;
		this.displayName = displayName;
		this.matGroupId = groupId;
	}
	
	//add a parameter to the preset
	public void addParameter(IceRenderMaterialParameterDefinition def, String shaderIndex, String paramValue)
	{
	    // Appends without checking for an existing parameter with the same name and shader index,
	    // so a duplicate is kept and getParameter only ever finds the earlier one.
	    params.add(new IceRenderMaterialParameter(def, shaderIndex, paramValue));
	}
	
	//remove a parameter from the preset, if present
	public void removeParameter(String paramName, int paramShaderIndex)
	{
		// Only the first match in list order is removed; an index of -1 matches the name at any
		// shader index.
		IceRenderMaterialParameter oldParam = getParameter(params, paramShaderIndex, paramName);
		
		if (oldParam != null)
			params.remove(oldParam);
	}
	 
	 
	//creates and returns a new Material/Texture instance from the given preset
	public IceRenderMaterial getMaterial(HashMap<String, IceRenderPresetMaterial> renderMaterials, HashMap<String, IceRenderMaterialParameterDefinition> parameterDefinitions,	float[] color, String texture,	float transparency, String alphaTexture, boolean backface_cull, String[] mappedTextures, boolean castsShadows, float brightness, int lightSamples)
	{
		// Work list of new parameter objects built from this preset's, so the setValue calls and
		// removals below act on these objects and not on the preset's own list.
		ArrayList<IceRenderMaterialParameter> newList = new ArrayList<IceRenderMaterialParameter>();
		
		for (int i = 0; i < params.size(); i++)
			newList.add(new IceRenderMaterialParameter(params.get(i)));
		
        // //
        // Inherit base material
        //////////////////////////////////////////////////////////////////////// 
		while (true)
		{
			// Searches at any shader index. A base's own base_material is copied in like any other
			// missing parameter, so the loop continues through a chain of bases. A base id with no
			// matching preset simply drops the parameter.
			IceRenderMaterialParameter baseMatParam = getParameter(newList, -1, "base_material");
			if (baseMatParam == null)
				break;
			
			newList.remove(baseMatParam);
			
			String matid = baseMatParam.getStringValue();
			// Preset ids are looked up lower-cased, so renderMaterials must be keyed in lower case
			// for a base to be found.
			IceRenderPresetMaterial baseMat = renderMaterials.get(matid.toLowerCase());
						
			if (baseMat != null)
			{		
			    //copy missing parameters from base material
			    for (int i = 0; i < baseMat.params.size(); i++)
                {
                    IceRenderMaterialParameter paramFromBase = baseMat.params.get(i);
                    // Inherited parameters are appended after the preset's own, so a base never
                    // overrides a value the preset already sets at the same shader index.
                    if (!containsParameter(newList, paramFromBase.getShaderIndex(), paramFromBase.getName()))  //dont replace ones from specific material
                        newList.add(new IceRenderMaterialParameter(paramFromBase));
                }		        
			}
		}
		
        // //
        // Ensure material has type
        //////////////////////////////////////////////////////////////////////// 
		if (!containsParameter(newList, 0, "__shader0"))
			newList.add(new IceRenderMaterialParameter(0, "__shader0", "architectural"));
		
		IceRenderMaterialParameter shader0 = getParameter(newList, 0, "__shader0");		
        // //
        // color_or_texture is a generic mapping for multiple material types.
        // Match shader & finish params to color, or texture.
        //////////////////////////////////////////////////////////////////////// 
		boolean archShader = false, lightShader = false;
		// Names the parameter that receives the scheme color: diffuse for the architectural shader
		// and color for lightmtl. Any other shader type enters neither branch below.
		String defaultColor = "diffuse";		
		
		// Shader type names are compared case-sensitively, unlike parameter names, which
		// getParameter matches ignoring case.
		if (shader0.getStringValue().equals("architectural"))
		{
			defaultColor = "diffuse";
			archShader = true;
		}
		else if (shader0.getStringValue().equals("lightmtl"))
		{
			defaultColor = "color";
			lightShader = true;
		}

		
		// Read once and shared by the architectural, light and color_or_texture steps; a missing
		// use_texture counts as true.
		IceRenderMaterialParameter useTextureParam = getParameter(newList, 0, "use_texture");
		
		if (archShader)
		{	
	        // Supplies 32 glossy reflection samples unless the preset or a base already sets a
	        // count.
	        if (!containsParameter(newList, 0, "refl_gloss_samples"))
	            newList.add(new IceRenderMaterialParameter(0, "refl_gloss_samples", Integer.valueOf(32)));
	        
            // //
            // Default diffuse color and transparency from scheme, for applicable shaders
            //////////////////////////////////////////////////////////////////////// 		
    		IceRenderMaterialParameter diffuseParam = getParameter(newList, 0, defaultColor);
    		// A texture is used only when one is given and "use_texture" is absent or true. The
    		// same test is repeated for the light shader and for color_or_texture below.
    		if ((useTextureParam == null || useTextureParam.getBooleanValue() == true) && texture != null)
    		{
	    		// A diffuse value from the preset or a base wins over the scheme color and
	    		// texture, but alpha parameters are still added whenever the texture path is
	    		// taken.
	    		if (diffuseParam == null)						
	    			IceRenderMaterialParameter.addColorOrTextureParams(newList, defaultColor, 0, color, texture);
	    		
	    		IceRenderMaterialParameter.addAlphaParams(newList, 0, alphaTexture);
    		}
    		else
            {
                if (diffuseParam == null)                       
                    newList.add(new IceRenderMaterialParameter(0, defaultColor, color));    
            }
		}
		
		if (lightShader)
		{
			IceRenderMaterialParameter colorParam = getParameter(newList, 0, "color");
			
			if (colorParam == null)
			{
				if ((useTextureParam == null || useTextureParam.getBooleanValue() == true) && texture != null)
				{
					// Builds color -> iceMultiply(factor = brightness) -> bitmap. With only
					// __shader0 present this picks 1, and shaderIndex2nd is then 2 because
					// __shader1 has been added by that point.
					int shaderIndex = getAvailableShaderIndex(newList);
					newList.add(new IceRenderMaterialParameter(0, "color", "__shader" + shaderIndex));
					
					if (!containsParameter(newList, shaderIndex, "__shader" + shaderIndex))
					{
						newList.add(new IceRenderMaterialParameter(shaderIndex, "__shader" + shaderIndex, "iceMultiply"));
						newList.add(new IceRenderMaterialParameter(shaderIndex, "factor", Float.valueOf(brightness)));
						
						int shaderIndex2nd = getAvailableShaderIndex(newList);
						newList.add(new IceRenderMaterialParameter(shaderIndex, "color", "__shader" + shaderIndex2nd));					
						
						newList.add(new IceRenderMaterialParameter(shaderIndex2nd, "__shader" + shaderIndex2nd, "bitmap"));
						newList.add(new IceRenderMaterialParameter(shaderIndex2nd, "name", texture));
						newList.add(new IceRenderMaterialParameter(shaderIndex2nd, "filter", Integer.valueOf(0)));
					}					
				}
				else
				{
					// Without a texture the scheme color is pre-scaled by brightness, e.g. (1,
					// 0.5, 0) at brightness 2 becomes (2, 1, 0). The color array must therefore
					// hold at least three components.
					newList.add(new IceRenderMaterialParameter(0, "color", new float[]{color[0]*brightness, color[1]*brightness, color[2]*brightness}));
				}
			}
			
			
		}
		
		// color_or_texture holds a comma-separated list of entries of the form name or name=index,
		// e.g. "a,b=2" targets a at index 0 and b at index 2. Each entry names a parameter
		// definition that should receive the scheme color, or the texture.
		IceRenderMaterialParameter colorOrTextureParam = getParameter(newList, -1, "color_or_texture");
		if (colorOrTextureParam != null)
		{
			String value = colorOrTextureParam.getStringValue();
			
			String[] values = value.split(",");
			
			boolean addColorOrTexture = false;
			
			if ((useTextureParam == null || useTextureParam.getBooleanValue() == true) && texture != null)
				addColorOrTexture = true;
			
			for (int i = 0; i < values.length; i++)
			{
				ParamResult r = parseParameterAndIndex(parameterDefinitions, values[i]);
				
				// An unknown definition name gives a null paramName and is skipped, and a slot the
				// list already fills is left unchanged.
				if (r.paramName != null && !containsParameter(newList, r.shaderIndex, r.paramName))
				{
					if (addColorOrTexture)
						IceRenderMaterialParameter.addColorOrTextureParams(newList, r.paramName, r.shaderIndex, color, texture);
					else
						newList.add(new IceRenderMaterialParameter(r.shaderIndex, r.paramName, color));
				}				
			}
		}
		
		IceRenderMaterialParameter  alphaFromColorTexture = getParameter(newList, -1, "alpha_from_color_texture");
		
		// alpha_from_color_texture lists parameters in the same name=index form, and each is
		// redirected to a bitmap shader that loads alphaTexture. Nothing happens when no alpha
		// texture is given.
		if (alphaFromColorTexture != null && alphaTexture != null)
		{
			// Chosen once before the loop, so every listed parameter points at the same bitmap
			// shader, and the containsParameter check below adds that shader's entries only on the
			// first valid entry.
			int availShaderIndex = getAvailableShaderIndex(newList);
						
			String value = alphaFromColorTexture.getStringValue();
			
			String[] values = value.split(",");
			
			for (int i = 0; i < values.length; i++)
			{
				ParamResult r = parseParameterAndIndex(parameterDefinitions, values[i]);
				
				if (r.paramName != null)
				{
					// Replaces any existing value at that index, so a color written by the steps
					// above is swapped for the shader reference.
					updateOrAddParameter(newList, r.shaderIndex, r.paramName, r.shaderIndex, "__shader" + availShaderIndex);
									
					if (!containsParameter(newList, availShaderIndex, "__shader" + availShaderIndex))
					{
						newList.add(new IceRenderMaterialParameter(availShaderIndex, "__shader" + availShaderIndex, "bitmap"));
						newList.add(new IceRenderMaterialParameter(availShaderIndex, "name", alphaTexture));
						newList.add(new IceRenderMaterialParameter(availShaderIndex, "filter", Integer.valueOf(0)));
					}									
				}				
			}			
		}		
				
        // //
        // Architectural-specific mapped textures
        //////////////////////////////////////////////////////////////////////// 
        if (archShader)
        {	
            // //
            // Bump mapping
            //////////////////////////////////////////////////////////////////////// 
            if (mappedTextures != null && mappedTextures[MappedTextureType.NORMAL.ordinal()] != null)
            {   
            	// Without a normal parameter at index 0, a bump2d shader is created and linked. A
            	// preset may instead supply its own normal at any index, and the lookup below
            	// finds it.
            	if (!containsParameter(newList, 0 , "normal"))
    			{
            		int shaderMappedToNormal =  getAvailableShaderIndex(newList);
                    newList.add(new IceRenderMaterialParameter(0, "normal", "__shader" + shaderMappedToNormal));
                    newList.add(new IceRenderMaterialParameter(shaderMappedToNormal, "__shader" +  shaderMappedToNormal, "bump2d"));
    			}            	            	
            	
            	IceRenderMaterialParameter normalParam = getParameter(newList, -1 , "normal");
            	            	
            	if (normalParam != null)
            	{            		
            		// The digits in the normal's value give the bump2d shader's index, e.g.
            		// "__shader1" gives 1. bitmapShader is then one above the current highest,
            		// e.g. 2 when only __shader0 and __shader1 exist.
            		int  shaderMappedToNormal = parseShaderNumber(normalParam.getStringValue());
            		int bitmapShader = getAvailableShaderIndex(newList);
            		
             		// The bump2d shader's bump input is pointed at the bitmap. bump_amount
             		// defaults to 1.0 only when absent, so a value from the preset is kept.
             		updateOrAddParameter(newList, shaderMappedToNormal , "bump", shaderMappedToNormal, "__shader" + bitmapShader);
            		if (!containsParameter(newList, shaderMappedToNormal , "bump_amount"))
            			updateOrAddParameter(newList, shaderMappedToNormal , "bump_amount", shaderMappedToNormal, Float.valueOf(1.0f));
            			
            		updateOrAddParameter(newList, bitmapShader, "__shader" + bitmapShader, bitmapShader, "bitmap");
            		updateOrAddParameter(newList, bitmapShader, "name", bitmapShader, mappedTextures[MappedTextureType.NORMAL.ordinal()]);
            		updateOrAddParameter(newList, bitmapShader, "filter", bitmapShader, Integer.valueOf(0));  
            	}
            	
            }

            
            // //
            // Refraction glossiness from blurriness
            //////////////////////////////////////////////////////////////////////// 
        	IceRenderMaterialParameter blurParam =  getParameter(newList, -1 , "blurriness");
        	// A blurriness b becomes refraction gloss 1 - b, with interpolation turned on above
        	// 0.35; e.g. b = 0.5 gives refr_gloss 0.5 and refr_interpolate true. The search covers
        	// any index, but the result is written at the blurriness parameter's own index. A
        	// blurriness map applied afterwards replaces a refr_gloss written here at index 0.
        	if (blurParam != null)
        	{
        		updateOrAddParameter(newList, -1, "refr_gloss",  blurParam.getShaderIndex(), 1.0f - blurParam.getFloatValue());
        		updateOrAddParameter(newList, -1, "refr_interpolate",  blurParam.getShaderIndex(), blurParam.getFloatValue() > 0.35f);
        	}
        	
            // //
            // Mapped glossiness
            //////////////////////////////////////////////////////////////////////// 
			if (mappedTextures != null && mappedTextures[MappedTextureType.GLOSSINESS.ordinal()] != null)
				addMappedTexture(newList, MappedTextureType.GLOSSINESS, mappedTextures, "refl_gloss");

            // //
            // Mapped blurriness
            //////////////////////////////////////////////////////////////////////// 
			if (mappedTextures != null && mappedTextures[MappedTextureType.BLURRINESS.ordinal()] != null)
				addMappedTexture(newList, MappedTextureType.BLURRINESS, mappedTextures, "refr_gloss");

            // //
            // Reflectivity maps
            //////////////////////////////////////////////////////////////////////// 
			boolean reflFromTexture = false;
			// reflFromTexture later keeps refl_from_transp from overwriting the mapped
			// reflectivity.
			if (mappedTextures != null && mappedTextures[MappedTextureType.REFLECTION.ordinal()] != null)
			{   
				addMappedTexture(newList, MappedTextureType.REFLECTION, mappedTextures, "reflectivity");	
				reflFromTexture = true;
			}
			
            // //
            // Transparency maps and IOR
            //////////////////////////////////////////////////////////////////////// 
			boolean isOpaque = true, transFromTexture = false;
			// A transparency map leaves a shader reference in transparency at index 0. That keeps
			// the scheme value from overriding it below and makes refl_from_transp use the scheme
			// transparency instead.
			if (mappedTextures != null && mappedTextures[MappedTextureType.TRANSPARENCY.ordinal()] != null)
			{	
				isOpaque = false;
				addMappedTexture(newList, MappedTextureType.TRANSPARENCY, mappedTextures, "transparency");	
				transFromTexture = true;
			}
            
			IceRenderMaterialParameter transParam = getParameter(newList, 0, "transparency");
						
			// With no transparency set yet, the scheme value is used as given, zero included.
			if (transParam == null)
			{
				newList.add(new IceRenderMaterialParameter(0, "transparency", Float.valueOf(transparency)));
				if (transparency > 0)
					isOpaque = false;
			}
			else
			{
				// A positive scheme transparency overrides the preset's value unless
				// "override_transparency" is set true or a transparency map is bound.
				if (transparency > 0 && !transFromTexture)
				{
					IceRenderMaterialParameter overrideTransParam = getParameter(newList, 0, "override_transparency");
					if (overrideTransParam == null || overrideTransParam.getBooleanValue() == false)
						transParam.setValue(transparency);
				}

				if (transParam.getFloatValue() > 0)
					isOpaque = false;
			}
						

			// The index of refraction defaults to 1.0 when neither the preset nor a base supplies
			// one.
			if (!containsParameter(newList, 0, "refr_ior"))
				newList.add(new IceRenderMaterialParameter(0, "refr_ior", Float.valueOf(1.0f)));
			
				
            // //
            // Local reflectivity based on transparency
            //////////////////////////////////////////////////////////////////////// 
			IceRenderMaterialParameter reflTransParam =  getParameter(newList, -1 , "refl_from_transp");
			// refl_from_transp scales transparency into reflectivity, e.g. transparency 0.4 with
			// factor 0.5 gives 0.2. This step is skipped when a reflection map was bound.
			if (reflTransParam != null && transParam != null && !reflFromTexture)
			{	
					float trans = transParam.getFloatValue();
					// A mapped transparency holds a "__shaderN" string rather than a number, so
					// the scheme transparency is used here instead.
					if (transFromTexture) trans = transparency;
					
				updateOrAddParameter(newList, -1, "reflectivity",  reflTransParam.getShaderIndex(), trans * reflTransParam.getFloatValue());			
			}
			
			//ensure a reflectivity parameter exists
			if (!containsParameter(newList, 0, "reflectivity"))
				newList.add(new IceRenderMaterialParameter(0, "reflectivity", Float.valueOf(0.0f)));
			
            // //
            // Face culling
            //////////////////////////////////////////////////////////////////////// 
			 if (!containsParameter(newList, 0, "backface_cull"))
				newList.add(new IceRenderMaterialParameter(0, "backface_cull", Boolean.valueOf(backface_cull)));
		}
		
        // //
        // General light-specific params
        //////////////////////////////////////////////////////////////////////// 
		if (lightShader)
		{
			// Light defaults, each added only when missing; intensity takes the scheme brightness
			// and samples takes the caller's lightSamples.
			if (!containsParameter(newList, 0, "mode"))
				newList.add(new IceRenderMaterialParameter(0, "mode", Integer.valueOf(1)));
			
			if (!containsParameter(newList, 0, "color_mode"))
				newList.add(new IceRenderMaterialParameter(0, "color_mode", Integer.valueOf(0)));
			
			if (!containsParameter(newList, 0, "intensity"))
				newList.add(new IceRenderMaterialParameter(0, "intensity", Float.valueOf(brightness)));
			
			if (!containsParameter(newList, 0, "two_side"))
				newList.add(new IceRenderMaterialParameter(0, "two_side", Boolean.valueOf(false)));
			
			if (!containsParameter(newList, 0, "store_with_gi"))
				newList.add(new IceRenderMaterialParameter(0, "store_with_gi", Boolean.valueOf(false)));
			
			if (!containsParameter(newList, 0, "samples"))
				newList.add(new IceRenderMaterialParameter(0,  "samples", Integer.valueOf(lightSamples)));
			
			
		}
		

		
        // //
        // Clean out temporary parameters if any
        //////////////////////////////////////////////////////////////////////// 
		for (int i = newList.size() - 1; i >= 0; i--)
		{
			// Runs after every other step, so parameters flagged temporary can still steer those
			// steps. Walking backwards keeps the unvisited indexes valid as remove(i) shifts later
			// entries down.
			if (newList.get(i).isTemporary())
				newList.remove(i);			
		}
		
        IceRenderMaterial mat = IceRenderMaterial.getNewOrExistingMaterial("Generic", newList, castsShadows);
        	
        return mat;		
	}

	
	
    /***************************************************************************
     *   Private Interface
     **************************************************************************/ 
	//add a bitmap shader and map it to a param
	private static void addMappedTexture(ArrayList<IceRenderMaterialParameter> list, MappedTextureType type, String[] mappedTextures, String parm)
	{
		// The target parameter at index 0 is overwritten with a reference to a new bitmap shader
		// one above the current highest, e.g. __shader3 when __shader0 to __shader2 exist.
		int availShaderIndex = getAvailableShaderIndex(list );
		updateOrAddParameter(list, 0, parm, 0, "__shader" + availShaderIndex);
		if (!containsParameter(list, availShaderIndex, "__shader" + availShaderIndex))
		{
			list.add(new IceRenderMaterialParameter(availShaderIndex, "__shader" + availShaderIndex, "bitmap"));
			list.add(new IceRenderMaterialParameter(availShaderIndex, "name", mappedTextures[type.ordinal()]));
			list.add(new IceRenderMaterialParameter(availShaderIndex, "filter", Integer.valueOf(0)));
		}								
	}
	

	/**
	 * Result of parsing one name=index entry; paramName stays null for unknown names and
	 * shaderIndex defaults to 0.
	 */
	private static class ParamResult
	{
		public String paramName;
		public int shaderIndex = 0;
	}
	
	//utility
	private static ParamResult parseParameterAndIndex(HashMap<String, IceRenderMaterialParameterDefinition> parameterDefinitions, String value)
	{
		ParamResult result = new ParamResult();
		
		if (value.length() > 0) 
		{		
			// "x=2" splits into x and 2, while "x" alone gives index 0. A non-numeric index makes
			// Integer.parseInt throw NumberFormatException, which propagates out of getMaterial.
			String[] tokens = value.split("=");
			
			if (tokens != null && tokens[0] != null && tokens[0].length() > 0)	        											
			{
				// The definition's own name is stored, so the listed name serves only as a key
				// into parameterDefinitions.
				IceRenderMaterialParameterDefinition def = parameterDefinitions.get(tokens[0]);
				if (def != null)								
					result.paramName = def.getName();
				
				int shaderIndex = 0;								
				if (tokens.length > 1 && tokens[1].length() > 0)
					shaderIndex = Integer.parseInt(tokens[1]);

				result.shaderIndex = shaderIndex;						
			}
		}
		
		return result;
	}
		

	/**
	 * Uses the same matching rules as getParameter, including -1 for any shader index.
	 */
	public static boolean containsParameter(ArrayList<IceRenderMaterialParameter> list, int shaderIndex, String paramName)
	 {
		boolean rv = false;
		
		IceRenderMaterialParameter param = getParameter(list, shaderIndex, paramName);
		
		if (param != null)
			rv = true;		
		
		return rv;
	}
	
	/**
	 * Matches names ignoring case and returns the first hit in list order. A shaderIndex of -1
	 * matches any index, and null means there is no match.
	 */
	public static IceRenderMaterialParameter getParameter(ArrayList<IceRenderMaterialParameter> list, int shaderIndex, String paramName)
	{
		IceRenderMaterialParameter rv = null;
		
		for (int i = 0; i < list.size(); i++)
		{
			IceRenderMaterialParameter param = list.get(i);
			
			if (param.getName().equalsIgnoreCase(paramName) && (shaderIndex == -1 || param.getShaderIndex() == shaderIndex))
			{
				rv = param;
				break;
			}			
		}	
		
		return rv;
	}
	
	//return the next available shader index, based on the current maximum
	public static int getAvailableShaderIndex(ArrayList<IceRenderMaterialParameter> list)
	{
		// Starting at -2 makes a list with no __shader entries yield -1. getMaterial adds
		// __shader0 before any call, so there the result is at least 1.
		int maxShader = -2;
		
		for (int i = 0; i < list.size(); i++)
		{
			IceRenderMaterialParameter param = list.get(i);
			
			// Only parameter names beginning with __shader count, so a parameter whose value
			// merely references a shader does not reserve that index.
			if (param.getName().startsWith("__shader"))
			{
				int index = parseShaderNumber(param.getName());
				
				if (maxShader < index)
					maxShader = index;
			}
		}	
		
		return maxShader + 1;
	}
	
	//ex: given __shader3rw4, return 34
	public static int parseShaderNumber(String name)
	{
		// Returns -2 when the name has no digits or when the digits overflow an int. All digits
		// anywhere in the name are concatenated, e.g. "__shader12" gives 12.
		int rv = -2;
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < name.length(); i++)
		{
			if (Character.isDigit(name.charAt(i)))
				sb.append(name.charAt(i));
		}

		if (sb.length() > 0)
		{
			try {
				rv = Integer.parseInt(sb.toString());
			} catch (NumberFormatException e) {
				
			}
		}
		
		return rv;
	}

	//add or overwrite a parameter in the list
	public static void updateOrAddParameter(ArrayList<IceRenderMaterialParameter> list, int shaderIndex, String paramName, int newParamShaderIndex, Object newValue)
	{
		// Removes only the first match, with -1 matching any index. It then appends the new
		// parameter at newParamShaderIndex, which may differ, so a value can move to another
		// shader index and always ends up last in the list.
		IceRenderMaterialParameter oldParam = getParameter(list, shaderIndex, paramName);
		
		if (oldParam != null)		
			list.remove(oldParam);
		
		list.add(new IceRenderMaterialParameter(newParamShaderIndex, paramName, newValue));
	}	
		
	public String getMaterialGroup()
	{
		return matGroupId;
	}
	/**
	 * Returns the live list, so changes made through the result alter this preset.
	 */
	public ArrayList<IceRenderMaterialParameter> getParametersDebug()
	{
		return params;
	}
	
	//remove all params for a material
	public void removeAllParameters()
	{
		// Clears the list in place, so a list obtained earlier from getParametersDebug is emptied
		// as well.
		params.clear();
	}
}
