/*
 * Stand-in for MorphAdorner's DefaultWordTokenizer, which no package registry serves: only the
 * member that this program calls.
 */
package edu.northwestern.at.utils.corpuslinguistics.tokenizer;

import java.util.List;

public class DefaultWordTokenizer implements WordTokenizer {

	public int[] findWordOffsets(String sentence, List<String> words) {
		int[] offsets = new int[words.size() + 1];
		int pos = 0;
		for (int i = 0; i < words.size(); i++) {
			int found = sentence.indexOf(words.get(i), pos);
			// a word that is not in the sentence stays where the previous one ended
			offsets[i] = found < 0 ? pos : found;
			pos = offsets[i] + (found < 0 ? 0 : words.get(i).length());
		}
		offsets[words.size()] = pos;
		return offsets;
	}
}
