/*
 * Checks the material parameters passed to the renderer for the host's scene. It covers how a
 * parameter parses its index and value according to its definition's type code, and how it prints
 * as index*name*type*value* for the renderer. Equal parameter lists must map to one shared
 * material instance, with value types and the flag forming part of the match. Preset materials
 * must merge values inherited from the base they name, drop base links and temporary entries, and
 * add the shader, scheme colour, transparency and any texture maps.
 */
package net.dalmedex.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The material parameters the renderer gets for the host's scene */
class MaterialTest {

	/**
	 * Every definition here shares the name "name", which therefore shows up in each printed
	 * parameter.
	 */
	private static IceRenderMaterialParameterDefinition def(String type) {
		return new IceRenderMaterialParameterDefinition("id", "name", type);
	}

	@Test
	void parametersTakeTheirDefinitionsTypeAndPrintForTheRenderer() {
		// Values that don't parse fall back: a bad int gives 0, and a bad index gives -1. TRUE
		// prints as 1. A colour prints its three components, so "1,0.5,0" becomes 1*0.5*0*.
		assertEquals("0*name*0*0.5*", new IceRenderMaterialParameter(def("0"), "0", "0.5").toString( ));
		assertEquals("1*name*1*0*", new IceRenderMaterialParameter(def("1"), "1", "many").toString( ), "bad ints are 0");
		assertEquals("-1*name*2*1*", new IceRenderMaterialParameter(def("2"), "x", "TRUE").toString( ), "bad index is -1");
		assertEquals("0*name*3*1*0.5*0*", new IceRenderMaterialParameter(def("3"), "0", "1,0.5,0").toString( ));
		// A value naming a shader prints with type 5 even though its definition is type 0. The
		// int-and-two-strings constructor prints type 6.
		assertEquals("2*name*5*__shader3*", new IceRenderMaterialParameter(def("0"), "2", "__shader3").toString( ));
		assertEquals("0*__shader0*6*bitmap*", new IceRenderMaterialParameter(0, "__shader0", "bitmap").toString( ));
		// A negative type code marks the parameter as temporary, and type 7 reads back as FLOAT.
		assertTrue(new IceRenderMaterialParameter(def("-3"), "0", "1,1,1").isTemporary( ));
		assertEquals(IceRenderMaterialParameterDefinition.ParameterType.FLOAT, def("7").getType( ), "FLOAT_TEMP is FLOAT");
	}

	@Test
	void equalParameterListsShareOneMaterial() {
		float[] grey = { 0.5f, 0.5f, 0.5f };
		IceRenderMaterial floor = IceRenderMaterialParameter.getFloorMaterial(0.4f, grey, null, 0, null);
		// A new array with the same numbers still returns the same floor material, so materials
		// are matched by content, not by array identity.
		assertSame(floor, IceRenderMaterialParameter.getFloorMaterial(0.4f, new float[] { 0.5f, 0.5f, 0.5f }, null, 0, null));
		assertNotSame(floor, IceRenderMaterialParameter.getFloorMaterial(0.5f, grey, null, 0, null));
		// An input of 0.4 comes out as a brdf_0_degree_refl value of 0.26.
		assertEquals(0.26f, IceRenderPresetMaterial.getParameter(floor.getParams( ), 0, "brdf_0_degree_refl").getFloatValue( ), 1e-6f);
		ArrayList<IceRenderMaterialParameter> ints = new ArrayList<IceRenderMaterialParameter>( );
		ints.add(new IceRenderMaterialParameter(0, "mode", 1));
		ArrayList<IceRenderMaterialParameter> floats = new ArrayList<IceRenderMaterialParameter>( );
		floats.add(new IceRenderMaterialParameter(0, "mode", 1.0f));
		// An int 1 and a float 1.0 don't share a material, and neither does the same list with the
		// flag flipped.
		assertNotSame(IceRenderMaterial.getNewOrExistingMaterial("T", ints, true), IceRenderMaterial.getNewOrExistingMaterial("T", floats, true));
		assertNotSame(IceRenderMaterial.getNewOrExistingMaterial("T", ints, true), IceRenderMaterial.getNewOrExistingMaterial("T", ints, false));
	}

	@Test
	void presetsInheritWhatTheyLackFromTheirBase() {
		HashMap<String, IceRenderMaterialParameterDefinition> defs = new HashMap<String, IceRenderMaterialParameterDefinition>( );
		defs.put("refl", new IceRenderMaterialParameterDefinition("refl", "reflectivity", "0"));
		defs.put("base", new IceRenderMaterialParameterDefinition("base", "base_material", "4"));
		defs.put("gloss", new IceRenderMaterialParameterDefinition("gloss", "refl_gloss", "0"));
		defs.put("tmp", new IceRenderMaterialParameterDefinition("tmp", "scratch", "-0"));
		IceRenderPresetMaterial stone = new IceRenderPresetMaterial("Stone", "Stone", null);
		stone.addParameter(defs.get("refl"), "0", "0.1");
		stone.addParameter(defs.get("gloss"), "0", "0.2");
		stone.addParameter(defs.get("tmp"), "0", "1");
		IceRenderPresetMaterial marble = new IceRenderPresetMaterial("Marble", "Marble", null);
		// The base is named STONE, yet the stone preset stored under "stone" is found, since
		// refl_gloss is inherited below.
		marble.addParameter(defs.get("base"), "0", "STONE");
		marble.addParameter(defs.get("refl"), "0", "0.7");
		HashMap<String, IceRenderPresetMaterial> presets = new HashMap<String, IceRenderPresetMaterial>( );
		presets.put("stone", stone);
		presets.put("marble", marble);

		// The colour {1, 0, 0} becomes the diffuse parameter and 0.3 the transparency.
		ArrayList<IceRenderMaterialParameter> params = marble.getMaterial(presets, defs, new float[] { 1, 0, 0 }, null, 0.3f, null, true,
				null, true, 1, 8).getParams( );
		assertEquals(0.7f, IceRenderPresetMaterial.getParameter(params, 0, "reflectivity").getFloatValue( ), "its own value wins");
		assertEquals(0.2f, IceRenderPresetMaterial.getParameter(params, 0, "refl_gloss").getFloatValue( ), "inherited");
		assertEquals(null, IceRenderPresetMaterial.getParameter(params, -1, "base_material"));
		assertEquals(null, IceRenderPresetMaterial.getParameter(params, -1, "scratch"), "temporary parameters are dropped");
		assertEquals("architectural", IceRenderPresetMaterial.getParameter(params, 0, "__shader0").getStringValue( ));
		assertEquals("0*diffuse*3*1*0*0*", IceRenderPresetMaterial.getParameter(params, 0, "diffuse").toString( ), "the scheme colour");
		assertEquals(0.3f, IceRenderPresetMaterial.getParameter(params, 0, "transparency").getFloatValue( ));
		// Merging builds a new list, so Marble still holds only its own two parameters.
		assertEquals(2, marble.getParametersDebug( ).size( ), "the preset itself is unchanged");
		String[] maps = new String[IceRenderPresetMaterial.MappedTextureType.values( ).length];
		maps[IceRenderPresetMaterial.MappedTextureType.TRANSPARENCY.ordinal( )] = "glass.png";
		params = marble.getMaterial(presets, defs, new float[] { 1, 0, 0 }, null, 0.3f, null, true, maps, true, 1, 8).getParams( );
		// With a transparency map, the value becomes a shader reference. Cutting the 8 characters
		// of "__shader" leaves the index of the shader whose name is glass.png.
		String shader = IceRenderPresetMaterial.getParameter(params, 0, "transparency").getStringValue( );
		assertEquals("glass.png", IceRenderPresetMaterial.getParameter(params, Integer.parseInt(shader.substring(8)), "name").getStringValue( ),
				"the transparency map stays bound");
	}
}
