/*
 * Starts the desktop annotator on its own thread. run sets the system look and feel, starts a
 * Preloader on a separate thread and loads the Configuration. It then fixes the display order of
 * the sign categories and wires the Application, its MainActionListener and the MainView together.
 * Finally it centres and shows the window and stops the preloader. Any failure along the way is
 * caught, reported in an error dialog with its stack trace, and ends the process.
 */
package annotator;

import annotator.eventListener.MainActionListener;
import annotator.label.TextLabel;
import annotator.view.MainView;
import annotator.view.Preloader;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class Launcher extends Thread {

	/**
	 * Relative path used when no configuration path is given on the command line, so it resolves
	 * against the working directory.
	 */
	public static final String CONFIG_FILE_NAME = "config/config.js";
	private String[] args;

	public Launcher(String[] args) {
		this.args = args;
	}

	@Override
	public void run() {
		Configuration config = null;
		TextLabel labels = null;
		SignTree signs = null;
		Application application = null;
		MainActionListener actionListener = null;
		MainView view = null;

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			Preloader p = new Preloader();
			new Thread(p).start();
			// The configuration path is args[1] only when at least two arguments are given;
			// args[0] is not read here.
			config = new Configuration(args.length > 1 ? args[1] : CONFIG_FILE_NAME, true);
			labels = config.getLabels();
			signs = config.getSigns();
			// Location of the recent-files list in the user's home directory, which is handed to
			// the view created below.
			File recentState = new File(System.getProperties().get("user.home") + File.separator + "TextAnnotatorRecentFiles.txt");
			// default child order of the sign categories
			Map<String, Comparator<String>> comparatorMap = new TreeMap<String, Comparator<String>>();
			// Each key is a parent sign and the array is the display order of its children;
			// the Application.ROOT_ID entry orders the top-level categories.
			comparatorMap.put(Application.ROOT_ID, new NodeComparator(new String[] { "szemelynev", "datum", "szervezet", "hely", "eljaras", "telefonszam", "emailcim", "bankjegy", "kozleszkoz", "okmany", "gyunynev", "buncslekmeny", "szamla", "torlendo" }));
			comparatorMap.put("bankjegy", new NodeComparator(new String[] { "bankjegy_azonosito", "penznem", "cimlet" }));
			comparatorMap.put("buncslekmeny", new NodeComparator(new String[] { "paragrafus", "bekezdesbe_utkozo", "bekezdes_minosulo", "pont",
					"buncselekmeny_megnevezes" }));
			comparatorMap.put("datum", new NodeComparator(new String[] { "ev", "honap", "nap" }));
			comparatorMap.put("eljaras", new NodeComparator(new String[] { "eljaras_sajatszam", "eljaras_minosites", "eljaras_kuldo_neve", "eljaras_kuldo_szama",
					"eljaras_eljaro_neve", "eljaras_eljaro_szama", "eljaras_jelleg", "eljaras_fedonev" }));
			comparatorMap.put("hely", new NodeComparator(new String[] { "varos", "utca", "hazszam", "iranyitoSzam", "orszag" }));
			comparatorMap.put("kozleszkoz", new NodeComparator(new String[] { "kozlekedes_azonosotoszam", "kozlekedes_gyartmany", "kozlekedes_tipus", "kozlekedes_kategoria" }));
			comparatorMap.put("szemelynev", new NodeComparator(new String[] { "vezeteknev", "keresztnev", "elotag", "rovidnev" }));
			comparatorMap.put("telefonszam", new NodeComparator(new String[] { "korzetkod", "hivoszam", "orszagkod" }));
			
			// Application gets the labels and signs from the same Configuration, so it shares the
			// objects the script filled.
			application = new Application(labels, signs, comparatorMap, config, false);
			if (config.isAutomaticAnnotation()) {
				application.setCRFCombination("portioned");
				application.setRBVSCRF("rbcrf");
				// Automatic annotation needs at least four arguments. With fewer, reading args[2]
				// or args[3] throws ArrayIndexOutOfBoundsException, which the catch below turns
				// into the error dialog and exit.
				application.setModelname(args[2]);
				application.setMultimodelname(args[3]);
			}
			application.setConsole(false);
			actionListener = new MainActionListener(application, config.isShowPopUp());
			view = new MainView(application, actionListener, labels, recentState);
			application.setReplaceMap(config.getReplaceMap());

			// Registering the main text area with the shared ToolTipManager is what lets that
			// component show tooltips.
			ToolTipManager.sharedInstance().registerComponent(view.getMainPane().getMainTextArea());

			application.setView(view);

			GraphicsConfiguration gc = view.getGraphicsConfiguration();
			Rectangle bounds = gc.getBounds();
			Dimension size = view.getSize();
			// Centres the window on the screen its graphics configuration belongs to. With bounds
			// x 0 and width 1920 and a window 800 wide, x is 0 + 960 - 400 = 560, and the vertical
			// position is worked out the same way.
			view.setLocation((int) (bounds.x + bounds.width / 2 - size.getWidth() / 2), (int) (bounds.y + bounds.height / 2 - size.getHeight() / 2));

			view.setVisible(true);
			// The preloader is stopped only after the main window has been made visible.
			p.stopRun();
		}
		catch (Throwable ex) {
			// labels is null when the failure happened before the configuration was loaded, so
			// fixed English texts are used instead.
			String title = labels == null ? "Internal error" : labels.get("exceptionDialogTitle");
			String message = labels == null ? "Exception occurs." : labels.get("exceptionDialogMessage");

			StringWriter stackTrace = new StringWriter();
			PrintWriter w = new PrintWriter(new BufferedWriter(stackTrace));
			ex.printStackTrace(w);
			w.close();
			// view may still be null here, in which case the dialog is shown without an owner
			// window.
			JOptionPane.showMessageDialog(view, message + "\n\n" + stackTrace.toString(), title, JOptionPane.ERROR_MESSAGE);
			// The exit ends the whole process with status -1, including the preloader thread.
			System.exit(-1);
		}
	}

	private class PreloadThread extends Thread {
		private Preloader p = null;

		@Override
		public void run() {
			p = new Preloader();

			new Thread(p).start();
		}

		/**
		 * Must only be called after run has executed, because p is created there; calling it
		 * earlier throws NullPointerException.
		 */
		public void sendStop() {
			p.stopRun();
		}
	}

}
