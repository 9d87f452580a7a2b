package net.dalmedex.util;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

import net.dalmedex.common.ui.IceFileChooser;

public class FileUtilities {
	
	public static final int SAME_EXTENSION = 1;
	public static final int DIFFERENT_EXTENSION = 2;
	public static final int NO_EXTENSION = 3;
	
	/**
	 * Returns a new IceFileChooser with its file filter set to the filter for
	 * jpg files only
	 * 
	 * @return file chooser that has a jpg filter.
	 */
	public static IceFileChooser setJPGFilterForFileChooser() {
		IceFileChooser chooser = new IceFileChooser();

		JPGFileFilter filter = new JPGFileFilter();
		chooser.setFileFilter(filter);

		return chooser;
	}

	/**
	 * Sets the current directory of the chooser to the user's default
	 * directory. If a file name is passed in, also selects the file with that
	 * name inside that directory.
	 * 
	 * If the file name passed in is null, only the current directory is set.
	 * 
	 * @param chooser
	 *            file chooser to set up
	 * @param fileName
	 *            name of the file to select, relative to the user's default
	 *            directory; may be null
	 */
	public static void setToSessionPath(IceFileChooser chooser, String fileName) {

		chooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());

		if (fileName != null) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory() + "/"
					+ fileName));
		}

	}

	/**
	 * Returns the default directory for the user who is currently logged into
	 * the system, as reported by the file system view
	 * 
	 * @return the default directory for the user who is currently logged into
	 *         the system.
	 */
	public static File getUserDefaultDir() {
		FileSystemView fileSystemView = FileSystemView.getFileSystemView();

		return fileSystemView.getDefaultDirectory();
	}

	/**
	 * Compares the extension of the given file name with the given extension.
	 * 
	 * 
	 * @param filename
	 *            full file name
	 * @param ext
	 *            extension, with or without a leading "." i.e. ".jpg" or
	 *            "jpg"; must not be null
	 * @return Indicates what the type of file pointed to by <i>filename</i>
	 *         is, or is not, compared to the given <i>ext</i>. The result is
	 *         one of:
	 *         <ul>
	 *         <li> <code>SAME_EXTENSION</code>
	 *         <li> <code>DIFFERENT_EXTENSION</code>
	 *         <li> <code>NO_EXTENSION</code>
	 *         </ul>
	 */
	public static int checkFileExtension(String filename, String ext) {
		// Thrown before ext is used, so a null ext fails even when filename has no period.
		if (ext == null)
			throw new NullPointerException();

		// Adding the period keeps a bare suffix from matching, so "a.bjpg" with "jpg" gives
		// DIFFERENT_EXTENSION, not SAME_EXTENSION.
		if (!ext.startsWith("."))
			ext = "." + ext;

		// Any period in the name counts as an extension; a null filename throws here.
		int periodLocation = filename.lastIndexOf(".");

		if (periodLocation == -1)
			return NO_EXTENSION;

		// The match is case-sensitive, so "a.JPG" with "jpg" gives DIFFERENT_EXTENSION, and
		// "a.tar.gz" with "gz" gives SAME_EXTENSION.
		if (!filename.endsWith(ext))
			return DIFFERENT_EXTENSION;

		return SAME_EXTENSION;

	}
	
	/**
	 * Gets the File chosen from the user in the file chooser or returns null if the user canceled
	 * or didn't approve
	 * @param chooser file chooser the selection is taken from
	 * @param returnVal return value 0 for file chosen 
	 */
	public static File getFileChosen(IceFileChooser chooser, int returnVal){
		
		File fileChosen = null;
		
		// Cancel, error or any other value leaves the result null.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			fileChosen = chooser.getSelectedFile();
		}
		
		return fileChosen;
		
		
	}

}
