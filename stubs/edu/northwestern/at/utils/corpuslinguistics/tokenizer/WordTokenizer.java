/*
 * Stand-in for MorphAdorner's WordTokenizer, which no package registry serves: only the member
 * that this program calls.
 */
package edu.northwestern.at.utils.corpuslinguistics.tokenizer;

import java.util.List;

public interface WordTokenizer {

	/**
	 * The start of each word in the sentence, the words found in order, plus one end bound after
	 * the last word.
	 */
	int[] findWordOffsets(String sentence, List<String> words);
}
