package nlputils;

/**
 * A place in a text: start and end character offsets, end exclusive.
 */
public class Occurence {

	/**
	 * end - start is the span length, the same way substring(start, end) takes it.
	 */
	public int start;
	public int end;

	public Occurence(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
