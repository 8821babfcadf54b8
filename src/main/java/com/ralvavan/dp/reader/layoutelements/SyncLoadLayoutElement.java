package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Layout element whose loading ends later than {@link #load()} returns (PDF tiles, medias).<br>
 * When {@link #needTimeToLoad()} is true, the parent container waits, up to its time limit, for
 * the element to report the end of its loading through its {@link LayoutElementSyncLoadListener}
 * before the page is shown.
 */
public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription> extends LayoutElement<T> {

	/**
	 * Listener told when the loading of a {@link SyncLoadLayoutElement} has ended.
	 */
	public interface LayoutElementSyncLoadListener {
		public void onLoadingEnd(SyncLoadLayoutElement<?> sender);
	}

	/**
	 * Set by the container before {@link #load()} when the element needs time to load; null
	 * otherwise.
	 */
	protected LayoutElementSyncLoadListener _syncLoadListener;

	public SyncLoadLayoutElement(Context context) {
		super(context);
	}

	public void setSyncLoadListener(LayoutElementSyncLoadListener listener) {
		_syncLoadListener = listener;
	}

	/**
	 * @return true: the element reports the end of its loading to its listener. Subclasses that
	 *         load at once return false.
	 */
	@Override
	public boolean needTimeToLoad() {
		return true;
	}
}
