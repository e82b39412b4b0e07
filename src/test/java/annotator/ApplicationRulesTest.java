/*
 * Checks the rules of Application against a real Configuration read from the copied config folder.
 * The tests cover where a new sign may sit among existing annotations, how selection ends snap to
 * token boundaries, how undo and redo walk the edit history, and what the anonymised copy written
 * by saveDocument looks like. Each test gets a fresh Application from setUp, built from the
 * configuration's labels, signs and replacement map. The undo test also attaches a MainView,
 * because it checks the state of the redo menu item.
 */
package annotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import annotator.eventListener.MainActionListener;
import annotator.view.MainView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of annotator.Application that the window and the console modes rest on.
 */
public class ApplicationRulesTest {

	/**
	 * Rebuilt before every test, so annotations, undo history and replacements never carry over
	 * from one test to the next.
	 */
	private Configuration config;
	private Application app;
	private SignTree signs;

	@Before
	public void setUp() throws Exception {
		// Configuration reads TestFiles.CONFIG relative to the working folder, so the config
		// folder must be copied there first.
		TestFiles.prepare();
		config = new Configuration(TestFiles.CONFIG, false);
		signs = config.getSigns();
		app = new Application(config.getLabels(), signs, new TreeMap<>(), config, false);
		// The last test adds entries to the map from config.getReplaceMap() after this call and
		// expects saveDocument to use them.
		app.setReplaceMap(config.getReplaceMap());
	}

	@Test
	public void nestingAndCrossingDecideWhereASignFits() {
		String text = "Tanú: Nagy Péter Szeged utca 12 lakos.";
		Vector<Annotation> reference = new Vector<Annotation>();
		app.addAnnotation(reference, signs.get("szemelynev"), 6, 16);
		app.addAnnotation(reference, signs.get("vezeteknev"), 6, 10);
		java.util.Collections.sort(reference);

		// The span 11–16 is "Péter": it lies inside 6–16 and after 6–10, so keresztnev fits and
		// gets a parent.
		Application.ConsistencyCheck child = app.isPossibleAnnotation(text, 11, 16, "keresztnev", reference);
		assertTrue(child.isPossibleAnnotation());
		assertSame(reference.get(0), child.getParent());
		// The span 17–23 is "Szeged", outside every annotation, so a root sign is accepted there.
		assertTrue(app.isPossibleAnnotation(text, 17, 23, "hely", reference).isPossibleAnnotation());

		assertFalse("a root inside a root", app.isPossibleAnnotation(text, 11, 16, "datum", reference).isPossibleAnnotation());
		assertFalse("a child outside its parent", app.isPossibleAnnotation(text, 17, 23, "varos", reference).isPossibleAnnotation());
		assertFalse("a grandparent's sign under a child", app.isPossibleAnnotation(text, 6, 10, "keresztnev", reference).isPossibleAnnotation());
		// Traced spans: 11–23 starts inside 6–16 and ends past 16; 0–10 starts before 6 and ends
		// inside; 0–23 encloses both existing annotations. Each of these crosses or wraps an
		// existing span and is rejected.
		assertFalse("starts inside, ends after", app.isPossibleAnnotation(text, 11, 23, "hely", reference).isPossibleAnnotation());
		assertFalse("starts before, ends inside", app.isPossibleAnnotation(text, 0, 10, "hely", reference).isPossibleAnnotation());
		assertFalse("wraps an annotation", app.isPossibleAnnotation(text, 0, 23, "hely", reference).isPossibleAnnotation());

		// The two annotations touch at 11: the end of 6–11 and the start of 11–16. If the start
		// sorted first, the check would see a crossing there and could refuse an unrelated span.
		Vector<Annotation> adjacent = new Vector<Annotation>();
		app.addAnnotation(adjacent, signs.get("szemelynev"), 6, 11);
		app.addAnnotation(adjacent, signs.get("vezeteknev"), 11, 16);
		java.util.Collections.sort(adjacent);
		assertTrue("an end sorts before a start at its position", app.isPossibleAnnotation(text, 17, 23, "hely", adjacent).isPossibleAnnotation());
	}

	@Test
	public void selectionsSnapToTokenBoundaries() {
		// Worked cases: a start at 5, inside "cat", moves back to 4. A start at 3, the space in
		// "big (cat", moves forward past the "(" to 5. A stop at 5 in "big cat." moves to 7,
		// before the period. A stop at 5 in "big, cat" moves back to 3, before the comma.
		assertEquals(4, Application.refineStartPosToTokenBoundary("big cat", 5));
		assertEquals(5, Application.refineStartPosToTokenBoundary("big (cat", 3));
		assertEquals(7, Application.refineStopPosToTokenBoundary("big cat.", 5));
		assertEquals(3, Application.refineStopPosToTokenBoundary("big, cat", 5));
		String text = "A feljelentő Nagy Péter, lakcíme";
		// The span 14–20 cuts into both "Nagy" (13–17) and "Péter" (18–23), yet it is expected to
		// be accepted.
		assertTrue(app.isPossibleAnnotation(text, 14, 20, "szemelynev", new Vector<Annotation>()).isPossibleAnnotation());
	}

	@Test
	public void undoRedoFollowTheHistoryAndANewEditDropsTheRedoBranch() throws Exception {
		MainView view = new MainView(app, new MainActionListener(app, false), config.getLabels(), new File("home/none"));
		app.setView(view);
		String text = "Nagy Péter és Kiss Gábor";
		assertFalse(app.isPossibleUndo());
		app.signSelectedText(text, 0, 10, "szemelynev", true);
		app.signSelectedText(text, 14, 24, "szemelynev", true);
		assertEquals(4, app.getAnnotations().size());
		app.doUndo();
		assertEquals(2, app.getAnnotations().size());
		assertTrue(app.isPossibleRedo() && view.getMainMenuBar().getRedoMenuItem().isEnabled());
		app.doRedo();
		assertEquals(4, app.getAnnotations().size());
		app.doUndo();
		// After an undo, any new edit clears redo; the count is back to 4 through the new edit,
		// not through the undone one.
		app.signSelectedText(text, 0, 4, "vezeteknev", true);
		assertFalse(app.isPossibleRedo());
		assertEquals(4, app.getAnnotations().size());
		// Undoing the whole history must leave no annotations at all.
		while (app.isPossibleUndo()) {
			app.doUndo();
		}
		assertEquals(0, app.getAnnotations().size());
	}

	@Test
	public void anonymisedCopyReplacesTheInnermostSignsKeepingCase() throws Exception {
		File doc = new File("anon.txt");
		// The document is written in ISO-8859-2 and read back in the same encoding, so the offsets
		// below count characters of this text.
		Files.write(doc.toPath(), "Nagy Péter, tel: 06-30/123-4567, ügy: 55/2007\n".getBytes("ISO-8859-2"));
		app.setFile(doc);
		app.setAnnotFile(new File("anon.txt.annotation"));
		Vector<Annotation> annotations = app.getAnnotations();
		app.addAnnotation(annotations, signs.get("szemelynev"), 0, 10);
		app.addAnnotation(annotations, signs.get("keresztnev"), 5, 10);
		// The spans are 17–31 for "06-30/123-4567" and 23–31 for "123-4567". Only the innermost
		// span, hivoszam, is rewritten, so "06-30/" stays unchanged.
		app.addAnnotation(annotations, signs.get("telefonszam"), 17, 31);
		app.addAnnotation(annotations, signs.get("hivoszam"), 23, 31);
		app.addAnnotation(annotations, signs.get("eljaras"), 38, 45);
		java.util.Collections.sort(annotations);
		Map<String, Character> replace = config.getReplaceMap();
		// A tag maps to a character for letters, and the tag plus "_NUM" maps to one for digits.
		// With these entries, "55/2007" becomes "99/9999" and the "/" is kept.
		replace.put("eljaras", '*');
		replace.put("eljaras_NUM", '9');
		app.saveDocument();
		String anonimised = new String(Files.readAllBytes(new File("anon.txt.anonimised").toPath()), "ISO-8859-2");
		// "Péter" (keresztnev, inside szemelynev) becomes "Xxxxx", keeping its capital, while
		// "Nagy", covered only by the outer sign, is kept.
		assertEquals("Nagy Xxxxx, tel: 06-30/000-0000, ügy: 99/9999", anonimised);
		// The first line of the annotation file holds something else (MainTest expects a CRC32
		// there), so the first annotation is on the second line as tag, start and stop separated
		// by tabs.
		assertEquals("szemelynev\t0\t10", Files.readAllLines(new File("anon.txt.annotation").toPath()).get(1));
	}
}
