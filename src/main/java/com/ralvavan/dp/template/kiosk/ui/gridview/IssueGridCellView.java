/*
 * Grid cell for one issue, built entirely in code. updateUI sizes the cell from
 * IssueGridSizeManager and stacks four views vertically: the cover, the title, a price line and a
 * GridIssueActionPanelView. updateModel then fills the title and price from an IssueKiosk. The
 * cover size reported to the parent IssueView is the cell size captured during updateUI, so
 * updateUI must run before anything asks for getCoverSize.
 */
package com.ralvavan.dp.template.kiosk.ui.gridview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.template.kiosk.model.IssueKiosk;
import com.ralvavan.dp.template.kiosk.ui.CoverManager;
import com.ralvavan.dp.template.kiosk.ui.IssueView;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.FitBottomImageView;
import com.ruizimag.ruizi2013.R;

public class IssueGridCellView extends IssueView implements
		AFIGenItem<IssueKiosk> {

	private TextView _priceView;
	private Point _imgSize;

	public IssueGridCellView(Context context) {
		super(context);
	}

	@Override
	public int getXMLLayoutId() {
		// The layout is built in code, no XML layout
		return -1;
	}

	@Override
	public void updateUI() {
		// Uses AbsListView parameters because the cell's parent is the GridView. Width and height
		// come from the shared size manager, matching the grid's column width.
		this.setLayoutParams(new AbsListView.LayoutParams(
				IssueGridSizeManager.getInstance(getContext()).getItemWidth(),
				IssueGridSizeManager.getInstance(getContext()).getItemHeight()));
		this.setBackgroundResource(R.drawable.afdptek_issues_item_bg_selector);
		int paddinV = Pixels.convertDipsToPixels(getContext(), 8);
		int paddinH = Pixels.convertDipsToPixels(getContext(), 4);

		LinearLayout rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// Recorded here and returned by getCoverSize, which therefore returns null until this
		// method has run.
		_imgSize = new Point();
		_imgSize.set(
				IssueGridSizeManager.getInstance(getContext()).getItemWidth(),
				IssueGridSizeManager.getInstance(getContext()).getItemHeight());
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		rootLayout.setPadding(paddinH, paddinV, paddinH, 0);

		_titleView = new TextView(getContext());
		_titleView.setLayoutParams(new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		_titleView.setGravity(Gravity.CENTER);
		_titleView.setSingleLine();
		_titleView.setEllipsize(TextUtils.TruncateAt.END);
		_titleView.setTypeface(Typeface.DEFAULT_BOLD);
		_titleView.setTextSize(IssueGridSizeManager.getInstance(getContext())
				.getTitleTextSize());
		_titleView.setTextColor(getContext().getResources().getColor(
				R.color.afdptek_public_text_issue));

		_priceView = new TextView(getContext());
		_priceView.setLayoutParams(new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		_priceView.setGravity(Gravity.LEFT);
		_priceView.setTextSize(IssueGridSizeManager.getInstance(getContext())
				.getPriceTextSize());
		_priceView.setTextColor(getContext().getResources().getColor(
				R.color.afdptek_public_text_issue));
		// The price line starts hidden. updateModel fills in its text but does not change its
		// visibility.
		_priceView.setVisibility(View.GONE);

		_coverView = new FitBottomImageView(getContext());
		// Weight 1 makes the cover take all vertical space left after the title, price and panel;
		// FitBottomImageView shows the pb_wait image until a cover arrives.
		_coverView
				.setLayoutParams(new LinearLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, 1));
		_coverView.setDefaultImageResource(R.drawable.pb_wait);
		_coverView.setImageProcessor(CoverManager
				.buildShadowImageProcessor(getContext()));

		_panelView = new GridIssueActionPanelView(getContext(),
				R.layout.issue_panelview);
		_panelView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Builds the panel's own child views now, before the panel is added to this cell.
		_panelView.updateUI();

		// Fixed ids let other code find these views by id instead of through the fields.
		_coverView.setId(R.id.AF_issueCover);
		_titleView.setId(R.id.AF_issueTitle);
		_priceView.setId(R.id.AF_issuePriceTextView);
		_panelView.setId(R.id.AF_issueButtonsPanelView);

		rootLayout.addView(_coverView);
		rootLayout.addView(_titleView);
		rootLayout.addView(_priceView);
		rootLayout.addView(_panelView);

		this.addView(rootLayout);
	}

	@Override
	public void updateModel(IssueKiosk issue) {
		super.updateModel(issue);

		// The display setting picks the title text: the formatted date when it is exactly "date",
		// otherwise the issue name.
		if (_displaySetting.contentEquals("date")) {
			_titleView.setText(getFormatedDate());
		} else {
			_titleView.setText(_issue.getName());
		}

		// Issues without a product are labelled with the "free" string; otherwise the product
		// controller formats the price.
		if (issue.getProduct() != null) {
			String value = KioskKitProductController.getInstance()
					.getFormatedPriceForProduct(getContext(),
							issue.getProduct());
			_priceView.setText(value);
		} else {
			_priceView.setText(com.ralvavan.stats.R.string.free);
		}

		if (_dateView != null)
			_dateView.setVisibility(View.GONE);
	}

	@Override
	protected Point getCoverSize() {
		return _imgSize;
	}

}
