package crf.features;

import java.io.Serializable;
import java.util.Set;
import java.util.Vector;

/**
 * A feature of the CRF, computed on one column of a sentence; its name keys the column index and
 * the window size in the FeatureDescriptor.
 */
public abstract class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Prefixes every value the subclasses produce, as in name=value, and keys the descriptor's
	 * column and window maps.
	 */
	private String name;

	public Feature(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * One set of feature values for each token of the column, in order.
	 */
	public abstract Vector<Set<String>> process(Vector<String> column);
}
