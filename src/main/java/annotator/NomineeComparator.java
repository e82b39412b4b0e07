/*
 * Sorts nominees first by the position of their root tag in a fixed tag order, using the parent
 * tag for child signs. Ties go to the earlier start, then the longer span, then the position of
 * their own tag.
 */
package annotator;

import java.util.Comparator;
import java.util.Vector;

public class NomineeComparator implements Comparator<Nominee> 
{
	private SignTree signs;

	private Vector<String>	tagVector;
	private String [] order = new String []{"eljaras", "eljaras_sajatszam", "eljaras_kuldo_neve",
		"eljaras_kuldo_szama", "eljaras_eljaro_neve", "eljaras_eljaro_szama", "eljaras_jelleg",
		"eljaras_minosites", "eljaras_fedonev", "szervezet", "szervezetnev", "szervezettipus",
		"buncslekmeny", "paragrafus", "bekezdesbe_utkozo", "bekezdes_minosulo", "pont",
		"buncselekmeny_megnevezes", "datum", "ev", "honap", "nap", "emailcim", "okmany", "okmany_szam",
		"okmany_tipus", "telefonszam", "orszagkod", "korzetkod", "hivoszam", "kozleszkoz",
		"kozlekedes_azonosotoszam", "kozlekedes_kategoria", "kozlekedes_gyartmany", "kozlekedes_tipus",
		"szamla", "bankjegy", "bankjegy_azonosito", "penznem", "cimlet", "szemelynev", "elotag",
		"vezeteknev", "keresztnev", "rovidnev", "gyunynev", "hely", "orszag", "varos", "kerulet",
		"hazszam", "utca", "iranyitoSzam", "torlendo"};
	
	public NomineeComparator(SignTree signs) {
		this.signs = signs;
		this.tagVector = new Vector<String>();
		
		for (String tag : order) {
			tagVector.add(tag);
		}
	}
	
	/**
	 * Tags missing from order get index -1 and sort before all listed groups. For one span, e.g.
	 * datum (18) and its child ev (19) both at 5-9, the root comes first.
	 */
	public int compare(Nominee n1, Nominee n2) {
		Integer tag1 = signs.isRoot(n1.sign) ? tagVector.indexOf(n1.sign.getTag()) : tagVector.indexOf(n1.sign.getParentTag());
		Integer tag2 = signs.isRoot(n2.sign) ? tagVector.indexOf(n2.sign.getTag()) : tagVector.indexOf(n2.sign.getParentTag());
		int c = tag1.compareTo(tag2); 
		if (c != 0)
			return c;
		
		if (n1.start != n2.start) {
			return (n1.start > n2.start) ? 1 : -1;
		}
		// A larger stop sorts first, so at a shared start the wider span leads.
		if (n1.stop != n2.stop) {
			return (n1.stop < n2.stop) ? 1 : -1;
		}
		
		return Integer.valueOf(tagVector.indexOf(n1.sign.getTag())).compareTo(Integer.valueOf(tagVector.indexOf(n2.sign.getTag())));
	}
	
}
