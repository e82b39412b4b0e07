/*
 * Trains one small CRF on a generated IOB file before the tests and shares it through the static
 * fields. The entity and evaluation tests check how predicted labels join into named entities with
 * offsets, and what evaluation prints and writes. The two lexicon tests build their own
 * descriptors to see what lexicon features learn from training rows.
 */
package crf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.mallet.fst.CRF;

import crf.features.TrainInfoFeature;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import annotator.TestFiles;
import util.TAFeatureExtractor;
import util.Token;

/**
 * A small CRF trained by the program's trainer: its labels joined into named entities, and its
 * evaluation.
 */
public class CRFToolsTest {

	/**
	 * Set by train and read by the entity and evaluation tests.
	 */
	private static FeatureDescriptor fd;
	private static CRF crf;

	@BeforeClass
	public static void train() throws Exception {
		File params = new File("tiny.params");
		// The descriptor is plain lines: the label column, 60 iterations and two feature lines.
		Files.write(params.toPath(), Arrays.asList("labelColumn 1", "iterations 60", "feature word word 0 0", "feature lex lexicon 0 0"));
		StringBuilder iob = new StringBuilder("-DOCSTART- -X- O\n\n");
		// Each copy adds a five-token and a three-token sentence, each followed by a blank line:
		// eight token lines and two blank lines, five times over.
		for (int i = 0; i < 5; i++) {
			iob.append("Nagy B-nev\nPéter I-nev\nKiss B-nev\nGábor I-nev\nlát O\n\nlát O\nKiss B-nev\nGábor I-nev\n\n");
		}
		// The accented words are stored as ISO-8859-2, the charset the prediction file is read
		// back in below.
		Files.write(new File("tiny.iob").toPath(), iob.toString().getBytes("ISO-8859-2"));
		fd = new FeatureDescriptor(params.getPath());
		crf = CRFtrain.train(fd, "tiny.iob");
	}

	@Test
	public void labelsJoinIntoEntitiesThatABeginLabelSplits() {
		// Two spaces stand between Péter and Kiss: the offset list gives the token starts 0, 5,
		// 12, 17 and 23 and then 26, the length of the text.
		String text = "Nagy Péter  Kiss Gábor lát";
		TAFeatureExtractor fe = new TAFeatureExtractor(fd, crf);
		List<NamedEntity> found = fe.extractFromStringListTextAnnotator(Arrays.asList(Arrays.asList("Nagy", "Péter", "Kiss", "Gábor", "lát")),
				text, new Vector<int[]>(Arrays.asList(new int[] { 0, 5, 12, 17, 23, 26 })));
		// The labels run B I B I O, so the B-nev on Kiss starts a second entity right after the
		// first.
		assertEquals(2, found.size());
		assertEquals("Nagy Péter/B-nev", found.get(0).toString());
		assertEquals(12, found.get(1).getBegin());
		// The end, 22, is where Gábor ends (17 plus 5), not 23, where lát starts.
		assertEquals(22, found.get(1).getEnd());
		assertEquals("Kiss Gábor", found.get(1).getEntity());

		// Here the offsets come from the Token objects, so the entity spans Kiss at 7 to the end
		// of Gábor at 17.
		List<NamedEntity> fromTokens = new TAFeatureExtractor(fd, crf).predictionExtractFromTokenList(
				Arrays.asList(Arrays.asList(new Token("lát", 3, 6), new Token("Kiss", 7, 11), new Token("Gábor", 12, 17))));
		assertEquals(1, fromTokens.size());
		assertEquals(7, fromTokens.get(0).getBegin());
		assertEquals(17, fromTokens.get(0).getEnd());
	}

	@Test
	public void evaluationCountsEveryTokenAndWritesThePredictions() throws Exception {
		String out = TestFiles.stdout(() -> new TAFeatureExtractor(fd, crf).evalExtractFromFile("tiny.iob", true, "tiny.pred"));
		// Predicting its own training data, the model must score 1.0 on B-nev and overall.
		assertTrue(out, out.contains("B-nev\tprecision: 1.0000\trecall: 1.0000\tF: 1.0000"));
		assertTrue(out.contains("osszesen\tprecision: 1.0000"));
		List<String> pred = Files.readAllLines(new File("tiny.pred").toPath(), java.nio.charset.Charset.forName("ISO-8859-2"));
		// Each line holds the token, the gold label and the predicted label; index 1 is Péter, so
		// the -DOCSTART- header line is not copied.
		assertEquals("Péter I-nev I-nev", pred.get(1));
		// Fifty lines: ten per copy, with no line for the header or the blank line after it.
		assertEquals(5 * (8 + 2), pred.size());
	}

	@Test
	public void theLexiconEmitsWhatTheTrainingLinesTaughtIt() throws Exception {
		File params = new File("lex.params");
		// The label column is 2, the third field of the rows added below.
		Files.write(params.toPath(), Arrays.asList("labelColumn 2", "feature lex lexicon 0 1"));
		TrainInfoFeature lexicon = new FeatureDescriptor(params.getPath()).getTrainInfoFeatures().get(0);
		Vector<String> column = new Vector<String>(Arrays.asList("Szeged", "utca"));
		// Before any row is added, any word maps to lex=UNK.
		assertEquals("[lex=UNK]", lexicon.process(column).get(0).toString());
		lexicon.addRow("Szeged I-hely I-varos");
		lexicon.addRow("szeged I-hely I-varos");
		// After these rows Szeged still maps to I-varos: the O row and the row of a single space
		// do not change it.
		lexicon.addRow("Szeged I-hely O");
		lexicon.addRow(" ");
		Vector<Set<String>> values = lexicon.process(column);
		assertEquals("[lex=I-varos]", values.get(0).toString());
		// utca was never added, so it stays UNK.
		assertEquals("[lex=UNK]", values.get(1).toString());
	}

	@Test
	public void trainingFeedsEveryLexiconAndTakesALeadingBlankLine() throws Exception {
		File params = new File("lex2.params");
		Files.write(params.toPath(), Arrays.asList("feature lex lexicon 0 0", "feature lex2 lexicon 0 0"));
		// The file opens with a blank line and holds one sentence, so exactly one instance must
		// come of it.
		Files.write(new File("lex2.iob").toPath(), "\nSzeged I-hely\nlát O\n\n".getBytes("ISO-8859-2"));
		FeatureDescriptor lexicons = new FeatureDescriptor(params.getPath());
		TAFeatureExtractor fe = new TAFeatureExtractor("lex2.iob", lexicons, (CRF) null);
		fe.trainExtractFromFile();
		assertEquals(1, fe.getInstances().size());
		// The second lexicon learns from the same rows as the first, so Szeged maps to I-hely
		// there as well.
		assertEquals("[lex2=I-hely]", lexicons.getTrainInfoFeatures().get(1).process(new Vector<String>(Arrays.asList("Szeged"))).get(0).toString());
	}
}
