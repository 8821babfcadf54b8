/*
 * Loads a page whose address comes from a string resource into a WebViewLayout, and loads it again
 * when a connectivity broadcast reports a connection. initialize must run first so that _url is
 * set before any reload. The connectivity receiver is registered in onResume and unregistered in
 * onPause, so each onPause needs an earlier onResume. The receiver object is created once and
 * reused across resumes.
 */
package com.ralvavan.dp.template.kiosk.component.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.ralvavan.dp.template.kiosk.component.IComponentController;
import com.ruizimag.ruizi2013.R;

public class WebViewController implements IComponentController
{
	private Context _context;
	private WebViewLayout _webViewLayout;
	private String _url;
	
	private BroadcastReceiver _connectivityReceiver;
	
	public WebViewController(WebViewLayout webViewLayout)
	{
		_webViewLayout = webViewLayout;
		_context = _webViewLayout.getContext();
	}
	
	public void initialize()
	{
		_url = _context.getString(R.string.afdptek_public_web_tab_url);
		loadUrl(_url);
	}
	
	private void loadUrl(String url)
	{
		_webViewLayout.loadUrl(url);
	}

	@Override
	public void onResume()
	{
		registerBroadcastReceivers();
	}

	@Override
	public void onStart()
	{		
	}
	
	@Override
	public void onPause()
	{
		unregisterBroadcastReceivers();
	}

	public void unbindAllResources()
	{
	}

	public void bindAllResources()
	{
	}
	
	private void registerBroadcastReceivers()
	{
		registerConnectivityReceiver();
	}
	private void registerConnectivityReceiver()
	{
		// Built only on the first resume; later resumes register the same instance, and that is
		// the one onPause unregisters.
		if (_connectivityReceiver == null)
		{
			_connectivityReceiver = new BroadcastReceiver()
			{
	
				@Override
				public void onReceive(Context context, Intent intent)
				{
					boolean isConnected = false;
	
					// Missing extras count as no connection, so nothing is reloaded.
					Bundle extras = intent.getExtras();
					if (extras != null)
					{
						// getBoolean returns false when the key is absent, so extras without the
						// flag count as connected.
						if (extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY))
						{
							isConnected = false;
						}
						else
						{
							isConnected = true;
						}
					}
	
					// The sticky broadcast that registering replays tells of no change, so it does not
					// reload.
					if (isConnected && !isInitialStickyBroadcast())
					{
						loadUrl(_url);
					}
				}
			};
		}

		
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		_context.registerReceiver(_connectivityReceiver, intentFilter);
	}
	
	private void unregisterBroadcastReceivers()
	{
		unregisterConnectivityReceiver();
	}
	
	private void unregisterConnectivityReceiver()
	{
		_context.unregisterReceiver(_connectivityReceiver);
	}
}
