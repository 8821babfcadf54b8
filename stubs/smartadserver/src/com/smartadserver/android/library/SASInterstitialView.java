/*
 * Stand-in for com.smartadserver.android.library.SASInterstitialView of the Smart AdServer Android SDK (an
 * ad service, not available here): the full-screen ad, laid over the content of the activity that made it.
 */
package com.smartadserver.android.library;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView
{
	public SASInterstitialView(Context context)
	{
		super(context);
	}

	@Override
	protected void attachAd()
	{
		if (getParent() == null && getContext() instanceof Activity)
		{
			((Activity) getContext()).addContentView(this,
					new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void detachAd()
	{
		if (getParent() instanceof ViewGroup)
		{
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
