package annotator;

import annotator.view.MainView;

import java.io.File;

/**
 * Run by WindowProcessTest in a JVM of its own, as the window ends it with System.exit:
 * "exit FILE" opens the file and chooses File > Exit, "start CONFIG" starts the window on the
 * configuration. The message boxes are printed.
 */
public class WindowDriver {

	public static void main(String[] args) throws Exception {
		// Both modes hand args[1] to the next file chooser; in start mode args[1] is the
		// configuration.
		WindowRobot.nextFile = new File(args[1]);
		if (args[0].equals("exit")) {
			Main.main(new String[] { "-gui", TestFiles.CONFIG });
			MainView view = WindowRobot.waitForWindow(null);
			WindowRobot.onEdt(() -> {
				view.getMainMenuBar().getOpenMenuItem().doClick();
				view.getMainMenuBar().getExitMenuItem().doClick();
				return null;
			});
		} else {
			Main.main(new String[] { "-gui", args[1] });
		}
		// This keeps the JVM alive, so only the window's System.exit ends it before the parent's
		// 60-second wait runs out.
		Thread.sleep(60000);
	}
}
