/*
 * Stand-in for GuessEncoding's CharsetToolkit, which no package registry serves: only the member
 * that this program calls.
 */
package com.glaforge.i18n.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetToolkit {

	/**
	 * Reads up to bufferLength bytes of the file: a byte order mark, or valid UTF-8 that holds
	 * non-ASCII bytes, gives that Unicode charset; anything else the default.
	 */
	public static Charset guessEncoding(File file, int bufferLength, Charset defaultCharset)
			throws FileNotFoundException, IOException {
		byte[] buffer = new byte[bufferLength];
		int length;
		try (InputStream in = new FileInputStream(file)) {
			length = in.readNBytes(buffer, 0, bufferLength);
		}
		if (length >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
			return StandardCharsets.UTF_8;
		}
		if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
			return StandardCharsets.UTF_16BE;
		}
		if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
			return StandardCharsets.UTF_16LE;
		}
		boolean nonAscii = false;
		int i = 0;
		while (i < length) {
			int b = buffer[i] & 0xFF;
			int follow = b < 0x80 ? 0 : b >= 0xC2 && b <= 0xDF ? 1 : b >= 0xE0 && b <= 0xEF ? 2 : b >= 0xF0 && b <= 0xF4 ? 3 : -1;
			if (follow < 0) {
				return defaultCharset;
			}
			// a sequence cut by the end of the buffer still counts as valid
			for (int k = 1; k <= follow && i + k < length; k++) {
				if ((buffer[i + k] & 0xC0) != 0x80) {
					return defaultCharset;
				}
			}
			nonAscii |= follow > 0;
			i += follow + 1;
		}
		return nonAscii ? StandardCharsets.UTF_8 : defaultCharset;
	}
}
