/*
 * Adapter with one view per page of a single article, chosen by the index fixed at construction.
 * Both getCount and getView ask the document for the best layout for the reader each time and then
 * read that layout's page list, so the count and the page shown follow that same layout at each
 * call. Views are LayoutPagerPage instances, reused through convertView.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.LayoutPagerPage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;

public class PagerAdapterPage extends BaseAdapter {
	private ReaderActivity _readerController;
	private AVEDocument _document;
	private int _articleIndex;
	
	public PagerAdapterPage(ReaderActivity readerController, AVEDocument document, int articleIndex) {
		this._readerController = readerController;
		this._document = document;
		this._articleIndex = articleIndex;
	}
	
    @Override
    public int getCount() {
    	// The layout is looked up again on each call and not cached, so the count always matches
    	// what getView will read.
    	LayoutDescription bestLayout = _document.getBestLayout(_readerController);
    	Article article = this._document.getArticles().get(_articleIndex);
    	return (article.getLayout(bestLayout).getPages()).size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public int getArticleIndex() {
    	return _articleIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutPagerPage pager;     	
    	if (convertView == null) {
    		pager = new LayoutPagerPage(_readerController);
    	} else {
    		pager = (LayoutPagerPage)convertView;
    	}
        LayoutDescription bestLayout = _document.getBestLayout(_readerController);
        Article article = this._document.getArticles().get(_articleIndex);
        // position indexes the pages of the best layout; an index outside that list makes List.get
        // throw.
        Page page = article.getLayout(bestLayout).getPages().get(position);
        pager.updateModel(page);
        return pager;
    }
}
