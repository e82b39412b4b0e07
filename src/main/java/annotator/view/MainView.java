package annotator.view;

import annotator.Application;
import annotator.eventListener.MainActionListener;
import annotator.label.TextLabel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * This class is a view class of the application.
 * 
 * It extends the functionality of JFrame.
 */
public class MainView extends JFrame implements Serializable {

	/**
	 * An id for serializing this class.
	 */
	private static final long serialVersionUID = 7782226051660277102L;

	private Application application;

	/**
	 * This class manages the actions, whether it is a mouse action, a menu click or another action.
	 */
	private MainActionListener actionListener;

	private TextLabel labels;

	private MainMenuBar mainMenuBar;

	private MainPane mainPane;

	/**
	 * Throws IOException if the recent-files file exists but cannot be read.
	 */
	public MainView(Application app, MainActionListener listener,
			TextLabel labels, final File recentFilesFile) throws IOException {

		super();

		application = app;
		actionListener = listener;
		this.labels = labels;

		// set size on this frame
		this.setSize(800, 600);
		this.setTitle(labels.get("applicationTitle"));
		this.addWindowListener(listener);

		// The menu bar has to be set before updateUndoRedo runs at the end, because that method
		// uses it.
		this.setMainMenuBar(new MainMenuBar(actionListener, labels));
		this.setMainPane(new MainPane(application, actionListener, labels));

		// the file which remembers the list of up to two recently used
		// annotation files
		actionListener.setRecentFilesFile(recentFilesFile);
		if (recentFilesFile.exists()) {
			BufferedReader in = new BufferedReader(new FileReader(
					recentFilesFile));

			Vector<String> fileList = new Vector<String>();
			for (String line = in.readLine(); line != null; line = in
					.readLine()) {
				// Blank lines are skipped; setFileList keeps only the first FILELISTSIZE paths.
				if (line.trim().length() > 0) {
					fileList.add(line);
				}
			}
			in.close();

			getMainMenuBar().setFileList(fileList);
			// Rebuilds the file menu so that the loaded paths appear as items.
			getMainMenuBar().updateFileMenu();
		}

		updateUndoRedo();

	}

	public MainMenuBar getMainMenuBar() {
		return mainMenuBar;
	}

	public void setMainMenuBar(MainMenuBar mainMenuBar) {
		this.mainMenuBar = mainMenuBar;
		this.setJMenuBar(this.mainMenuBar);
	}

	public MainPane getMainPane() {
		return mainPane;
	}

	public void setMainPane(MainPane mainPane) {
		this.mainPane = mainPane;
		this.setContentPane(this.mainPane);
	}

	public TextLabel getLabels() {
		return labels;
	}

	public void setLabels(TextLabel labels) {
		this.labels = labels;
	}

	/**
	 * Matches the enabled state of undo and redo to what the application currently allows.
	 */
	public void updateUndoRedo() {
		if (getApplication().isPossibleUndo()) {
			getMainMenuBar().getUndoMenuItem().setEnabled(true);
		} else {
			getMainMenuBar().getUndoMenuItem().setEnabled(false);
		}
		if (getApplication().isPossibleRedo()) {
			getMainMenuBar().getRedoMenuItem().setEnabled(true);
		} else {
			getMainMenuBar().getRedoMenuItem().setEnabled(false);
		}
	}
	
	public Application getApplication(){
		return application;
	}
	
	public void setApplication(Application application){
		this.application = application;
	}

}
