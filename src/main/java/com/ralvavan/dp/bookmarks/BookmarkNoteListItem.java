/*
 * A list row that shows one bookmark note as three stacked lines: the date, then an article and
 * page label, then up to three lines of note text. buildUI creates the views once in the
 * constructor, and updateModel fills them from a given note.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;

public class BookmarkNoteListItem extends AFItemOptimized<BookmarkNote>
{
	private TextView _articleTextView;
	private TextView _noteView;
	private TextView _dateTextView;
	
	/**
	 * Padding sizes are converted from dips once per row, at construction.
	 */
	private final int DIP_10_PX = Pixels.convertDipsToPixels(getContext(), 10);
    private final int DIP_20_PX = Pixels.convertDipsToPixels(getContext(), 20);
    private final int DIP_25_PX = Pixels.convertDipsToPixels(getContext(), 25);
    private final int DIP_40_PX = Pixels.convertDipsToPixels(getContext(), 40);    

	public BookmarkNoteListItem(Context context)
	{
		super(context);
		buildUI();
	}

	/**
	 * The label uses the title when one is set, otherwise the 1-based article number when
	 * articleId is above 0, otherwise no article part. For example, no title, article 2 and page 0
	 * gives "Article: 3 Page: 1", with the words taken from string resources.
	 */
	@Override
	public void updateModel(BookmarkNote model)
	{		
		String articleTxt = "";
		String articleTitle = model.getTitle();
		if (articleTitle!=null && !articleTitle.equals("")) 
		{
			articleTxt = articleTitle+ " ";
		}
		else if(model.getArticleId() > 0)
		{
			articleTxt = getContext().getString(R.string.Article)+": "+(model.getArticleId() + 1)+" ";
		}		
		_articleTextView.setText(articleTxt + getContext().getString(R.string.Page)+": "+(model.getPageId() + 1));
		// A null text leaves the view's current text unchanged.
		if (model.getText()!= null) 
		{
			_noteView.setText(model.getText());
		}		
		// Formatted in the default locale's style by the deprecated Date.toLocaleString.
		_dateTextView.setText(model.getDate().toLocaleString());
	}
	
    @SuppressWarnings("deprecation")
	protected void buildUI()
    {
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.setPadding(DIP_10_PX, DIP_10_PX, 0, DIP_10_PX);
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);    	        
        
        // Text is light gray while pressed and white otherwise; the empty state set is the
        // fallback, matched last.
        ColorStateList colorState = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_pressed }, new int[0]
                }, new int[] { Color.LTGRAY, Color.WHITE
                });
       
        this._articleTextView = new TextView(getContext());            
        _articleTextView.setMaxLines(3);
        _articleTextView.setGravity(Gravity.TOP);
        _articleTextView.setTextSize(16);
        _articleTextView.setPadding(0, 0, DIP_10_PX, 0);
        _articleTextView.setTextColor(colorState);

        this._dateTextView = new TextView(getContext());            
        _dateTextView.setMaxLines(3);
        _dateTextView.setGravity(Gravity.RIGHT);
        _dateTextView.setTextSize(12);
        _dateTextView.setPadding(0, 0, DIP_10_PX, DIP_10_PX);
        _dateTextView.setTextColor(colorState);
        
        _articleTextView.setEllipsize(TextUtils.TruncateAt.END);
        
        this._noteView = new TextView(getContext());            
        _noteView.setMaxLines(3);
        _noteView.setTextSize(12);
        _noteView.setGravity(Gravity.LEFT);
        _noteView.setPadding(0, 0, DIP_10_PX, 0);
        _noteView.setEllipsize(TextUtils.TruncateAt.END);
        _noteView.setTextColor(colorState);
        
        LinearLayout.LayoutParams paramsTextViewNum = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        _articleTextView.setLayoutParams(paramsTextViewNum);
        
        LinearLayout.LayoutParams paramsTextViewNum2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the note text take any vertical space left over in this vertical layout.
        paramsTextViewNum2.weight = 1;
        _noteView.setLayoutParams(paramsTextViewNum2);
        
        // The order of addView sets the stacking order: the right-aligned date first, then the
        // label, then the note.
        addView(_dateTextView);
        addView(_articleTextView);
        addView(_noteView);        
                   
    }
}
