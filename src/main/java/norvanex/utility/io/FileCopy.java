/*
 * Copies one file's bytes to another path through java.nio, overwriting whatever already sits at
 * the destination.
 */
package norvanex.utility.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public class FileCopy {

	/**
	 * Copies src to dst, replacing dst if it exists.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
