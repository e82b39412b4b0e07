/*
 * Runs WindowDriver in a separate JVM, because File > Exit and a start-up error stop the JVM. Each
 * run gets its own user.home in a new temporary folder, the test class path and basedir. The tests
 * then check the exit code, the captured output and the files left in the home folder.
 */
package annotator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The window's ends, File > Exit and an error while starting, which stop the JVM: each runs in a
 * JVM of its own.
 */
public class WindowProcessTest {

	@Test
	public void exitKeepsTheRecentFilesInTheHomeFolder() throws Exception {
		File doc = new File(TestFiles.corpusCopy("exit", false), "doc01.doc");
		File home = Files.createTempDirectory(new File(".").toPath(), "home").toFile();
		// A clean exit must give code 0 and write the opened file's absolute path into the recent
		// files list in the home folder.
		assertEquals(0, run(home, "exit", doc.getPath()).exitValue());
		String recent = new String(Files.readAllBytes(new File(home, "TextAnnotatorRecentFiles.txt").toPath()));
		assertEquals(doc.getAbsolutePath(), recent.trim());
	}

	@Test
	public void anErrorWhileStartingShowsTheStackTraceAndExits() throws Exception {
		TestFiles.prepare();
		File home = Files.createTempDirectory(new File(".").toPath(), "home").toFile();
		Process process = run(home, "start", "config/nincs.js");
		String out = new String(process.getInputStream().readAllBytes());
		// A missing configuration makes the window print a message box with the stack trace and
		// end with code 255.
		assertEquals(255, process.exitValue());
		assertTrue(out, out.contains("message box: Exception occurs.") && out.contains("java.io.FileNotFoundException: config/nincs.js"));
	}

	private static Process run(File home, String mode, String file) throws Exception {
		// Uses the surefire class path when it is set and falls back to java.class.path.
		String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home.getAbsolutePath(),
				"-Dbasedir=" + System.getProperty("basedir"), "-cp", classPath, WindowDriver.class.getName(), mode, file)
				.redirectErrorStream(true).start();
		// The child never reads input, so its stdin is closed at once.
		process.getOutputStream().close();
		// The child must end within 60 seconds; WindowDriver's own 60-second sleep means the JVM
		// has to be stopped by the code under test.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		return process;
	}
}
