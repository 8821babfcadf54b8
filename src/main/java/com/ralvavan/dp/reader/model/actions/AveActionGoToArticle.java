/*
 * Go-to-article action whose target is named in one of three ways: a single-page id, a scene id,
 * or an article id with a page index. getArticleID and getPageIndex check singlePageId first, then
 * sceneId. If either is set, they log an error and return null or -1 instead of the stored value,
 * so callers should test getSinglePageId and getSceneId before using them.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.AFDebugTools.Log;

public class AveActionGoToArticle extends AveActionDescription {
	private static final long serialVersionUID = 6621L;

	private String articleId = null;
	/**
	 * -1 means no page index was given.
	 */
	private int pageIndex		= -1;
	/**
	 * Any value other than -1 counts as set and blocks getArticleID and getPageIndex.
	 */
	private int sceneId			= -1;
	private String singlePageId;

	public AveActionGoToArticle() {
		super(AveActionDescription.ACTION_TYPE_GOTOARTICLE);
	}

	public String getArticleID() {
		String articleId = null;
		if(singlePageId!=null) {
			// error case :
			Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of article id.");
		} else if(sceneId!=-1) {
			// error case :
			Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
		} else {
			articleId = this.articleId;
		}
		return articleId;
	}

	public void setArticleId(String articleID) {
		this.articleId = articleID;
	}

	public int getPageIndex() {
		int pageIndex = -1;
		if(singlePageId != null) {
			// error case :
			Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of page index.");
		} else if(sceneId != -1) {
			// error case : 
			Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
		} else {
			pageIndex = this.pageIndex;
		}
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public String getSinglePageId() {
		return singlePageId;
	}

	public void setSinglePageId(String singlePageId) {
		this.singlePageId = singlePageId;
	}
}
