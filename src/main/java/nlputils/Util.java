package nlputils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Util {

	/**
	 * The whole file as one String, line breaks kept; null when it cannot be read.
	 */
	public static String readFileToString(String fileName, String encoding) {
		try {
			// Charset.forName throws an unchecked exception for an unknown encoding name. Only I/O
			// failures give null.
			return new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName(encoding));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
