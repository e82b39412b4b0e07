package crf;

import cc.mallet.fst.CRF;
import cc.mallet.fst.CRFTrainerByLabelLikelihood;
import cc.mallet.types.InstanceList;

import java.io.IOException;

import util.TAFeatureExtractor;

/**
 * Trains the first-level CRF from an IOB file and writes it as a CRFModel.
 */
public class CRFtrain {

	private String paramFile;
	private String trainFile;
	private String modelFile;

	public CRFtrain(String paramFile, String trainFile, String modelFile) {
		this.paramFile = paramFile;
		this.trainFile = trainFile;
		this.modelFile = modelFile;
	}

	public void run() throws IOException {
		FeatureDescriptor fd = new FeatureDescriptor(paramFile);
		CRFSerializer.save(new CRFModel(fd, train(fd, trainFile)), modelFile);
	}

	/**
	 * Trains a CRF on the file with the descriptor's features and settings; null when the file
	 * has no token line.
	 */
	static CRF train(FeatureDescriptor fd, String trainFile) {
		TAFeatureExtractor fe = new TAFeatureExtractor(trainFile, fd, null);
		fe.trainExtractFromFile();
		InstanceList instances = fe.getInstances();
		// An empty file gives no instances, and null is returned instead of a CRF.
		if (instances.isEmpty()) {
			return null;
		}
		CRF crf = new CRF(instances.getDataAlphabet(), instances.getTargetAlphabet());
		// One state per label, with a transition between every pair of labels.
		crf.addFullyConnectedStatesForLabels();
		CRFTrainerByLabelLikelihood trainer = new CRFTrainerByLabelLikelihood(crf);
		// Both settings come from the descriptor, which defaults to variance 10.0 and 100
		// iterations.
		trainer.setGaussianPriorVariance(fd.getGaussianPriorVariance());
		trainer.train(instances, fd.getIterations());
		return crf;
	}
}
