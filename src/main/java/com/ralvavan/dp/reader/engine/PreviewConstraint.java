/*
 * Holds a preview size, an orientation code meant to be one of the three constants above, and
 * whether that size is exact.
 */
package com.ralvavan.dp.reader.engine;

public class PreviewConstraint {
	public static int PREVIEW_CONSTRAINT_HEIGHT = 0;
	public static int PREVIEW_CONSTRAINT_WIDTH = 1;
	public static int PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT = 2;
	public int size;
	public int orientation = 1;
	public boolean exactly = true;

	public PreviewConstraint(int o, int s, boolean exact) {
		this.size = s;
		this.orientation = o;
		this.exactly = exact;
	}
}
