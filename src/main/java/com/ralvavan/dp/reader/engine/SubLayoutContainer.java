/*
 * A layout container nested inside a SubLayoutPagerPage. It starts with scaling disallowed,
 * registers no pager scroll listeners and uses display-fill padding. It reports each bounds change
 * to its parent page so the scroll bars follow the content.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;

import java.util.List;

public class SubLayoutContainer extends LayoutContainer
{
	protected SubLayoutContainerEventWellListener _eventWellListener;

	public SubLayoutContainer(Context context)
	{
		super(context);

		// Scaling stays off by default; the parent page enables it only briefly while applying a
		// resize ratio.
		_isAutorizedScale = false;
		_eventWellListener = new SubLayoutContainerEventWellListener(this);
	}

	@Override
	public void onPageTransitionStart()
	{
		super.onPageTransitionStart();
	}

	@Override
	public void registerPagerScrollListeners()
	{
	}

	@Override
	protected void unregisterPagerScrollListener()
	{
	}

	@Override
	public void updateBounds()
	{
		super.updateBounds();
		// The cast inside is unchecked, so whenever the parent is not null it must be a
		// SubLayoutPagerPage.
		if (getParent() != null)
		{
			((SubLayoutPagerPage) getParent()).updateScrollBars(_bounds);
		}
	}

	@Override
	protected void performFinishedLELoading(List<LayoutElement<?>> layoutElements)
	{
		super.performFinishedLELoading(layoutElements);
		// Bounds are refreshed once elements finish loading, so scroll bars and markers reflect
		// the loaded content.
		updateBounds();
	}

	@Override
	public LayoutContainerEventWellListener getEventWellListener()
	{
		return _eventWellListener;
	}

	@Override
	public void computePadding()
	{
		computePaddingDisplayFill();
		applyPadding();
	}

	@Override
	public void initPreview(boolean forceInit)
	{
		super.initPreview(forceInit);
		_backGroundThumbView.setBackgroundColor(0);
	}
}
