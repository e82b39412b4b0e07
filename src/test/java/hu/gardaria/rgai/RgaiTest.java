/*
 * Checks small helpers: a text reader that yields words and a main that prints a fixed file,
 * overlapping substring counting, the text and percent of a progress bar, and the current time.
 */
package hu.gardaria.rgai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import annotator.TestFiles;

import hu.gardaria.rgai.process.ProcessBar;
import hu.gardaria.rgai.string.StringUtil;
import hu.gardaria.rgai.string.TextFile;
import hu.gardaria.rgai.time.Time;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RgaiTest {

	@Test
	public void textFileIteratesLinesOrWordsAndItsMainPrintsTheTrimmedLines() throws Exception {
		// The file sits at the path that TextFile.main reads, which is why main below prints these
		// lines.
		new File("test").mkdir();
		// The lines are egy két with a trailing space, an empty line, a line of two spaces and
		// három.
		Files.write(new File("test/policeNEtest_er.train_topic_f").toPath(), "egy két \n\n  \nhárom\n".getBytes("ISO-8859-2"));
		List<String> words = new ArrayList<String>();
		TextFile tf = new TextFile("test/policeNEtest_er.train_topic_f", "ISO-8859-2", TextFile.Type.WORD, null);
		while (tf.hasNext()) {
			words.add(tf.next());
		}
		// In WORD mode the empty and blank lines give no words.
		assertEquals("[egy, két, három]", words.toString());
		Files.write(new File("test/leading").toPath(), "  \nnégy öt\n".getBytes("ISO-8859-2"));
		tf = new TextFile("test/leading", "ISO-8859-2", TextFile.Type.WORD, null);
		// A leading blank line is skipped as well, so the first word is négy.
		assertEquals("négy", tf.next());
		String n = System.lineSeparator();
		// main prints each line trimmed and keeps the empty ones, four lines in all.
		assertEquals("egy két" + n + n + n + "három" + n, TestFiles.stdout(() -> TextFile.main(new String[0])));
	}

	@Test
	public void occurrencesOverlapAndTheMainCountsOne() throws Exception {
		// aaaa holds aa at 0, 1 and 2, so overlapping matches count 3.
		assertEquals(3, StringUtil.numOfOccurances("aaaa", "aa"));
		assertEquals("1", TestFiles.stdout(() -> StringUtil.main(new String[0])).trim());
	}

	@Test
	public void processBarShowsThePercentAndTimeIsNow() {
		long before = System.currentTimeMillis();
		ProcessBar bar = new ProcessBar(1000, true, "x");
		String text = bar.getBar(250);
		assertTrue(text, text.startsWith("25 %\nrunning since: ") && text.contains("ETA: ") && text.contains("used memory: "));
		// 1 of 3 is 33.33 percent; the 0.05 tolerance accepts the exact value or one rounded to a
		// single decimal.
		assertEquals(33.3, new ProcessBar(3).getPercent(1), 0.05);
		long now = Time.now();
		// Time.now must fall between two readings of the system clock.
		assertTrue(before <= now && now <= System.currentTimeMillis());
	}
}
