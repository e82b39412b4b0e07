/*
 * Shows a tooltip naming the chain of signs for the annotation span that contains the stored
 * cursor position. getToolTipText finds the covering start annotation, then walks up the sign's
 * parents and joins their names with arrows, outermost first. When no span covers the position it
 * returns null, so no tooltip appears.
 */
package annotator.view;

import annotator.Annotation;
import annotator.Application;
import annotator.Sign;

import java.awt.event.MouseEvent;

import javax.swing.JTextArea;

public class CustomToolTipedTextArea extends JTextArea {

	private static final long serialVersionUID = -9176741247697009087L;

	private Application application;

	/**
	 * Character offset used for the lookup instead of the mouse event's location; other code sets
	 * it through setCursorPos.
	 */
	private int cursorPos = 0;

	public CustomToolTipedTextArea(final Application application) {

		this.application = application;

		// to enable tooltips
		setToolTipText("");

	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public int getCursorPos() {
		return cursorPos;
	}

	public synchronized void setCursorPos(int cursorPos) {
		this.cursorPos = cursorPos;
	}

	@Override
	public synchronized String getToolTipText(MouseEvent evt) {

		int pos = getCursorPos();

		int annotationIdx = -1;
		for (int i = 0; getApplication() != null
				&& getApplication().getAnnotations() != null
				&& i < getApplication().getAnnotations().size(); ++i) {
			if (getApplication().getAnnotations().get(i).isStart()
					&& getApplication().getAnnotations().get(i).getPosition() <= pos
					&& pos <= getApplication().getAnnotations().get(i)
							.getPairAnnotation().getPosition()) {
				// A later covering start overwrites an earlier one, so with nested spans the last
				// match found is kept.
				annotationIdx = i;
			}
			// The scan stops here on the assumption that starts are in ascending position order,
			// so no later span can cover pos.
			if (getApplication().getAnnotations().get(i).isStart()
					&& pos < getApplication().getAnnotations().get(i)
							.getPosition()) {
				break;
			}
		}

		if (getApplication() == null
				|| getApplication().getAnnotations() == null
				|| 0 > annotationIdx
				|| annotationIdx >= getApplication().getAnnotations().size()) {
			return null;
		}

		StringBuffer toolTipText = new StringBuffer();

		// add the first element as Sign->Sign.getName()
		toolTipText.append(new StringBuffer(getApplication().getAnnotations()
				.get(annotationIdx).getSign().getName()).reverse());

		// add all parent signs as
		// Sign->Sign.getName() + ...
		// + parentSign->parentSign.getName() + parentParentSign->parentParentSign.getName()...
		for (Sign sign = getApplication().getSigns().getParent(
				getApplication().getAnnotations().get(annotationIdx).getSign()); sign != null; sign = getApplication()
				.getSigns().getParent(sign)) {
			toolTipText.append(" >- ");
			toolTipText.append(new StringBuffer(sign.getName()).reverse());
		}

		// Each name was appended reversed, so reversing the whole buffer restores the names and
		// turns " >- " into " -> ". For example, sign "ab" under parent "cd" gives "ba >- dc",
		// which becomes "cd -> ab".
		return toolTipText.reverse().toString().trim();
	}

}
