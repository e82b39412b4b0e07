package annotator.label;

import java.util.TreeMap;

/**
 * The interface texts by key; config/config.js fills it in initializeDescriptions().
 */
public class TextLabel extends TreeMap<String, String> {

	/**
	 * TreeMap is Serializable, so this subclass declares its own version id.
	 */
	private static final long serialVersionUID = 1L;
}
