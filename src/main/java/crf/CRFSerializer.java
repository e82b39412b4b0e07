/*
 * Stores a model with Java object serialization and reads it back, wrapping failures in unchecked
 * exceptions whose message names the file where it is known.
 */
package crf;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * Writes and reads a model file.
 */
public class CRFSerializer {

	public static void save(Serializable model, String file) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(model);
		} catch (IOException e) {
			throw new UncheckedIOException("A model nem irhato: " + file, e);
		}
	}

	/**
	 * A file written from a CRFMultiModel fails this cast with ClassCastException;
	 * CRFMultiSerializer reads those files.
	 */
	public static CRFModel restore(String file) {
		return (CRFModel) read(file);
	}

	public static CRFModel restore(InputStream stream) {
		return (CRFModel) read(stream);
	}

	/**
	 * This catch only sees a failure to open the file. read(InputStream) already turns its own
	 * IOExceptions into UncheckedIOException, which is not an IOException. Closing the
	 * ObjectInputStream also closes the FileInputStream.
	 */
	static Object read(String file) {
		try {
			return read(new FileInputStream(file));
		} catch (IOException e) {
			throw new UncheckedIOException("A model nem olvashato: " + file, e);
		}
	}

	private static Object read(InputStream stream) {
		try (ObjectInputStream in = new ObjectInputStream(stream)) {
			return in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException("A model nem olvashato", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("A model nem olvashato", e);
		}
	}
}
