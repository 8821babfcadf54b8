/*
 * Displays one Page through a single LayoutContainer that it owns, forwarding lifecycle, preload,
 * load, unload and destroy calls to it. It listens to that container and passes the end of
 * layout-element loading on to an optional LayoutPagerLoadListener. It also groups the page's
 * marker elements by channel and keeps at most one active marker per channel in
 * _currentMainMarkers, firing activation and deactivation when checkMarkers picks a different one;
 * unload deactivates them all. initMarkerChannels needs _model set and the container's layout
 * elements already created.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.AveActionListener;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.utils.adapter.AFIGenItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class LayoutPagerPage extends FrameLayout implements AFIGenItem<Page>, ILayoutPager,
		LayoutContainer.OnLoadingListener {
	/**
	 * The page currently bound; updateModel compares by identity, so only a different Page object
	 * reloads the container.
	 */
	protected Page _model;
	protected LayoutContainer _layoutContainer;
	private ILayoutPager.LayoutPagerLoadListener _onLayoutPagerLoadListener;
	/**
	 * Marker Info
	 */
	protected Hashtable<String, ArrayList<LEMarker>> _markerByChannels;
	/**
	 * Maps channel ID to its active marker; a channel with no active marker has no entry.
	 */
	private Hashtable<String, LEMarker> _currentMainMarkers = new Hashtable<String, LEMarker>();
	private int _pagerIndex;


	public LayoutPagerPage(Context context) {
		super(context);
		buildUI();
	}

	/**
	 * Build the start UI
	 */
	public void buildUI() {
		_layoutContainer = new LayoutContainer(getContext());
		_layoutContainer.addOnLoadingListener(this);
		_layoutContainer.setBackgroundColor(ReaderConstants.READER_BACKGROUND_COLOR);
		addView(_layoutContainer);
	}

	/**
	 * Builds the channel map in marker-description order; a description with no matching LEMarker
	 * puts null into its channel list. With no markers at all the map stays empty and checkMarkers
	 * does nothing.
	 */
	public void initMarkerChannels() {
		_markerByChannels = new Hashtable<String, ArrayList<LEMarker>>();
		boolean toReturn = true;
		for (LEMarkerDescription markerDesc : _model.getMarkers()) {
			String markerChannelID = markerDesc.getChanneID();
			if (_markerByChannels.containsKey(markerChannelID) == false) {
				ArrayList<LEMarker> markers = new ArrayList<LEMarker>();
				LEMarker currentMarker = getMarkerForDesc(markerDesc);
				// Only the marker of the last newly seen channel decides readiness
				if (currentMarker == null || currentMarker.getBounds().isEmpty()) {
					toReturn = false;
				} else {
					toReturn = true;
				}
				markers.add(currentMarker);
				_markerByChannels.put(markerDesc.getChanneID(), markers);
			} else {
				ArrayList<LEMarker> markers = _markerByChannels.get(markerChannelID);
				LEMarker currentMarker = getMarkerForDesc(markerDesc);
				markers.add(currentMarker);
			}
		}
		// Example: channels ch1 then ch2, where ch1's marker has empty bounds and ch2's does not,
		// ends with toReturn true, so the map is kept and markers are checked at once.
		if (!toReturn) {
			_markerByChannels = null;
		} else {
			resetAnchorsPositions();
			checkMarkers();
		}
	}

    @Override
    public int getPagerIndex() {
        return _pagerIndex;
    }

    @Override
    public void setPagerIndex(int pagerIndex) {
        _pagerIndex = pagerIndex;
    }

	public void resetAnchorsPositions() {

	}

	/**
	 * Check position anchors
	 */
	public void checkMarkers() {
		if (_markerByChannels != null) {
			Enumeration<String> channels = _markerByChannels.keys();
			while (channels.hasMoreElements()) {
				String channel = channels.nextElement();
				checkMarkers(channel);
			}
		}
	}

	/**
	 * Check if a marker is visible and active it if the marker is visible
	 * 
	 * @param channelID
	 *            The ID of the channel
	 */
	private void checkMarkers(String channelID) {
		// A switch happens only when the computed marker differs from the active one and is either
		// null or has an AveActionListener; a new marker without a listener leaves the old one
		// active.
		final LEMarker newMainMarker = computeMainMarker(channelID);

		final LEMarker currentMarker = _currentMainMarkers.get(channelID);
		final AveActionListener aveActionListenerNewMarker = (AveActionListener) (newMainMarker != null ? newMainMarker
				.getAveActionListener() : null);
		// Markers are compared by reference, so the same marker chosen again fires no events.
		if (currentMarker != newMainMarker) {
			if (newMainMarker == null || aveActionListenerNewMarker != null) {
				if (currentMarker != null) {
					currentMarker.trigerDeactivatedMarker();
				}
				if (newMainMarker != null) {
					newMainMarker.trigerActivatedMarker();
					_currentMainMarkers.put(channelID, newMainMarker);
				} else {
					_currentMainMarkers.remove(channelID);
				}
			}
		}
	}

	/**
	 * Compute the active anchor in the channel
	 * 
	 * @param channelID
	 *            The ID of the channel
	 * @return The new anchor active
	 */
	protected LEMarker computeMainMarker(String channelID) {
		// A channel with one marker always returns it, visible or not; with several, the first
		// visible one in list order wins, and none visible gives null, which clears the channel.
		LEMarker mainMarker = null;
		ArrayList<LEMarker> markers = _markerByChannels.get(channelID);
		if (markers.size() == 1) {
			mainMarker = markers.get(0);
		} else {
			for (int i = 0; mainMarker == null && i < markers.size(); i++) {
				if (markers.get(i).isVisibleFromParentRect()) {
					mainMarker = markers.get(i);
				}
			}
		}
		return mainMarker;
	}

	/**
	 * Retrieve the marker from an marker desc
	 * 
	 * @param description
	 *            Marker description
	 * @return The marker
	 */
	private LEMarker getMarkerForDesc(LEMarkerDescription description) {
		// Linear search over the container's layout elements for the first LEMarker whose
		// description ID equals the given one; returns null when none matches.
		LEMarker markerResult = null;
		for (int i = 0; markerResult == null && i < _layoutContainer.getLayoutElements().size(); i++) {
			if (_layoutContainer.getLayoutElements().get(i) instanceof LEMarker
					&& ((LEMarker) _layoutContainer.getLayoutElements().get(i)).getLayoutElementDescription().getID()
							.contentEquals(description.getID())) {
				markerResult = (LEMarker) _layoutContainer.getLayoutElements().get(i);
			}
		}
		return markerResult;
	}

	@Override
	public ComponentStateType getComponentStateType() {
		return _layoutContainer.getComponentStateType();
	}

	@Override
	public void updateModel(Page model) {
		if (_model != model) {
			_model = model;
			_layoutContainer.updateModel(_model);
		}
	}

	@Override
	public void refresh() {
		// Unlike updateModel, this pushes the same model again so the container reloads even
		// without a model change.
		if (_model != null) {
			_layoutContainer.updateModel(_model);
		}
	}

	@Override
	public void onPause() {
		_layoutContainer.onPause();
	}

	@Override
	public void onResume() {
		_layoutContainer.onResume();
	}

	@Override
	public void onStart() {
		_layoutContainer.onStart();
	}

	public void reinitBounds() {
		_layoutContainer.reinitBounds();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A size of zero in either dimension is ignored; for 1080 by 1920 the container's bounds
		// become Rect(0, 0, 1080, 1920).
		if (w != 0 && h != 0) {
			_layoutContainer.initBounds(new Constants.Rect(0.0, 0.0, w, h));
			_layoutContainer.initPreview(true);

			// Layout request and visibility are posted so they run after the current size-change
			// pass has finished.
			post(new Runnable() {

				@Override
				public void run() {
					_layoutContainer.requestLayout();
					_layoutContainer.setVisibility(View.VISIBLE);
				}
			});

		}
	}

    @Override
    public LayoutContainer getLayoutContainer() {
        return _layoutContainer;
    }

    @Override
    public Pager getPager() {
        return null;
    }

    @Override
    public void preload(ReaderUtils.SnapDirection snapDirection) {
        _layoutContainer.preload(snapDirection);
    }

    @Override
    public void load() {
        _layoutContainer.load();
    }

    @Override
    public void onPageTransitionStart() {
        _layoutContainer.onPageTransitionStart();
    }

    @Override
    public void unload(ReaderUtils.SnapDirection snapDirection) {
        // Every active marker is deactivated and the map cleared before the container unloads, so
        // a later checkMarkers starts with no active markers.
        if(_currentMainMarkers != null) {
            Enumeration<String> channels = _currentMainMarkers.keys();
            String channel;
            while (channels.hasMoreElements()){
                channel = channels.nextElement();
                if(_currentMainMarkers.get(channel) != null) {
                    _currentMainMarkers.get(channel).trigerDeactivatedMarker();
                }
            }
            _currentMainMarkers.clear();
        }
        _layoutContainer.unload(snapDirection);
    }

    @Override
    public void destroy() {
        _layoutContainer.destroy();
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listenerLayoutPagerImpl) {
        _onLayoutPagerLoadListener = listenerLayoutPagerImpl;
    }

    @Override
    public void onFinishedUnloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedPreloading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLoading(LayoutContainer sender) {
    }

    @Override
    public void onFinishedLECreated(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
    }

    /**
     * Only the end of layout-element loading reaches the outer listener; the other container
     * callbacks are ignored.
     */
    @Override
    public void onFinishedLELoading(LayoutContainer sender, List<LayoutElement<?>> layoutElements) {
        performLayoutPagerLoadListener();
    }

    public void performLayoutPagerLoadListener() {
        if (_onLayoutPagerLoadListener != null) {
            _onLayoutPagerLoadListener.onLayoutLoaded(_layoutContainer);
        }
    }
}
