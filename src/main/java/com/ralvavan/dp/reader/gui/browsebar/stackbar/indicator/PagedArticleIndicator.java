/*
 * Draws a two-row strip for a stack bar. The bottom row holds clickable article titles, placed at
 * pixel positions taken from IndicatorModel entries, and a fixed-size expand/collapse button at
 * the right edge. The top row holds an arrow between two thin lines, which marks the title lying
 * under the middle of the strip. update rebuilds the bottom row from the models and then calls
 * updateTopBar to move the arrow. Clicks on titles and on the button all go to the StackBar
 * controller, and each view carries a tag so the controller can tell them apart.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.utils.Pixels;

import java.util.List;
import java.util.Random;

public class PagedArticleIndicator extends LinearLayout {

	/**
	 * Tag set on the expand button, so the shared controller listener can tell it from title
	 * views, whose tag is an article model.
	 */
	public static final String ACTION_FULLSCREEN_EXPAND = "ActionFullScreenExpand";

	static Random random = new Random();

	private FrameLayout _topBar;
	private FrameLayout _bottomBar;

	private StackBar _controller;

	private ImageView _increaseSizeButton;

	/**
	 * Icon state kept across update calls, since each call recreates the button.
	 */
	private boolean _increaseSize;

	private View vLeft;
	private View vRight;
	private View vCenter;

	public PagedArticleIndicator(Context context, StackBar controller) {
		super(context);
		_controller = controller;
		_increaseSize = false;
		buildUI();
	}

	private void buildUI() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		_topBar = new FrameLayout(getContext());
		// Height is 27 raw pixels, matching the arrow view and the 27 added in getHeightFixed; the
		// bar stays hidden until updateTopBar first runs.
		_topBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 27));
		_topBar.setBackgroundColor(Color.TRANSPARENT);
		_topBar.setVisibility(View.INVISIBLE);

		// left
		vLeft = new View(getContext());
		FrameLayout.LayoutParams paramViewLeft = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
		vLeft.setLayoutParams(paramViewLeft);
		vLeft.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);

		vCenter = new View(getContext());
		vCenter.setLayoutParams(new FrameLayout.LayoutParams(51, 27, Gravity.NO_GRAVITY));
		vCenter.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow);

		vRight = new View(getContext());
		FrameLayout.LayoutParams paramViewRight = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
		vRight.setLayoutParams(paramViewRight);
		vRight.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);

		_topBar.addView(vLeft);
		_topBar.addView(vCenter);
		_topBar.addView(vRight);

		_bottomBar = new FrameLayout(getContext());
		_bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(getContext(), 40)));
		_bottomBar.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

		addView(_topBar);
		addView(_bottomBar);
	}

	/**
	 * Centres the arrow on xCenter and fills the space on either side with the lines. Integer
	 * halving of the 51 px arrow gives 25, so with xCenter 200 on a 480 px strip the arrow starts
	 * at 175, the left line is 175 wide, and the right line starts at 225 and is 255 wide.
	 */
	public void updateTopBar(int xCenter) {
		_topBar.setVisibility(View.VISIBLE);

		((FrameLayout.LayoutParams) vCenter.getLayoutParams()).leftMargin = xCenter - vCenter.getLayoutParams().width / 2;
		vCenter.requestLayout();

		((FrameLayout.LayoutParams) vLeft.getLayoutParams()).width = xCenter - vCenter.getLayoutParams().width / 2;
		vLeft.requestLayout();

		((FrameLayout.LayoutParams) vRight.getLayoutParams()).leftMargin = vCenter.getLayoutParams().width / 2 + xCenter;
		((FrameLayout.LayoutParams) vRight.getLayoutParams()).width = getWidth() - (vCenter.getLayoutParams().width / 2 + xCenter);
		vRight.requestLayout();
	}

	public int getHeightFixed() {
		return Pixels.convertDipsToPixels(getContext(), 40) + 27;
	}

	/**
	 * Depends on getWidth, so the results only make sense after layout. Every view in the bottom
	 * row, including the button, is discarded and recreated on each call.
	 */
	@SuppressWarnings("deprecation")
	public void update(List<IndicatorModel> data) {

		_bottomBar.removeAllViews();
		_bottomBar.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

		for (IndicatorModel model : data) {
			int x = model.getX();
			int width = model.getWidth();

			// Titles are cut off where the 44 dip button column begins. At density 1 on a 480 px
			// strip the limit is 436, so x 400 with width 100 shrinks to width 36, and any x of
			// 436 or more is skipped below.
			if ((x + width) >= getWidth() - Pixels.convertDipsToPixels(getContext(), 44)) {
				width = getWidth() - Pixels.convertDipsToPixels(getContext(), 44) - x;
			}

			if (x < getWidth() - Pixels.convertDipsToPixels(getContext(), 44)) {
				TextView titleArticleTextView = new TextView(getContext());
				FrameLayout.LayoutParams paramsTitleArticleTextView = new FrameLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT, Gravity.NO_GRAVITY);
				paramsTitleArticleTextView.leftMargin = x;
				titleArticleTextView.setLayoutParams(paramsTitleArticleTextView);
				titleArticleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				titleArticleTextView.setTextSize(18);
				titleArticleTextView.setTextColor(Color.WHITE);
				titleArticleTextView.setSingleLine();
				titleArticleTextView.setEllipsize(TextUtils.TruncateAt.END);
				titleArticleTextView.setText(model.getArticleTitle());
				titleArticleTextView.setOnClickListener(_controller);
				titleArticleTextView.setTag(model.getArticleModel());
				_bottomBar.addView(titleArticleTextView);
			}
		}

		// The first model whose span strictly contains the current centre moves the arrow to that
		// model's midpoint. Later models are tested against the moved value, and if none matches,
		// the top bar is left as it was.
		int xCenter = getWidth() / 2;
		for (IndicatorModel model : data) {
			if (xCenter > model.getX() && xCenter < model.getX() + model.getWidth()) {
				xCenter = model.getX() + model.getWidth() / 2;
				updateTopBar(xCenter);
			}
		}

		_increaseSizeButton = new ImageView(getContext());
		FrameLayout.LayoutParams paramsButton = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 36), Pixels.convertDipsToPixels(getContext(), 36), Gravity.CENTER_VERTICAL);
		paramsButton.leftMargin = getWidth() - Pixels.convertDipsToPixels(getContext(), 44);
		_increaseSizeButton.setLayoutParams(paramsButton);
		_increaseSizeButton.setTag(ACTION_FULLSCREEN_EXPAND);
		_increaseSizeButton.setScaleType(ScaleType.FIT_CENTER);
		_increaseSizeButton.setOnClickListener(_controller);

		displayButtonSize(_increaseSize);

		_bottomBar.addView(_increaseSizeButton);
	}

	/**
	 * Stores the flag even before update has created the button, so the first update already shows
	 * the matching icon.
	 */
	public void displayButtonSize(boolean increaseSize) {
		_increaseSize = increaseSize;
		if (_increaseSizeButton != null) {
			if (_increaseSize)
				_increaseSizeButton.setImageResource(R.drawable.afdpreader_stackbar_increase_size);
			else
				_increaseSizeButton.setImageResource(R.drawable.afdpreader_stackbar_decrease_size);
		}
	}

}
