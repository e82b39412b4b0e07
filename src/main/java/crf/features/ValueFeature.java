package crf.features;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * The value of the column as it is, e.g. the rule-based tag RB_datum or O.
 */
public class ValueFeature extends Feature {

	private static final long serialVersionUID = 1L;

	public ValueFeature(String name) {
		super(name);
	}

	@Override
	public Vector<Set<String>> process(Vector<String> column) {
		Vector<Set<String>> values = new Vector<Set<String>>();
		for (String value : column) {
			Set<String> set = new HashSet<String>();
			// Null or empty values give an empty set, which still keeps one set per token in
			// order.
			if (value != null && value.length() > 0) {
				set.add(getName() + "=" + value);
			}
			values.add(set);
		}
		return values;
	}
}
