package crf;

/**
 * A named entity found by a CRF: its text, its label (e.g. I-datum or B-ev), its character offsets
 * (end exclusive) and its lemma.
 */
public class NamedEntity {

	private String entity;
	private String annotation;
	private int begin;
	private int end;
	/**
	 * Null until setLemma is called; neither constructor sets it.
	 */
	private String lemma;

	public NamedEntity(String entity, String annotation) {
		// Without offsets the entity spans its own text, from 0 to its length.
		this(entity, annotation, 0, entity.length());
	}

	public NamedEntity(String entity, String annotation, int begin, int end) {
		this.entity = entity;
		this.annotation = annotation;
		this.begin = begin;
		this.end = end;
	}

	public String getEntity() {
		return entity;
	}

	public String getAnnotation() {
		return annotation;
	}

	public int getBegin() {
		return begin;
	}

	public int getEnd() {
		return end;
	}

	public String getLemma() {
		return lemma;
	}

	public void setLemma(String lemma) {
		this.lemma = lemma;
	}

	@Override
	public String toString() {
		return entity + "/" + annotation;
	}
}
