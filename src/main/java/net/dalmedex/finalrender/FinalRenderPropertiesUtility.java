/*
 * Static front end for one shared FinalRenderProperties table, read from and written to files in a
 * folder under the user's default directory. The static initializer creates that folder; load adds
 * a file's entries to the shared table and turns underscores in keys back into spaces, while
 * setProperty adds ordered, commented entries that savePropertyFile writes out. The auto, low,
 * medium and high preset files are written only when allowOverwriteDefaults is set, and are then
 * made read-only. clear empties the shared table, since entries from earlier loads and sets
 * otherwise remain.
 */
package net.dalmedex.finalrender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.dalmedex.util.FileUtilities;

public class FinalRenderPropertiesUtility {
	public static final String PROPERTIES_FILENAME_PREFIX = "ICErender";
	public static final String PROPERTIES_FILENAME_SUFFIX = "properties";
	/**
	 * Every name has three dot-separated parts, the form getPropertyFiles looks for.
	 */
	public static final String PROPERTIES_FILENAME_SIMPLE = PROPERTIES_FILENAME_PREFIX + ".simple." + PROPERTIES_FILENAME_SUFFIX;
	public static final String PROPERTIES_FILENAME_AUTO = PROPERTIES_FILENAME_PREFIX + ".auto." + PROPERTIES_FILENAME_SUFFIX;
	public static final String PROPERTIES_FILENAME_LOW = PROPERTIES_FILENAME_PREFIX + ".low." + PROPERTIES_FILENAME_SUFFIX;
	public static final String PROPERTIES_FILENAME_MEDIUM = PROPERTIES_FILENAME_PREFIX + ".medium." + PROPERTIES_FILENAME_SUFFIX;
	public static final String PROPERTIES_FILENAME_HIGH = PROPERTIES_FILENAME_PREFIX + ".high." + PROPERTIES_FILENAME_SUFFIX;
	private static FinalRenderProperties prop = new FinalRenderProperties();
	public static boolean allowOverwriteDefaults = false;
	
	private static File propertiesFolder = null;
	
	static {
		initIceRenderPropertiesFolder();
	}
	
	/**
	 * Runs only while the folder is unset, so the static block and later calls create it at most
	 * once.
	 */
	public static void initIceRenderPropertiesFolder() {
		if(propertiesFolder == null) {
			String user_dir = FileUtilities.getUserDefaultDir().getAbsolutePath();
			propertiesFolder = new File(user_dir+File.separator+"ICErender_Properties");
			propertiesFolder.mkdirs();
		}
	}

	/**
	 * Returns true only when the file exists and was read; a missing file returns false silently,
	 * while read errors print to stderr and return false.
	 */
	public static boolean load(String filename) {
		boolean isLoaded = false;
		if(propertiesFolder != null) {
			File loadFile = new File(propertiesFolder.getAbsolutePath()+File.separator+filename);
			if(loadFile.exists()) {
				try {
					FileInputStream in = new FileInputStream(loadFile);
					try {
						prop.load(in);
					} finally {
						in.close();
					}
					// Keys were written with underscores for spaces, so this restores them; a key
					// that truly held an underscore also comes back with a space.
					fixKeysWithSpaces();
					isLoaded = true;
				} catch (FileNotFoundException fnfe) {
					System.err.println("Could not find "+loadFile);
				} catch (IOException ioe) {
					System.err.println("Could not load "+loadFile);
				}
			}
		}
		return isLoaded;
	}
	
	/**
	 * Changes are gathered first and applied after the loop, since altering the table while
	 * iterating its entry set would throw ConcurrentModificationException. E.g. "Max_depth"=4
	 * becomes "Max depth"=4.
	 */
	private static void fixKeysWithSpaces() {
		ArrayList<String> removeKeys = new ArrayList<String>();
		ArrayList<String> newKeys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		
		Set<Map.Entry<Object, Object>> set = prop.entrySet();
		Iterator<Map.Entry<Object,Object>> itr = set.iterator(); 
		while(itr.hasNext()) { 
			Map.Entry<Object,Object> entry = itr.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			if(key.contains("_")) {
				String newKey = key.replaceAll("_", " ");
				removeKeys.add(key);
				newKeys.add(newKey);
				values.add(value);
			}
		} 
		for(int i=0; i<removeKeys.size(); i++) {
			prop.remove(removeKeys.get(i));
		}
		for(int i=0; i<newKeys.size(); i++) {
			prop.put(newKeys.get(i), values.get(i));
		}
	}
	
	public static ArrayList<String> getPropertyFiles() {
		ArrayList<String> list = new ArrayList<String>();
		if(propertiesFolder != null) {
			String files[] = propertiesFolder.list();
			String filenameStrs[];
			for(int i=0; i<files.length; i++) {
				// Keeps names that split on dots into exactly three parts with prefix and suffix
				// matched case-insensitively, e.g. "icerender.high.properties" but not
				// "ICErender.my.high.properties".
				filenameStrs = files[i].split("\\.");
				if(filenameStrs != null && filenameStrs.length == 3) {
					if(	filenameStrs[0].equalsIgnoreCase(PROPERTIES_FILENAME_PREFIX) &&
						filenameStrs[2].equalsIgnoreCase(PROPERTIES_FILENAME_SUFFIX) ) {
						list.add(files[i]);
					}
				}
			}
		}
		return list;
	}
	
	public static String getPropertyValue(String propertyName) {
		String val = prop.getProperty(propertyName);
		if(val != null) {
			// Turns the stored '/' back into the platform separator; a missing key gives null.
			val = val.replace('/',File.separatorChar);
		}
		return val;
	}
	
	public static void setProperty(String propertyName, String propertyValue, String comment1, String comment2) {
		prop.setProperty(propertyName, propertyValue, comment1, comment2);
	}
	
	public static void deletePresets(String filename) {
		if(propertiesFolder != null) {
			File deleteFile = new File(propertiesFolder.getAbsolutePath()+File.separator+filename);
			if(deleteFile.exists()) {
				deleteFile.delete();
			}
		}
	}
	
	public static void savePropertyFile(String filename) {
		// Preset names are skipped entirely unless allowOverwriteDefaults is set; any other name
		// is written over an existing file.
		if (allowOverwriteDefaults || !( filename.equalsIgnoreCase(PROPERTIES_FILENAME_AUTO) ||
										 filename.equalsIgnoreCase(PROPERTIES_FILENAME_LOW) ||
										 filename.equalsIgnoreCase(PROPERTIES_FILENAME_MEDIUM) || 
										 filename.equalsIgnoreCase(PROPERTIES_FILENAME_HIGH) ) ) {
			if(propertiesFolder != null) {
				File saveFile = new File(propertiesFolder.getAbsolutePath()+File.separator+filename);
				// An earlier save left the preset read-only, and opening a read-only file for
				// output fails, so it is deleted first.
				if(allowOverwriteDefaults && (filename.equalsIgnoreCase(PROPERTIES_FILENAME_AUTO) || 
						filename.equalsIgnoreCase(PROPERTIES_FILENAME_LOW) ||
						filename.equalsIgnoreCase(PROPERTIES_FILENAME_MEDIUM) || 
						filename.equalsIgnoreCase(PROPERTIES_FILENAME_HIGH)) && saveFile.exists()) {
					saveFile.delete();
				}
				try {
					// savePropertyFile flushes and closes this stream itself.
					prop.savePropertyFile(new FileOutputStream(saveFile), "ICErender Property File");
					if(allowOverwriteDefaults && ( (filename.equalsIgnoreCase(PROPERTIES_FILENAME_AUTO)) || 
											(filename.equalsIgnoreCase(PROPERTIES_FILENAME_LOW)) ||
											(filename.equalsIgnoreCase(PROPERTIES_FILENAME_MEDIUM)) ||
											(filename.equalsIgnoreCase(PROPERTIES_FILENAME_HIGH)) 	) ) {
						saveFile.setReadOnly();
					}
				} catch (IOException e) {
					System.err.println("Could not write property file " + saveFile);
				}
			}
		}
	}
	
	public static void clear() {
		prop.clear();
	}

}
