/*
 * Stand-in for com.smartadserver.android.library.ui.SASRotatingImageLoader of the Smart AdServer Android
 * SDK (an ad service, not available here): the view shown while an ad loads, a rotating spinner.
 */
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.ProgressBar;

public class SASRotatingImageLoader extends ProgressBar
{
	public SASRotatingImageLoader(Context context)
	{
		super(context);
		setIndeterminate(true);
	}
}
