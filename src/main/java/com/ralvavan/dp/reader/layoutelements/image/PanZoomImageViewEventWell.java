/*
 * Adapts PanZoomImageView to the reader's ITouchEventWell protocol, where gestures arrive as
 * method calls instead of raw touches. The engine asks beginGesture whether this view takes a
 * gesture and then forwards scroll, scale and fling calls, ending with endGesture. Scroll requests
 * are accepted only while applyLimitX or applyLimitY reports room to move, so at an edge of the
 * image the gesture is reported as not handled.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class PanZoomImageViewEventWell extends PanZoomImageView implements ITouchEventWell {

	public PanZoomImageViewEventWell(final Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Raw touches are never consumed here; every interaction comes through the ITouchEventWell
		// callbacks.
		return false;
	}

	@Override
	public boolean isContainsGesture(final Constants.Point point) {
		// Every point is claimed, so position never rules this view out.
		return true;
	}

	@Override
	public boolean beginGesture(final GestureType type, final GestureDirection direction,
			final Constants.Point precision) {
		boolean isHandledEvent = false;
		// IF WE CAN MOVE HORIZONTALLY THEN WE CAN NOT TRAVERSE THE IMAGE
		// HORIZONTALLY
		if (type == GestureType.ScrollHorizontal) {
			// Left maps to -1 and every other direction to +1; a nonzero result means the image
			// can still move that way. Zero means it is at the edge and the scroll is refused.
			isHandledEvent = applyLimitX(direction == GestureDirection.Left ? -1 : 1) != 0;
		}
		// IF WE CAN MOVE VERTICALLY THEN WE CAN NOT TRAVERSE THE IMAGE
		// VERTICALLY
		if (type == GestureType.ScrollVertical) {
			// Same test on the vertical axis, with Top mapped to -1.
			isHandledEvent = applyLimitY(direction == GestureDirection.Top ? -1 : 1) != 0;
		}
		// IF WE CAN SCALE THEN WE CAN NOT SCROLL THE IMAGE
		if (type == GestureType.Scale) {
			isHandledEvent = true;
		}
		// IF WE TOUCH THE IMAGE WE STOP FLING ANIM
		if (type == GestureType.OnDown) {
			isHandledEvent = true;
			// Touching down halts any running fling so the content stops under the finger.
			stopAnimationFling();
		}
		return isHandledEvent;
	}

	@Override
	public boolean endGesture(final GestureType type, final GestureDirection direction) {
		// Only scroll and scale gestures are claimed at their end; OnDown and other types report
		// false.
		boolean isHandledEvent = false;
		if (type == GestureType.ScrollHorizontal
				|| type == GestureType.ScrollVertical
				|| type == GestureType.Scale) {

			isHandledEvent = true;
		}
		return isHandledEvent;
	}

	@Override
	public boolean scale(final float currentRatio, final float x, final float y) {
		// The ratio is passed straight through, with x and y as the focal point of the scale.
		setScaleFactor(currentRatio, x, y);
		return true;
	}

	@Override
	public boolean isHandledScroll(final GestureType type, final GestureDirection direction) {
		return true;
	}

	@Override
	public boolean scrollHorizontal(final MotionEvent e, final float distance) {
		boolean isHandledEvent = false;
		// The distance is negated for both the limit check and the move so they agree in sign. For
		// example, a distance of 10 checks -10 and, if allowed, moves by -10.
		if (applyLimitX(-distance) != 0) {
			isHandledEvent = true;
			move(-distance, 0);
			applyTransform();
		}
		return isHandledEvent;
	}

	@Override
	public boolean scrollVertical(final MotionEvent e, final float distance) {
		boolean isHandledEvent = false;
		if (applyLimitY(-distance) != 0) {
			isHandledEvent = true;
			move(0, -distance);
			applyTransform();
		}
		return isHandledEvent;
	}

	@Override
	public boolean fling(final float velocityX, final float velocityY) {
		// invalidate forces a redraw so the fling animation starts on the next frame; the fling is
		// always reported as handled.
		startAnimationFling(velocityX, velocityY);
		invalidate();
		return true;
	}
}
