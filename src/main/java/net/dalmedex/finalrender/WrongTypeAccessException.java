/*
 * Unchecked error thrown when an option is read or set as another type.
 */
package net.dalmedex.finalrender;

public class WrongTypeAccessException extends RuntimeException {
	
	public WrongTypeAccessException(String name, FinalRenderOption.OptionType type) {
		super("Option "+name+" should be of type "+type.ordinal());
	}
	
}
