package crf.features;

/**
 * A feature that collects statistics from the raw lines of the training file before training.
 */
public abstract class TrainInfoFeature extends Feature {

	private static final long serialVersionUID = 1L;

	public TrainInfoFeature(String name) {
		super(name);
	}

	/**
	 * Takes one raw training line at a time, blank lines included.
	 */
	public abstract void addRow(String line);

	/**
	 * Prints the collected statistics.
	 */
	public abstract void print();
}
