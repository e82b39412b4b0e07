/*
 * Runs the main method of each helper in package test against files placed in the relative folders
 * it reads, and checks one line of what it prints. copy brings a corpus file into such a folder.
 */
package test;

import static org.junit.Assert.assertTrue;

import annotator.TestFiles;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The helpers of package test, each on the files it reads from its fixed relative paths.
 */
public class HelpersTest {

	/**
	 * Copies a corpus file to a relative path, creating its folders and replacing a copy left by
	 * an earlier run.
	 */
	private static File copy(String corpusFile, String to) throws Exception {
		File target = new File(to);
		target.getParentFile().mkdirs();
		Files.copy(new File(TestFiles.corpus(), corpusFile).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	@Test
	public void exampleGetterPrintsTheCollectedSignsOfTheTrainFiles() throws Exception {
		TestFiles.prepare();
		// The document goes into train_files together with its annotation file.
		copy("doc01.doc", "train_files/doc01.doc");
		copy("doc01.doc.annotation", "train_files/doc01.doc.annotation");
		assertTrue(TestFiles.stdout(() -> ExampleGetter.main(new String[0])).contains("eljaras_eljaro_szama -> 2300/2006"));
	}

	@Test
	public void regexpGetterPrintsThePhoneNumbersOfThePredictionFolder() throws Exception {
		copy("doc01.doc", "prediction/doc01.doc");
		// The expected text keeps the two spaces after the equals sign and the trailing comma, as
		// printed.
		assertTrue(TestFiles.stdout(() -> RegexpGetter.main(new String[0])).contains("hit =  06-30/100-1000,"));
	}

	@Test
	public void testPrintsTheDatePatternGroups() throws Exception {
		assertTrue(TestFiles.stdout(() -> test.Test.main(new String[0])).contains("matcher.group(3 - ev) = 2007"));
	}

	@Test
	public void iobDebuggerComparesTheRuleTagsWithTheLabels() throws Exception {
		// trainModels writes model/police_er.iob, and IOBDebugger is given a copy whose name
		// starts with an underscore.
		TestFiles.trainModels();
		Files.copy(new File("model/police_er.iob").toPath(), new File("model/_police_er.iob").toPath(), StandardCopyOption.REPLACE_EXISTING);
		String out = TestFiles.stdout(() -> IOBDebugger.main(new String[0]));
		assertTrue(out, out.contains("eljaras _ p(100.000), r(100.000), F(100.000)"));
	}

	@Test
	public void unAnonimisatorCountsTheAnonymisedNames() throws Exception {
		// Two name lines are written; the printed size -> 1 shows that one name is taken from
		// them.
		Files.write(new File("nameList.txt").toPath(), "Kovács János (tanú)\nx.y (z)\n".getBytes("ISO-8859-2"));
		new File("test_files").mkdir();
		Files.write(new File("test_files/a.doc").toPath(), "A Vvvv Kkkk tanú és Vvv Kk.\nVv K\n".getBytes("ISO-8859-2"));
		String out = TestFiles.stdout(() -> UnAnonimisator.main(new String[0]));
		assertTrue(out, out.contains("size -> 1") && out.contains("i = 2"));
	}

	@Test
	public void fMeasureGetterPrintsTheValuesAfterTheLastEqualsSign() throws Exception {
		new File("data").mkdir();
		// Only the first line holds an equals sign; the text after its last one, 84.7, must be the
		// whole output.
		Files.write(new File("data/stat").toPath(), "Recall = 90.0 - F = 84.7\nnincs\n".getBytes());
		assertTrue(TestFiles.stdout(() -> FMeasureGetterFromStat.main(new String[0])).equals("84.7" + System.lineSeparator()));
	}
}
