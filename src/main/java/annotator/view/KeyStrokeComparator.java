/*
 * Orders key strokes by key code alone and ignores modifiers, so Ctrl+Z and plain Z compare as
 * equal.
 */
package annotator.view;

import java.util.Comparator;

import javax.swing.KeyStroke;

public class KeyStrokeComparator implements Comparator<KeyStroke> {

	@Override
	public int compare(KeyStroke a, KeyStroke b) {
		if (a.getKeyCode() < b.getKeyCode()) {
			return -1;
		} else if (a.getKeyCode() == b.getKeyCode()) {
			return 0;
		} else {
			return 1;
		}
	}

}
