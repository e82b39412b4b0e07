package crf;

import cc.mallet.fst.CRF;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Trains one second-level CRF for each training file, keyed by the file name (the first-level
 * tag), and writes them as a CRFMultiModel.
 */
public class CRFMultiTrain {

	private String paramFile;
	private Set<String> trainFileNames;
	private String multiModelFile;

	public CRFMultiTrain(String paramFile, Set<String> trainFileNames, String multiModelFile) {
		this.paramFile = paramFile;
		this.trainFileNames = trainFileNames;
		this.multiModelFile = multiModelFile;
	}

	public void run() {
		FeatureDescriptor fd;
		try {
			fd = new FeatureDescriptor(paramFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// A TreeMap keeps the CRFs ordered by file name in the saved model.
		Map<String, CRF> crfs = new TreeMap<String, CRF>();
		for (String trainFileName : trainFileNames) {
			CRF crf = CRFtrain.train(fd, trainFileName);
			// A training file with no token lines yields null and is left out, so the model can
			// hold fewer CRFs than there are files.
			if (crf != null) {
				crfs.put(trainFileName, crf);
			}
		}
		CRFMultiSerializer.save(new CRFMultiModel(fd, crfs), multiModelFile);
	}
}
