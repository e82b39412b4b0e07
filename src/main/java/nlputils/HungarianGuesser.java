package nlputils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Guesses the lemmas of Hungarian words by cutting the suffixes of a list (one suffix a line,
 * ISO-8859-2) off their ends.
 */
public class HungarianGuesser {

	/**
	 * The suffix list that ships with the program, used by the constructor without arguments.
	 */
	private static final String SUFFIX_RESOURCE = "suffixes.txt";

	/**
	 * A cut must leave at least this many characters, so "ab" minus "b" yields nothing, while
	 * "abc" minus "c" yields "ab".
	 */
	private static final int MIN_STEM_LENGTH = 2;

	/**
	 * Duplicate lines are kept once, and iteration follows file order, so getPossibleLemmas lists
	 * lemmas in that order.
	 */
	private Set<String> suffixes = new LinkedHashSet<String>();

	public HungarianGuesser() {
		this(false, SUFFIX_RESOURCE);
	}

	/**
	 * @param fromFile true: suffixFile is a path in the file system; false: a resource of the
	 *            class path.
	 */
	public HungarianGuesser(boolean fromFile, String suffixFile) {
		try {
			InputStream in = fromFile ? new FileInputStream(suffixFile)
					: HungarianGuesser.class.getClassLoader().getResourceAsStream(suffixFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-2"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// Blank lines are skipped and the rest trimmed, so a stored suffix never carries
				// white space.
				if (line.trim().length() > 0) {
					suffixes.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			// Only I/O failures land here. The guesser then keeps whatever suffixes were read
			// before the failure, possibly none.
			System.err.println("Problem with file: " + suffixFile);
		}
	}

	/**
	 * The word without each listed suffix it ends in, where a stem of at least two letters stays.
	 */
	public List<String> getPossibleLemmas(String word) {
		List<String> lemmas = new LinkedList<String>();
		for (String suffix : suffixes) {
			// Each suffix has its own length, so no lemma repeats. Example: "házban" with "ban"
			// gives "ház".
			if (word.endsWith(suffix) && word.length() - suffix.length() >= MIN_STEM_LENGTH) {
				lemmas.add(word.substring(0, word.length() - suffix.length()));
			}
		}
		return lemmas;
	}

	/**
	 * Every place in doc where text stands between token boundaries, as it is or with its last
	 * word inflected by a listed suffix; the span covers the whole inflected word.
	 */
	public Vector<Occurence> signAllOccurancesByLemma(String text, String doc) {
		Vector<Occurence> occurences = new Vector<Occurence>();
		// Searching again from start + 1 also finds overlapping occurrences.
		for (int start = doc.indexOf(text); start >= 0; start = doc.indexOf(text, start + 1)) {
			// An occurrence that starts inside a longer token is skipped.
			if (start > 0 && Character.isLetterOrDigit(doc.charAt(start - 1))) {
				continue;
			}
			int end = start + text.length();
			// end runs to the end of the token, so the tail after text is the rest of the word.
			while (end < doc.length() && Character.isLetterOrDigit(doc.charAt(end))) {
				end++;
			}
			// Kept if the word is text itself, or text plus exactly one listed suffix. "ház"
			// inside "házban" covers "házban" only when "ban" is listed.
			if (end == start + text.length() || suffixes.contains(doc.substring(start + text.length(), end))) {
				occurences.add(new Occurence(start, end));
			}
		}
		return occurences;
	}
}
