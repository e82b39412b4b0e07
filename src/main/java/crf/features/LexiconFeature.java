/*
 * addRow counts, for each lower-cased word, how often each label occurred in the training rows.
 * process maps each word of a column to the single value name=label, using the label with the
 * highest count, or UNK for a null or unseen word. The counts are a field of a Serializable
 * feature, so they are saved along with it.
 */
package crf.features;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Learns from the training lines which label each word got most often, and gives that label as the
 * word's value; a word never seen in training gives UNK.
 */
public class LexiconFeature extends TrainInfoFeature {

	private static final long serialVersionUID = 1L;

	private int column;

	private int labelColumn;

	private Map<String, Map<String, Integer>> labelCounts = new HashMap<String, Map<String, Integer>>();

	public LexiconFeature(String name, int column, int labelColumn) {
		super(name);
		this.column = column;
		this.labelColumn = labelColumn;
	}

	@Override
	public void addRow(String line) {
		String[] columns = line.split(" ");
		// Rows are split on single spaces and must have more columns than the larger of the two
		// indexes; shorter or blank rows are ignored.
		if (line.trim().length() > 0 && columns.length > Math.max(column, labelColumn)) {
			labelCounts.computeIfAbsent(columns[column].toLowerCase(), k -> new TreeMap<String, Integer>())
					.merge(columns[labelColumn], 1, Integer::sum);
		}
	}

	@Override
	public void print() {
		System.out.println(getName() + ": " + labelCounts.size() + " szo a lexikonban");
	}

	@Override
	public Vector<Set<String>> process(Vector<String> column) {
		Vector<Set<String>> values = new Vector<Set<String>>();
		for (String word : column) {
			Set<String> set = new HashSet<String>();
			Map<String, Integer> counts = word == null ? null : labelCounts.get(word.toLowerCase());
			String label = "UNK";
			int best = 0;
			if (counts != null) {
				for (Map.Entry<String, Integer> count : counts.entrySet()) {
					// Because the comparison is a strict > over a TreeMap, a tie keeps the
					// alphabetically first label: counts {I-hely=3, O=3} give I-hely.
					if (count.getValue() > best) {
						label = count.getKey();
						best = count.getValue();
					}
				}
			}
			set.add(getName() + "=" + label);
			values.add(set);
		}
		return values;
	}
}
