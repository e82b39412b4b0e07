package crf;

import cc.mallet.fst.CRF;
import cc.mallet.types.Instance;
import cc.mallet.types.InstanceList;
import cc.mallet.types.Sequence;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Labels the instance of an instance list with a CRF and turns the labels into named entities.
 */
public class CRFTools {

	/**
	 * The entities of the list's instance; begin and end are offsets into text, tokenOffsets
	 * holding the start of each token.
	 */
	public static List<NamedEntity> testFromStringTokens(InstanceList instances, String text, int[] tokenOffsets, CRF crf) {
		// Only the list's last instance is labelled, here and in every method of this class;
		// earlier instances are ignored.
		Instance instance = instances.get(instances.size() - 1);
		String[] tokens = tokens(instance);
		int[] begin = new int[tokens.length];
		int[] end = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			// tokenOffsets needs at least one entry per token; a 5-letter token at offset 12 gets
			// begin 12 and end 17.
			begin[i] = tokenOffsets[i];
			end[i] = tokenOffsets[i] + tokens[i].length();
		}
		return entities(tokens, testFromTextLabel(instances, crf), begin, end, text);
	}

	/**
	 * The entities of the list's instance, their tokens joined by spaces; begin and end count
	 * tokens.
	 */
	public static List<NamedEntity> testFromText(InstanceList instances, CRF crf) {
		String[] tokens = tokens(instances.get(instances.size() - 1));
		int[] begin = new int[tokens.length];
		int[] end = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			// Offsets count tokens here: an entity made of tokens 2 to 4 gets begin 2 and end 5.
			begin[i] = i;
			end[i] = i + 1;
		}
		return entities(tokens, testFromTextLabel(instances, crf), begin, end, null);
	}

	/**
	 * The entities of the list's ExtendedInstance, with the offsets it keeps.
	 */
	public static List<NamedEntity> testFromTokens(InstanceList instances, CRF crf) {
		ExtendedInstance instance = (ExtendedInstance) instances.get(instances.size() - 1);
		return entities(tokens(instance), testFromTextLabel(instances, crf), instance.getBegin(), instance.getEnd(), null);
	}

	/**
	 * The labels the CRF gives the tokens of the list's instance.
	 */
	public static Sequence testFromTextLabel(InstanceList instances, CRF crf) {
		return crf.transduce((Sequence) instances.get(instances.size() - 1).getData());
	}

	/**
	 * Token, gold label and predicted label for each token of the list's instance; they are
	 * counted into fm when it is given.
	 */
	public static String[][] evalTest(InstanceList instances, CRF crf, FMeasure fm) {
		Instance instance = instances.get(instances.size() - 1);
		String[] tokens = tokens(instance);
		Sequence gold = (Sequence) instance.getTarget();
		Sequence predicted = testFromTextLabel(instances, crf);
		String[][] tested = new String[tokens.length][];
		for (int i = 0; i < tokens.length; i++) {
			tested[i] = new String[] { tokens[i], gold.get(i).toString(), predicted.get(i).toString() };
			if (fm != null) {
				fm.add(tested[i][1], tested[i][2]);
			}
		}
		return tested;
	}

	@SuppressWarnings("unchecked")
	private static String[] tokens(Instance instance) {
		// The source has to be a Vector of rows, each row's first column being the token.
		Vector<String[]> rows = (Vector<String[]>) instance.getSource();
		String[] tokens = new String[rows.size()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = rows.get(i)[0];
		}
		return tokens;
	}

	/**
	 * Joins consecutive tokens of one label other than O into an entity; a B- label starts a new
	 * one. The entity is the text between its offsets, or its tokens joined by spaces.
	 */
	private static List<NamedEntity> entities(String[] tokens, Sequence labels, int[] begin, int[] end, String text) {
		List<NamedEntity> entities = new LinkedList<NamedEntity>();
		int first = -1;
		// The loop runs one step past the last token with label O, so an entity that ends the
		// sentence is still closed.
		for (int i = 0; i <= tokens.length; i++) {
			String label = i < tokens.length ? labels.get(i).toString() : "O";
			// An entity ends at a B- label or a change of tag: B-ev I-ev I-datum gives a two-token
			// ev entity, then a one-token datum entity.
			if (first >= 0 && (label.startsWith("B-") || !tag(label).equals(tag(labels.get(first).toString())))) {
				String entity = text != null ? text.substring(begin[first], end[i - 1])
						: String.join(" ", java.util.Arrays.copyOfRange(tokens, first, i));
				entities.add(new NamedEntity(entity, labels.get(first).toString(), begin[first], end[i - 1]));
				first = -1;
			}
			if (first < 0 && !label.equals("O")) {
				first = i;
			}
		}
		return entities;
	}

	private static String tag(String label) {
		return label.replaceFirst("^[BI]-", "");
	}
}
