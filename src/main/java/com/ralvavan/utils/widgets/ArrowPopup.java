/*
 * Wraps the content in a bubble laid out as a vertical stack: top arrow, a row of left arrow,
 * container and right arrow, then bottom arrow. After layout exactly one arrow is visible.
 * onMeasureAndLayout picks the side with chooseArrowPosition, positions bubble and arrow, and
 * stores the x in _popupX. computeXOffset then hands _popupX back through the base class's
 * centring formula. One AnimationMultiple drives alpha and scale both ways. _disappearing, shared
 * by the touch interceptor, the key handler, dismiss and the animation end callback, decides
 * whether the end of an animation closes the window.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.R;

/**
 * Bubble popup with an arrow pointing at its anchor.
 * <p>
 * The content goes in {@link #_containerLayout} (or through {@link #setContentView(View)}). The
 * bubble opens under or above the anchor, on the side with more room, when it fits there;
 * otherwise on its right or left when it fits there; otherwise on the side with more vertical
 * room. The arrow stays in front of the anchor centre while the bubble is kept on the screen.
 * <p>
 * The popup fades in when shown and fades out when dismissed: {@link #onFinishedAppear(View)}
 * is called once it is shown, {@link #onFinishedDisappear(View)} once it has faded out, which
 * closes the window.
 */
public class ArrowPopup extends AnchoredPopup implements OnAnimationEndListener, AnimationMultiple.AnimationMultipleListener {

	/**
	 * Side of the bubble that holds the arrow.
	 */
	static final int ARROW_TOP = 0;
	/**
	 * The constant names the arrow's side, opposite the bubble's place: ARROW_BOTTOM means the
	 * bubble sits above the anchor, and ARROW_LEFT that it sits on its right.
	 */
	static final int ARROW_BOTTOM = 1;
	static final int ARROW_LEFT = 2;
	static final int ARROW_RIGHT = 3;

	/**
	 * Same duration for the fade in and the fade out.
	 */
	private static final int ANIMATION_DURATION = 250;

	/**
	 * Holds the popup content, inside the bubble edges.
	 */
	protected FrameLayout _containerLayout;

	private LinearLayout _rootLayout;
	private ImageView _arrowTop;
	private ImageView _arrowBottom;
	private ImageView _arrowLeft;
	private ImageView _arrowRight;

	private int _arrowPosition = ARROW_TOP;
	/**
	 * Set by onMeasureAndLayout and read back by computeXOffset during the same positioning.
	 */
	private int _popupX;
	/**
	 * Centre of the visible arrow along the bubble edge, so the scale animation grows from the
	 * arrow towards the bubble.
	 */
	private float _pivotX;
	private float _pivotY;

	private AnimationMultiple _animation;
	/**
	 * True from dismiss() until the fade out ends or show() interrupts it.
	 */
	private boolean _disappearing = false;

	public ArrowPopup(Context context) {
		this(context, 0);
	}

	/**
	 * @param maxSize largest width and height of the content in pixels (0: the screen).
	 */
	public ArrowPopup(Context context, int maxSize) {
		super(context);
		setFocusable(true);
		// A popup that is fading out takes no more touches, so that a second tap outside does not
		// dismiss it again.
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event before the window handles it.
				return _disappearing;
			}
		});
		_animation = new AnimationMultiple();
		_animation.setAnimationEasing(Easing.QUADRATIC_OUT);
		_animation.addAnimationMultipleListener(this);
		// Built after _animation exists. Until buildUI has created _containerLayout,
		// setContentView falls through to PopupWindow's.
		buildUI(maxSize);
	}

	private void buildUI(int maxSize) {
		_rootLayout = new LinearLayout(getContext()) {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// Focused while the popup fades out (see dismiss), the root takes the keys before
				// the window does, so that a second Back does not dismiss the popup again.
				return _disappearing;
			}
		};
		_rootLayout.setOrientation(LinearLayout.VERTICAL);
		_rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		_arrowTop = buildArrow(R.drawable.popup_arrow_top);
		_arrowBottom = buildArrow(R.drawable.popup_arrow_bottom);
		_arrowLeft = buildArrow(R.drawable.popup_arrow_left);
		_arrowRight = buildArrow(R.drawable.popup_arrow_right);

		// Row of the bubble, between the top and bottom arrows; it takes the height left when
		// the popup height is fixed.
		LinearLayout middleLayout = new LinearLayout(getContext());
		middleLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Zero height with weight 1 lets this row take whatever height the arrows leave.
		middleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1f));

		_containerLayout = new MaxSizeFrameLayout(getContext(), maxSize);
		_containerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_containerLayout.setBackgroundResource(R.drawable.popup_edges);

		middleLayout.addView(_arrowLeft);
		middleLayout.addView(_containerLayout);
		middleLayout.addView(_arrowRight);

		_rootLayout.addView(_arrowTop);
		_rootLayout.addView(middleLayout);
		_rootLayout.addView(_arrowBottom);

		// Calls the superclass directly, because the override would put the root inside its own
		// container.
		super.setContentView(_rootLayout);
	}

	private ImageView buildArrow(int resId) {
		ImageView arrow = new ImageView(getContext());
		arrow.setImageResource(resId);
		arrow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Every arrow starts hidden; setArrowPosition shows the chosen one.
		arrow.setVisibility(View.GONE);
		return arrow;
	}

	/**
	 * Puts the view in the bubble, in place of its content.
	 */
	@Override
	public void setContentView(View contentView) {
		if (_containerLayout == null) {
			super.setContentView(contentView);
			return;
		}
		_containerLayout.removeAllViews();
		_containerLayout.addView(contentView);
	}

	@Override
	public void show(View anchor) {
		if (_animation.isAnimationRunning()) {
			_animation.stopAnimation();
		}
		// Cancels a running fade out, so the end of the next animation counts as an appearance.
		_disappearing = false;
		// Undoes the focus that dismiss gave the root.
		_rootLayout.setFocusable(false);
		if (isShowing()) {
			// An already shown popup, for instance one fading out, is moved in place, and the fade
			// resumes from its current alpha. Dismissed halfway at alpha 0.5, it animates from 0.5
			// back to 1.
			update(anchor, -1, -1);
		} else {
			// Starts transparent so the first frame does not flash at full opacity.
			_rootLayout.setAlpha(0f);
			super.show(anchor);
		}
		// Pivots come from the onMeasureAndLayout run inside show or update, so they are set only
		// afterwards.
		_rootLayout.setPivotX(_pivotX);
		_rootLayout.setPivotY(_pivotY);
		_animation.startAnimation(_rootLayout.getAlpha(), 1f, ANIMATION_DURATION);
	}

	/**
	 * Fades the popup out; the window closes at {@link #onFinishedDisappear(View)}.
	 */
	@Override
	public void dismiss() {
		// A hidden popup is closed at once, with no animation.
		if (!isShowing()) {
			super.dismiss();
			return;
		}
		if (_disappearing) {
			return;
		}
		_disappearing = true;
		// The root takes focus so that its onKeyPreIme sees the keys during the fade out.
		_rootLayout.setFocusableInTouchMode(true);
		_rootLayout.requestFocus();
		if (_animation.isAnimationRunning()) {
			_animation.stopAnimation();
		}
		// Fades from the current alpha, so an interrupted fade in reverses smoothly.
		_animation.startAnimation(_rootLayout.getAlpha(), 0f, ANIMATION_DURATION);
	}

	@Override
	public void onFinishedAppear(View sender) {
	}

	@Override
	public void onFinishedDisappear(View sender) {
		_disappearing = false;
		// Here the window really closes. The root is then reset to full size and opacity, although
		// the next show sets alpha to 0 again.
		super.dismiss();
		_rootLayout.setAlpha(1f);
		_rootLayout.setScaleX(1f);
		_rootLayout.setScaleY(1f);
	}

	/**
	 * Chooses the side of the bubble, places it and its arrow.
	 */
	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();

		// Bubble alone
		setArrowPosition(-1);
		// Measured with no arrow to get the bare bubble size used for the choice of side.
		measureRoot(screenWidth, screenHeight);
		int bubbleWidth = _rootLayout.getMeasuredWidth();
		int bubbleHeight = _rootLayout.getMeasuredHeight();
		// The left and top arrows' intrinsic sizes are taken as the width and height of every
		// arrow.
		int arrowWidth = _arrowLeft.getDrawable().getIntrinsicWidth();
		int arrowHeight = _arrowTop.getDrawable().getIntrinsicHeight();

		_arrowPosition = chooseArrowPosition(anchorRect, bubbleWidth, bubbleHeight, arrowWidth, arrowHeight, screenWidth, screenHeight);
		setArrowPosition(_arrowPosition);
		// Measured again with the chosen arrow visible, since it adds to the width or the height.
		measureRoot(screenWidth, screenHeight);
		int popupWidth = _rootLayout.getMeasuredWidth();
		int popupHeight = _rootLayout.getMeasuredHeight();

		int popupY;
		if (_arrowPosition == ARROW_TOP || _arrowPosition == ARROW_BOTTOM) {
			// For example an anchor centred at x 540, popup width 300 and a 1080 screen give
			// _popupX 390. An arrow width of 40 then gives arrowX 540 - 390 - 20 + 0.5 = 130.5,
			// which truncates to 130. With the anchor centred at 50, _popupX clamps to 0 and
			// arrowX becomes 30, so the arrow still points at the anchor.
			_popupX = clamp((int) (anchorRect.exactCenterX() - popupWidth / 2.0f + 0.5f), 0, screenWidth - popupWidth);
			popupY = _arrowPosition == ARROW_TOP ? anchorRect.bottom : anchorRect.top - popupHeight;
			int arrowX = clamp((int) (anchorRect.exactCenterX() - _popupX - arrowWidth / 2.0f + 0.5f), 0, popupWidth - arrowWidth);
			ImageView arrow = _arrowPosition == ARROW_TOP ? _arrowTop : _arrowBottom;
			((LinearLayout.LayoutParams) arrow.getLayoutParams()).leftMargin = arrowX;
			_pivotX = arrowX + arrowWidth / 2.0f;
			_pivotY = _arrowPosition == ARROW_TOP ? 0 : popupHeight;
		} else {
			_popupX = _arrowPosition == ARROW_LEFT ? anchorRect.right : anchorRect.left - popupWidth;
			popupY = clamp((int) (anchorRect.exactCenterY() - popupHeight / 2.0f + 0.5f), 0, screenHeight - popupHeight);
			int arrowY = clamp((int) (anchorRect.exactCenterY() - popupY - arrowHeight / 2.0f + 0.5f), 0, popupHeight - arrowHeight);
			ImageView arrow = _arrowPosition == ARROW_LEFT ? _arrowLeft : _arrowRight;
			((LinearLayout.LayoutParams) arrow.getLayoutParams()).topMargin = arrowY;
			_pivotX = _arrowPosition == ARROW_LEFT ? 0 : popupWidth;
			_pivotY = arrowY + arrowHeight / 2.0f;
		}
		measureRoot(screenWidth, screenHeight);
		// Required by the base class, which otherwise throws.
		setWidgetSpecs(popupY);
	}

	/**
	 * Gives the shift of the popup centre that puts it at the x chosen in
	 * {@link #onMeasureAndLayout(Rect, View)}.
	 */
	@Override
	protected int computeXOffset(Rect anchorRect, View contentView, View anchorView) {
		// Inverts the base formula x = centre + offset - width / 2, so the base class gets back
		// _popupX; the contentView passed in is the root. For example _popupX 390, width 300 and
		// centre 540 give 390 + 150 - 540 = 0. floor with +0.5 rounds negative values too.
		return (int) Math.floor(_popupX + contentView.getMeasuredWidth() / 2.0f - anchorRect.exactCenterX() + 0.5f);
	}

	/**
	 * Under or above the anchor, on the side with more room, if the bubble fits there; else on
	 * its right or left, on the side with more room, if it fits there; else under or above.
	 */
	static int chooseArrowPosition(Rect anchorRect, int bubbleWidth, int bubbleHeight, int arrowWidth, int arrowHeight, int screenWidth, int screenHeight) {
		int roomAbove = anchorRect.top;
		int roomBelow = screenHeight - anchorRect.bottom;
		int roomLeft = anchorRect.left;
		int roomRight = screenWidth - anchorRect.right;

		int vertical = roomBelow >= roomAbove ? ARROW_TOP : ARROW_BOTTOM;
		if (bubbleHeight + arrowHeight <= Math.max(roomAbove, roomBelow)) {
			return vertical;
		}
		if (bubbleWidth + arrowWidth <= Math.max(roomLeft, roomRight)) {
			return roomRight >= roomLeft ? ARROW_LEFT : ARROW_RIGHT;
		}
		return vertical;
	}

	/**
	 * Shows the arrow of the given side only (-1: none).
	 */
	private void setArrowPosition(int position) {
		_arrowTop.setVisibility(position == ARROW_TOP ? View.VISIBLE : View.GONE);
		_arrowBottom.setVisibility(position == ARROW_BOTTOM ? View.VISIBLE : View.GONE);
		_arrowLeft.setVisibility(position == ARROW_LEFT ? View.VISIBLE : View.GONE);
		_arrowRight.setVisibility(position == ARROW_RIGHT ? View.VISIBLE : View.GONE);
	}

	private void measureRoot(int screenWidth, int screenHeight) {
		int heightSpec;
		// Only a fixed pixel height is positive; WRAP_CONTENT and MATCH_PARENT are negative and
		// get at most the screen height.
		if (getHeight() > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
		}
		_rootLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), heightSpec);
	}

	/**
	 * The maximum is applied before the minimum, so when max is below min the result is min. For
	 * example clamp(-100, 0, -20) gives 0.
	 */
	private static int clamp(int value, int min, int max) {
		if (value > max) {
			value = max;
		}
		if (value < min) {
			value = min;
		}
		return value;
	}

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
		// The single animated value, between the start and end passed to startAnimation.
		float value = values[0];
		_rootLayout.setAlpha(value);
		// Scale goes from 0.9 at value 0 to 1 at value 1, around the arrow pivot.
		_rootLayout.setScaleX(0.9f + 0.1f * value);
		_rootLayout.setScaleY(0.9f + 0.1f * value);
	}

	@Override
	public void onAnimationMultipleEnded(Object sender) {
		// dismiss sets the flag before the fade out starts, and show clears it, so the flag tells
		// which fade ended.
		if (_disappearing) {
			onFinishedDisappear(_rootLayout);
		} else {
			onFinishedAppear(_rootLayout);
		}
	}

	/**
	 * FrameLayout whose width and height never exceed a maximum size.
	 */
	private static class MaxSizeFrameLayout extends FrameLayout {

		private int _maxSize;

		public MaxSizeFrameLayout(Context context, int maxSize) {
			super(context);
			_maxSize = maxSize;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(limit(widthMeasureSpec), limit(heightMeasureSpec));
		}

		/**
		 * A maxSize of 0 or less means no limit. UNSPECIFIED becomes AT_MOST maxSize; other modes
		 * keep their mode with the size capped. For example EXACTLY 800 with maxSize 500 becomes
		 * EXACTLY 500.
		 */
		private int limit(int measureSpec) {
			if (_maxSize <= 0) {
				return measureSpec;
			}
			int mode = MeasureSpec.getMode(measureSpec);
			int size = MeasureSpec.getSize(measureSpec);
			if (mode == MeasureSpec.UNSPECIFIED) {
				return MeasureSpec.makeMeasureSpec(_maxSize, MeasureSpec.AT_MOST);
			}
			return MeasureSpec.makeMeasureSpec(Math.min(size, _maxSize), mode);
		}
	}
}
