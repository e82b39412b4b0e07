package util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class TAUtil {
	/**
	 * Loads a word list into a Set, assumes it is one word per line.
	 */
	public static Set<String> readFileToSet(String filename, String cEncoding) {

		String line;
		Set<String> set;
		try (BufferedReader file = new BufferedReader(new InputStreamReader(
					new FileInputStream(filename), cEncoding))) {

			set = new HashSet<String>();

			// Lines are trimmed and duplicates collapse. A blank line adds the empty string.
			while ((line = file.readLine()) != null)
				set.add(line.trim());

		} catch (IOException e) {
			// Any read failure yields an empty set, so callers cannot tell a missing file from an
			// empty one.
			System.err.println("Problem with file: " + filename);
			return new HashSet<String>();
		}
		return set;
	}
}
