package annotator;

/**
 * Start or end mark of an annotated text span.
 */
public class Annotation implements Comparable<Annotation> {

	/**
	 * Used only by compareTo to rank signs when two marks share a position; SignTree.isSuper
	 * decides which sign is the outer one.
	 */
	private SignTree signs;
	private int pos;
	
	private Sign sign;
	private Annotation pair;

	public Annotation(SignTree signs, int pos, Sign sign) {
		this(signs, pos, sign, null);
	}

	public Annotation(SignTree signs, int pos, Sign sign, Annotation pair) {
		this.signs = signs;
		this.pos = pos;
		this.sign = sign;
		this.pair = pair;
	}

	public Sign getSign() {
		return sign;
	}

	public int getPosition() {
		return pos;
	}

	/**
	 * A mark without a pair is never treated as a start, so an unpaired mark always counts as an
	 * end.
	 */
	public boolean isStart() {
		return pair != null && pos < pair.getPosition();
	}

	
	public Annotation getPairAnnotation() {
		return pair;
	}
	
	public void setPairAnnotation(Annotation pair) {
		this.pair = pair;
	}

	@Override
	public int compareTo(Annotation annot) {

		if (pos < annot.pos) {
			return -1;
		} else if (pos == annot.pos) {

			// At equal positions an end comes before a start; of two starts or two ends the outer
			// (super) sign's start comes first and its end comes last, so nested and adjacent spans
			// stay properly bracketed.
			if (signs.isSuper(this.sign, annot.getSign())) {

				if (annot.isStart()) {
					return -1;
				}

				return 1;

			} else if (signs.isSuper(annot.getSign(), this.sign)) {

				if (isStart()) {
					return 1;
				}

				return -1;
			} else if (isStart() && !annot.isStart()) {
				return 1;
			} else if (!isStart() && annot.isStart()){
				return -1;
			}

		} else {
			return 1;
		}

		return 0;
	}
	
	@Override
	public String toString() {
		return "pos=" + pos + " tag=" + sign.getTag() + " isStart=" + isStart();
	}
}
