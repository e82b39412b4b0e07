/*
 * Orders menu items alphabetically by their displayed text, so items with equal text count as the
 * same key.
 */
package annotator.view;

import java.util.Comparator;

import javax.swing.JMenuItem;

public class JMenuItemComparator implements Comparator<JMenuItem> {

	@Override
	public int compare(JMenuItem a, JMenuItem b) {
		return a.getText().compareTo(b.getText());
	}

}
