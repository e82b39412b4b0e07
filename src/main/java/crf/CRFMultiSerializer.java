package crf;

/**
 * Writes and reads a multi model file.
 */
public class CRFMultiSerializer {

	public static void save(CRFMultiModel model, String file) {
		CRFSerializer.save(model, file);
	}

	public static CRFMultiModel restore(String file) {
		// Throws ClassCastException when the file holds a single CRFModel.
		return (CRFMultiModel) CRFSerializer.read(file);
	}
}
