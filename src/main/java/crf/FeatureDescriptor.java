/*
 * Parses a UTF-8 parameter file into settings with defaults and an ordered list of features, plus
 * two maps from feature name to column index and to window size. Setting lines take effect as they
 * are read; feature lines are kept and turned into Feature objects only after the whole file has
 * been read. The object is Serializable, so its features are stored with a model together with
 * whatever state they hold.
 */
package crf;

import crf.features.Feature;
import crf.features.LexiconFeature;
import crf.features.TrainInfoFeature;
import crf.features.ValueFeature;
import crf.features.WordFeature;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The features and settings of a CRF, read from a parameter file of "key value" lines:
 * encoding, documentSeparator, labelColumn, iterations, gaussianPriorVariance, and
 * "feature name kind column window" lines, kind being word, value or lexicon. It travels in the
 * model, so prediction extracts the same features.
 */
public class FeatureDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These defaults hold when the file has no line for the key.
	 */
	private String fileEncoding = "ISO-8859-2";
	private String documentSeparator = "-DOCSTART-";
	private int labelColumnIndex = 1;
	private int iterations = 100;
	private double gaussianPriorVariance = 10.0;
	private Vector<Feature> features = new Vector<Feature>();
	private Map<String, Integer> featureColumnIndexMap = new HashMap<String, Integer>();
	private Map<String, Integer> featureWindowSizeMap = new HashMap<String, Integer>();

	public FeatureDescriptor(String paramFile) throws IOException {
		Vector<String[]> featureLines = new Vector<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(paramFile), "UTF-8"));
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			// Lines are trimmed and split on runs of white space; a blank line, or one whose first
			// word starts with #, is skipped.
			String[] words = line.trim().split("\\s+");
			if (line.trim().length() == 0 || words[0].startsWith("#")) {
				continue;
			}
			if (words[0].equals("encoding")) {
				fileEncoding = words[1];
			} else if (words[0].equals("documentSeparator")) {
				documentSeparator = words[1];
			} else if (words[0].equals("labelColumn")) {
				labelColumnIndex = Integer.parseInt(words[1]);
			} else if (words[0].equals("iterations")) {
				iterations = Integer.parseInt(words[1]);
			} else if (words[0].equals("gaussianPriorVariance")) {
				gaussianPriorVariance = Double.parseDouble(words[1]);
			} else if (words[0].equals("feature")) {
				featureLines.add(words);
			} else {
				// Any other first word closes the reader and fails the whole parse.
				reader.close();
				throw new IOException("Ismeretlen parameter: " + line);
			}
		}
		reader.close();
		// Features are built after the loop so that every LexiconFeature gets the final
		// labelColumn, whatever the line order. For example, "feature lex lexicon 0 2" gives a
		// LexiconFeature named lex that reads column 0, with window 2. A feature line of fewer
		// than five words throws ArrayIndexOutOfBoundsException.
		for (String[] words : featureLines) {
			String name = words[1];
			int column = Integer.parseInt(words[3]);
			if (words[2].equals("word")) {
				features.add(new WordFeature(name));
			} else if (words[2].equals("value")) {
				features.add(new ValueFeature(name));
			} else if (words[2].equals("lexicon")) {
				features.add(new LexiconFeature(name, column, labelColumnIndex));
			} else {
				throw new IOException("Ismeretlen feature: " + words[2]);
			}
			// Both maps are keyed by name, so a repeated name overwrites the earlier column and
			// window while both features stay in the list.
			featureColumnIndexMap.put(name, column);
			featureWindowSizeMap.put(name, Integer.parseInt(words[4]));
		}
	}

	public Vector<Feature> getFeatures() {
		return features;
	}

	/**
	 * Each call returns a new list, but it holds the same objects as features, so rows added
	 * through it are also held by the features list.
	 */
	public Vector<TrainInfoFeature> getTrainInfoFeatures() {
		Vector<TrainInfoFeature> trainInfoFeatures = new Vector<TrainInfoFeature>();
		for (Feature feature : features) {
			if (feature instanceof TrainInfoFeature) {
				trainInfoFeatures.add((TrainInfoFeature) feature);
			}
		}
		return trainInfoFeatures;
	}

	public String getDocumentSeparator() {
		return documentSeparator;
	}

	public String getFileEncoding() {
		return fileEncoding;
	}

	public int getLabelColumnIndex() {
		return labelColumnIndex;
	}

	public Map<String, Integer> getFeatureColumnIndexMap() {
		return featureColumnIndexMap;
	}

	public Map<String, Integer> getFeatureWindowSizeMap() {
		return featureWindowSizeMap;
	}

	public int getIterations() {
		return iterations;
	}

	public double getGaussianPriorVariance() {
		return gaussianPriorVariance;
	}
}
