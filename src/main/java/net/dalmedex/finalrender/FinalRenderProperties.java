/*
 * Extends Properties so each key's order and two comment lines are remembered, then writes an
 * ordered, commented property file. setProperty stores values with the platform file separator
 * turned into '/', and savePropertyFile writes keys in the order they were set.
 */
package net.dalmedex.finalrender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;

public class FinalRenderProperties extends Properties {
	private ArrayList<String> orderedKeyList = new ArrayList<String>();
	private ArrayList<String> commentsList1 = new ArrayList<String>();
	private ArrayList<String> commentsList2 = new ArrayList<String>();
	
	@Override
	public Object setProperty(String key, String value) {
		// Routed through the four-argument form so plain setProperty calls are ordered too, with
		// no comments.
		return setProperty(key, value, null, null);
	}
	
	// Records the key in insertion order together with its two comment lines for savePropertyFile
	public Object setProperty(String key, String value, String comment1, String comment2) {
		value = value.replace(File.separatorChar, '/');
		// A key set twice is listed twice, so it is written twice, both times with its latest
		// value.
		orderedKeyList.add(key);
		if(comment1 != null) {
			commentsList1.add(comment1);
		} else {
			commentsList1.add("");
		}
		if(comment2 != null) {
			commentsList2.add(comment2);
		} else {
			commentsList2.add("");
		}
		return super.setProperty(key, value);
	}
	
	@Override
	public void clear() {
		// The three lists are index-aligned with each other, so all must be cleared together with
		// the table.
		orderedKeyList.clear();
		commentsList1.clear();
		commentsList2.clear();
		super.clear();
	}
	
	public void savePropertyFile(FileOutputStream file, String documentTitleComments) {
		PrintWriter bw = new PrintWriter(file);
		bw.println("#");
		bw.println("# "+documentTitleComments);
		bw.println("#");
		for(int i=0; i<orderedKeyList.size(); i++) {
			// A first comment opens a section with two blank lines and a boxed header; a second
			// comment is one line under it.
			if(!commentsList1.get(i).equals("")) {
				bw.println();
				bw.println();
				bw.println("#");
				bw.println("# "+commentsList1.get(i));
				bw.println("#");
			}
			if(!commentsList2.get(i).equals("")) {
				bw.println("# "+commentsList2.get(i));
			}
			String key = orderedKeyList.get(i);
			// An unescaped space would end the key when the file is loaded;
			// FinalRenderPropertiesUtility turns underscores back into spaces after load.
			if(key.contains(" ")) {
				key = key.replaceAll(" ", "_");
			}
			// Properties.load reads Latin-1 and takes a backslash as an escape, so backslashes are
			// doubled and characters past '~' written as Unicode escapes.
			StringBuilder value = new StringBuilder();
			// Looked up by the unaltered key, since only the written key had its spaces replaced.
			for(char c : this.getProperty(orderedKeyList.get(i)).toCharArray()) {
				if(c == '\\') {
					value.append("\\\\");
				} else if(c > '~') {
					value.append(String.format("\\u%04x", (int)c));
				} else {
					value.append(c);
				}
			}
			bw.println(key + "=" + value);
		}
		bw.flush();
		bw.close();
	}

}
