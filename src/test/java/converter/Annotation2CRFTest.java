/*
 * Runs the corpus-to-training converter on the prepared test corpus, once through its command line
 * and once as an object, and checks the IOB lines, the position file, a tag file and the character
 * offsets of the tokens.
 */
package converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import annotator.Configuration;
import annotator.TestFiles;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import nlputils.Util;

public class Annotation2CRFTest {

	private static final Charset LATIN2 = Charset.forName("ISO-8859-2");

	@Test
	public void mainWritesTheIobTrainingFileThePositionsAndTheTagFiles() throws Exception {
		TestFiles.prepare();
		new File("a2c").mkdir();
		// Arguments are the corpus folder, the IOB output, the configuration and the position
		// output, in that order.
		Annotation2CRF.main(new String[] { TestFiles.corpus().getPath(), "a2c/train.iob", TestFiles.CONFIG, "a2c/positions" });
		List<String> iob = Files.readAllLines(new File("a2c/train.iob").toPath(), LATIN2);
		assertTrue(iob.contains("10100 B-eljaras B-eljaras_sajatszam"));
		assertTrue(iob.contains("Péter I-szemelynev B-keresztnev"));
		assertEquals(12, iob.stream().filter(l -> l.startsWith("-DOCSTART-")).count());
		assertTrue(Files.readAllLines(new File("a2c/positions").toPath()).contains("0 7 9 14 15 "));
		// hely is read from the working directory rather than from a2c, where the other outputs
		// go.
		assertTrue(Files.readAllLines(new File("hely").toPath(), LATIN2).contains("6720 B-hely B-iranyitoSzam"));
	}

	@Test
	public void tokenOffsetsPointAtTheTokensOfTheDocument() throws Exception {
		TestFiles.prepare();
		File doc = new File(TestFiles.corpus(), "doc05.doc");
		String text = Util.readFileToString(doc.getPath(), "ISO-8859-2");
		Annotation2CRF a2c = new Annotation2CRF(new Configuration(TestFiles.CONFIG, false));
		a2c.process(doc);
		int last = 0;
		for (TokenAnnotations token : a2c.getAllTokenAnnotations()) {
			// Each token's offsets must cut exactly its own text out of the document, and each
			// token must start at or after the end of the one before.
			assertEquals(token.getToken(), text.substring(token.start, token.stop));
			assertTrue(token.start >= last);
			last = token.stop;
		}
		// The last token must end where the trimmed text ends, so no token is lost at the end of
		// the document.
		assertEquals(text.trim().length(), last);
		assertTrue(a2c.getAllTokenAnnotations().get(4).isLast());
	}
}
