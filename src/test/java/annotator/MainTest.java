/*
 * Runs Main.main with the arguments a user would type and checks what it prints and the files it
 * writes. The models are trained once through TestFiles.trainModels before any test. The training,
 * prediction and test cases read those models, and the prediction and test cases each work on a
 * fresh corpus copy. The last case writes an empty TextAnnotator.jar whose manifest starts
 * ArgsRecorder, to record what Main launches when given no arguments.
 */
package annotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console modes of annotator.Main, started with the arguments their users give.
 */
public class MainTest {

	/**
	 * trainModels remembers a successful run, so this trains at most once per JVM even if other
	 * classes call it too.
	 */
	@BeforeClass
	public static void train() throws Exception {
		TestFiles.trainModels();
	}

	@Test
	public void usageForOneArgumentOrUnknownMode() throws Exception {
		// A single argument and an unknown mode both fall back to printing the usage text.
		assertTrue(TestFiles.stdout(() -> Main.main(new String[] { "-train" })).contains("Hasznalat"));
		assertTrue(TestFiles.stdout(() -> Main.main(new String[] { "-nincs", "x" })).contains("Hasznalat"));
	}

	@Test
	public void wrongArgumentCountOrMissingFolderTrainsAndPredictsNothing() throws Exception {
		// Each mode has a fixed argument count, and a wrong count is reported with the count
		// received.
		assertTrue(TestFiles.stdout(() -> Main.main(new String[] { "-train", "a", "b" })).contains("Nem megfelelo szamu parameter: 3"));
		assertTrue(TestFiles.stdout(() -> Main.main(new String[] { "-prediction", "a", "b", "c" })).contains("Nem megfelelo szamu parameter: 4"));
		// This gives -train the same ten arguments as trainModels, but with a missing folder. It
		// must stop before writing anything, which is checked by the model paths "f" and "g" not
		// existing.
		String out = TestFiles.stdout(() -> Main.main(new String[] { "-train", "nincs_ilyen_mappa", "a", TestFiles.CONFIG, "b", "c", "d", "e", "f", "g" }));
		assertTrue(out.contains("A megadott utvonal nem letezik, vagy nem mappa: nincs_ilyen_mappa"));
		assertTrue(!new File("f").exists() && !new File("g").exists());
	}

	@Test
	public void trainWritesTheTrainingFilesAndBothModels() throws Exception {
		// Both model files were written by the training run in @BeforeClass and must not be empty.
		assertTrue(new File(TestFiles.MODEL).length() > 0 && new File(TestFiles.MULTI_MODEL).length() > 0);
		List<String> iob = Files.readAllLines(new File("model/police_er.iob").toPath(), Charset.forName("ISO-8859-2"));
		// Each line of this file is a token followed by four columns: two level labels and then
		// two rule-based columns.
		assertTrue(iob.contains("10100 I-eljaras I-eljaras_sajatszam RB_eljaras RB_eljaras_sajatszam"));
		assertTrue(iob.contains("Péter I-szemelynev I-keresztnev O O"));
		// Training also leaves a file named "datum" in the working folder, whose lines pair tokens
		// with their labels at both levels.
		List<String> datum = Files.readAllLines(new File("datum").toPath(), Charset.forName("ISO-8859-2"));
		assertTrue(datum.contains("2006 B-datum B-ev"));
		assertTrue(datum.contains("január I-datum B-honap"));
	}

	@Test
	public void predictionWritesAnnotationsFromTheCrfAndAnonymisedCopies() throws Exception {
		// The copy has no annotation files, so every annotation read below was written by the
		// prediction run.
		File folder = TestFiles.corpusCopy("prediction", false);
		Main.main(new String[] { "-prediction", folder.getPath(), TestFiles.CONFIG, TestFiles.MODEL, TestFiles.MULTI_MODEL });
		File doc = new File(folder, "doc01.doc");
		String text = new String(Files.readAllBytes(doc.toPath()), "ISO-8859-2");
		List<String> annotation = Files.readAllLines(new File(folder, "doc01.doc.annotation").toPath());
		CRC32 crc = new CRC32();
		// The first line of an annotation file is the CRC32 of the text bytes in the platform's
		// default encoding.
		crc.update(text.getBytes());
		assertEquals(String.valueOf(crc.getValue()), annotation.get(0));
		// no rule gives organisations: these come from the CRF levels
		int org = text.indexOf("Szegedi Rendőrkapitányság feljelentést");
		// "Szegedi Rendőrkapitányság" is 25 characters long and "Szegedi " is 8, so szervezet
		// spans org to org+25 and szervezettipus spans org+8 to org+25.
		assertTrue(annotation.contains("szervezet\t" + org + "\t" + (org + 25)));
		assertTrue(annotation.contains("szervezettipus\t" + (org + 8) + "\t" + (org + 25)));
		String anonimised = new String(Files.readAllBytes(new File(folder, "doc01.doc.anonimised").toPath()), "ISO-8859-2");
		assertTrue(anonimised.contains("A feljelentő Xxxx Xxxxx, lakcíme: 0000 Szeged, Xxxxxx xxxx 00."));
		// One anonymised copy is written per document in the corpus copy, 12 in all.
		assertEquals(12, folder.list((d, n) -> n.endsWith(".doc.anonimised")).length);
	}

	@Test
	public void testScoresBothLevelsAgainstTheAnnotationFiles() throws Exception {
		// This copy keeps the annotation files, which serve as the reference for scoring.
		File folder = TestFiles.corpusCopy("test", true);
		String out = TestFiles.stdout(() -> Main.main(new String[] { "-test", folder.getPath(), TestFiles.CONFIG, TestFiles.MODEL, TestFiles.MULTI_MODEL }));
		assertTrue(out, out.contains("Recall(szervezet) = 100.0 - Precision(szervezet) = 100.0 - F(szervezet) = 100.0"));
		assertTrue(out, out.contains("Recall(keresztnev) = 100.0"));
		assertTrue(out.contains("Teszteles befejezve!"));
		// The test mode also writes files into a folder named "debug".
		assertTrue(new File("debug").list().length > 0);
	}

	@Test
	public void noArgumentsStartsTheJarInAnnotatorMode() throws Exception {
		File started = new File("started.txt");
		started.delete();
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, ArgsRecorder.class.getName());
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH,
				new File(ArgsRecorder.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toURI().toString());
		new JarOutputStream(new FileOutputStream("TextAnnotator.jar"), manifest).close();
		Main.main(new String[0]);
		// The launched program runs on its own, so the loop polls for up to 300 × 100 ms (30 s)
		// until started.txt has content.
		for (int i = 0; i < 300 && started.length() == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals("-ta config/config.js", new String(Files.readAllBytes(started.toPath())).trim());
	}
}
