/* Replacement for the outside toolbox.misc.FileUtils: reads and writes a whole file as a string. */
package toolbox.misc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

	public static String readStringFromLocalFile(File file, String charset) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	/** Overwrites the file with the string in UTF-8. */
	public static void saveStringToLocalFile(File file, String s) throws IOException {
		Files.write(file.toPath(), s.getBytes("UTF-8"));
	}
}
