package util;

/**
 * A token of the text with its character offsets (end exclusive).
 */
public class Token {

	private String coveredText;
	private int begin;
	private int end;

	/**
	 * Nothing checks that begin is at most end or that coveredText matches the span between them.
	 */
	public Token(String coveredText, int begin, int end) {
		this.coveredText = coveredText;
		this.begin = begin;
		this.end = end;
	}

	public String getCoveredText() {
		return coveredText;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}
}
