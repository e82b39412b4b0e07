/*
 * Routes the main window's Swing events to the application: menu and button actions, annotation
 * from the context menu or from keys, tooltip refresh on mouse moves, highlight rebuilds when the
 * table or sign tree changes, and writing the recent-files list on exit. actionPerformed compares
 * the event source by identity with known components and hands off to private handlers. Unmatched
 * menu items fall back to the popup-item and recent-file maps. State shared between calls is the
 * text offset saved when the context menu opens, which sign removal reads later, and the folder
 * last browsed in the open dialog. The showPopUp flag decides whether new annotations go through
 * the suggestion dialog.
 */
package annotator.eventListener;

import annotator.Annotation;
import annotator.Application;
import annotator.view.CustomToolTipedTextArea;
import annotator.view.FontChooser;
import annotator.view.PopCB;
import annotator.view.SignTreeModel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.tree.TreePath;

/**
 * This class realise the Actions for all control elements in Application
 */
public class MainActionListener implements MouseListener, MouseMotionListener, KeyListener, ActionListener, TableModelListener, WindowListener, Serializable{
	private static final long serialVersionUID = 1516189324579563389L;

	/**
	 * <b>application</b> is the reference on the main object.
	 */
	private Application application;

	/**
	 * <b>recentFilesFile</b> - keeps recently opened files in special file.
	 */
	private File recentFilesFile;

	/**
	 * <b>popupMenuPosition</b> keeps a position of the caret on document. 
	 * Using in contextual menu
	 */
	private int popupMenuPosition = 0;

	/**
	 * <b>showPopUp</b> responds to showing of dialog with the suggestions in suggestion mode. 
	 */
	private boolean showPopUp = false; 
	
	/**
	 * Starting folder for the open dialog. It is used only when it names an existing directory,
	 * and it is replaced after each dialog by the folder last browsed.
	 */
	private String currentDirectory = "D:/user/jdoe/WORK/projects/TextAnnotator/gui_test/"; 

	private static int dbg = 0;
	
	/**
	 * This constructor has two parameters:
	 * @param app -- The reference on the main object;
	 * @param showPopUp -- It's responds to showing of dialog with the suggestions in suggestion mode.	
	 */
	public MainActionListener(Application app, boolean showPopUp) {
		super();
		this.showPopUp = showPopUp;
		this.application = app;
	}
	/**
	 * --Getter for <b>recentFilesFile</b>
	 */
	public File getRecentFilesFile() {
		return this.recentFilesFile;
	}

	/**
	 * --Setter for <b>recentFilesFile</b>
	 * @param recentFilesFile
	 */
	public void setRecentFilesFile(File recentFilesFile) {
		this.recentFilesFile = recentFilesFile;
	}
	
	/**
	 * The method return a reference for main object - <b>application</b>.
	 */
	public Application getApplication() {
		return this.application;
	}
		
	/**
	 * The method set a reference for main object - <b>application</b>.
	 */
	public void setApplication(Application application) {
		this.application = application;
	}

	/**
	 * The method return a position of the caret on document.
	 */
	public int getPopupMenuPosition() {
		return this.popupMenuPosition;
	}
	
	/**
	 * The method set a position of the caret on document.
	 */
	public void setPopupMenuPosition(int newPosition) {
		this.popupMenuPosition = newPosition;
	}
	
	/**
	 * generally this is <b>actionPerformed</b> method of {@link java.awt.event.ActionListener}.
	 * Calls for some events which occured from menu items
	 */
	public void actionPerformed(ActionEvent event) {
		// Sources are matched by reference, so a branch fires only for the exact component
		// instance the view returns now. The generic JMenuItem test comes last, so it sees only
		// items not matched above.
		if (event.getSource() == getApplication().getView().getMainMenuBar().getExitMenuItem()) {
			exitMenuItemActionPerformed(getApplication().isChangedAnnotations());
		} else if (event.getSource() == getApplication().getView().getMainMenuBar().getOpenMenuItem()) {
			openMenuItemActionPerformed(getApplication().isChangedAnnotations());
		} else if (event.getSource() == getApplication().getView().getMainMenuBar().getSaveMenuItem()) {
			saveMenuItemActionPerformed();
		} else if (event.getSource() == getApplication().getView().getMainMenuBar().getUndoMenuItem()) {
			undoMenuItemActionPerformed();
		} else if (event.getSource() == getApplication().getView().getMainMenuBar().getRedoMenuItem()) {
			redoMenuItemActionPerformed();
		} else if (event.getSource() == getApplication().getView().getMainMenuBar().getChangeFontMenuItem()) {
			changeFontMenuItemActionPerformed();
		} else if (event.getSource() == getApplication().getView().getMainPane().getRemoveSignMenuItem()) {
			removeSignMenuItemActionPerformed();
		} else if (event.getSource() == getApplication().getView().
				getMainMenuBar().getLeftButton()) {
			stepButtonItemActionPerformed(-1);
		} else if (event.getSource() == getApplication().getView().
				getMainMenuBar().getRightButton()) {
			stepButtonItemActionPerformed(1);			
		} else if (event.getSource() instanceof JMenuItem) {
			// Popup annotation items are found by scanning the keys of the item-to-tag map, and
			// the loop stops at the first match.
			for (JMenuItem popupMenuItem: getApplication().getView().getMainPane().getMenuMarkup().keySet()) {
			   if (event.getSource() == popupMenuItem) {
				   popupMenuItemActionPerformed(popupMenuItem);
				   break;
			   }
			}
			// Recent-file items map to files. After the save prompt, a file that no longer exists
			// is reported and nothing is loaded.
			for (JMenuItem fileMenuItem: getApplication().getView().getMainMenuBar().getMenuItem2FileMap().keySet()) {
				if (event.getSource() == fileMenuItem) {
					if (getApplication().isChangedAnnotations()) {
						reinforceUnsaving();
					}
					File file = getApplication().getView().getMainMenuBar().getMenuItem2FileMap().get(fileMenuItem);
					if (!file.isFile()) {
						JOptionPane.showMessageDialog(this.application.getView(), "The file you want to open does not exists!", "Read error", JOptionPane.ERROR_MESSAGE);        			
						return;
					} 
					if (file.getName().endsWith(".doc") || file.getName().endsWith(".txt")) {
						// The extension is kept as the last four characters, dot included; for
						// example "notes.txt" gives ".txt". Any other name leaves the previous
						// extension in place.
						getApplication().setExtension(file.getName().substring(file.getName().length()-4));
					}
					// Unlike the open-dialog path, this does not add the file to the recent list
					// again or rebuild the file menu.
					getApplication().loadDocument(file);
					getApplication().getView().getMainMenuBar().getSaveMenuItem().setEnabled(true);
					getApplication().getView().getMainMenuBar().getSaveAsMenuItem().setEnabled(true);
					getApplication().getView().getMainPane().getSignTree().setEnabled(true);
					getApplication().enableStepButtons();

					break;
				}
			}
		}
	}

	/**
	 * The method pop up the confirmation dialog and is called when it's necessary to confirm a save the data.
	 */	
	private void reinforceUnsaving() {
		// Button texts come from the view's label map. The first choice has index 0, which equals
		// YES_OPTION.
		String[] choices = {
                getApplication().getView().getLabels().get("yes"), 
                getApplication().getView().getLabels().get("no")
                };
        int reply = JOptionPane.showOptionDialog(getApplication().getView(),
        		getApplication().getView().getLabels().get("saveConfirmMessage"),
        		getApplication().getView().getLabels().get("saveConfirmTitle"), 
        		JOptionPane.YES_NO_OPTION, 
        		JOptionPane.PLAIN_MESSAGE,
                null,     //don't use a custom Icon
                choices,  
                null);
        // Any other reply, including closing the dialog with -1, skips saving. The caller carries
        // on either way.
        if (reply == JOptionPane.YES_OPTION) {
             getApplication().saveDocument();
        }			
	}
	
	/**
	 * <p>The <b>exitMenuItemActionPerformed</b> method do:</p>
	 * <UL>
	 * 	<LI>writes the recent files list in recentFilesFile;</LI>
	 *  <LI>close the application.</LI>
	 * </UL>	
	 */
	private synchronized void exitMenuItemActionPerformed(boolean isChanged) {
		// The save prompt comes first, so an accepted save happens before the list is written and
		// the program ends.
		if (isChanged) {
			reinforceUnsaving();
		}
		try {
			// Create file 
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(getRecentFilesFile())));
			Vector<String> fileList = getApplication().getView().getMainMenuBar().getFileList(); 
			for (int i=0; i<fileList.size(); i++) {
				out.println(fileList.get(i));				
			}

			//Close the output stream
			out.close();
		} catch (IOException e) {
			// An IOException is only printed, so a failed write never stops the exit.
			e.printStackTrace();
		}
		// The program ends with status 0 whether or not the list was written or the save was
		// accepted.
		System.exit(0);
	}

	/**
	 * <b>openMenuItemActionPerformed</b> choose and open the file 
	 */
	private synchronized void openMenuItemActionPerformed(boolean isChanged) {
		if (isChanged) {
			reinforceUnsaving();
		}
		JFileChooser fileChooser = new JFileChooser();
		// The remembered folder is used only if it still exists as a directory.
		if (!currentDirectory.equals("") && new File(currentDirectory).isDirectory() ) {
			fileChooser.setCurrentDirectory(new File(currentDirectory));
		}
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Text files as txt","txt", "text"));
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter("Text files as doc","doc", "text"));
		int returnVal = fileChooser.showOpenDialog(getApplication().getView().getContentPane());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			if (fileChooser.getSelectedFile().getName().endsWith(".doc") || 
					fileChooser.getSelectedFile().getName().endsWith(".txt")) {
				// Same four-character extension rule as for recent-file items.
				getApplication().setExtension(fileChooser.getSelectedFile().getName().substring(fileChooser.getSelectedFile().getName().length()-4));
			}
			getApplication().loadDocument(fileChooser.getSelectedFile());
			// The file is added to the recent list and the File menu is rebuilt so the entry
			// shows. Saving, the sign tree and the step buttons are enabled only after a document
			// is loaded.
			getApplication().getView().getMainMenuBar().addToFileList(fileChooser.getSelectedFile());
			getApplication().getView().getMainMenuBar().updateFileMenu();
			getApplication().getView().getMainMenuBar().getSaveMenuItem().setEnabled(true);
			getApplication().getView().getMainMenuBar().getSaveAsMenuItem().setEnabled(true);
			getApplication().getView().getMainPane().getSignTree().setEnabled(true);
			getApplication().enableStepButtons();
		}	
		// This runs even when the dialog is cancelled, so the next open dialog starts in the
		// folder the user last browsed.
		currentDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
	}

	/**
	 * <b>saveMenuItemActionPerformed</b> saves main text with annotations in appropriate file
	 */
	private synchronized void saveMenuItemActionPerformed() {
		this.application.saveDocument();
	}

	/**
	 * <p>The <b>undoMenuItemActionPerformed</b> call the main method for undo and is responds to the corrected visual value.</p>
	 * didn't have the parameters.
	 */
	private void undoMenuItemActionPerformed() {
		// Availability is checked first, so doUndo is called only when an undo exists. The view
		// then refreshes its undo and redo state.
		if (this.application.isPossibleUndo()) {
			this.application.doUndo();
			this.application.getView().updateUndoRedo();
		} 
	}

	/**
	 * <p>The <b>redoMenuItemActionPerformed</b> call the main method for redo and is responds to the corrected visual value.</p>
	 * didn't have the parameters.
	 */
	private void redoMenuItemActionPerformed() {
		// Mirrors undo: doRedo runs only when isPossibleRedo allows it, and the view is refreshed
		// afterwards.
		if (this.application.isPossibleRedo()) {
			this.application.doRedo();
			this.application.getView().updateUndoRedo();
		} 
	}

	/**
	 * <b>changeFontMenuItemActionPerformed</b> show the font dialog for choosing and respond to the choice.
	 */
	private void changeFontMenuItemActionPerformed() {
		FontChooser fontChooser = new FontChooser(this.application.getView());
		fontChooser.setVisible(true);
		// The font is read right after setVisible, which relies on the dialog blocking until it
		// closes, as a modal dialog does. A null font leaves the text area unchanged.
		Font font = fontChooser.getSelectedFont();
		if (font != null) {
			this.application.getView().getMainPane().getMainTextArea().setFont(font);
		}
	}

	/**
	 * <b>removeSignMenuItemActionPerformed</b> remove sign (annotation) at the position where the contextual menu was opened. 
	 */
	private synchronized void removeSignMenuItemActionPerformed() {
		// The caret is first moved to where the context menu opened, because removal looks the
		// annotation up by caret position and not by the selection or the current mouse point.
		this.application.getView().getMainPane().getMainTextArea().
			setCaretPosition(getPopupMenuPosition());
		this.application.removeSignByCaret(this.application.getView().getMainPane().getMainTextArea().getText(),
				this.application.getView().getMainPane().getMainTextArea().getCaretPosition());
	}

	/* 
	 * performs on two buttons: forward and backward.
	 * Loads new file from source path depending on value of <b>offset</b>
	 * and rebuild the View  
	 */
	private synchronized void stepButtonItemActionPerformed(int offset) {
		// offset is -1 for the left button and +1 for the right. The loaded file is added to the
		// recent list, and automatic annotation is switched off afterwards.
		this.application.loadDocument(offset);
		this.application.getView().getMainMenuBar().addToFileList(this.application.getFile());
		this.application.getView().getMainMenuBar().updateFileMenu();
		this.application.setAutomaticAnnotation(false);
	}
	
	/**
	 * <b>popupMenuItemActionPerformed</b> signs selected text of the main document with the annotation 
	 * that belongs to <b>menuItem</b>. 
	 */
	private synchronized void popupMenuItemActionPerformed(JMenuItem menuItem) {
		String tag = this.application.getView().getMainPane().getMenuMarkup().get(menuItem);
		String text = this.application.getView().getMainPane().getMainTextArea().getText();
		int startPos = 0;
		int stopPos = 0;
		// With empty text, start and stop stay 0. Otherwise the selection is signed with the last
		// flag false, then cleared, and the caret is put at its start.
		if ((text != null) && (text.length() > 0)) {
			startPos = this.application.getView().getMainPane().getMainTextArea().getSelectionStart();
			stopPos = this.application.getView().getMainPane().getMainTextArea().getSelectionEnd();
			this.application.signSelectedText(text,	startPos, stopPos, tag, false);
			this.application.getView().getMainPane().getMainTextArea().setSelectionStart(0);
			this.application.getView().getMainPane().getMainTextArea().setSelectionEnd(0);
			this.application.getView().getMainPane().getMainTextArea().setCaretPosition(startPos);
		}
		// When the last step left more than two annotations and suggestions are on, the user picks
		// in the suggestion dialog. Each chosen start annotation is then signed from its position
		// to its pair's position.
		if (this.application.getLastNotation().size()>2 && this.showPopUp) {
					Vector<Annotation> v = checkNotations(startPos);
			        for (Annotation annot: v) {
			        	if (annot.isStart()) {
							application.signSelectedText(text,	annot.getPosition(), annot.getPairAnnotation().getPosition(), annot.getSign().getTag(), false, true, false);
			        	}
			        }
		} else if (this.showPopUp) {
			// With suggestions on but at most two last annotations, the same range is signed
			// again, this time with the flag set to true.
			this.application.signSelectedText(text,	startPos, stopPos, tag, true);
		} else if (!this.showPopUp) {
			if (this.application.isSignAllOccurances()) {
				// With sign-all on, every occurrence of the selected substring is annotated, and
				// each resulting start annotation is then signed to its pair.
				this.application.signAllOccurances(text.substring(startPos, stopPos), text, tag, false);
				for (Annotation annot: this.application.getLastNotation()) {
		        	if (annot.isStart()) {
						application.signSelectedText(text,	annot.getPosition(), annot.getPairAnnotation().getPosition(), annot.getSign().getTag(), false, true, false);
		        	}
		        }
			} else {
				this.application.signSelectedText(text,	startPos, stopPos, tag, true);
			}
		}
	}
    
	/**
	 * <b>checkNotations</b> shows the suggestion dialog and returns the annotations chosen there. 
	 */
    private Vector<Annotation> checkNotations(int startPos) {
    	// The dialog gets the full text, the last annotations and the start offset. Its final
    	// choices are read right after setVisible, which relies on it blocking until closed.
    	PopCB pcb = new PopCB(this.application.getView(), this.application.getView().getMainPane().getMainTextArea().getText(), 
    			this.application.getLastNotation(), startPos);	
        pcb.setVisible(true);
        return pcb.getFinalNotations();
    }
	
	public void tableChanged(TableModelEvent e) {
		try {
			// Every table change clears all highlights and redraws them from the current
			// annotations. A BadLocationException is shown, and the program then exits with status
			// -1.
			this.application.getView().getMainPane().removeHighLight();
			this.application.getView().getMainPane().showHighLight(this.application.getAnnotations());
        }   
        catch(BadLocationException ex){
            JOptionPane.showMessageDialog(this.application.getView(), ex.getMessage(), "Highlight error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
	}

	public void mousePressed(MouseEvent e) {
		if (e.getSource() == this.application.getView().getMainPane().getMainTextArea()) {
            // The popup trigger is checked on both press and release, because platforms differ in
            // which of the two reports it.
            maybeShowPopup(e);
        }
	}
	
	public void mouseReleased(MouseEvent e) {
        if (e.getSource() == this.application.getView().getMainPane().getMainTextArea()) {
            maybeShowPopup(e);
        }
    }

	/**
	 * <b>maybeShowPopup</b> Show the contextual menu with possible annotations.
	 */
	private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        	// Saves the text offset under the mouse for removeSignMenuItemActionPerformed to use
        	// later.
        	this.setPopupMenuPosition(this.application.getView().getMainPane().getMainTextArea().viewToModel(e.getPoint()));
        	this.application.getView().getMainPane().getSignMenu().show(e.getComponent(),
                   e.getX(), e.getY());
        	String text = this.application.getView().getMainPane().getMainTextArea().getSelectedText();
    		// Annotation items are enabled only when some text is selected. A null or empty
    		// selection turns them off.
    		if ((text != null) && (!text.equals(""))) {
    			this.application.getView().getMainPane().turnOnPopupItems();
    		} else {
    			this.application.getView().getMainPane().turnOffPopupItems();
    		}
        }
	}

    public void mouseMoved(MouseEvent e) {
        if (e.getSource()==this.application.getView().getMainPane().getMainTextArea() 
        		&& e.getID() == MouseEvent.MOUSE_MOVED 
        		&& this.application.getView().getMainPane().getMainTextArea() instanceof CustomToolTipedTextArea) {
            CustomToolTipedTextArea comp = 
            	(CustomToolTipedTextArea)this.application.getView().getMainPane().getMainTextArea();            
            int oldPos = comp.getCursorPos();
            int newPos = comp.viewToModel(e.getPoint());
            // Only a change in the text offset under the mouse resets the tooltip. Turning the
            // shared ToolTipManager off and on hides the old tip, and the passed-on mouseEntered
            // re-arms it for the new offset.
            int diff = Math.abs(newPos - oldPos);
            if(diff > 0){
                comp.setToolTipText("");
                ToolTipManager.sharedInstance().setEnabled(false);//hide old tooltip
                comp.setCursorPos(newPos);
                ToolTipManager.sharedInstance().setEnabled(true);	
                ToolTipManager.sharedInstance().mouseEntered(e);
            }	 
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        KeyStroke keyStroke = null;
        // The stroke is built with onKeyRelease true, so it matches only map entries that are
        // release strokes with the same code and modifiers. A key with no tag in the map does
        // nothing.
        keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers(), true);
		if (keyStroke != null) {
			String tag = this.application.getView().getMainPane().getKeyStrokeMarkup().get(keyStroke);
			if (tag != null) {
				String text = this.application.getView().getMainPane().getMainTextArea().getText();
				if ((text != null) && (text.length() > 0)) {
					int startPos = this.application.getView().getMainPane().getMainTextArea().getSelectionStart();
					int stopPos = this.application.getView().getMainPane().getMainTextArea().getSelectionEnd();
					// Unlike the popup path, a key always signs with the flag true and never opens
					// the suggestion dialog or signs all occurrences.
					this.application.signSelectedText(text,	startPos, stopPos, tag, true);
					this.application.getView().getMainPane().getMainTextArea().setSelectionStart(0);
					this.application.getView().getMainPane().getMainTextArea().setSelectionEnd(0);
					this.application.getView().getMainPane().getMainTextArea().setCaretPosition(startPos);
				}
			}
		}
    }

    public void keyTyped(KeyEvent e) {
    }
    
    public void windowClosing(WindowEvent e) {
    	// Closing the window goes through the same save prompt, recent-list write and exit as the
    	// Exit item.
    	exitMenuItemActionPerformed(this.application.isChangedAnnotations());
    } 
    
    /**
     * This <b>mouseClicked</b> method handles turning onn or turning off the signs (annotations)
     */
    public void mouseClicked(MouseEvent e) {
    	try {
	    	if (e.getSource() == this.application.getView().getMainPane().getSignTree()) {
	    		// A click off any row gives -1, whose path is null. The row > 0 test means the
	    		// first visible row is never toggled.
	    		int row = this.application.getView().getMainPane().getSignTree().getRowForLocation(e.getX(), e.getY());
	    		TreePath path = this.application.getView().getMainPane().getSignTree().getPathForRow(row);
	    		if (path != null && row>0) {
	    	        // The cast assumes the clicked node is a SignTreeModel. After the on flag
	    	        // flips, the tree repaints and all highlights are rebuilt from the
	    	        // annotations.
	    	        SignTreeModel node = (SignTreeModel) path.getLastPathComponent();
	    	        node.setTurnedOn(!node.isTurnedOn());
	    	        this.application.getView().getMainPane().getSignTree().repaint();
	    	        this.application.getView().getMainPane().removeHighLight();
	    			this.application.getView().getMainPane().showHighLight(this.application.getAnnotations());
	    		}
	    	}
    	} catch(BadLocationException ex){
            JOptionPane.showMessageDialog(this.application.getView(), ex.getMessage(), "Highlight error", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
	}

	public void windowActivated(WindowEvent arg0) {
	}

	public void windowClosed(WindowEvent arg0) {
	}

	public void windowDeactivated(WindowEvent arg0) {
	}

	public void windowDeiconified(WindowEvent arg0) {
	}

	public void windowIconified(WindowEvent arg0) {
	}

	public void windowOpened(WindowEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	public void mouseDragged(MouseEvent arg0) {
	}
}
