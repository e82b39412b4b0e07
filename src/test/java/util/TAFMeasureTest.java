/*
 * Feeds the same sentence of one file to the measure twice in its logging mode and checks the log
 * written in a folder under debug.
 */
package util;

import static org.junit.Assert.assertEquals;

import converter.TokenAnnotations;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * The scoring of the -test mode, sentence by sentence.
 */
public class TAFMeasureTest {

	@Test
	public void everySentenceOfAFileIsLoggedOnce() throws Exception {
		new File("debug").mkdir();
		// Earlier runs may have left measured.log in any folder under debug; deleting them makes
		// the line count below belong to this run.
		for (File folder : new File("debug").listFiles()) {
			new File(folder, "measured.log").delete();
		}
		TAFMeasure fm = new TAFMeasure(true);
		Vector<TokenAnnotations> tokens = new Vector<TokenAnnotations>(Arrays.asList(new TokenAnnotations("Nagy", 0, 4), new TokenAnnotations("lát", 5, 8)));
		for (int sentence = 0; sentence < 2; sentence++) {
			// The two label lists disagree on both tokens.
			fm.addSentence(new Vector<String>(Arrays.asList("I-nev", "O")), new Vector<String>(Arrays.asList("O", "I-nev")), tokens, "Nagy lát", "measured.doc");
		}
		File log = null;
		// The log's folder is found by searching, because the test does not choose which folder
		// under debug receives it.
		for (File folder : new File("debug").listFiles()) {
			if (new File(folder, "measured.log").isFile()) {
				log = new File(folder, "measured.log");
			}
		}
		// Two sentences give four lines, two for each sentence.
		assertEquals(4, Files.readAllLines(log.toPath(), Charset.forName("ISO-8859-2")).size());
	}
}
