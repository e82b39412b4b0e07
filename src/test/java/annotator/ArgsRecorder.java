package annotator;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Main class of the stand-in TextAnnotator.jar of MainTest: writes its arguments to started.txt.
 */
public class ArgsRecorder {

	public static void main(String[] args) throws IOException {
		// Written to the working directory, where MainTest polls for it.
		try (FileWriter out = new FileWriter("started.txt")) {
			out.write(String.join(" ", args));
		}
	}
}
