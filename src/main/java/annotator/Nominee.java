/*
 * Holds a sign with the start and stop offsets of a candidate span; toString prints name and
 * range, and equals compares all three fields.
 */
package annotator;

public class Nominee {

	public Sign sign;
	public int start;
	public int stop;
	
	
	public Nominee() {
		
	}
	
	public Nominee(Sign tag, int start, int stop) {
		this.sign = tag;
		this.start = start;
		this.stop = stop;
	}
	
	public Nominee(Nominee n) {
		this.sign = n.sign;
		this.start = n.start;
		this.stop = n.stop;
	}

	@Override
	public String toString() {
		return sign.getName() + " " + start + "-" + stop;
	}

	public boolean equals(Nominee b) {
		return sign.equals(b.sign) && start==b.start && stop==b.stop;
	}
}
