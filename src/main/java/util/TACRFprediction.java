/*
 * Restores a single CRF model from a file name or a stream and runs named-entity prediction over
 * raw text, a file, or text plus rule-based nominee spans, optionally lemmatising and
 * deduplicating the results. init must be called after construction and before any run method,
 * since every run path reads restoredModel. The run methods split text into sentences, locate
 * text-level token offsets where needed, and delegate feature extraction and decoding to a
 * TAFeatureExtractor. The static normalise and normaliseAndFilter methods pick, for each entity,
 * the shortest HungarianGuesser lemma found either in the NElist resource or among the other
 * entity forms.
 */
package util;

import annotator.Annotation;
import annotator.Application;
import annotator.Nominee;

import com.glaforge.i18n.io.CharsetToolkit;

import crf.CRFModel;
import crf.CRFSerializer;
import crf.NamedEntity;

import edu.northwestern.at.utils.corpuslinguistics.tokenizer.DefaultWordTokenizer;
import edu.northwestern.at.utils.corpuslinguistics.tokenizer.WordTokenizer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import nlputils.HungarianGuesser;
import nlputils.Util;

import org.apache.ibatis.io.Resources;

import splitter.ExtendedMorphadornerSentenceSplitter;

/**
 * 
 * class that reads serialized CRF models and do the prediction and normalisation
 *
 */
public class TACRFprediction {

	/**
	 * Reused by runFromString across calls; the runFromStringTokens overloads build their own
	 * splitter instead.
	 */
	private ExtendedMorphadornerSentenceSplitter splitter	= null;
	private String serializedModelFileName					= null;
	private InputStream serializedModelStream				= null;
	/**
	 * When true, runFromString passes its results through normaliseAndFilter.
	 */
	private boolean normalize								= false;

	public void setSerializedModelFileName(String serializedModelFileName) {
		this.serializedModelFileName = serializedModelFileName;
	}

	public String getSerializedModelFileName() {
		return serializedModelFileName;
	}

	public void setNormalize(boolean normalize) {
		this.normalize = normalize;
	}

	public boolean isNormalize() {
		return normalize;
	}

	private CRFModel restoredModel;
	private TAFeatureExtractor fe;

	/**
	 * Prefix for rule-based labels, so a sign tagged X yields the feature value RB_X.
	 */
	private String rbSign = "RB_";

	public TACRFprediction(InputStream serializedModelStream){
		this(serializedModelStream,false);
	}

	public TACRFprediction(String serializedModelFileName){
		this(serializedModelFileName,false);
	}

	public TACRFprediction(InputStream serializedModelStream,boolean normalize){
		this.serializedModelStream		= serializedModelStream;
		this.normalize					= normalize;
		splitter						= new ExtendedMorphadornerSentenceSplitter();
	}

	public TACRFprediction(String serializedModelFileName,boolean normalize) {
		this.serializedModelFileName	= serializedModelFileName;
		this.normalize					= normalize;
		splitter						= new ExtendedMorphadornerSentenceSplitter();
	}

	/**
	 * Sets each entity's lemma and returns the same list. The lemma starts as the surface form and
	 * is replaced by any shorter guessed lemma that is either in the NElist dictionary or equal to
	 * another entity's surface form. For example, if the guesser offers "Budapest" for
	 * "Budapesten" and "Budapest" is also an entity, the shorter form wins. The entity text itself
	 * is never changed.
	 */
	public static List<NamedEntity> normalise(List<NamedEntity> nelist){

		HungarianGuesser hunguess = new HungarianGuesser();
		InputStream stream = null;
		Set<String> dictionary = null;
		try {
			// NElist is loaded from the classpath through MyBatis Resources; a failed lookup is
			// only printed.
			stream = Resources.getResourceAsStream("NElist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (stream != null){
			dictionary = readFileToSet(stream);
		}
		List<String> list = new LinkedList<String>();
		for (NamedEntity ne:nelist){
			list.add(ne.getEntity());
		}
		for (NamedEntity ne:nelist){
			ne.setLemma(ne.getEntity());
		}
		for (int i=0;i<list.size();i++){
			// Each accepted candidate must beat the current lemma's length, so the shortest
			// qualifying candidate ends up as the lemma.
			for (String lemma:hunguess.getPossibleLemmas(nelist.get(i).getEntity()))
				if (dictionary.contains(lemma) || (list.contains(lemma) && ! lemma.equals(nelist.get(i).getEntity())))
					if (lemma.length() < nelist.get(i).getLemma().length())
						nelist.get(i).setLemma(lemma);
		}
		return nelist;
	}

	/**
	 * Plain prediction without rule-based input. The tokens are passed on exactly as the splitter
	 * produced them.
	 */
	public List<NamedEntity> runFromStringTokens(String text){
		WordTokenizer tokenizer						= new DefaultWordTokenizer(); 
		ExtendedMorphadornerSentenceSplitter emsp	= new ExtendedMorphadornerSentenceSplitter();
		emsp.split(text);
		java.util.Vector<int[]> offsets				= new java.util.Vector<int[]>();
		java.util.List<java.util.List<String>> tokenizedSentences	= emsp.getSplitted();			
		int[] sentenceOffsets						= emsp.getSentenceOffsets();
		int os = 0;
		for (java.util.List<String> splittedSentence : tokenizedSentences) {
			String sentence	= text.substring(sentenceOffsets[os],sentenceOffsets[os+1]);
			int[] tokenOffsets	= tokenizer.findWordOffsets(sentence,splittedSentence);
			// Here every sentence, including the first, has its start offset added, giving
			// text-level positions.
			for (int i = 0; i < tokenOffsets.length; i++) {
				tokenOffsets[i]	+= sentenceOffsets[os];
			}
			offsets.add(tokenOffsets);
			os++;
		}		
		fe = new TAFeatureExtractor(restoredModel.getFeatureDescriptor(), restoredModel.getCRF());
		List<NamedEntity> nes = fe.extractFromStringListTextAnnotator(tokenizedSentences, text, offsets);						
		return nes;
	}

	/**
	 * Follows the same steps as the multi-model variant: it re-splits tokens at punctuation,
	 * labels the tokens covered by accepted nominees into columns 3 and 4, then extracts. It uses
	 * the single restored CRF, and RBdebugger is passed on to the extractor.
	 */
	public List<NamedEntity> runFromStringTokens(String text,Vector<Nominee> rb, Application app,BufferedWriter RBdebugger) {
		WordTokenizer tokenizer					= new DefaultWordTokenizer(); 
		ExtendedMorphadornerSentenceSplitter emsp	= new ExtendedMorphadornerSentenceSplitter();
		emsp.split(text);
		java.util.Vector<int[]> offsets				= new java.util.Vector<int[]>();
		java.util.List<java.util.List<String>> tokenizedSentences	= emsp.getSplitted();			
		int[] sentenceOffsets						= emsp.getSentenceOffsets();

		java.util.List<java.util.List<String>> correctedTokenizedSentences	= 
				new LinkedList<java.util.List<String>>();
		int os = 0;
		// Regex character-class escaped. As a StringTokenizer delimiter set it also makes the
		// backslash a delimiter.
		final String TOKEN_SEPARATORS			= "\\\u00a7\\-\\,\\.\\;\\:\\_\\(\\)\\[\\]\\/\\!\\?\\'\\+\\=\\\u20ac\\$\\&\\#\\{\\}\\\\";
		for (java.util.List<String> splittedSentence : tokenizedSentences) {
			String sentence	= text.substring(sentenceOffsets[os],sentenceOffsets[os+1]);
			int[] tokenOffsets	= tokenizer.findWordOffsets(sentence,splittedSentence);
			java.util.List<String> correctedSentence	= new LinkedList<String>();
			// The loop visits token indexes up to tokenOffsets.length - 2.
			for (int i = 0 ; i < tokenOffsets.length-1 ; i++){
				String token	= splittedSentence.get(i);
				token	= token.trim();
				// Splits a token that starts with, ends with or contains a separator, keeping the
				// separators as tokens, unless the token is a lone separator.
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
			tokenOffsets	= tokenizer.findWordOffsets(sentence,correctedSentence);
			// Sentence-relative offsets are shifted to text level for every sentence except the
			// first.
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
		// Shared across all tokens and sentences, so nominees accepted earlier affect later
		// checks.
		Vector<Annotation> ann	= new Vector<Annotation>();
		int foInd				= 3;//feature offset
		int soInd				= 4;//second order feature offset
		int sentenceIndex		= 0;
		for (java.util.List<String> splittedSentence: correctedTokenizedSentences){
			int wordIndex				= 0;
			java.util.List<String[]> newSentence	= new LinkedList<String[]>();
			for (String word: splittedSentence){
				String[] token				= new String[5]; 
				token[0]					= word;
				token[foInd]				= "O";
				token[soInd]				= "O";
				int offsetStart		= offsets.get(sentenceIndex)[wordIndex];
				int offsetEnd		= offsetStart + word.length();
				for (Nominee n: rb){
					// A nominee applies only when its span fully covers the token.
					if ( n.start <= offsetStart && offsetEnd <= n.stop ) {
						if (app.isPossibleAnnotation(text, n.start, n.stop, n.sign.getTag(), ann).isPossibleAnnotation()) {
							app.addAnnotation(ann, n.sign, n.start, n.stop);						
							if (n.sign.getParentTag() != null ){
								token[soInd]	= rbSign + n.sign.getTag();
							} else if (n.sign.getParentTag() == null ){
								token[foInd]	= rbSign + n.sign.getTag();
							}
						}else{
							//charging tokens entailed in already (partially) annotated sequences
							for (Annotation a: ann){
								// A rejected nominee lets the token inherit the labels of recorded
								// start annotations whose span covers it.
								if ( a.isStart() && (a.getPosition() <= offsetStart 
										&& offsetEnd <= a.getPairAnnotation().getPosition() ) ){
									if (a.getSign().getParentTag() != null ){
										token[soInd]	= rbSign + a.getSign().getTag();
									}
									if (a.getSign().getParentTag() == null ){
										token[foInd]	= rbSign + a.getSign().getTag();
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

		fe = new TAFeatureExtractor(restoredModel.getFeatureDescriptor(), restoredModel.getCRF());
		List<NamedEntity> nes = fe.extractFromStringArrayListTextAnnotator(newSentences, text, offsets,RBdebugger);						

		return nes;
	}
	/**
	 * Returns the trimmed lines as a set, so duplicate lines collapse. On an IOException it prints
	 * the stream and returns an empty set.
	 */
	public static Set<String> readFileToSet(InputStream stream){
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(stream));
			String line;
			Set<String> set	= new HashSet<String>();
			while((line = input.readLine()) != null) {				
				set.add(line.trim());
			}
			input.close();
			return set; 
		}
		catch (IOException e) {
			System.err.println("Problem with file: "+ stream.toString());
		}
		return new HashSet<String>();
	}

	/**
	 * Returns new NamedEntity objects rather than the input ones. Each form is first replaced by
	 * its shortest qualifying lemma, then only the first occurrence of each resulting form is
	 * kept, paired with the annotation of nelist at the same index.
	 */
	public static List<NamedEntity> normaliseAndFilter(List<NamedEntity> nelist){

		HungarianGuesser hunguess = new HungarianGuesser();
		InputStream stream = null;
		Set<String> dictionary = null;
		try {
			stream = Resources.getResourceAsStream("NElist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (stream != null){
			dictionary = readFileToSet(stream);
		}
		List<String> list = new LinkedList<String>();
		for (NamedEntity ne:nelist){
			list.add(ne.getEntity());
		}

		for (NamedEntity ne:nelist){
			list.add(ne.getEntity());
		}

		// list.contains checks the current list, which earlier replacements in this loop have
		// already changed.
		for (int i=0;i<list.size();i++){
			for (String lemma:hunguess.getPossibleLemmas(list.get(i)))
				if (dictionary.contains(lemma) || (list.contains(lemma) && ! lemma.equals(list.get(i))))
					if (lemma.length() < list.get(i).length()){
						list.set(i,lemma);
					}
		}

		List<String> res = new LinkedList<String>();
		List<NamedEntity> res2 = new LinkedList<NamedEntity>();
		for (int i= 0;i<list.size();i++){
			// Keeps index i only if the same form does not appear earlier. For the forms Budapest,
			// Szeged, Budapest, only indexes 0 and 1 survive.
			if (i==0 || !list.subList(0, i).contains(list.get(i))) {
				res2.add(new NamedEntity(list.get(i),nelist.get(i).getAnnotation()));
				res.add(list.get(i) + "/" + nelist.get(i).getAnnotation());
			}
		}

		return res2;
	}


	/**
	 * The file name takes precedence; the stream is used only when no file name was set.
	 */
	public void init() {
		if (serializedModelFileName != null ){
			restoredModel	= CRFSerializer.restore(serializedModelFileName);
		} else {
			restoredModel	= CRFSerializer.restore(serializedModelStream);
		}
	}	

	/**
	 * Decodes without offsets or rule-based input and returns each entity's toString form,
	 * normalised and deduplicated first when normalize is set.
	 */
	public List<String> runFromString(String text) {
		splitter.split(text);
		List<List<String>> tokenizedSentences	= splitter.getSplitted();
		fe = new TAFeatureExtractor(restoredModel.getFeatureDescriptor(), restoredModel.getCRF());
		List<NamedEntity> nes	= fe.predictionExtractFromStringList(tokenizedSentences);
		List<NamedEntity> normalized;
		if (normalize) {
			normalized = normaliseAndFilter(nes);
		} else
			normalized = nes;
		List<String> ret	= new LinkedList<String>();
		for (NamedEntity ne:normalized){
			ret.add(ne.toString());
		}
		return ret;
	}	

	/**
	 * Rebuilds the text word by word: each whitespace character closes the current word and is
	 * appended as a single space. A missing file ends the JVM with status 1 and other I/O errors
	 * end it with status 2.
	 */
	public String readFile(String fileName, String encoding){
		StringBuffer text	= new StringBuffer();

		try {			
			BufferedReader dataReader	= new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));			

			int ic;				
			ic	= 0;
			StringBuffer szo = new StringBuffer();

			do {
				if(Character.isWhitespace(ic)) {
					text.append(szo.append(" "));
					szo	= new StringBuffer();
				}
				else {
					szo.append((char)ic);
				}
			}
			while((ic = dataReader.read()) != -1);		


		} catch (FileNotFoundException e) {
			System.err.println("Couldn't find data file: " + fileName);
			System.exit(1);
		} 
		catch (IOException ioe) {
			System.err.println("Input/Output error");
			System.exit(2);
		}
		return text.toString();
	}

	/**
	 * Guesses the file's charset from a 4096-byte buffer, falling back to ISO-8859-2, then reads
	 * the whole file in that charset and runs runFromString on it.
	 */
	public List<String> runFromFile(String fileName) {
		Charset guessedCharset	= null;
		try {
			guessedCharset	= CharsetToolkit.guessEncoding(new File(fileName), 4096, Charset.forName("ISO-8859-2"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String text	= Util.readFileToString(fileName,guessedCharset.toString());
		return runFromString(text);
	}

	/**
	 * Holds a start and end position. compareTo only tests equality, returning 0 when both bounds
	 * match and 1 otherwise.
	 */
	private class Pair implements Comparable<Pair>{
		int start;
		int end;

		public Pair(int start, int end) {
			super();
			this.start = start;
			this.end = end;
		}

		public int compareTo(Pair o) {
			if (start==o.start && end == o.end)
				return 0;
			else return 1;
		}		
	}
}
