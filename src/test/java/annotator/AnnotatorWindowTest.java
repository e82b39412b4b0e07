/*
 * Starts the application through Launcher with the test configuration, waits for its main view and
 * drives it the way a user would: opening files, selecting text, using the popup, Ctrl keys, menu
 * items, step buttons and the sign tree. Every interaction with a Swing component goes through
 * WindowRobot.onEdt, so it runs on the event dispatch thread, and results are read back there too.
 * The window and application are static and shared by all tests. Each test that opens a file
 * therefore takes its own named corpus copy.
 */
package annotator;

import static annotator.WindowRobot.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import annotator.view.MainView;

import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The annotator window as Launcher builds it, used through its menus, popup, keys and buttons.
 */
public class AnnotatorWindowTest {

	private static MainView view;
	private static Application app;
	private static JTextArea textArea;

	/**
	 * Runs once for the class. Files are handed to the Open item through WindowRobot.nextFile.
	 */
	@BeforeClass
	public static void startWindow() throws Exception {
		TestFiles.prepare();
		new Launcher(new String[] { "-gui", TestFiles.CONFIG }).start();
		view = WindowRobot.waitForWindow(null);
		app = view.getApplication();
		textArea = view.getMainPane().getMainTextArea();
	}

	@Test
	public void windowIsCentredAndLabelledAndTheSplashIsGone() throws Exception {
		assertTrue(view.getTitle().startsWith("Szövegjelölő"));
		assertEquals("Fájl", view.getMainMenuBar().getFileMenu().getText());
		GraphicsConfiguration gc = view.getGraphicsConfiguration();
		Rectangle bounds = gc.getBounds();
		// The window's horizontal centre must be within 1 pixel of half the screen width.
		assertEquals(bounds.width / 2, view.getX() + view.getWidth() / 2, 1);
		assertEquals("Jelek", view.getMainPane().getSignTree().getModel().getRoot().toString());
		// The sign tree's root must have 13 children.
		assertEquals(13, view.getMainPane().getSignTree().getModel().getChildCount(view.getMainPane().getSignTree().getModel().getRoot()));
		// Gives the queued dispose time to run, then checks that no showing JWindow holds a
		// progress bar, the form of the Preloader splash.
		Thread.sleep(300);
		for (Window window : Window.getWindows()) {
			assertFalse(window instanceof JWindow && window.isShowing() && WindowRobot.find((JWindow) window, JProgressBar.class) != null);
		}
	}

	@Test
	public void annotateByPopupAndShortcutThenUndoRedoAndRemove() throws Exception {
		File doc = new File(TestFiles.corpusCopy("manual", false), "doc01.doc");
		open(doc);
		String text = textArea.getText();
		int szeged = text.indexOf("Szeged,");
		popupAt(0);
		// Only "Sze" is selected, yet hely must cover all six characters of "Szeged", stopping
		// before the comma.
		select(szeged, szeged + 3);
		key(KeyEvent.VK_H);
		assertTrue(annotated("hely", szeged, szeged + 6));

		int name = text.indexOf("Nagy Péter");
		// "agy Pé" is selected and must grow to the whole "Nagy Péter", ten characters from name.
		select(name + 1, name + 7);
		choose(name + 1, "Személynév");
		assertTrue("snapped to the tokens", annotated("szemelynev", name, name + 10));
		select(name, name + 4);
		// "Nagy" nested inside the personal-name span; undo and redo then remove and restore this
		// newest annotation.
		choose(name, "Vezetéknév");
		assertTrue(annotated("vezeteknev", name, name + 4));
		assertTrue(textArea.getHighlighter().getHighlights().length >= 3);
		click(view.getMainMenuBar().getUndoMenuItem());
		assertFalse(annotated("vezeteknev", name, name + 4));
		click(view.getMainMenuBar().getRedoMenuItem());
		assertTrue(annotated("vezeteknev", name, name + 4));

		int size = app.getAnnotations().size();
		// This span runs past name+10, the end of the personal-name span, so it crosses it.
		select(name + 5, name + 20);
		choose(name + 20, "Személynév");
		assertEquals("a crossing span adds nothing", size, app.getAnnotations().size());
		popupAt(0);
		// "Péter" lies inside the personal-name span.
		select(name + 5, name + 10);
		key(KeyEvent.VK_D);
		assertEquals("a root inside a root adds nothing", size, app.getAnnotations().size());


		// The first removal at name+2 takes the inner vezeteknev and the second takes szemelynev,
		// while hely stays.
		popupAt(name + 2);
		click(view.getMainPane().getRemoveSignMenuItem());
		assertFalse(annotated("vezeteknev", name, name + 4));
		assertTrue(annotated("szemelynev", name, name + 10));
		popupAt(name + 2);
		click(view.getMainPane().getRemoveSignMenuItem());
		assertFalse(annotated("szemelynev", name, name + 10));
		assertTrue(annotated("hely", szeged, szeged + 6));
	}

	@Test
	public void saveWritesBothFilesAndReopeningRestoresOrWarnsOnChangedText() throws Exception {
		File doc = new File(TestFiles.corpusCopy("save", false), "doc01.doc");
		open(doc);
		int name = textArea.getText().indexOf("Nagy Péter");
		select(name, name + 10);
		choose(name, "Személynév");
		select(name, name + 4);
		choose(name, "Vezetéknév");
		click(view.getMainMenuBar().getSaveMenuItem());
		List<String> saved = Files.readAllLines(new File(doc + ".annotation").toPath());
		// Lines of the annotation file are tag, start and end separated by tabs.
		assertTrue(saved.contains("vezeteknev\t" + name + "\t" + (name + 4)));
		String anonimised = new String(Files.readAllBytes(new File(doc + ".anonimised").toPath()), Charset.forName("ISO-8859-2"));
		// The vezeteknev span reads "Xxxx" instead of "Nagy", same length, while "Péter" stays.
		assertTrue(anonimised.contains("A feljelentő Xxxx Péter,"));

		open(doc);
		assertTrue(annotated("vezeteknev", name, name + 4));
		assertTrue(view.getMainMenuBar().getFileList().contains(doc.getAbsolutePath()));

		// Appending text changes the document, so reopening must warn and load no annotations.
		try (FileWriter append = new FileWriter(doc, true)) {
			append.write("\nMódosítás.");
		}
		WindowRobot.messages.clear();
		open(doc);
		assertTrue(WindowRobot.messages.toString(), WindowRobot.messages.get(0).contains("checksum"));
		assertEquals(0, app.getAnnotations().size());
		click(view.getMainMenuBar().getRightButton());
		assertTrue("stepping on keeps the unloaded annotations", Files.readAllLines(new File(doc + ".annotation").toPath()).contains(saved.get(1)));
	}

	@Test
	public void stepButtonsSaveAndOpenTheNeighbourFiles() throws Exception {
		File folder = TestFiles.corpusCopy("step", false);
		open(new File(folder, "doc02.doc"));
		int name = textArea.getText().indexOf("Szabó Anna");
		select(name, name + 10);
		choose(name, "Személynév");
		// Stepping right must write doc02's annotation file and open doc03; stepping left reopens
		// doc02 with its annotation.
		click(view.getMainMenuBar().getRightButton());
		assertTrue(view.getTitle().endsWith("doc03.doc"));
		assertTrue(new File(folder, "doc02.doc.annotation").isFile());
		click(view.getMainMenuBar().getLeftButton());
		assertTrue(view.getTitle().endsWith("doc02.doc"));
		assertTrue(annotated("szemelynev", name, name + 10));
	}

	@Test
	public void treeClickTurnsHighlightingOffAndOnAndTooltipShowsThePath() throws Exception {
		open(new File(TestFiles.corpusCopy("tree", false), "doc01.doc"));
		int name = textArea.getText().indexOf("Nagy Péter");
		select(name, name + 10);
		choose(name, "Személynév");
		select(name, name + 4);
		choose(name, "Vezetéknév");
		((annotator.view.CustomToolTipedTextArea) textArea).setCursorPos(name + 1);
		assertEquals("Személynév -> Vezetéknév", textArea.getToolTipText(null));

		int highlighted = textArea.getHighlighter().getHighlights().length;
		// A first click on the row lowers the highlight count, and a second click restores it
		// exactly.
		clickTreeRow("Személynév");
		assertTrue(textArea.getHighlighter().getHighlights().length < highlighted);
		clickTreeRow("Személynév");
		assertEquals(highlighted, textArea.getHighlighter().getHighlights().length);
	}

	@Test
	public void fontChooserChangesTheFontOnlyAfterOk() throws Exception {
		Font before = textArea.getFont();
		// WindowRobot.fontAction is not set here yet, and the font must stay unchanged; only the
		// run that sets the spinner to 20 and clicks OK may change it.
		click(view.getMainMenuBar().getChangeFontMenuItem());
		assertEquals(before, textArea.getFont());
		WindowRobot.fontAction = f -> {
			WindowRobot.find(f, JSpinner.class).setValue(20);
			WindowRobot.button(f, "OK").doClick();
		};
		click(view.getMainMenuBar().getChangeFontMenuItem());
		assertEquals(20, textArea.getFont().getSize());
	}

	@Test
	public void automaticAnnotationSuggestsAndSavesWithTheModels() throws Exception {
		TestFiles.trainModels();
		String script = new String(Files.readAllBytes(new File(TestFiles.CONFIG).toPath()), "UTF-8");
		// Writes a copy of the configuration with automatic annotation switched on, then starts a
		// second window with the trained models.
		Files.write(new File("config/auto.js").toPath(),
				script.replace("config.setAutomaticAnnotation(false);", "config.setAutomaticAnnotation(true);").getBytes("UTF-8"));
		new Launcher(new String[] { "-gui", "config/auto.js", TestFiles.MODEL, TestFiles.MULTI_MODEL }).start();
		MainView auto = WindowRobot.waitForWindow(view);
		File doc = new File(TestFiles.corpusCopy("auto", false), "doc01.doc");
		WindowRobot.nextFile = doc;
		// Opening alone must yield suggestions and an annotation file holding the personal name
		// (10 characters) and the organisation span (25 characters, the length of "Szegedi
		// Rendőrkapitányság").
		onEdt(() -> {
			auto.getMainMenuBar().getOpenMenuItem().doClick();
			return null;
		});
		assertTrue(WindowRobot.suggestions > 0);
		List<String> saved = Files.readAllLines(new File(doc + ".annotation").toPath());
		String text = auto.getMainPane().getMainTextArea().getText();
		int name = text.indexOf("Nagy Péter");
		int org = text.indexOf("Szegedi Rendőrkapitányság feljelentést");
		assertTrue(saved.toString(), saved.contains("szemelynev\t" + name + "\t" + (name + 10)));
		assertTrue(saved.contains("szervezet\t" + org + "\t" + (org + 25)));
		// Disposes the second window so that only the shared window stays open.
		onEdt(() -> {
			auto.dispose();
			return null;
		});
	}

	private static void open(File file) throws Exception {
		WindowRobot.nextFile = file;
		click(view.getMainMenuBar().getOpenMenuItem());
	}

	private static void click(JMenuItem item) throws Exception {
		onEdt(() -> {
			item.doClick();
			return null;
		});
	}

	private static void click(javax.swing.JButton button) throws Exception {
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	private static void select(int start, int end) throws Exception {
		onEdt(() -> {
			textArea.select(start, end);
			return null;
		});
	}

	/** A right click at the text position opens the sign popup there. */
	private static void popupAt(int pos) throws Exception {
		// A right-button press one pixel inside the character's box, flagged as a popup trigger.
		onEdt(() -> {
			Rectangle at = textArea.modelToView(pos);
			textArea.dispatchEvent(new MouseEvent(textArea, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, at.x + 1, at.y + 1, 1, true, MouseEvent.BUTTON3));
			return null;
		});
	}

	/** Right click at pos, then the popup item of the sign. */
	private static void choose(int pos, String signName) throws Exception {
		popupAt(pos);
		onEdt(() -> {
			JMenuItem chosen = null;
			// Items are matched by their text; if several match, the last one wins.
			for (JMenuItem item : view.getMainPane().getMenuMarkup().keySet()) {
				if (item.getText().equals(signName)) {
					chosen = item;
				}
			}
			assertNotNull(signName + " is offered", chosen);
			chosen.doClick();
			// Closes the popup so the next action starts with no menu open.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
	}

	private static void key(int keyCode) throws Exception {
		onEdt(() -> {
			// Closes any open menu first, then sends Ctrl plus the key as a key release.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			textArea.dispatchEvent(new KeyEvent(textArea, KeyEvent.KEY_RELEASED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK, keyCode, KeyEvent.CHAR_UNDEFINED));
			return null;
		});
	}

	private static void clickTreeRow(String name) throws Exception {
		onEdt(() -> {
			JTree tree = view.getMainPane().getSignTree();
			// Row 0 is the root and is skipped; every row whose node text matches is clicked at
			// its centre.
			for (int row = 1; row < tree.getRowCount(); row++) {
				if (tree.getPathForRow(row).getLastPathComponent().toString().equals(name)) {
					Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
							r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
				}
			}
			return null;
		});
	}

	private static boolean annotated(String tag, int start, int stop) throws Exception {
		return onEdt(() -> {
			for (Annotation a : app.getAnnotations()) {
				// Only start annotations are checked, and each is compared, together with the
				// position of its pair annotation, against start and stop.
				if (a.isStart() && a.getSign().getTag().equals(tag) && a.getPosition() == start
						&& a.getPairAnnotation().getPosition() == stop) {
					return true;
				}
			}
			return false;
		});
	}
}
