/*
 * Holds one typed render setting: a float that stores BOOLEAN, INT and FLOAT values, a
 * three-element array for COLOR, and a string for STRING, plus the default captured at
 * construction. Each public constructor runs the private one to fix the type and range, then calls
 * the matching set overload, whose clamping decides the stored default. Typed getters and setters
 * throw WrongTypeAccessException when the option's type does not fit the call. An INT option with
 * a list of names acts as an enumeration whose value is an index, settable by exact or fuzzy name
 * match, and getRangeComment describes the range and default as text.
 */
package net.dalmedex.finalrender;

public class FinalRenderOption {
	public enum OptionType {BOOLEAN, INT, FLOAT, COLOR, STRING};
	
	private String name;
	private OptionType type;
	
	/**
	 * Holds BOOLEAN as 0 or 1, INT as a whole number or list index, and FLOAT as given after
	 * clamping.
	 */
	private float value = 0;
	private float defaultValue = 0;
	private String defaultString = null;
	private float[] defaultColor = null;
	private float[] color = null; 
	private String stringValue = null;
	private float min;
	private float max;
	private String[] listValues = null;
	private boolean persist;
	
	/**
	 * With a list of names, min and max become 0 and the last index, so the passed bounds are
	 * ignored; an empty list gives max -1.
	 */
	private FinalRenderOption(boolean persist, String name, OptionType type, float min, float max, String[] listValues) {
		this.persist = persist;
		this.name = name;
		this.type = type;
		
		if (listValues != null) {
			this.min = 0;
			this.max = listValues.length - 1;
		} else {
			this.min = min;
			this.max = max;
		}
		this.listValues = listValues;
	}
	
	/**
	 * The default is read back from value after set has clamped it, e.g. initValue 15 on an INT
	 * with max 10 stores default 10.
	 */
	public FinalRenderOption(boolean persist, String name, OptionType type, float initValue, float min, float max, String[] listValues) {
		this(persist, name, type, min, max, listValues);
		this.set(initValue);
		defaultValue = value;
	}
	
	public FinalRenderOption(boolean persist, String name, OptionType type, String initValue, float min, float max, String[] listValues) {
		this(persist, name, type, min, max, listValues);
		this.set(initValue);
		defaultString = stringValue;
	}
	
	public FinalRenderOption(boolean persist, String name, OptionType type, float[] initValue, float min, float max, String[] listValues) {
		this(persist, name, type, min, max, listValues);
		this.set(initValue);
		// Cloned because set(float[]) writes into the same array in place, so later sets would
		// otherwise change the default.
		defaultColor = color.clone();
	}

	public String getName() {
		return name;
	}
	public OptionType getType() {
		return type;
	}
	
	public boolean isList() {
		boolean result = false;
		if (type == OptionType.INT && listValues != null) {
			result = true;
		}
		return result;
	}
	
	/**
	 * An exact case-insensitive match wins; otherwise every name is scored by a fuzzy character
	 * match and the top scorer is taken. An INT option with no list leaves value unchanged.
	 */
	public void setIntByString(String desc) {
		if(type == OptionType.INT) {
			if(listValues != null) {
				boolean found = false;
				for(int i=0; i<listValues.length; i++) {
					if(desc.equalsIgnoreCase(listValues[i])) {
						value = i;
						found = true;
						break;
					}
				}
				if(!found && desc != null && desc.length() > 0) {
					int found_k = 0;
					int scores[] = new int[listValues.length];
					for(int i=0; i<listValues.length; i++) {
						found_k = 0;
						// Each character of desc is looked for in the name from found_k onward, so
						// characters must appear in order; a hit scores 1, plus 1 if it sits right
						// at found_k. E.g. desc "hg" against "High": 'h' hits at k=0 with found_k
						// 0 for 2, then 'g' hits at k=2 with found_k 1 for 1, total 3.
						for(int j=0; j<desc.length(); j++) {
							for(int k=found_k; k<listValues[i].length(); k++) {
								if(desc.substring(j,j+1).equalsIgnoreCase(listValues[i].substring(k,k+1))) {
									scores[i]++;
									if(found_k == k) {
										// This is not guaranteed, but will help decide ties when there are
										// multiple words with a single hit, but one in which the hits were
										// in order and next to each other and the other not.  Kind of like Google
										// favoring same-order words closer to each other.
										scores[i]++;
									}
									found_k = k+1;
									break;
								}
							}
						}
					}
					int best_i = 0;
					int best_score = scores[best_i];
					// Strict < keeps the first of tied names, so earlier list entries win ties.
					for(int i=0; i<scores.length; i++) {
						if(best_score < scores[i]) {
							best_score = scores[i];
							best_i = i;
						}
					}
					// A zero best score means no character matched any name, so the value stays as
					// it was.
					if(best_score > 0) {
						value = best_i;
					}					
				}
			}
		} else {
			throw new WrongTypeAccessException(name,type);
		}
	}
	
	/**
	 * BOOLEAN maps any nonzero to 1; INT truncates toward zero and then clamps to min..max, or to
	 * 0..last index for a list; FLOAT clamps to min..max; COLOR and STRING throw. E.g. INT with
	 * min 1 and max 8: 9.7 truncates to 9, then clamps to 8.
	 */
	public void set(float value) {
		if(type == OptionType.BOOLEAN) {
			if(value == 0) {
				this.value = 0;
			} else {
				this.value = 1;
			}
		} else if (type == OptionType.INT) {
			int newVal = (int)value;
			if(listValues == null) { 
				if(newVal < min) {
					newVal = (int)min;
				}
				if(newVal > max) {
					newVal = (int)max;
				}
			} else {
				if(newVal < 0) {
					newVal = 0;
				}
				if(newVal > listValues.length-1) {
					newVal = listValues.length-1;
				}
			}
			this.value = newVal;
		} else if (type == OptionType.FLOAT) {
			float newVal = value;
			if(newVal < min) {
				newVal = min;
			}
			if(newVal > max) {
				newVal = max;
			}
			this.value = newVal;
		} else {
			throw new WrongTypeAccessException(name,type);
		}
	}
	public void set(boolean value) {
		set(value ? 1.0f : 0.0f);
	}
	public void set(int value) {
		set((float)value);
	}
	public void set(String value) {
		if(type == OptionType.STRING) {
			this.stringValue = value;
		} else {
			throw new WrongTypeAccessException(name,type);
		}
	}
	/**
	 * Copies only the first three elements into an array allocated on first use, so the caller's
	 * array is not kept; shorter input throws ArrayIndexOutOfBoundsException.
	 */
	public void set(float[] color) {
		if(type == OptionType.COLOR) {
			if(this.color == null) {
				this.color = new float[3];
			}
			this.color[0] = color[0];
			this.color[1] = color[1];
			this.color[2] = color[2];
		} else {
			throw new WrongTypeAccessException(name,type);
		}
	}
		
	public String getStringByInt() {
		String result="";
		if(type == OptionType.INT && listValues != null) {
			// set keeps the index within 0..last, so this indexes the list directly.
			result = listValues[(int)value];
		} else {
			throw new WrongTypeAccessException(name,type);
		}
		return result;
	}
	
	public boolean getBoolean() {
		boolean result=false;
		if(type == OptionType.BOOLEAN) {
			result = value!=0;
		} else {
			throw new WrongTypeAccessException(name,type);
		}
		return result;
	}
	
	public int getInt() {
		int result=0;
		if(type == OptionType.INT) {
			result = (int)value;
		} else {
			throw new WrongTypeAccessException(name,type);
		}
		return result;
	}
	
	public float getFloat() {
		float result=0;
		if(type == OptionType.FLOAT) {
			result = value;
		} else {
			throw new WrongTypeAccessException(name,type);
		}
		return result;
	}
	
	public float[] getColor() {
		float result[]=null;
		if(type == OptionType.COLOR) {
			if(this.color != null) {
				// A copy is returned, so callers cannot alter the stored color.
				result = this.color.clone();
			}
		} else {
			throw new WrongTypeAccessException(name,type);
		}
		return result;
	}
	
	public String getString() {
		String result = null;
		if(type == OptionType.STRING) {
			result = stringValue;
		} else {
			throw new WrongTypeAccessException(name,type);
		}
		return result;
	}
	
	/**
	 * A bound equal to plus or minus Float.MAX_VALUE prints as "..." to mark an open side. E.g.
	 * INT with min 0, max Float.MAX_VALUE and default 4 gives "[0 to ...] default: 4"; a list
	 * ["Low","High"] with default 0 gives "[Low,High] default: Low".
	 */
	public String getRangeComment() {
		String result = null;
		if(type == OptionType.BOOLEAN) {
			result = "default: "+(defaultValue!=0);
		} else if (type == OptionType.INT && listValues==null) {
			result = "";
			if(min != -Float.MAX_VALUE && min!=Float.MAX_VALUE) {
				result += "["+((int)min);				
			} else {
				result += "[...";
			}
			result += " to ";			
			if(max != -Float.MAX_VALUE && max!=Float.MAX_VALUE) {
				result += ((int)max)+"]";				
			} else {
				result += "...]";
			}
			result += " default: "+((int)defaultValue);
		} else if (type == OptionType.INT && listValues != null) {
			result = "[";
			for(int i=0; i<listValues.length; i++) {
				result+=(listValues[i]);
				if(i<listValues.length-1) {
					result+=",";
				}
			}
			result += "]";
			result += " default: "+(listValues[(int)defaultValue]);
		} else if (type == OptionType.FLOAT) {
			result = "";
			if(min != -Float.MAX_VALUE && min!=Float.MAX_VALUE) {
				result += "["+(min);				
			} else {
				result += "[...";
			}
			result += " to ";			
			if(max != -Float.MAX_VALUE && max!=Float.MAX_VALUE) {
				result += (max)+"]";				
			} else {
				result += "...]";
			}
			result += " default: "+(defaultValue);
		} else if (type == OptionType.COLOR) {
			result = "default: "+(defaultColor[0]+","+defaultColor[1]+","+defaultColor[2]);
		} else if (type == OptionType.STRING) {
			result = "default: "+defaultString;
		}
		return result;
	}
}
