/*
 * Builds a RegexpAnnotator for a document from the Configuration's suffix list, its signs and four
 * word lists read through TAUtil, runs every rule method named in METHODS, and checks the nominees
 * by tag and covered text. Other cases reuse one annotator through setNewDocument, run the
 * Annotator built on an Application, and drive addNewRBNominee directly to check how nominees
 * replace, nest and cross.
 */
package annotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import util.TAUtil;

/**
 * The rule-based annotation: the patterns, the word lists and where a nominee may stand.
 */
public class RegexpAnnotatorTest {

	/**
	 * The rule methods passed to annotate; a rule that is not named here does not run in these
	 * tests.
	 */
	private static final String[] METHODS = { "sajatszam", "minosites", "kulneve", "kulszam", "bncs", "eljneve", "eljszam", "jelleg",
			"buncselekmeny", "btk", "place", "name", "date", "phone", "email", "orszag", "varos", "telepulesMO" };

	private Configuration config;

	@Before
	public void setUp() throws Exception {
		TestFiles.prepare();
		config = new Configuration(TestFiles.CONFIG, false);
	}

	/**
	 * A fresh annotator per call, so no nominees are left over from another test.
	 */
	private RegexpAnnotator annotate(String doc) {
		RegexpAnnotator ra = new RegexpAnnotator(doc, config.getSuffices(), config.getSigns(),
				TAUtil.readFileToSet(config.getOrszag(), config.getEncoding()), TAUtil.readFileToSet(config.getVaros(), config.getEncoding()),
				TAUtil.readFileToSet(config.getTelepulesMO(), config.getEncoding()), TAUtil.readFileToSet(config.getBtkList(), config.getEncoding()));
		ra.annotate(METHODS);
		return ra;
	}

	private static boolean has(RegexpAnnotator ra, String doc, String tag, String text) {
		return has(ra.getPossibleRBNotations(), doc, tag, text);
	}

	/**
	 * The covered substring must equal the text exactly, so a nominee that is one character too
	 * wide or too narrow does not count.
	 */
	private static boolean has(Vector<Nominee> nominees, String doc, String tag, String text) {
		for (Nominee n : nominees) {
			if (n.sign.getTag().equals(tag) && doc.substring(n.start, n.stop).equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void patternsFindHeaderFieldsDatesPhonesMailsAndBtkReferences() {
		String doc = "SAJSZAM: 123/2007\nBUNCSEL: csalás\nA sértett 2007. január 5-én hívta a 06-30/123-4567 számot, címe: kiss.gabor@example.hu.\n"
				+ "A Btk. 316. § (1) bekezdésébe ütköző és a (2) bekezdés a) pontja szerint minősülő lopás bűntett.\n";
		RegexpAnnotator ra = annotate(doc);
		assertTrue(has(ra, doc, "eljaras", "123/2007") && has(ra, doc, "eljaras_sajatszam", "123/2007"));
		assertTrue(has(ra, doc, "buncslekmeny", "csalás"));
		// A date yields nested nominees: the whole date and its year, month and day parts.
		assertTrue(has(ra, doc, "datum", "2007. január 5-én") && has(ra, doc, "ev", "2007") && has(ra, doc, "honap", "január") && has(ra, doc, "nap", "5"));
		// A phone number splits into the area code "30" and the subscriber number "123-4567",
		// nested in the whole number.
		assertTrue(has(ra, doc, "telefonszam", "06-30/123-4567") && has(ra, doc, "korzetkod", "30") && has(ra, doc, "hivoszam", "123-4567"));
		assertTrue(has(ra, doc, "emailcim", "kiss.gabor@example.hu"));
		assertTrue(has(ra, doc, "paragrafus", "316") && has(ra, doc, "bekezdesbe_utkozo", "1") && has(ra, doc, "bekezdes_minosulo", "2")
				&& has(ra, doc, "pont", "a") && has(ra, doc, "buncselekmeny_megnevezes", "lopás"));
	}

	@Test
	public void aReusedAnnotatorFindsAPlaceAtTheTextStartAndTheHeaderOffenceName() {
		RegexpAnnotator ra = annotate("BUNCSEL: csalás\n");
		String doc = "- Fő utca 12.\nBUNCSEL: lopás\nA tanú elment.\n";
		ra.setNewDocument(doc);
		ra.annotate(METHODS);
		// The place at the very start of the text is found after the leading "- ".
		assertTrue(has(ra, doc, "hely", "Fő utca 12") && has(ra, doc, "hazszam", "12"));
		assertTrue(has(ra, doc, "buncslekmeny", "lopás") && has(ra, doc, "buncselekmeny_megnevezes", "lopás"));
		for (Nominee n : ra.getPossibleRBNotations()) {
			if (n.sign.getTag().equals("buncselekmeny_megnevezes")) {
				assertEquals("lopás", doc.substring(n.start, n.stop));
			}
		}
	}

	@Test
	public void theAnnotatorCopySkipsAWholeHeaderPhoneNumberAndFindsAPlaceAtTheTextStart() throws Exception {
		// This goes through Annotator with only the place and phone rules. Unlike RegexpAnnotator,
		// its place nominee includes the final period, and no part of the phone number after the
		// KULSZAM header may appear.
		String doc = "- Fő utca 12.\nKULSZAM 06-30/123-4567\n";
		Annotator annotator = new Annotator(new Application(config.getLabels(), config.getSigns(), new java.util.TreeMap<>(), config, false),
				doc, config, config.getSigns());
		annotator.annotate(new String[] { "place", "phone" });
		Vector<Nominee> rb = annotator.getPossibleRBNotations();
		assertTrue(has(rb, doc, "hely", "Fő utca 12."));
		assertFalse(has(rb, doc, "telefonszam", "06-30/123-4567") || has(rb, doc, "korzetkod", "30") || has(rb, doc, "hivoszam", "123-4567"));
	}

	@Test
	public void wordListsMatchInflectedForms() {
		// "Szegeden", "Makón" and "Magyarországon" are inflected forms of list entries and are
		// accepted. "Szegedxy" ends in letters that are not an accepted ending and is not.
		String doc = "Szegeden és Makón, majd Magyarországon utazott; Szegedxy nincs a listán.";
		RegexpAnnotator ra = annotate(doc);
		assertTrue(has(ra, doc, "hely", "Szegeden") && has(ra, doc, "varos", "Szegeden") && has(ra, doc, "varos", "Makón"));
		assertTrue(has(ra, doc, "hely", "Magyarországon") && has(ra, doc, "orszag", "Magyarországon"));
		assertFalse(has(ra, doc, "varos", "Szegedxy"));
	}

	@Test
	public void nomineesReplaceNarrowerKeepChildrenAndDropCrossingOnes() {
		// A document made only of digits gives no rule nominees here, so the list starts empty and
		// the counts below come from addNewRBNominee alone.
		String doc = "0123456789012345678901234567890";
		RegexpAnnotator ra = annotate(doc);
		ra.setNewDocument(doc);
		Vector<Nominee> rb = ra.getPossibleRBNotations();
		ra.addNewRBNominee("hely", 5, 10, false);
		// The span 5–15 wraps 5–10 with the same tag, so it replaces it instead of being added.
		ra.addNewRBNominee("hely", 5, 15, false);
		assertEquals(1, rb.size());
		assertEquals(15, rb.get(0).stop);
		// Trace: varos 6–9 nests in 5–15 and is kept. datum 7–12 crosses 6–9 and is dropped. hely
		// 12–20 crosses 5–15 and is dropped. ev 20–25 is new. That gives 3 nominees, with varos
		// second.
		ra.addNewRBNominee("varos", 6, 9, false);
		ra.addNewRBNominee("datum", 7, 12, false);
		ra.addNewRBNominee("hely", 12, 20, false);
		ra.addNewRBNominee("ev", 20, 25, false);
		assertEquals(3, rb.size());
		assertEquals("varos", rb.get(1).sign.getTag());
		// Same span as ev but a different tag: both are kept.
		ra.addNewRBNominee("datum", 20, 25, false);
		assertEquals(4, rb.size());
	}
}
