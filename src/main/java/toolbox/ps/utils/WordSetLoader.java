package toolbox.ps.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Set;

/**
 * Loads word lists, one entry a line, in UTF-8.
 */
public class WordSetLoader {

	/**
	 * Adds each non-blank line of the file, trimmed and in lower case, to the set. Returns false,
	 * and throws nothing, when the file is missing or cannot be read.
	 */
	public static boolean loadPatternToSet(File file, Set<String> set) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0) {
						set.add(line.toLowerCase());
					}
				}
			} finally {
				reader.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
