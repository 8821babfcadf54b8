package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;

/**
 * Give the postion of the top left corner. keep a rectangle inside a bigger one
 */
public class Constraint {

	/**
	 * One shared result object is reused by every call, so callers must copy x and y before the
	 * next call, and calls from several threads would overwrite each other.
	 */
	private static Point sPointResult = new Point();

	/**
	 * Keep the rectangle rect inside rectLimit.
	 * @param rect Rectangle to contraint
	 * @param rectLimit Rectangle that conteins rect
	 * @return The position of the top left corner for the constraint rectangle
	 */
	public static Point getContrainedRectangleTopLeft(Rect rect, Rect rectLimit) {
		sPointResult.x = rect.origin.x;
		sPointResult.y = rect.origin.y;

		// Oversized on this axis: clamp the origin so no gap shows at either edge; the second
		// clamp wins if both apply.
		if (rect.size.width > rectLimit.size.width) {
			if (rect.origin.x < (rectLimit.size.width - rect.size.width)) {
				sPointResult.x = Math.round((rectLimit.size.width - rect.size.width));
			}

			if (rect.origin.x > rectLimit.origin.x) {
				sPointResult.x = Math.round(rectLimit.origin.x);
			}
		} else {
			// Fits on this axis: centre it. Example: limit width 800, rect width 600 gives x = 400
			// - 300 = 100.
			sPointResult.x = (rectLimit.size.width / 2) - (rect.size.width / 2);
		}

		if (rect.size.height > rectLimit.size.height) {
			if (rect.origin.y < (rectLimit.size.height - rect.size.height)) {
				sPointResult.y = Math.round((rectLimit.size.height - rect.size.height));
			}
			if (rect.origin.y > rectLimit.origin.y) {
				sPointResult.y = Math.round(rectLimit.origin.y);
			}
		} else {
			sPointResult.y = (rectLimit.size.height / 2) - (rect.size.height / 2);
		}

		return sPointResult;
	}
}
