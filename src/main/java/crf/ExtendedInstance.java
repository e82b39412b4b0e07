package crf;

import cc.mallet.types.Instance;

/**
 * An instance that keeps the begin and end character offsets of its tokens.
 */
public class ExtendedInstance extends Instance {

	private static final long serialVersionUID = 1L;

	/**
	 * One entry per token; CRFTools.testFromTokens uses them as the entity begin and end offsets.
	 */
	private int[] begin;
	private int[] end;

	public ExtendedInstance(Object data, Object target, Object name, Object source, int[] begin, int[] end) {
		super(data, target, name, source);
		this.begin = begin;
		this.end = end;
	}

	public int[] getBegin() {
		return begin;
	}

	public int[] getEnd() {
		return end;
	}
}
