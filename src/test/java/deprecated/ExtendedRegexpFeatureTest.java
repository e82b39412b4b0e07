/*
 * Builds the IOB and position files from the test corpus with the converter, then feeds both to
 * the rule-based extender and checks that each line gains two columns after its label columns.
 */
package deprecated;

import static org.junit.Assert.assertTrue;

import annotator.TestFiles;

import converter.Annotation2CRF;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class ExtendedRegexpFeatureTest {

	@Test
	public void mainAddsTheTwoRuleBasedColumns() throws Exception {
		TestFiles.prepare();
		new File("erf").mkdir();
		Annotation2CRF.main(new String[] { TestFiles.corpus().getPath(), "erf/train.iob", TestFiles.CONFIG, "erf/positions" });
		// The position file written by the first step is an input here, so the two calls must run
		// in this order.
		ExtendedRegexpFeature.main(new String[] { TestFiles.corpus().getPath(), "erf/positions", "erf/extended.iob", TestFiles.CONFIG });
		List<String> iob = Files.readAllLines(new File("erf/extended.iob").toPath(), Charset.forName("ISO-8859-2"));
		assertTrue(iob.contains("10100 B-eljaras B-eljaras_sajatszam RB_eljaras RB_eljaras_sajatszam"));
		assertTrue(iob.contains("SAJSZAM O O O O"));
	}
}
