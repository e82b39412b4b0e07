/*
 * Trains the models once, then runs the prediction class on a corpus file and on a raw sentence,
 * loading the model from a path and from a stream. It also checks lemma normalisation and the
 * filtering of entities that share a lemma.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import crf.NamedEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import annotator.TestFiles;

/**
 * util.TACRFprediction as a library, on the model that -train writes.
 */
public class CRFPredictionTest {

	@BeforeClass
	public static void train() throws Exception {
		// Writes the model at TestFiles.MODEL that both constructors below load.
		TestFiles.trainModels();
	}

	@Test
	public void namedEntitiesOfARawTextFromAFileOrAStream() throws Exception {
		TACRFprediction fromFile = new TACRFprediction(TestFiles.MODEL);
		// init is called before any run, whichever way the model was loaded.
		fromFile.init();
		List<String> found = fromFile.runFromFile(new File(TestFiles.corpus(), "doc02.doc").getPath());
		assertTrue(found.toString(), found.contains("Molnár Katalin/I-szemelynev") && found.contains("Makói Rendőrkapitányság/I-szervezet"));

		TACRFprediction fromStream = new TACRFprediction(new FileInputStream(TestFiles.MODEL));
		fromStream.init();
		// Entities come back as text/label, in the order they stand in the sentence.
		assertEquals(Arrays.asList("Nagy Péter/I-szemelynev", "Szegedi Rendőrkapitányság/I-szervezet"),
				fromStream.runFromString("Tanúként Nagy Péter jelent meg a Szegedi Rendőrkapitányság előtt."));
	}

	@Test
	public void normalisationGivesShorterLemmasFromTheDictionaryOrTheList() {
		List<NamedEntity> entities = TACRFprediction.normalise(Arrays.asList(new NamedEntity("Szegeden", "I-hely"),
				new NamedEntity("Kovácséknál", "I-szemelynev"), new NamedEntity("Ismeretlenben", "I-hely"), new NamedEntity("Ismeretlen", "I-hely")));
		assertEquals("Szeged", entities.get(0).getLemma());
		// No shorter lemma is found for Kovácséknál, so its own text is its lemma.
		assertEquals("Kovácséknál", entities.get(1).getLemma());
		// Ismeretlenben gets Ismeretlen, the text of another entity in the same list.
		assertEquals("Ismeretlen", entities.get(2).getLemma());
		List<NamedEntity> filtered = TACRFprediction.normaliseAndFilter(Arrays.asList(new NamedEntity("Szegeden", "I-hely"), new NamedEntity("Szeged", "I-hely")));
		// Szegeden and Szeged share the lemma Szeged, so one entity remains, shown by the text
		// Szeged.
		assertEquals(1, filtered.size());
		assertEquals("Szeged/I-hely", filtered.get(0).toString());
	}
}
