/*
 * Prepares the working folder the tests run in: it copies the config folder from basedir, makes
 * fresh copies of the sample corpus under corpora/, trains the two models at most once per JVM,
 * and captures standard output. The path constants are relative, so they resolve against the
 * working folder.
 */
package annotator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The tests run in target/test-work (see pom.xml): this copies config/ there, gives copies of the
 * sample corpus and trains the two models once for all tests.
 */
public class TestFiles {

	public static final String CONFIG = "config/config.js";
	public static final String MODEL = "model/police.model";
	public static final String MULTI_MODEL = "model/police.multimodel";

	/**
	 * Set only when both model files exist after a run, so a failed training is tried again by the
	 * next caller.
	 */
	private static boolean trained = false;

	public static void prepare() throws IOException {
		// Existing files are overwritten on every call, so each test starts from the project's
		// configuration.
		copy(Paths.get(System.getProperty("basedir"), "config"), Paths.get("config"));
	}

	/**
	 * A fresh copy of the sample corpus (.doc and .annotation files) in a new folder.
	 */
	public static File corpusCopy(String name, boolean withAnnotations) throws IOException {
		prepare();
		Path target = Paths.get("corpora", name);
		if (Files.exists(target)) {
			try (Stream<Path> old = Files.walk(target)) {
				// Paths are sorted in reverse, so deeper entries come before their folder and each
				// folder is already empty when it is deleted.
				old.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(target);
		try (Stream<Path> files = Files.list(corpus().toPath())) {
			for (Path f : (Iterable<Path>) files::iterator) {
				// Without annotations only .doc files are copied, leaving the writing of
				// annotation files to the code under test.
				if (withAnnotations || f.toString().endsWith(".doc")) {
					Files.copy(f, target.resolve(f.getFileName()));
				}
			}
		}
		return target.toFile();
	}

	public static File corpus() {
		return new File(System.getProperty("basedir"), "src/test/resources/corpus");
	}

	/**
	 * The lock and the flag make concurrent or repeated callers share one training run.
	 */
	public static synchronized void trainModels() throws Exception {
		prepare();
		if (!trained) {
			// Training takes ten arguments: the corpus, the intermediate files, the configuration,
			// the two CRF parameter files, and the two model outputs.
			Main.main(new String[] { "-train", corpus().getPath(), "model/police.iob", CONFIG, "model/police.pos",
					"model/police_er.iob", "config/crf_first_level.params", "config/crf_second_level.params", MODEL, MULTI_MODEL });
			trained = new File(MODEL).isFile() && new File(MULTI_MODEL).isFile();
		}
	}

	/**
	 * What the task printed on the standard output.
	 */
	public static String stdout(ThrowingRunnable task) throws Exception {
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The captured stream is written and read as UTF-8, so non-ASCII output survives the round
		// trip.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			task.run();
		} finally {
			// Restored in finally, so a failing task still leaves System.out working for later
			// tests.
			System.setOut(original);
		}
		return out.toString("UTF-8");
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}

	private static void copy(Path from, Path to) throws IOException {
		Files.createDirectories(to);
		try (Stream<Path> files = Files.list(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, to.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
