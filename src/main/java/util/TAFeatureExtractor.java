package util;

import cc.mallet.fst.CRF;
import cc.mallet.types.Alphabet;
import cc.mallet.types.AugmentableFeatureVector;
import cc.mallet.types.FeatureVector;
import cc.mallet.types.FeatureVectorSequence;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.LabelSequence;
import cc.mallet.types.Sequence;

import crf.CRFTools;
import crf.ExtendedInstance;
import crf.FMeasure;
import crf.FeatureDescriptor;
import crf.NamedEntity;
import crf.features.Feature;
import crf.features.TrainInfoFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class TAFeatureExtractor {

	private CRF crfModel;
	
	private Alphabet labelAlphabet = null; //binds strings to indices

	private Alphabet featureAlphabet = null; //binds strings to indices

	private InstanceList instances = null; //list of processed feature vectors
	
	private boolean isGrowthable = false; //Are the alphabets still in growth mode?

	private FeatureDescriptor fd = null;

	private String inputFileName = null;
	
	private boolean printRBresult = false;

	
	/**
	 * Tags each tokenized sentence with the model. Each token becomes a one-column row, so only
	 * features on column 0 see real text.
	 */
	public List<NamedEntity> extractFromStringListTextAnnotator(
			List<List<String>> tokenizedSentences, String text,
			Vector<int[]> offsets) {
		FeatureVectorSequence featureVectorSequence = null;

		LabelSequence labelSequence = null;

		Vector<Feature> features = null;

		Instance instance = null;

		// One empty label sequence serves every sentence; nothing is known about labels at
		// extraction time.
		labelSequence = new LabelSequence(labelAlphabet);

		features = fd.getFeatures();

		Vector<String[]> s = new Vector<String[]>();

		List<NamedEntity> NEs = new LinkedList<NamedEntity>();

		for (int i = 0; i < tokenizedSentences.size(); i++) {
			List<String> sentence = tokenizedSentences.get(i);
			// convert a string array to string[1] arrays.
			for (String token : sentence) {
				String[] row = new String[1];
				row[0] = token;
				s.add(row);
			}
			if (s != null && s.size() > 0) {
				// create featurevector sequence.
				featureVectorSequence = new FeatureVectorSequence(
						sentence2afvv(features, s));
				// create an instance for the instancelist.
				instance = new Instance(featureVectorSequence, labelSequence,
						null, s.clone());
				// Only the current sentence is added, and it is removed right after the call, so
				// this method leaves the shared list as it found it.
				instances.add(instance);
				// offsets must hold one entry per sentence in the same order; the entry for an
				// empty sentence is never read.
				NEs.addAll(CRFTools.testFromStringTokens(instances, text,
						offsets.get(i), crfModel));
				// remove the instance so we wont apply it again.
				instances.remove(instance);
				// free the memory.
				instance = null;
			}
			// The instance keeps a shallow copy of s as its source, so clearing s here leaves it
			// intact. The token arrays themselves are shared.
			s.clear();
		}
		return NEs;
	}
	
	/**
	 * Like the String variant, but each token array is taken as a full row, so its columns must
	 * follow the indices in the feature descriptor.
	 */
	public List<NamedEntity> extractFromStringArrayListTextAnnotator(
			List<List<String[]>> tokenizedSentences, String text,
			Vector<int[]> offsets,BufferedWriter RBdebugger) {
		FeatureVectorSequence featureVectorSequence = null;

		LabelSequence labelSequence = null;

		Vector<Feature> features = null;

		Instance instance = null;

		labelSequence = new LabelSequence(labelAlphabet);

		features = fd.getFeatures();		

		Vector<String[]> s = new Vector<String[]>();

		List<NamedEntity> NEs = new LinkedList<NamedEntity>();

		// each sentence
		for (int i = 0; i < tokenizedSentences.size(); i++) {
			List<String[]> sentence = tokenizedSentences.get(i);
			
			//each token in a sentence
			for(String[] token:sentence){
				s.add(token);
				// Debug output writes a token's columns separated by spaces, one token per line,
				// with a blank line after each sentence. Write failures are printed and tagging
				// continues.
				if(printRBresult && RBdebugger!=null){
					try {
						for(String str:token)
							RBdebugger.write(str+" ");
						RBdebugger.write("\n");
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
			if(printRBresult && RBdebugger!=null){
				try {
					RBdebugger.write("\n");
					RBdebugger.flush();
				} catch (IOException ex) {
					ex.printStackTrace();
				}			
			}
			
			if (s != null && s.size() > 0) {
				// create featurevector sequence.
				featureVectorSequence = new FeatureVectorSequence(
						sentence2afvv(features, s));
				// create an instance for the instancelist.
				instance = new Instance(featureVectorSequence, labelSequence,
						null, s.clone());
				instances.add(instance);
				NEs.addAll(CRFTools.testFromStringTokens(instances, text,
						offsets.get(i), crfModel));
				// remove the instance so we wont apply it again.
				instances.remove(instance);
				// free the memory.
				instance = null;
			}
			s.clear();
		}
		return NEs;
	}	
	
	public List<NamedEntity> predictionExtractFromStringList(
			List<List<String>> tokenizedSentences) {
		FeatureVectorSequence featureVectorSequence = null;

		LabelSequence labelSequence = null;

		Vector<Feature> features = null;

		Instance instance = null;

		labelSequence = new LabelSequence(labelAlphabet);

		features = fd.getFeatures();

		Vector<String[]> s = new Vector<String[]>();

		List<NamedEntity> NEs = new LinkedList<NamedEntity>();

		for (List<String> sentence : tokenizedSentences) {
				// convert a string array to string[1] arrays.
				for (String token : sentence) {
						String[] row = new String[1];
						row[0] = token;
						s.add(row);
				}
				if (s != null && s.size() > 0) {
					// create featurevector sequence.
					featureVectorSequence = new FeatureVectorSequence(
							sentence2afvv(features, s));
					// create an instance for the instancelist.
					instance = new Instance(featureVectorSequence, labelSequence,
							null, s.clone());
					instances.add(instance);
						// Uses neither the source text nor offsets; positions come only from the
						// tokens.
						NEs.addAll(CRFTools.testFromText(instances, crfModel));
						// remove the instance so we wont apply it again.
						instances.remove(instance);
						// free the memory.
						instance = null;
				}
			s.clear();
		}
		return NEs;
	}

	public List<NamedEntity> predictionExtractFromTokenList(
			List<List<Token>> tokenizedSentences) {
		ExtendedInstance instance = null;

		List<NamedEntity> NEs = null;

		FeatureVectorSequence featureVectorSequence = null;

		LabelSequence labelSequence = null;

		Vector<Feature> features = null;

		Vector<String[]> s = null;

		labelSequence = new LabelSequence(labelAlphabet);

		features = fd.getFeatures();

		s = new Vector<String[]>();

		NEs = new LinkedList<NamedEntity>();
		Token token = null;
		for (List<Token> sentence : tokenizedSentences) {
				// Token offsets are kept per position so found entities can be mapped back to the
				// source text.
				int[] begin = new int[sentence.size()];
				int[] end = new int[sentence.size()];
				// convert the tokens to string[1] arrays and keep their offsets.
				for (int i = 0; i < sentence.size(); i++) {
						token = sentence.get(i);
						String[] row = new String[1];
						row[0] = token.getCoveredText();
						begin[i] = token.getBegin();
						end[i] = token.getEnd();
						s.add(row);
				}
				if (s != null && s.size() > 0) {
					// create featurevector sequence.
					featureVectorSequence = new FeatureVectorSequence(
							sentence2afvv(features, s));
					// create an instance for the instancelist.
					instance = new ExtendedInstance(featureVectorSequence,
							labelSequence, null, s.clone(), begin, end);
						instances.add(instance);
						NEs.addAll(CRFTools.testFromTokens(instances, crfModel));
						// remove the instance so we wont apply it again.
						instances.remove(instance);
						// free the memory.
						instance = null;
				}
			s.clear();
		}
		return NEs;
	}

	/**
	 * Each sentence overwrites sequence, so only the last non-empty sentence's labels are
	 * returned. The result is null when no sentence had tokens.
	 */
	public Sequence predictionExtractFromStringListLabels(
			List<List<String>> tokenizedSentences) {
		FeatureVectorSequence featureVectorSequence = null;

		LabelSequence labelSequence = null;

		Vector<Feature> features = null;

		Instance instance = null;

		Sequence sequence = null;

		labelSequence = new LabelSequence(labelAlphabet);

		features = fd.getFeatures();

		Vector<String[]> s = new Vector<String[]>();

		for (List<String> sentence : tokenizedSentences) {
			// convert a string array to string[1] arrays.
			for (String token : sentence) {
				String[] row = new String[1];
				row[0] = token;
				s.add(row);
			}
			if (s != null && s.size() > 0) {
				// create featurevector sequence.
				featureVectorSequence = new FeatureVectorSequence(
						sentence2afvv(features, s));
				// create an instance for the instancelist.
				instance = new Instance(featureVectorSequence, labelSequence,
						null, s.clone());
				instances.add(instance);
				sequence = CRFTools.testFromTextLabel(instances, crfModel);
				instances.remove(instance);
				// free the memory.
				instance = null;
			}
			if (s != null)
				s.clear();
		}
		return sequence;
	}

	/**
	 * Prediction mode: the alphabets are taken from crf, which must not be null.
	 */
	public TAFeatureExtractor(FeatureDescriptor fd, CRF crf) {
		this(null, fd, false, crf);
	}

	/**
	 * Training mode: fresh alphabets grow as features and labels are seen.
	 */
	public TAFeatureExtractor(String inputFile, FeatureDescriptor fd, CRF crf) {
		this(inputFile, fd, true, crf);
	}

	public TAFeatureExtractor(String inputFile, FeatureDescriptor fd,
			boolean isGrowthable) {
		this(inputFile, fd, true, null);
	}

	public TAFeatureExtractor(String inputFileName, FeatureDescriptor fd,
			boolean isGrowthable, CRF crf) {
		this.inputFileName = inputFileName;
		this.fd = fd;
		this.isGrowthable = isGrowthable;
		crfModel = crf;
		if (isGrowthable) {
			featureAlphabet = new Alphabet();
			labelAlphabet = new Alphabet();
			featureAlphabet.startGrowth();
			labelAlphabet.startGrowth();
		} else if (!isGrowthable) {

			// The model's alphabets are used so feature indices match the ones it was trained
			// with.
			featureAlphabet = crfModel.getInputAlphabet();
			labelAlphabet = crfModel.getOutputAlphabet();

			// After this, unseen features get no index and unseen labels must be mapped before
			// use.
			featureAlphabet.stopGrowth();
			labelAlphabet.stopGrowth();

		}
		// Every instance added later must use these two alphabets.
		instances = new InstanceList(featureAlphabet, labelAlphabet);
	}

	/**
	 * Reads space-separated token rows and tags them one sentence at a time. A sentence ends at a
	 * blank line after a token line, or at end of file; document separator lines are skipped.
	 */
	public void evalExtractFromFile(String testFileName, boolean fmeasure,
			String predictionFileName) {
		BufferedReader br = null;
		BufferedWriter bw = null;
		String prevLine = "";
		String line = "";
		String documentSeprator = "";
		String fileEncoding = "";
		FeatureVectorSequence featureVectorSequence = null;
		LabelSequence labelSequence = null;
		Instance instance = null;
		String[][] tested = null;
		FMeasure fm = null;
		String label = "";

		documentSeprator = fd.getDocumentSeparator();
		fileEncoding = fd.getFileEncoding();

		int labelColumnIndex = fd.getLabelColumnIndex();
		// fm stays null when no F-measure is wanted and is passed to evalTest as null.
		if (fmeasure)
			fm = new FMeasure();

		Vector<String[]> sentence = new Vector<String[]>();
		labelSequence = new LabelSequence(labelAlphabet);

		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					testFileName), fileEncoding));
			if (predictionFileName != null)
				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(predictionFileName), fileEncoding));

			do {

				line = br.readLine();
				if (line != null && !line.trim().equals("")
						&& !line.startsWith(documentSeprator)) {
					String[] splitted = line.split(" ");
					// Every token line needs more than labelColumnIndex columns, or this throws.
					label = splitted[labelColumnIndex];

					if (isGrowthable)
						labelSequence.add(label);
					// A label the model does not know becomes "O" in both the label sequence and
					// the row, so evaluation and output use the replaced label.
					if (!isGrowthable) {
						if (!labelAlphabet.contains(label)) {
							System.err.println("unseen label: " + label);
							label = "O";
						}
						labelSequence.add(label);
					}
					splitted[labelColumnIndex] = label;
					sentence.add(splitted);
				}
				// Needs prevLine from the previous round; consecutive blank lines close only one
				// sentence.
				if ((line != null && line.trim().equals("")
						&& !prevLine.trim().equals("")
						&& !line.startsWith(documentSeprator) && !prevLine
						.startsWith(documentSeprator))
						|| (line == null && !prevLine.trim().equals("") && !prevLine
								.startsWith(documentSeprator))) {
					if (sentence != null && sentence.size() > 0) { // make
																	// instance.
						featureVectorSequence = new FeatureVectorSequence(
								sentence2afvv(fd.getFeatures(), sentence));
						instance = new Instance(featureVectorSequence,
								labelSequence, null, sentence.clone());
						instances.add(instance);

						tested = CRFTools.evalTest(instances, crfModel, fm);

						instances.remove(instance);

						// Each tagged token is written as three space-separated fields, with a
						// blank line after each sentence.
						for (int i = 0; i < tested.length; i++) {
							if (predictionFileName != null) {
								bw.write(tested[i][0] + " ");
								bw.write(tested[i][1] + " ");
								bw.write(tested[i][2] + "\n");
							}
						}
						if (predictionFileName != null)
							bw.write("\n");
						sentence.clear();
					}
					// A new label sequence starts for the next sentence; the old one stays with
					// its instance.
					labelSequence = new LabelSequence(labelAlphabet);
				}

				prevLine = line;

			} while (line != null);
			br.close();
			if (predictionFileName != null)
				bw.close();

			if (fmeasure)
				fm.printStatistics();

		} catch (IOException e) {
			// Any read or write failure ends the process with status 1, not only a missing file.
			System.err.println("Missing file: " + testFileName);
			System.exit(1);
		}
	}

	/**
	 * Reads the training file twice. The first pass feeds raw lines to the statistics features;
	 * the second builds one instance per sentence into the shared list.
	 */
	public void trainExtractFromFile() {
		BufferedReader br = null;
		String prevLine = "";
		String line = "";
		String documentSeprator = "";
		String fileEncoding = "";
		FeatureVectorSequence featureVectorSequence = null;
		LabelSequence labelSequence = null;
		Instance instance = null;
		Vector<TrainInfoFeature> trainInfoFeatures = null;
		Vector<Feature> features = null;
		String label = "";

		Vector<String[]> sentence = new Vector<String[]>();
		documentSeprator = fd.getDocumentSeparator();
		fileEncoding = fd.getFileEncoding();
		labelSequence = new LabelSequence(labelAlphabet);
		trainInfoFeatures = fd.getTrainInfoFeatures();
		features = fd.getFeatures();

		sentence = new Vector<String[]>();
		int labelColumnIndex = fd.getLabelColumnIndex();
		try {
			// Statistics rows include blank lines but no separator lines. Each feature reads the
			// whole file and prints its statistics once readLine returns null.
			for (TrainInfoFeature trainInfoFeature : trainInfoFeatures) {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(
						inputFileName), fileEncoding));
				do {
					line = br.readLine();
					// collect the information
					if (line != null && !line.startsWith(documentSeprator)) {
						trainInfoFeature.addRow(line);
					}
					if (line == null) {
						// extract the statistics.
						trainInfoFeature.print();
					}
					prevLine = line;
				} while (line != null);
				br.close();
			}

			// The file is opened again because the first pass consumed the reader.
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					inputFileName), fileEncoding));
			prevLine = "";
			do {
				line = br.readLine();

				if (line != null && !line.trim().equals("")
						&& !line.startsWith(documentSeprator)) {
					String[] splitted = line.split(" ");
					label = splitted[labelColumnIndex];

					if (isGrowthable)
						labelSequence.add(label);
					if (!isGrowthable) {
						// use the O label, when the label is unknown.
						if (!labelAlphabet.contains(label)) {
							System.err.println("unseen label: " + label);
							// With fixed alphabets, unknown labels are stored as "O" so the label
							// sequence and the row agree.
							label = "O";
							splitted[labelColumnIndex] = label;
						}
						labelSequence.add(label);
					}
					sentence.add(splitted);
				}
				if ((line != null && line.trim().equals("")
						&& !prevLine.trim().equals("")
						&& !line.startsWith(documentSeprator) && !prevLine
						.startsWith(documentSeprator))
						|| (line == null && !prevLine.trim().equals("") && !prevLine
								.startsWith(documentSeprator))) {
					if (sentence != null && sentence.size() > 0) { // make
																	// instance.
						featureVectorSequence = new FeatureVectorSequence(
								sentence2afvv(features, sentence));
						instance = new Instance(featureVectorSequence,
								labelSequence, null, sentence.clone());
						instances.add(instance);
					}
					// The buffer is cleared on every sentence boundary. The stored instance keeps
					// its own shallow copy.
					sentence.clear();
					labelSequence = new LabelSequence(labelAlphabet);
				}
				prevLine = line;
			} while (line != null);
			br.close();

		} catch (IOException e) {
			System.err.println("Missing file: " + inputFileName);
			System.exit(1);
		}
	}

	/**
	 * Turns rows of columns into feature vectors. Each configured feature reads its own column,
	 * and its values are spread over a window of neighbouring tokens.
	 */
	public AugmentableFeatureVector[] sentence2afvv(Vector<Feature> features,
			Vector<String[]> sentence) {

		int columnIndex;
		Vector<String> column = null;
		Vector<Set<String>> featurevalues = null;

		// Builds one binary vector per token, all bound to featureAlphabet; any feature index
		// landing in them must come from that alphabet.
		AugmentableFeatureVector[] augmentableFeatureVectorArray = new AugmentableFeatureVector[sentence
				.size()];
		for (int i = 0; i < sentence.size(); i++) {
			augmentableFeatureVectorArray[i] = new AugmentableFeatureVector(
					featureAlphabet, 0, true);
		}

		// process every features defined in the config file.
		for (Feature f : features) {
			column = new Vector<String>();
			// Find the column index of the feature
			columnIndex = fd.getFeatureColumnIndexMap().get(f.getName());

			// extract the relevant instances of the feature (a column of its).
			for (int i = 0; i < sentence.size(); i++) {

				// Rows shorter than the feature's column contribute "", so the column keeps one
				// entry per token and positions stay aligned with the sentence.
				if (sentence.get(i).length > columnIndex) {
					column.add(sentence.get(i)[columnIndex]);
				} else {
					column.add("");
				}
			}

			// The Feature class process method extracts the feature values for
			// all the samples of the sentence at once
			// in order to allow better feature value determination (e.g. in
			// Hypernymy). The order is preserved.
			featurevalues = f.process(column);

			// filling up the feature vectors with the right feature values,
			// foreach word of the sentence.
			for (int i = 0; i < sentence.size(); i++) {

				// if non of the words contain any of the features then we
				// would have a 0 sized vector.
				if (featurevalues.size() > 0) {

					// if one of the word "contained" more than 1 feature.
					for (String s : featurevalues.get(i)) {
						// featurevalues.get(i) assumes process returns one set per token whenever
						// it returns any. Null values add no feature.
						if (s != null) {
							// Feature window
							int windowSize = fd.getFeatureWindowSizeMap().get(
									f.getName());
							// Example with windowSize 1 and value "X" on token 3: token 2 gets
							// "X_1", token 3 gets "X_0" and token 4 gets "X_-1". The suffix is the
							// source token's position minus the receiving token's, so the same
							// value at different offsets stays a distinct feature.
							for (int k = -windowSize; k <= windowSize; k++) {

								// keep the window inside the sentence bounds
								if (k + i > -1 && k + i < sentence.size()) {

									if (isGrowthable) {
										// in growthable mode (training) the
										// lookupindex function will both lookup
										// and add
										// the unknown index to the alphabet.
										augmentableFeatureVectorArray[i + k]
												.add(featureAlphabet
														.lookupIndex(s + "_"
																+ k * -1));
									}

									// An alphabet whose growth is stopped returns -1 for an unseen
									// key, so features the model never saw are dropped instead of
									// getting a new index.
									if (!isGrowthable) {
										// when it is used for extraction,
										// only process the valid indices.
										if (featureAlphabet.lookupIndex(s + "_"
												+ k * -1) != -1)
											augmentableFeatureVectorArray[i + k]
													.add(featureAlphabet
															.lookupIndex(s
																	+ "_" + k
																	* -1));
									}

								}
							}
						}
					}
				}
			}
		}
		return augmentableFeatureVectorArray;

	}

	/**
	 * Returns the list this extractor keeps adding to and removing from, so changes to it affect
	 * later calls.
	 */
	public InstanceList getInstances() {
		return instances;
	}
}
