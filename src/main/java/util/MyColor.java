/*
 * A Color whose constructor takes double red, green and blue components and narrows them to float.
 */
package util;

import java.awt.Color;

public class MyColor extends Color {

	public MyColor(double r, double g, double b) {
		super((float) r, (float) g, (float) b);
	}
	
}
