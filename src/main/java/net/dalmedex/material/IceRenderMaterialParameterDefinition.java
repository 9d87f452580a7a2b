/*
 * Describes a material parameter's name and value type, decoded from a numeric code. The code
 * indexes ParameterType and a leading minus marks the parameter temporary; for example "-7" gives
 * a temporary FLOAT because index 7 is FLOAT_TEMP, which is folded into FLOAT.
 */
package net.dalmedex.material;

public class IceRenderMaterialParameterDefinition {
	private String id;
	private String name;
	
	public enum ParameterType {
		FLOAT,
		INTEGER,
		BOOLEAN,
		COLOR,
		STRING,
		SHADER_INSTANCE,
		SHADER_CALL, // result of shader call
		FLOAT_TEMP // treated as FLOAT
	}

	private ParameterType type = ParameterType.FLOAT;
	private boolean isTemporary;

	public IceRenderMaterialParameterDefinition(String id, String name, String type) {
		this.id = id;
		this.name = name;
		try {
			// Checked on the text because "-0" parses to 0 and would otherwise lose its sign; "-0"
			// yields a temporary FLOAT.
			if (type.charAt(0) == '-') {
				isTemporary = true;
			}
			int typeInt = Integer.parseInt(type);
			if (typeInt < 0) {
				this.isTemporary = true;
				typeInt = Math.abs(typeInt);
			}
			// Codes outside 0 to 7, like non-numeric codes, keep the default FLOAT.
			if (typeInt >= 0 && typeInt < ParameterType.values().length) {
				this.type = ParameterType.values()[typeInt];
			}
			
			if (this.type == ParameterType.FLOAT_TEMP) {
				this.type = ParameterType.FLOAT;
			}
		} catch (NumberFormatException nfe) {
		}		
	}
	
	public String getName() {
		return name;
	}
	
	public ParameterType getType() {
		return type;
	}
	
	public boolean isTemporary() {
		return isTemporary;
	}
}
