/*
 * Counts true positives for each gold and predicted pair that agree; a mismatch counts a false
 * positive for the predicted label and a false negative for the gold label, leaving O out.
 * printStatistics prints each label's scores, then scores computed from the counts summed over all
 * labels.
 */
package crf;

import java.util.Map;
import java.util.TreeMap;

/**
 * Token-level precision, recall and F-measure for each label other than O, and overall.
 */
public class FMeasure {

	private Map<String, int[]> counts = new TreeMap<String, int[]>();

	private static final int TP = 0, FP = 1, FN = 2;

	public void add(String gold, String predicted) {
		if (gold.equals(predicted)) {
			count(gold, TP);
		} else {
			count(predicted, FP);
			count(gold, FN);
		}
	}

	private void count(String label, int kind) {
		if (!label.equals("O")) {
			counts.computeIfAbsent(label, k -> new int[3])[kind]++;
		}
	}

	public void printStatistics() {
		int[] all = new int[3];
		for (Map.Entry<String, int[]> entry : counts.entrySet()) {
			print(entry.getKey(), entry.getValue());
			for (int k = 0; k < 3; k++) {
				all[k] += entry.getValue()[k];
			}
		}
		print("osszesen", all);
	}

	private static void print(String label, int[] c) {
		// A zero denominator gives 0. For example, a label that occurs only in gold and is never
		// predicted has precision 0.
		double precision = c[TP] + c[FP] == 0 ? 0 : (double) c[TP] / (c[TP] + c[FP]);
		double recall = c[TP] + c[FN] == 0 ? 0 : (double) c[TP] / (c[TP] + c[FN]);
		double f = precision + recall == 0 ? 0 : 2 * precision * recall / (precision + recall);
		System.out.println(String.format("%s\tprecision: %.4f\trecall: %.4f\tF: %.4f", label, precision, recall, f));
	}
}
