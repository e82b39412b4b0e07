/*
 * Turns each word of a column into three values: the lower-cased word, its shape and its suffix. A
 * null or empty word gets an empty set, which keeps the result aligned with the tokens.
 */
package crf.features;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The lower-cased word, its shape (X for upper-case letters, x for lower-case ones, d for digits,
 * repeats folded) and its last three letters.
 */
public class WordFeature extends Feature {

	private static final long serialVersionUID = 1L;

	public WordFeature(String name) {
		super(name);
	}

	@Override
	public Vector<Set<String>> process(Vector<String> column) {
		Vector<Set<String>> values = new Vector<Set<String>>();
		for (String word : column) {
			Set<String> set = new HashSet<String>();
			if (word != null && word.length() > 0) {
				String lower = word.toLowerCase();
				set.add(getName() + "=" + lower);
				set.add(getName() + "_SHAPE=" + shape(word));
				// A word shorter than three characters is taken whole: "Szeged," gives the suffix
				// "ed,", and "ab" gives "ab".
				set.add(getName() + "_SUF=" + lower.substring(Math.max(0, lower.length() - 3)));
			}
			values.add(set);
		}
		return values;
	}

	/**
	 * Characters that are not letters or digits stay as they are, and equal neighbours fold into
	 * one: "Szeged," gives "Xx," and "12a" gives "dx".
	 */
	private static String shape(String word) {
		StringBuilder shape = new StringBuilder();
		for (char c : word.toCharArray()) {
			char s = Character.isUpperCase(c) ? 'X' : Character.isLowerCase(c) ? 'x' : Character.isDigit(c) ? 'd' : c;
			if (shape.length() == 0 || shape.charAt(shape.length() - 1) != s) {
				shape.append(s);
			}
		}
		return shape.toString();
	}
}
