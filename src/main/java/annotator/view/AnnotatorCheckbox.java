package annotator.view;

import annotator.Annotation;

import javax.swing.JCheckBox;

/**
 * This class is a view class of the application.
 * 
 * It extends the functionality of JCheckBox.
 */
public class AnnotatorCheckbox extends JCheckBox {

	// id for serialize
	private static final long serialVersionUID = -309319706922389670L;

	private Annotation annot;

	/**
	 * The annotation is kept only so a listener can tell which annotation this box stands for; the
	 * box text is not set here.
	 */
	public AnnotatorCheckbox(Annotation annot) {
		this.annot = annot;
	}

	public Annotation getAnnotation() {
		return annot;
	}

}
