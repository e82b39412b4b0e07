package crf;

import cc.mallet.fst.CRF;

import java.io.Serializable;

/**
 * A trained CRF with the feature descriptor it was trained with.
 */
public class CRFModel implements Serializable {

	/**
	 * Changing this value makes model files saved earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private FeatureDescriptor featureDescriptor;

	private CRF crf;

	public CRFModel(FeatureDescriptor featureDescriptor, CRF crf) {
		this.featureDescriptor = featureDescriptor;
		this.crf = crf;
	}

	public FeatureDescriptor getFeatureDescriptor() {
		return featureDescriptor;
	}

	public CRF getCRF() {
		return crf;
	}
}
