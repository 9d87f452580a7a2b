/*
 * Checks FileUtilities.checkFileExtension's result codes for matching, different and absent
 * extensions.
 */
package net.dalmedex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FileUtilitiesTest {

	@Test
	void checkFileExtensionComparesTheWholeExtension() {
		assertEquals(FileUtilities.SAME_EXTENSION, FileUtilities.checkFileExtension("shot.jpg", "jpg"));
		assertEquals(FileUtilities.SAME_EXTENSION, FileUtilities.checkFileExtension("a.tar.gz", ".gz"));
		assertEquals(FileUtilities.DIFFERENT_EXTENSION, FileUtilities.checkFileExtension("a.bjpg", "jpg"));
		assertEquals(FileUtilities.DIFFERENT_EXTENSION, FileUtilities.checkFileExtension("a.JPG", "jpg"));
		assertEquals(FileUtilities.NO_EXTENSION, FileUtilities.checkFileExtension("shot", ".jpg"));
		assertThrows(NullPointerException.class, ( ) -> FileUtilities.checkFileExtension("shot", null));
	}
}
