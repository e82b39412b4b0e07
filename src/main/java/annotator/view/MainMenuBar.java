/*
 * Builds the menu bar: a File menu with open, save, exit and up to FILELISTSIZE recent files, an
 * Edit menu with undo, redo and font change, and two arrow buttons. Every item forwards its events
 * to one shared action listener. Items are created lazily, and each getter returns the same
 * instance on later calls. Recent files live in a small ring buffer: addToFileList fills it,
 * updateFileMenu turns it into menu items, and getFileList and setFileList convert it to and from
 * a list of paths.
 */
package annotator.view;

import annotator.eventListener.MainActionListener;
import annotator.label.TextLabel;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class MainMenuBar extends JMenuBar implements Serializable {

	private static final long serialVersionUID = -7880344310271475394L;

	private MainActionListener actionListener;

	private TextLabel labels;

	private JMenu editMenu = null;

	private JButton leftButton = null;

	private JButton rightButton = null;

	private JMenu fileMenu = null;

	private JMenuItem openMenuItem = null;

	private JMenuItem saveMenuItem = null;

	private JMenuItem saveAsMenuItem = null;

	private JMenuItem exitMenuItem = null;

	private JMenuItem cutMenuItem = null;

	private JMenuItem copyMenuItem = null;

	private JMenuItem pasteMenuItem = null;

	private JMenuItem undoMenuItem = null;

	private JMenuItem redoMenuItem = null;

	private JMenuItem changeFontMenuItem = null;

	public static final int FILELISTSIZE = 2;

	/**
	 * Ring buffer of recent files; fileListIdx marks the newest entry and stays -1 until a file is
	 * added.
	 */
	private File[] fileList = new File[FILELISTSIZE];

	private int fileListIdx = -1;

	/**
	 * Maps each recent-file item now shown in the File menu to its file, with keys matched by item
	 * text.
	 */
	private Map<JMenuItem, File> menuItem2FileMap;

	public MainMenuBar(final MainActionListener listener, final TextLabel labels) {

		actionListener = listener;
		this.labels = labels;

		// Created here so getMenuItem2FileMap returns an empty map rather than null before any
		// recent file is listed.
		menuItem2FileMap = new TreeMap<JMenuItem, File>(
				new JMenuItemComparator());

		add(getFileMenu());
		add(getEditMenu());
		add(getLeftButton());
		add(getRightButton());

	}

	/**
	 * This method initializes leftButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getLeftButton() {
		if (leftButton == null) {
			leftButton = new JButton();
			leftButton.setText(labels.get("<-"));
			leftButton.addActionListener(actionListener);
			// Starts disabled, as do the right button and the save item.
			leftButton.setEnabled(false);
		}
		return leftButton;
	}

	/**
	 * This method initializes rightButton
	 * 
	 * @return javax.swing.JButton
	 */
	public JButton getRightButton() {
		if (rightButton == null) {
			rightButton = new JButton();
			rightButton.setText(labels.get("->"));
			rightButton.addActionListener(actionListener);
			rightButton.setEnabled(false);
		}
		return rightButton;
	}

	/**
	 * This method initializes fileMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getFileMenu() {

		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setText(labels.get("fileMenu"));
			fileMenu.add(getOpenMenuItem());
			fileMenu.add(getSaveMenuItem());
			fileMenu.add(getExitMenuItem());

			// During construction fileListIdx is still -1, so this adds nothing; recent files
			// appear only through a later updateFileMenu.
			updateFileMenuFiles();
		}

		return fileMenu;
	}

	private void updateFileMenuFiles() {

		// Passes whenever fileListIdx is non-negative, that is, once at least one file has been
		// recorded.
		if (0 <= fileListIdx && fileListIdx - FILELISTSIZE < fileListIdx) {

			// A fresh map, so items removed from the menu by removeAll leave no stale entries.
			menuItem2FileMap = new TreeMap<JMenuItem, File>(
					new JMenuItemComparator());
			fileMenu.addSeparator();

			for (int i = fileListIdx; 0 <= fileListIdx
					&& fileListIdx - FILELISTSIZE < i; --i) {

				// Walks FILELISTSIZE slots back from the newest and wraps negative indices. With
				// fileListIdx 0 it visits slot 0 and then slot -1+2 = 1, so the newest file is
				// listed first.
				int idx = i < 0 ? i + FILELISTSIZE : i;

				// Slots never filled are null and skipped, for example when only one file has been
				// added.
				if (fileList[idx] != null) {
					JMenuItem fileListMenuItem = new JMenuItem();
					fileListMenuItem.setText(fileList[idx].getName());
					fileListMenuItem.addActionListener(actionListener);
					fileMenu.add(fileListMenuItem);
					// The key matches by displayed name, so two files with the same name in
					// different folders share one entry.
					menuItem2FileMap.put(fileListMenuItem, fileList[idx]);
				}

			}

		}

	}

	public void updateFileMenu() {

		// getFileMenu guarantees the menu exists, so the field can be used directly below.
		// removeAll also drops the old recent-file items and separator before they are rebuilt.
		getFileMenu().removeAll();

		fileMenu.add(getOpenMenuItem());
		fileMenu.add(getSaveMenuItem());
		fileMenu.add(getExitMenuItem());

		updateFileMenuFiles();

	}

	public Map<JMenuItem, File> getMenuItem2FileMap() {
		return menuItem2FileMap;
	}

	/**
	 * This method initializes editMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getEditMenu() {
		if (editMenu == null) {
			editMenu = new JMenu();
			editMenu.setText(labels.get("editMenu"));
			editMenu.add(getUndoMenuItem());
			editMenu.add(getRedoMenuItem());
			editMenu.add(getChangeFontMenuItem());
		}
		return editMenu;
	}

	/**
	 * This method initializes openMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getOpenMenuItem() {
		if (openMenuItem == null) {
			openMenuItem = new JMenuItem();
			openMenuItem.setText(labels.get("openMenuItem"));
			openMenuItem.addActionListener(actionListener);
		}
		return openMenuItem;
	}

	/**
	 * This method initializes saveMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSaveMenuItem() {
		if (saveMenuItem == null) {
			saveMenuItem = new JMenuItem();
			saveMenuItem.setText(labels.get("saveMenuItem"));
			saveMenuItem.addActionListener(actionListener);
			saveMenuItem.setEnabled(false);
		}
		return saveMenuItem;
	}

	/**
	 * This method initializes saveAsMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getSaveAsMenuItem() {
		if (saveAsMenuItem == null) {
			saveAsMenuItem = new JMenuItem();
			saveAsMenuItem.setText(labels.get("saveAsMenuItem"));
			saveAsMenuItem.addActionListener(actionListener);
			saveAsMenuItem.setEnabled(false);
		}
		return saveAsMenuItem;
	}

	/**
	 * This method initializes exitMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getExitMenuItem() {
		if (exitMenuItem == null) {
			exitMenuItem = new JMenuItem();
			exitMenuItem.setText(labels.get("exitMenuItem"));
			exitMenuItem.addActionListener(actionListener);
		}
		return exitMenuItem;
	}

	/**
	 * This method initializes undoMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getUndoMenuItem() {
		if (undoMenuItem == null) {
			undoMenuItem = new JMenuItem();
			undoMenuItem.setText(labels.get("undoMenuItem"));
			// The final true makes Ctrl+Z fire on key release rather than on key press; redo is
			// set up the same way.
			undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					java.awt.event.KeyEvent.VK_Z,
					java.awt.event.InputEvent.CTRL_MASK, true));
			undoMenuItem.addActionListener(actionListener);
		}
		return undoMenuItem;
	}

	/**
	 * This method initializes redoMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getRedoMenuItem() {
		if (redoMenuItem == null) {
			redoMenuItem = new JMenuItem();
			redoMenuItem.setText(labels.get("redoMenuItem"));
			redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(
					java.awt.event.KeyEvent.VK_Y,
					java.awt.event.InputEvent.CTRL_MASK, true));
			redoMenuItem.addActionListener(actionListener);
		}
		return redoMenuItem;
	}

	/**
	 * This method initializes changeFontMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getChangeFontMenuItem() {
		if (changeFontMenuItem == null) {
			changeFontMenuItem = new JMenuItem();
			changeFontMenuItem.setText(labels.get("changeFontMenuItem"));
			changeFontMenuItem.addActionListener(actionListener);
		}
		return changeFontMenuItem;
	}

	/**
	 * This method initializes cutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCutMenuItem() {
		if (cutMenuItem == null) {
			cutMenuItem = new JMenuItem();
			cutMenuItem.setText(labels.get("cutMenuItem"));
			cutMenuItem.addActionListener(actionListener);
		}
		return cutMenuItem;
	}

	/**
	 * This method initializes copyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getCopyMenuItem() {
		if (copyMenuItem == null) {
			copyMenuItem = new JMenuItem();
			copyMenuItem.setText(labels.get("copyMenuItem"));
			copyMenuItem.addActionListener(actionListener);
		}
		return copyMenuItem;
	}

	/**
	 * This method initializes pasteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	public JMenuItem getPasteMenuItem() {
		if (pasteMenuItem == null) {
			pasteMenuItem = new JMenuItem();
			pasteMenuItem.setText(labels.get("pasteMenuItem"));
			pasteMenuItem.addActionListener(actionListener);
		}
		return pasteMenuItem;
	}

	public void addToFileList(final File file) {
		for (int i = 0; i < fileList.length; ++i) {
			// A file that is already listed, either as the same object or by the same absolute
			// path, leaves the buffer and its order unchanged.
			if (fileList[i] != null
					&& (fileList[i] == file || fileList[i].getAbsolutePath()
							.equals(file.getAbsolutePath()))) {
				return;
			}
		}

		// Advances modulo FILELISTSIZE, so once the buffer is full the oldest entry is
		// overwritten. With A in slot 0 and B in slot 1, adding C puts it in slot 0 and sets
		// fileListIdx to 0.
		fileListIdx = (fileListIdx + 1) % FILELISTSIZE;
		fileList[fileListIdx] = file;
	}

	/**
	 * Returns the absolute paths oldest first, the order setFileList needs so that the same file
	 * ends up newest.
	 */
	public Vector<String> getFileList() {

		Vector<String> ret = new Vector<String>();
		for (int i = fileListIdx; 0 <= fileListIdx
				&& fileListIdx - FILELISTSIZE < i; --i) {

			// Uses the same backward wraparound walk as updateFileMenuFiles, collecting the newest
			// path first.
			int idx = i < 0 ? i + FILELISTSIZE : i;

			if (fileList[idx] != null) {
				ret.add(fileList[idx].getAbsolutePath());
			}

		}

		// reverse elements in ret
		for (int i = 0; i < ret.size() / 2; ++i) {
			// Swaps mirrored pairs up to the middle: after adding A then B, the walk yields [B, A]
			// and the result is [A, B].
			String tmp = ret.get(i);
			ret.set(i, ret.get(ret.size() - 1 - i));
			ret.set(ret.size() - 1 - i, tmp);
		}

		return ret;
	}

	public void setFileList(final Vector<String> list) {
		// Takes at most FILELISTSIZE paths from the front, each through addToFileList, so
		// duplicates are skipped and the last one taken becomes newest. A null list adds nothing,
		// and the menu shows the files only after updateFileMenu runs.
		for (int i = 0; list != null && i < list.size()
				&& i < MainMenuBar.FILELISTSIZE; ++i) {
			addToFileList(new File(list.get(i)));
		}
	}

}
