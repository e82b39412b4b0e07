package crf;

import cc.mallet.fst.CRF;

import java.io.Serializable;
import java.util.Map;

/**
 * The second-level CRFs, one for each first-level tag, with the one feature descriptor they were
 * trained with.
 */
public class CRFMultiModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private FeatureDescriptor featureDescriptor;

	/**
	 * Keyed by training file name; a file that produced no CRF has no entry here, so getCRF gives
	 * null for it.
	 */
	private Map<String, CRF> crfs;

	public CRFMultiModel(FeatureDescriptor featureDescriptor, Map<String, CRF> crfs) {
		this.featureDescriptor = featureDescriptor;
		this.crfs = crfs;
	}

	public FeatureDescriptor getFeatureDescriptor() {
		return featureDescriptor;
	}

	/**
	 * The CRF of the first-level tag, or null when it has none.
	 */
	public CRF getCRF(String name) {
		return crfs.get(name);
	}
}
