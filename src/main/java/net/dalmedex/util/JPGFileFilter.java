package net.dalmedex.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter to filter on jpg files; directories are always accepted.
 */
public class JPGFileFilter extends FileFilter {
	@Override
	public boolean accept(File f) {
		// Case-insensitive, and no period is needed, so "x.JPG" and "xjpg" pass but "x.jpeg" does
		// not.
		if (f.getName().toLowerCase().endsWith("jpg") || f.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String getDescription() {
		return "Image File (*.jpg)";
	}
}
