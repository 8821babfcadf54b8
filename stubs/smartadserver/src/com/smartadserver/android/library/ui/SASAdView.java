/*
 * Stand-in for com.smartadserver.android.library.ui.SASAdView of the Smart AdServer Android SDK (an ad
 * service, not available here). It serves no remote ads: a request for a placement with a site id, a page id
 * and a format id gets an ad made from that placement when the device has a network connection, and fails
 * otherwise. The ad is shown until its close button is pressed; state changes go to the listeners.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public abstract class SASAdView extends FrameLayout
{
	/**
	 * Receives the answer to a loadAd call, on the main thread.
	 */
	public interface AdResponseHandler
	{
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener
	{
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	/**
	 * A change of the ad's display state (MRAID states).
	 */
	public static class StateChangeEvent
	{
		public static final int VIEW_EXPANDED = 0;
		public static final int VIEW_DEFAULT = 1;
		public static final int VIEW_HIDDEN = 2;

		private final int _type;

		public StateChangeEvent(int type)
		{
			_type = type;
		}

		public int getType()
		{
			return _type;
		}
	}

	private final Handler _handler = new Handler(Looper.getMainLooper());
	private final List<OnStateChangeListener> _stateChangeListeners = new ArrayList<OnStateChangeListener>();
	private View _loaderView;
	private SASAdElement _currentAd;

	public SASAdView(Context context)
	{
		super(context);
	}

	public void setLoaderView(View loaderView)
	{
		_loaderView = loaderView;
	}

	public void addStateChangeListener(OnStateChangeListener listener)
	{
		_stateChangeListeners.add(listener);
	}

	/**
	 * Requests an ad for the placement. The loader is shown until the answer, which comes on the main
	 * thread: the ad is then shown, or the handler is told why none came.
	 */
	public void loadAd(final int siteId, final String pageId, final int formatId, boolean master, final String target,
			final AdResponseHandler handler)
	{
		// The master argument is ignored here. In the Smart AdServer SDK it marks the first ad
		// call of a page, which starts a new page view.
		showLoader();
		_handler.post(new Runnable()
		{
			public void run()
			{
				hideLoader();
				String error = null;
				if (siteId <= 0 || formatId <= 0 || pageId == null || pageId.length() == 0)
				{
					error = "No ad for site " + siteId + ", page " + pageId + ", format " + formatId;
				}
				else if (!isNetworkConnected())
				{
					error = "No network connection";
				}

				if (error != null)
				{
					if (handler != null)
					{
						handler.adLoadingFailed(new Exception(error));
					}
					return;
				}

				_currentAd = new SASAdElement(siteId, pageId, formatId, target);
				showAd(_currentAd);
				if (handler != null)
				{
					handler.adLoadingCompleted(_currentAd);
				}
				fireStateChange(StateChangeEvent.VIEW_EXPANDED);
			}
		});
	}

	/**
	 * Closes the shown ad, if any.
	 */
	public void close()
	{
		if (_currentAd == null)
		{
			return;
		}
		_currentAd = null;
		removeAllViews();
		detachAd();
		fireStateChange(StateChangeEvent.VIEW_HIDDEN);
	}

	/**
	 * Releases the view: a pending answer is dropped and the ad removed without callbacks.
	 */
	public void onDestroy()
	{
		_handler.removeCallbacksAndMessages(null);
		_stateChangeListeners.clear();
		_currentAd = null;
		removeAllViews();
		detachAd();
	}

	/** Puts this view on screen. */
	protected abstract void attachAd();

	/** Takes this view off screen. */
	protected abstract void detachAd();

	private void showLoader()
	{
		removeAllViews();
		if (_loaderView != null)
		{
			addView(_loaderView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		attachAd();
	}

	private void hideLoader()
	{
		removeAllViews();
		detachAd();
	}

	private void showAd(SASAdElement ad)
	{
		TextView creative = new TextView(getContext());
		creative.setText(ad.getCreativeText());
		creative.setGravity(Gravity.CENTER);
		creative.setTextColor(Color.BLACK);
		addView(creative, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button closeButton = new Button(getContext());
		closeButton.setText("X");
		closeButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				close();
			}
		});
		addView(closeButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		attachAd();
	}

	private boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void fireStateChange(int type)
	{
		StateChangeEvent event = new StateChangeEvent(type);
		for (OnStateChangeListener listener : new ArrayList<OnStateChangeListener>(_stateChangeListeners))
		{
			listener.onStateChanged(event);
		}
	}
}
