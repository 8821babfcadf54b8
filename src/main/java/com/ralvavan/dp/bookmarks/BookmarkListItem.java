/*
 * Builds one vertical list row with two single-line text views, an article line above a page line,
 * and fills them from a Bookmark. The constructor builds the views once through buildUI.
 * updateModel then rewrites the text, visibility and padding each time the row is bound, so the
 * layout follows the current bookmark rather than the previous one.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;

public class BookmarkListItem extends AFItemOptimized<Bookmark> {

	/**
	 * Dip sizes are converted once per row; field initializers run after the superclass
	 * constructor returns, so getContext() already has a value here.
	 */
	private final int DIP_10_PX = Pixels.convertDipsToPixels(getContext(), 10),
						DIP_20_PX = Pixels.convertDipsToPixels(getContext(), 20),
						DIP_25_PX = Pixels.convertDipsToPixels(getContext(), 25),
						DIP_40_PX = Pixels.convertDipsToPixels(getContext(), 40);

	private TextView _articleTextView;
	private TextView _pageTextView;
	
	private Context _context;

	public BookmarkListItem(Context context) {
		super(context);
		_context = context;
		buildUI();
	}

	@Override
	public void updateModel(Bookmark model) {
		
		String articleTxt = null;
		// Article ids are shown one-based, so id 4 shows as 5; an id of 0 or below gives no number
		// unless a title is present.
		if (model.getArticleId()>0) {
			articleTxt = new StringBuilder()
			.append(model.getArticleId()+1)
			.toString();
		}
		
		String articleTitle = model.getTitle();
		// A non-empty title replaces the numeric article text.
		if (articleTitle!=null && !articleTitle.equals("")) {
			articleTxt = articleTitle;
		}
		
		// With article text, the page line is indented 25dp under it; without it, the article line
		// is GONE and the page line gets 25dp above and below instead.
		if (articleTxt!=null) {
			_articleTextView.setText(new StringBuilder()
					.append(getContext().getString(R.string.Article))
					.append(": ")
					.append(articleTxt)
					.toString());
			_articleTextView.setVisibility(View.VISIBLE);
			_articleTextView.setPadding(DIP_10_PX, DIP_10_PX, 0, 0);
			
			_pageTextView.setPadding(DIP_25_PX, DIP_10_PX, 0, DIP_10_PX);
		}
		else {
			_pageTextView.setPadding(DIP_10_PX, DIP_25_PX, 0, DIP_25_PX);
			_articleTextView.setVisibility(View.GONE);
		}
		
		// Page ids are shifted by one as well, so page 0 shows as "Page: 1".
		_pageTextView.setText(new StringBuilder()
				.append(getContext().getString(R.string.Page))
				.append(": ")				
				.append(model.getPageId()+1)
				.toString());
	}

	protected void buildUI() {
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		ViewGroup.LayoutParams paramsNum = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setOrientation(LinearLayout.VERTICAL);
		
		////// _articleTextView
		_articleTextView = new TextView(getContext());
		_articleTextView.setSingleLine();
		_articleTextView.setGravity(Gravity.CENTER_VERTICAL);
		_articleTextView.setGravity(Gravity.LEFT);
		_articleTextView.setTextSize(16);
		_articleTextView.setPadding(DIP_10_PX, DIP_10_PX, 0, 0);
		// Pressed state draws light gray and every other state white; the same list is reused for
		// the page line.
		ColorStateList colorState = new ColorStateList(
				new int[][] {
						new int[] {android.R.attr.state_pressed},
						new int[] {}
				},  
				new int[] {
						Color.LTGRAY,
						Color.WHITE
				});
		_articleTextView.setTextColor(colorState);
		LinearLayout.LayoutParams paramsTextViewNum = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		_articleTextView.setLayoutParams(paramsTextViewNum);
		
		// _pageTextView
		_pageTextView = new TextView(getContext());
		_pageTextView.setSingleLine();
		_pageTextView.setGravity(Gravity.CENTER_VERTICAL);
		_pageTextView.setGravity(Gravity.LEFT);
		_pageTextView.setTextSize(20);
		// Starting padding only; updateModel overwrites it on every bind.
		_pageTextView.setPadding(DIP_40_PX, DIP_10_PX, 0, DIP_20_PX);
		_pageTextView.setTextColor(colorState);
		LinearLayout.LayoutParams paramsPageTextViewNum = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		_pageTextView.setLayoutParams(paramsPageTextViewNum);
		
		addView(_articleTextView, paramsTextViewNum);
		addView(_pageTextView, paramsPageTextViewNum);
		
		
	}

}
