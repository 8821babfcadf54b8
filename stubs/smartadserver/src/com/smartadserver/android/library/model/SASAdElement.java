/*
 * Stand-in for com.smartadserver.android.library.model.SASAdElement of the Smart AdServer Android SDK
 * (an ad service, not available here): the description of one delivered ad.
 */
package com.smartadserver.android.library.model;

/**
 * One ad delivered for a placement: the placement it answers and the text of its creative.
 */
public class SASAdElement
{
	private final int _siteId;
	private final String _pageId;
	private final int _formatId;
	private final String _target;

	public SASAdElement(int siteId, String pageId, int formatId, String target)
	{
		_siteId = siteId;
		_pageId = pageId;
		_formatId = formatId;
		_target = target;
	}

	/**
	 * The text the interstitial shows for this ad.
	 */
	public String getCreativeText()
	{
		String text = "Advertisement\nsite " + _siteId + " / page " + _pageId + " / format " + _formatId;
		if (_target != null && _target.length() > 0)
		{
			text += "\n" + _target;
		}
		return text;
	}
}
