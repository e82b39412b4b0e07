/*
 * Runs named-entity prediction with one CRF, chosen by name from a restored multi-model bundle,
 * after merging rule-based nominee spans into the token features. init restores the bundle and
 * must run before runFromStringTokens, which reads restoredModel. That method splits the text into
 * sentences, re-splits tokens at punctuation and computes a text-level offset for each token. It
 * then labels the tokens covered by accepted nominees and passes the labelled sentences, the text
 * and the offsets to a TAFeatureExtractor, which produces the entities.
 */
package util;

import annotator.Annotation;
import annotator.Application;
import annotator.Nominee;

import crf.CRFMultiModel;
import crf.CRFMultiSerializer;
import splitter.ExtendedMorphadornerSentenceSplitter;
import crf.NamedEntity;

import edu.northwestern.at.utils.corpuslinguistics.tokenizer.DefaultWordTokenizer;
import edu.northwestern.at.utils.corpuslinguistics.tokenizer.WordTokenizer;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * class that reads serialized multiCRF models and do the prediction
 * also uses text annotator input for feature extraction
 * 
 *
 */
public class TACRFMultiPrediction {

	private String serializedModelFileName	= "";
	/**
	 * Null until init runs.
	 */
	private CRFMultiModel restoredModel;
	private TAFeatureExtractor fe;
	/**
	 * Prefix for rule-based labels, so a sign tagged X yields the feature value RB_X.
	 */
	private final String RBSign = "RB_";

	public TACRFMultiPrediction(String serializedModelFileName) {
		this.serializedModelFileName	= serializedModelFileName;
	}

	public List<NamedEntity> runFromStringTokens(String text,String modelName,Vector<Nominee> rb, Application app) {
		WordTokenizer tokenizer					= new DefaultWordTokenizer(); 
		ExtendedMorphadornerSentenceSplitter emsp	= new ExtendedMorphadornerSentenceSplitter();
		emsp.split(text);
		java.util.Vector<int[]> offsets				= new java.util.Vector<int[]>();
		java.util.List<java.util.List<String>> tokenizedSentences	= emsp.getSplitted();			
		int[] sentenceOffsets						= emsp.getSentenceOffsets();
		
		java.util.List<java.util.List<String>> correctedTokenizedSentences	= 
				new LinkedList<java.util.List<String>>();
		int os = 0;
		// Escaped for use inside a regex character class. StringTokenizer receives the same string
		// as its delimiter set, so the backslash itself also counts as a delimiter there.
		final String TOKEN_SEPARATORS			= "\\\u00a7\\-\\,\\.\\;\\:\\_\\(\\)\\[\\]\\/\\!\\?\\'\\+\\=\\\u20ac\\$\\&\\#\\{\\}\\\\";
		for (java.util.List<String> splittedSentence : tokenizedSentences) {
			// Each sentence spans from its own start offset to the next sentence's start.
			String sentence	= text.substring(sentenceOffsets[os],sentenceOffsets[os+1]);
			int[] tokenOffsets	= tokenizer.findWordOffsets(sentence,splittedSentence);
			java.util.List<String> correctedSentence	= new LinkedList<String>();
			for (int i = 0 ; i < tokenOffsets.length-1 ; i++){
				String token	= splittedSentence.get(i);
				token	= token.trim();
				// Splits a token that starts with, ends with or contains a separator, unless the
				// token is a lone separator. StringTokenizer returns the delimiters too, so "Kft."
				// becomes "Kft" and ".".
				if (
						(token.matches(".+["+TOKEN_SEPARATORS+"]") || token.matches("["+TOKEN_SEPARATORS+"].+") || token.matches(".+["+TOKEN_SEPARATORS+"].+")) &&
						!token.matches("["+TOKEN_SEPARATORS+"]")
					){
						StringTokenizer st	= new StringTokenizer(token,TOKEN_SEPARATORS,true);
						while (st.hasMoreTokens()) {
							String separated	= st.nextToken();
							correctedSentence.add(separated);
						}
				}else{
					correctedSentence.add(token);
				}
			}
			// Offsets are recomputed against the corrected tokens so that each split piece gets
			// its own position.
			tokenOffsets	= tokenizer.findWordOffsets(sentence,correctedSentence);
			// Turns sentence-relative offsets into text-relative ones. The first sentence is left
			// unshifted.
			if (os>0){
				int offs	= sentenceOffsets[os];
				for (int j = 0; j < tokenOffsets.length; j++) {
					tokenOffsets[j]	+= offs;
				}
			}
			correctedTokenizedSentences.add(correctedSentence);
			offsets.add(tokenOffsets);
			os++;
		}		

		//Integrate RB
		java.util.List<java.util.List<String[]>> newSentences	= new LinkedList<java.util.List<String[]>>();
		// Shared across every sentence and token, so a nominee accepted for one token is already
		// in ann when later tokens are checked.
		Vector<Annotation> ann	= new Vector<Annotation>();
		int foInd				= 3;//feature offset
		int soInd				= 4;//second order feature offset
		int sentenceIndex		= 0;
		for (java.util.List<String> splittedSentence: correctedTokenizedSentences){
			int wordIndex				= 0;
			java.util.List<String[]> newSentence	= new LinkedList<String[]>();
			for (String word: splittedSentence){
				// Slot 0 holds the word, slot 3 the first-order rule label and slot 4 the
				// second-order one, both defaulting to O. Slots 1 and 2 stay null.
				String[] token				= new String[5]; 
				token[0]					= word;
				token[foInd]				= "O";
				token[soInd]				= "O";
				int offsetStart		= offsets.get(sentenceIndex)[wordIndex];
				int offsetEnd		= offsetStart + word.length();
				for (Nominee n: rb){
					// A nominee counts only if its span fully covers the token, start <=
					// offsetStart and offsetEnd <= stop.
					if ( n.start <= offsetStart && offsetEnd <= n.stop ) {
						if (app.isPossibleAnnotation(text, n.start, n.stop, n.sign.getTag(), ann).isPossibleAnnotation()) {
							app.addAnnotation(ann, n.sign, n.start, n.stop);						
							// Signs with a parent tag feed the second-order column; those without
							// a parent tag feed the first-order column.
							if (n.sign.getParentTag() != null ){
								token[soInd]	= RBSign + n.sign.getTag();
							} else if (n.sign.getParentTag() == null ){
								token[foInd]	= RBSign + n.sign.getTag();
							}
						}else{
							//charging tokens entailed in already (partially) annotated sequences
							for (Annotation a: ann){
								// When the nominee is rejected, the token still takes the labels
								// of any recorded start annotation whose span, ending at its
								// paired annotation's position, covers the token.
								if ( a.isStart() && (a.getPosition() <= offsetStart 
										&& offsetEnd <= a.getPairAnnotation().getPosition() ) ){
									if (a.getSign().getParentTag() != null ){
										token[soInd]	= RBSign + a.getSign().getTag();
									}
									if (a.getSign().getParentTag() == null ){
										token[foInd]	= RBSign + a.getSign().getTag();
									}
								}
							}
						}
					}
				}
				newSentence.add(token);
				wordIndex++;
			}
			newSentences.add(newSentence);
			sentenceIndex++;
		}
		
		// modelName selects which CRF of the bundle to decode with. A null debugger writer is
		// passed on.
		fe = new TAFeatureExtractor(restoredModel.getFeatureDescriptor(), restoredModel.getCRF(modelName));
		List<NamedEntity> nes = fe.extractFromStringArrayListTextAnnotator(newSentences, text, offsets,null);						
		
		return nes;
	}

	public void init() {
		restoredModel	= CRFMultiSerializer.restore(serializedModelFileName);
	}	
}
