/*
 * Adapter with one view per article of the document, each a LayoutPagerArticle that is reused when
 * the list hands back a convertView. Besides binding the article, getView asks the reader's
 * articles pager where navigation is heading and tells the view whether its article lies at or
 * after that position.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.LayoutPagerArticle;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;

public class PagerAdapterArticle extends BaseAdapter {
	private ReaderActivity _readerController;
	private AVEDocument _document;
	
	public PagerAdapterArticle(ReaderActivity readerController, AVEDocument document) {
		this._readerController = readerController;
		this._document = document;
	}

	@Override
	public int getCount() {
		return _document.getArticles().size();
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed; callers use the position and getItemId returns the position
		// itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutPagerArticle oneArticlePager;
		
		if (convertView == null) {
			oneArticlePager = new LayoutPagerArticle(_readerController);
		} else {
			oneArticlePager = (LayoutPagerArticle)convertView;
		}
		
		Article article = _document.getArticles().get(position);
		
		// During a transition the next screen index is the target; -1 means none, so the current
		// page is used.
		Pager articlesPager = _readerController.getArticlesPager();
		if (articlesPager != null) {
			int realPosition = articlesPager.getNextScreenIndex();
			if (realPosition == -1) {
				realPosition = articlesPager.getCurrentPage();
			}
			
			// Example: target article 3, position 2 gives -1, so false; positions 3 and above give
			// true.
			int navigationPosition = position - realPosition;
			oneArticlePager.updateModelNavigationPosition(navigationPosition >= 0);
		}
			
		oneArticlePager.updateModel(article);
		
		return oneArticlePager;
	}
}
