package splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a text into sentences of white-space-separated words. A sentence ends at a line break, or
 * after . ! ? followed by white space and an upper-case letter, unless the word is one of the
 * abbreviations below.
 */
public class ExtendedMorphadornerSentenceSplitter {

	private static final Set<String> ABBREVIATIONS = new HashSet<String>(Arrays.asList("dr.", "ifj.", "id.", "özv."));

	private static final Pattern WORD = Pattern.compile("\\S+");

	private List<List<String>> splitted = new ArrayList<List<String>>();

	/**
	 * Before the first split there is no sentence, only the start offset 0.
	 */
	private int[] sentenceOffsets = new int[] { 0 };

	public void split(String text) {
		// Each call replaces the previous result.
		splitted = new ArrayList<List<String>>();
		List<Integer> starts = new ArrayList<Integer>();
		List<String> sentence = new ArrayList<String>();
		Matcher word = WORD.matcher(text);
		boolean hasWord = word.find();
		while (hasWord) {
			if (sentence.isEmpty()) {
				// the first sentence starts at 0, so that it holds any leading white space
				starts.add(starts.isEmpty() ? 0 : word.start());
			}
			String w = word.group();
			sentence.add(w);
			int end = word.end();
			hasWord = word.find();
			// gap is the white space between this word and the next, or the rest of the text after
			// the last word.
			String gap = text.substring(end, hasWord ? word.start() : text.length());
			// word now points at the next word, so its first letter decides the split. The
			// abbreviation check ignores case, so "Dr." does not end a sentence.
			boolean last = !hasWord || gap.indexOf('\n') >= 0
					|| (w.matches(".*[.!?]") && Character.isUpperCase(word.group().charAt(0))
							&& !ABBREVIATIONS.contains(w.toLowerCase()));
			if (last) {
				splitted.add(sentence);
				sentence = new ArrayList<String>();
			}
		}
		// There is one more entry than there are sentences. Sentence i runs from entry i to entry
		// i+1 and keeps the white space after it. Text with no word gives the single entry
		// text.length() and no sentences.
		sentenceOffsets = new int[starts.size() + 1];
		for (int i = 0; i < starts.size(); i++) {
			sentenceOffsets[i] = starts.get(i);
		}
		sentenceOffsets[starts.size()] = text.length();
	}

	public List<List<String>> getSplitted() {
		return splitted;
	}

	public int[] getSentenceOffsets() {
		return sentenceOffsets;
	}
}
