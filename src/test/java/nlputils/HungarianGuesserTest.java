/*
 * Checks the suffix-based lemma guesser: which lemmas it offers for inflected place names and
 * short words, and which occurrences of a lemma it finds in a text, with their offsets.
 */
package nlputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HungarianGuesserTest {

	@Test
	public void lemmasCutListedSuffixesAndKeepTwoLetterStems() {
		HungarianGuesser guesser = new HungarianGuesser();
		assertTrue(guesser.getPossibleLemmas("Budapesten").contains("Budapest"));
		assertTrue(guesser.getPossibleLemmas("Szegedről").contains("Szeged"));
		// A one-letter stem must not be offered for abban.
		assertFalse(guesser.getPossibleLemmas("abban").contains("a"));
		// Either no lemma at all, or none that cuts Szeged down to Szeg.
		assertTrue(guesser.getPossibleLemmas("Szeged").isEmpty() || !guesser.getPossibleLemmas("Szeged").contains("Szeg"));
	}

	@Test
	public void occurrencesStandBetweenTokenBoundariesAsTheyAreOrInflected() {
		HungarianGuesser guesser = new HungarianGuesser(false, "suffixes.txt");
		String doc = "Szeged, Szegeden, Újszeged, Szegedxy és Szeged.";
		// Three hits: Szeged, Szegeden and the final Szeged; Újszeged and Szegedxy are not
		// counted.
		Vector<Occurence> found = guesser.signAllOccurancesByLemma("Szeged", doc);
		assertEquals(3, found.size());
		assertEquals("Szeged", doc.substring(found.get(0).start, found.get(0).end));
		assertEquals("Szegeden", doc.substring(found.get(1).start, found.get(1).end));
		// The last hit starts seven characters before the end: six for Szeged, one for the period.
		assertEquals(doc.length() - 7, found.get(2).start);
	}
}
