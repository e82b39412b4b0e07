/*
 * Keeps a suggestion dialog's collection of chosen annotations in step with its checkboxes, and
 * handles its buttons. Each checkbox carries a start annotation: checking it adds that annotation
 * with its pair, and unchecking removes both. OK closes the dialog, while Clear and closing the
 * window both ask the dialog to uncheck its boxes.
 */
package annotator.eventListener;

import annotator.Annotation;
import annotator.view.AnnotatorCheckbox;
import annotator.view.PopCB;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * This class is intended to controled state of evry annotation. 
 */
public class PopupEventListener implements ActionListener, ItemListener, WindowListener {
	
	private PopCB pcb;
	
	public PopupEventListener(PopCB pcb) {
		super();
		this.pcb = pcb;
	}

	public void itemStateChanged(ItemEvent e) {
		// Any state change other than DESELECTED counts as selection. The start and its pair are
		// always added or removed together, so a chosen span keeps both ends.
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			Annotation annotStart = ((AnnotatorCheckbox)e.getSource()).getAnnotation();
			pcb.getFinalNotations().remove(annotStart);
			pcb.getFinalNotations().remove(annotStart.getPairAnnotation());
		} else {
			Annotation annotStart = ((AnnotatorCheckbox)e.getSource()).getAnnotation();
			pcb.getFinalNotations().add(annotStart);
			pcb.getFinalNotations().add(annotStart.getPairAnnotation());
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == pcb.getOKButton()) {
			okButtonActionPerformed();
        } else if (event.getSource() == pcb.getClearButton()) {
        	clearButtonActionPerformed();
        }
	}

	/**
	 * <b>okButtonActionPerformed</b> close the dialog and applay data.
	 */
	private synchronized void okButtonActionPerformed() {
		// OK leaves the current choices in the collection for the caller to read after the dialog
		// closes.
		this.pcb.dispose();
		this.pcb.setVisible(false);
	}

	/**
	 * <b>clearButtonActionPerformed</b> unchecks all checkboxes of the dialog.
	 */
	private synchronized void clearButtonActionPerformed() {
		pcb.unsignCheckboxes();
	}
	
	public void windowClosing(WindowEvent e) {
		// Closing through the window frame is handled like Clear rather than like OK.
		pcb.unsignCheckboxes();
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
}
