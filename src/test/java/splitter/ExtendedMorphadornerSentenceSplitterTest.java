/*
 * Splits one sample text with the extended sentence splitter and checks both the token lists of
 * the sentences and their start offsets.
 */
package splitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ExtendedMorphadornerSentenceSplitterTest {

	@Test
	public void sentencesEndAtLineBreaksAndBeforeCapitalsButNotAtAbbreviationsOrDates() {
		String text = "  SAJSZAM: 12/2007\n\nA tanú dr. Kiss Gábor 2007. január 5. napján jött. Mit látott? semmit! Vége";
		ExtendedMorphadornerSentenceSplitter splitter = new ExtendedMorphadornerSentenceSplitter();
		splitter.split(text);
		List<List<String>> sentences = splitter.getSplitted();
		// The blank line ends the first sentence, while dr. and the dates 2007. and 5. do not.
		// látott? stays with the lowercase semmit!, and semmit! is split from the capital Vége.
		assertEquals(Arrays.asList(Arrays.asList("SAJSZAM:", "12/2007"),
				Arrays.asList("A", "tanú", "dr.", "Kiss", "Gábor", "2007.", "január", "5.", "napján", "jött."),
				Arrays.asList("Mit", "látott?", "semmit!"), Arrays.asList("Vége")), sentences);
		int[] offsets = splitter.getSentenceOffsets();
		// The first sentence starts at 0, not after the two leading spaces, and one last entry
		// holds the text length.
		assertArrayEquals(new int[] { 0, text.indexOf("A tanú"), text.indexOf("Mit"), text.indexOf("Vége"), text.length() }, offsets);
	}
}
