/*
 * Drives guided reading over a chain of reading motions as a lazily created singleton. The current
 * motion's reading zones are split into pieces, and neighbouring pieces whose fit zoom stays close
 * are merged. The reader activity is then asked to animate to the merged zone. next and previous
 * step through the pieces and fall over into the neighbouring motion. When that motion lies on
 * another page, changePage zooms the container out, onAnimationMultipleEnded snaps the reader to
 * that page, and isAtIndex rebuilds the pieces and mask. setController must be called before
 * navigating, and startWithReadingMotion is the usual entry point.
 */
package com.ralvavan.dp.reader.navigation;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.engine.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.Pager;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

public class ReadingMotionNavigator implements Pager.OnPagerChangeListener, AnimationMultiple.AnimationMultipleListener {

	/**
	 * Created on the first getInstance call and then shared by every caller.
	 */
	private static ReadingMotionNavigator _instance;
	private ReadingMotion _currentReadingMotion;
	private ReadingMotion _lastReadingMotion;
	private List<ReadingMotion> _readingMotions;
	private LayoutContainer _currentLayoutContainer;
	/**
	 * Index of the first split piece of the zone on screen. It is -1 before the first piece and
	 * equals the list size before stepping backwards from the end.
	 */
	private int _indexSplitedRZ;
	/**
	 * Count of extra pieces merged into the zone on screen. It is negative after a backward merge
	 * in the main loop of mergeSplitedRZ and positive after forward merges or the backward
	 * extension.
	 */
	private int _nbrMergedRZ;
	/**
	 * Direction of the last merge. The read methods add _nbrMergedRZ to the index only when they
	 * move in this same direction, so already shown pieces are skipped.
	 */
	private boolean _goToForward;
	private List<ReadingZone> _splitedRZ;
	/**
	 * Set when a step crosses to another page, and cleared by isAtIndex once the new page is read.
	 */
	private boolean _isChangedPage;
	private boolean _isRunning;
	private OnReadingMotionNavigationListener _onRMNavigationListener;
	private ReaderActivity _controllerReader;
	// Zoom
	private double _scaleRMNavigation = 2;
	/**
	 * Zoom actually applied to the last animated zone, possibly capped by checkZoomForRec;
	 * decreaseZoom steps down from this value.
	 */
	private double _currentScaleZoneRelative = 2;
	private static float ZOOM_STEP = 0.4f;
	/**
	 * Also passed as the zoom limit when a motion's zones are split.
	 */
	private static float ZOOM_MAX_LIMIT = 5;
	private static float ZOOM_MIN_LIMIT = 1;
	/**
	 * True when some merged piece could be shown at about 0.3 above the target zoom;
	 * isAvailableIncreaseZoom requires it.
	 */
	private boolean _zoomInEnable = false;
	/**
	 * Relative page margin added around text and title zones for the mask. TOLERANCE widens them
	 * further so that nearby zones overlap in mergeRZForMask.
	 */
	private static float MARGIN = 0.005f;
	private static float TOLERANCE = 0.04F;

	@Override
	public void onAnimationMultipleStarted(Object sender) {
	}

	@Override
	public void onAnimationMultipleChanged(Object sender, float[] values) {
	}

	/**
	 * Fires after the zoom-out started by changePage. The listener is detached first so that later
	 * container animations do not snap the reader again.
	 */
	@Override
	public void onAnimationMultipleEnded(Object sender) {
		((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
		AVEDocumentController.DocumentPosition pos = AVEDocumentController.getDocumentController().getIndexForPageID(_currentReadingMotion.getPageId());
		_controllerReader.snapTo(this, pos);
	}

	private ReadingMotionNavigator() {
		initialize();
	}

	public static ReadingMotionNavigator getInstance() {
		if (_instance == null) {
			_instance = new ReadingMotionNavigator();
		}
		return _instance;
	}

	public void setController(ReaderActivity controller) {
		this._controllerReader = controller;
	}

	public void initialize() {
		_isRunning = false;
		_isChangedPage = false;
		_currentLayoutContainer = null;
		_lastReadingMotion = null;
		_goToForward = true;
		_indexSplitedRZ = -1;
		_nbrMergedRZ = 0;
		_readingMotions = new ArrayList<ReadingMotion>();
		_splitedRZ = new ArrayList<ReadingZone>();
	}

	public boolean isRunning() {
		return _isRunning;
	}

	public void pause() {
		_isRunning = false;
	}

	/**
	 * Replays the piece at the current index with a fresh merge. The index is decremented because
	 * next() increments it, and _nbrMergedRZ is zeroed so nothing is skipped. Returns true only
	 * when navigation actually restarted.
	 */
	public boolean resume() {
		boolean isPaused = false;
		if (_currentLayoutContainer != null && _currentReadingMotion != null && !_splitedRZ.isEmpty()) {
			_isRunning = true;
			_nbrMergedRZ = 0;
			_indexSplitedRZ--;
			next();
			isPaused = true;
		}
		return isPaused;
	}

	public boolean isPageChanging() {
		return _isChangedPage;
	}

	/**
	 * Does nothing unless running. It clears the debug zones by passing an empty list, notifies
	 * the listener, then removes the mask.
	 */
	public void stop() {
		if (_isRunning) {
			if (_currentLayoutContainer != null) {
				_currentLayoutContainer.addDebugReadingMotions(new ArrayList<ReadingZone>());
			}

			_isRunning = false;
			performNavigationEnded();
			_currentLayoutContainer.removeMask();
		}
	}

	/**
	 * Maps each relative zone to screen coordinates as page origin plus relative value times page
	 * size plus padding. Example: page (0,0,600,800), padding (10,20), zone (0.5,0.25,0.5,0.1)
	 * gives (310,220,300,80). Returns the last matching index, or 0 when no zone contains the
	 * point.
	 */
	public static int findSplitedReadingZone(List<ReadingZone> splitedRZ, Constants.Rect page, Constants.Point p, Constants.Size padding) {
		int indexDetectSplitedRZ = 0;
		int indexSplitedRZ = 0;
		for (ReadingZone readingZone : splitedRZ) {
			Constants.Rect tempRect = new Constants.Rect(page.origin.x + readingZone.getZone().origin.x * page.size.width + padding.width, page.origin.y + readingZone.getZone().origin.y * page.size.height + padding.height,
					readingZone.getZone().size.width * page.size.width, readingZone.getZone().size.height * page.size.height);
			if (tempRect.contains(p)) {
				indexDetectSplitedRZ = indexSplitedRZ;
			}
			indexSplitedRZ++;
		}
		return indexDetectSplitedRZ;
	}

	public void initializeWithReadingMotion(LayoutContainer layoutContainer, int indexRM) {
		// stop runs before initialize so the listener and mask of an earlier session are ended
		// while _isRunning is still set. indexRM must be a valid index into the page's motions.
		stop();
		initialize();
		_currentLayoutContainer = layoutContainer;
		setReadingMotions(layoutContainer.getPageModel().getReadingMotions());
		_currentReadingMotion = _readingMotions.get(indexRM);
		_lastReadingMotion = null;
		_isRunning = true;
		_splitedRZ = _currentReadingMotion.splitedReadingZonesOriginalSize(_currentLayoutContainer.getOriginalSize(),
		        ZOOM_MAX_LIMIT);
		_currentLayoutContainer.addDebugReadingMotions(_splitedRZ);
		_indexSplitedRZ = -1;
		_nbrMergedRZ = 0;
	}

	public void startWithReadingMotion(LayoutContainer layoutContainer, Constants.Point pTarget, int indexRM) {
		initializeWithReadingMotion(layoutContainer, indexRM);
		Constants.Rect pageRect = new Constants.Rect(_currentLayoutContainer.getBounds().origin.x, _currentLayoutContainer.getBounds().origin.y, _currentLayoutContainer.getOriginalSize().width
				* _currentLayoutContainer.getScale(), _currentLayoutContainer.getOriginalSize().height * _currentLayoutContainer.getScale());
		Constants.Size pagePadding = new Constants.Size(_currentLayoutContainer.getPaddingLeft(), _currentLayoutContainer.getPaddingTop());
		// Subtracts one because readNextSplitedRZ increments the index before reading. With
		// canAddPrevious true, the first merge may also extend back before the tapped piece.
		_indexSplitedRZ = findSplitedReadingZone(_splitedRZ, pageRect, pTarget, pagePadding) - 1;
		_nbrMergedRZ = 0;
		calculateMask(_currentReadingMotion);
		readNextSplitedRZ(true);
	}

	private void setReadingMotions(List<ReadingMotion> readingMotions) {
		_readingMotions.clear();
		_readingMotions.addAll(readingMotions);
	}

	/**
	 * Gathers every motion in the chain, starting at its head, that shares this motion's page, and
	 * keeps only text and title zones.
	 */
	protected void calculateMask(ReadingMotion readingMotion) {
		List<Rect> allSmallRect = new ArrayList<Rect>();
		List<Rect> allBigRect = new ArrayList<Rect>();
		List<ReadingMotion> readingMotionsInSamePage = new ArrayList<ReadingMotion>();
		String currentPageID = readingMotion.getPageId();
		ReadingMotion firstReadingMotion = readingMotion.getFirstReadingMotion();
		do {
			if (currentPageID.equals(firstReadingMotion.getPageId())) {
				readingMotionsInSamePage.add(firstReadingMotion);
			}
			firstReadingMotion = firstReadingMotion.getNextReadingMotion();
		} while (firstReadingMotion != null);
		for (ReadingMotion rm : readingMotionsInSamePage) {
			for (ReadingZone rz : rm.getReadingZones()) {
				if (rz.getType() == ReadingZoneType.ReadingZoneTypeText || rz.getType() == ReadingZoneType.ReadingZoneTypeTitle) {
					allSmallRect.add(rz.getZone().addMargin(MARGIN));
					allBigRect.add(rz.getZone().addMargin(MARGIN).addMargin(TOLERANCE));

				}
			}
		}
		List<Rect> mergedAllRects = new ArrayList<Rect>();

		mergedAllRects.addAll(allSmallRect);
		// Overlap rectangles are added only when there is more than one zone to compare.
		if (mergedAllRects.size() > 1) {
			mergedAllRects.addAll(mergeRZForMask(allBigRect, TOLERANCE));
		}

		_currentLayoutContainer.showMask(mergedAllRects, readingMotion.getReadingMotionDescription());
	}

	/**
	 * Consumes the input list by removing each rect and comparing it with all later ones. An
	 * overlap is kept only if it is at least tolerance wide and high; it is shrunk back by
	 * tolerance and dropped if its pixel size rounds up to 0 or 1.
	 */
	protected List<Rect> mergeRZForMask(List<Rect> eachRectAddTolerance, float tolerance) {
		List<Rect> mergedRect = new ArrayList<Rect>();
		List<Rect> intersections = new ArrayList<Rect>();

		while (eachRectAddTolerance.size() != 0) {
			Rect rect = eachRectAddTolerance.get(0);
			eachRectAddTolerance.remove(0);
			Rect previousRect = new Rect();
			for (Rect otherRect : eachRectAddTolerance) {

				if (otherRect.isIntersect(rect) && !otherRect.isEqual(rect)) {

					Rect intersection = new Rect();
					intersection.set(rect);
					otherRect.intersect(intersection);
					Rect realIntersection = (Rect) intersection.clone();

					// Example: an overlap 0.1 wide with tolerance 0.04 shrinks to 0.02, which on a
					// 600px page is ceil(12)=12px, so it is kept.
					if (intersection.size.width >= tolerance && intersection.size.height >= tolerance) {
						// shrink the overlap back by the tolerance that was added around each zone
						realIntersection.origin.x += (double) tolerance;
						realIntersection.origin.y += (double) tolerance;
						realIntersection.size.width -= (double) 2 * tolerance;
						realIntersection.size.height -= (double) 2 * tolerance;
						int realWidth = (int) Math.abs(Math.ceil(realIntersection.size.width * _currentLayoutContainer.getOriginalSize().width));
						int realHeight = (int) Math.abs(Math.ceil(realIntersection.size.height * _currentLayoutContainer.getOriginalSize().height));

						if (realWidth != 1 && realHeight != 1 && realWidth != 0 && realHeight != 0) {

							mergedRect.add(realIntersection);
							if (!previousRect.isEqual(intersection)) {
								// previousRect only filters an overlap equal to the one just
								// recorded for the same rect.
								intersections.add(intersection);
							}
							previousRect = intersection;
						}
					}

				}
			}
		}
		// Recurses on the raw overlaps, so overlaps of overlaps are added as well.
		if (mergedRect.size() > 1) {
			mergedRect.addAll(mergeRZForMask(intersections, tolerance));
		}

		return mergedRect;
	}

	public void next() {
		readNextSplitedRZ(false);
	}

	public void previous() {
		readPreviousSplitedRZ();
	}

	public boolean isAvailableNext() {
		// Only a forward merge count pushes the index ahead. Example: index 2, merged 3, size 6
		// gives 5 < 5, false, unless a next motion exists.
		int offset = Math.max(0, _nbrMergedRZ);
		return _indexSplitedRZ + offset < _splitedRZ.size() - 1 || (_currentReadingMotion != null && _currentReadingMotion.getNextReadingMotion() != null);
	}

	public boolean isAvailablePrevious() {
		// Only a backward, negative merge count pulls the index lower.
		int offset = Math.min(0, _nbrMergedRZ);
		return _indexSplitedRZ + offset > 0 || (_currentReadingMotion != null && _currentReadingMotion.getPreviousReadingMotion() != null);
	}

	public void initializeScaleReference(double scale) {
		_scaleRMNavigation = scale;
	}

	public boolean isAvailableIncreaseZoom() {
		return isRunning() && (_scaleRMNavigation + ZOOM_STEP < ZOOM_MAX_LIMIT) && _zoomInEnable;
	}

	public boolean isAvailableDecreaseZoom() {
		return isRunning() && (_scaleRMNavigation - ZOOM_STEP > ZOOM_MIN_LIMIT);
	}

	private void readNextSplitedRZ(boolean canAddPrevious) {
		// After a forward merge, this skips to the last absorbed piece before incrementing. After
		// a backward merge the index already sits at the highest piece.
		if (_goToForward) {
			_indexSplitedRZ += _nbrMergedRZ;
		}
		if (_indexSplitedRZ + 1 < _splitedRZ.size()) {
			_indexSplitedRZ++;
			ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, true, canAddPrevious);
			animateMoveReadingZone(rz);
		} else {
			readNextReadingMotion();
		}
	}

	private void readPreviousSplitedRZ() {
		// After a backward merge, this adds the negative count to reach the lowest absorbed piece
		// before decrementing.
		if (!_goToForward) {
			_indexSplitedRZ += _nbrMergedRZ;
		}

		if (_indexSplitedRZ - 1 >= 0) {
			_indexSplitedRZ--;
			ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, false, false);
			animateMoveReadingZone(rz);
		} else {
			readPreviousReadingMotion();
		}
	}

	// Merges neighbouring split zones whose zoom is close enough to the starting zone
	private ReadingZone mergeSplitedRZ(List<ReadingZone> splitedRZ, int startIndex, boolean goToForward, boolean canAddPrevious) {
		int index = startIndex;

		ReadingZone mergedRZ = new ReadingZone();
		mergedRZ.setZone(_splitedRZ.get(index).getZone());

		Rect m = mergedRZ.getZone();

		// Fit zoom of the starting piece; the similarity tests below compare against it.
		double currentScale = zoomForRect(m);

		// Example with target 2: zoom-in is allowed when the piece fits above (2+0.3)*0.95 =
		// 2.185.
		_zoomInEnable = currentScale > (_scaleRMNavigation + 0.3) * 0.95;
		_nbrMergedRZ = 0;
		_goToForward = goToForward;
		boolean isMerged = true;
		int i;
		int incr = 1;
		int limit = _splitedRZ.size();
		if (!goToForward) {
			incr = -1;
			limit = 0;
		}
		// Forward runs while i < size. Backward sets the limit to 0 and runs while i >= 0.
		for (i = index + incr; (i < limit && limit != 0) || (i >= limit && limit == 0); i += incr) {
			if (!isMerged) {
				break;
			}

			Rect r = _splitedRZ.get(i).getZone();

			double zoneScale = zoomForRect(r);

			m = m.union(r);
			double minScale = zoomForRect(m);
			// A piece is accepted in three cases: the union still fits above 95% of the target;
			// the piece and union are within 5% of the start zoom both ways; or they fall in a 10%
			// band. The first rejection ends the scan.
			if (minScale > _scaleRMNavigation * 0.95) {
				_zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
				_nbrMergedRZ += incr;
				mergedRZ.setZone(m);
				continue;
			} else if (zoneScale > 0.95 * currentScale && currentScale > 0.95 * zoneScale && minScale > 0.95 * currentScale && currentScale > 0.95 * minScale) {
				_zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
				_nbrMergedRZ += incr;
				mergedRZ.setZone(m);
				continue;

			}
			double nextScale = zoomForRect(r);
			if (nextScale > 0.9 * currentScale && nextScale < 1.1 * currentScale && minScale > 0.9 * currentScale && minScale < 1.1 * currentScale) {
				_zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
				_nbrMergedRZ += incr;
				mergedRZ.setZone(m);
			} else {
				isMerged = false;
				break;
			}
		}

		// merge previous rz
		if (canAddPrevious && goToForward) {
			// Backward extension for the forward case. It moves _indexSplitedRZ down to the
			// earliest absorbed piece but counts it positively. Example: start 4, two forward, one
			// back gives index 3 and count 3, so the next step lands on 3+3=6 and then 7.
			i = startIndex - 1;
			limit = 0;
			incr = -1;
			isMerged = true;
			m = mergedRZ.getZone();
			for (; (i >= limit && limit == 0); i += incr) {
				if (!isMerged) {
					break;
				}
				Rect r = _splitedRZ.get(i).getZone();

				double zoneScale = zoomForRect(r);

				m = m.union(r);
				double minScale = zoomForRect(m);
				if (minScale > _scaleRMNavigation * 0.95) {
					_zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
					_indexSplitedRZ = i;
					_nbrMergedRZ++;
					mergedRZ.setZone(m);
					continue;
				} else if (zoneScale > 0.95 * currentScale && currentScale > 0.95 * zoneScale && minScale > 0.95 * currentScale && currentScale > 0.95 * minScale) {
					_zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
					_indexSplitedRZ = i;
					_nbrMergedRZ++;
					mergedRZ.setZone(m);
					continue;

				}
				double nextScale = zoomForRect(r);
				if (nextScale > 0.9 * currentScale && nextScale < 1.1 * currentScale && minScale > 0.9 * currentScale && minScale < 1.1 * currentScale) {
					_zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
					_indexSplitedRZ = i;
					_nbrMergedRZ++;
					mergedRZ.setZone(m);
				} else {
					isMerged = false;
					break;
				}
			}
		}

		return mergedRZ;
	}

	/**
	 * Fit zoom is the smaller of the parent-to-zone ratios. Example: parent 1000x1500, original
	 * 600x800, zone 0.5x0.2 gives 300x160px, min(3.33, 9.375) = 3.33. A zero size makes that ratio
	 * Infinity.
	 */
	private double zoomForRect(Rect relativeRect) {
		double widthp = _currentLayoutContainer.getParentBounds().size.width;
		double heightp = _currentLayoutContainer.getParentBounds().size.height;

		double width = relativeRect.size.width * _currentLayoutContainer.getOriginalSize().width;
		double height = relativeRect.size.height * _currentLayoutContainer.getOriginalSize().height;

		double zoomFactor;
		double zoom1 = widthp / width;
		double zoom2 = heightp / height;
		if (zoom1 < zoom2) {
			zoomFactor = zoom1;

		} else {
			zoomFactor = zoom2;
		}
		return zoomFactor;

	}

	/**
	 * Keeps the ideal zoom unless the zone would then overflow the parent. Example: a 300px-wide
	 * zone at zoom 4 is 1200 > 1000, so 3.33 is used instead.
	 */
	private double checkZoomForRec(Rect relativeRect, double zoomIdeal) {

		double zoomValid = zoomIdeal;
		double widthp = _currentLayoutContainer.getParentBounds().size.width;
		double heightp = _currentLayoutContainer.getParentBounds().size.height;

		double width = relativeRect.size.width * _currentLayoutContainer.getOriginalSize().width * zoomValid;
		double height = relativeRect.size.height * _currentLayoutContainer.getOriginalSize().height * zoomValid;

		if (width > widthp || height > heightp) {
			zoomValid = zoomForRect(relativeRect);
		}

		return zoomValid;

	}

	/**
	 * With no next motion, the current motion is restored and nothing animates. A page change
	 * defers reading to isAtIndex; on the same page, the pieces are rebuilt and read from the
	 * first.
	 */
	private void readNextReadingMotion() {
		_lastReadingMotion = _currentReadingMotion;
		_currentReadingMotion = _currentReadingMotion.getNextReadingMotion();
		if (_currentReadingMotion != null) {
			_isChangedPage = checkChangedPage(_lastReadingMotion, _currentReadingMotion);
			_indexSplitedRZ = -1;
			_nbrMergedRZ = 0;
			if (_isChangedPage) {
				_goToForward = true;
				changePage();
			} else {

				_splitedRZ = _currentReadingMotion.splitedReadingZonesOriginalSize(_currentLayoutContainer.getOriginalSize(), ZOOM_MAX_LIMIT);

				_currentLayoutContainer.addDebugReadingMotions(_splitedRZ);
				readNextSplitedRZ(false);
			}
		} else {
			_currentReadingMotion = _lastReadingMotion;
		}
	}

	private void readPreviousReadingMotion() {
		_lastReadingMotion = _currentReadingMotion;
		_currentReadingMotion = _currentReadingMotion.getPreviousReadingMotion();
		if (_currentReadingMotion != null) {
			_isChangedPage = checkChangedPage(_lastReadingMotion, _currentReadingMotion);
			// On a page change isAtIndex resets this value; on the same page it is recomputed
			// below from the new list.
			_indexSplitedRZ = _splitedRZ.size();
			_nbrMergedRZ = 0;
			if (_isChangedPage) {
				_goToForward = false;
				changePage();
			} else {
				_splitedRZ = _currentReadingMotion.splitedReadingZonesOriginalSize(_currentLayoutContainer.getOriginalSize(), ZOOM_MAX_LIMIT);
				_indexSplitedRZ = _splitedRZ.size();
				_currentLayoutContainer.addDebugReadingMotions(_splitedRZ);
				readPreviousSplitedRZ();
			}
		} else {
			_currentReadingMotion = _lastReadingMotion;
		}
	}

	/**
	 * Follows the previous links to the head of the chain, then reads it as a forward step,
	 * changing page if needed.
	 */
	public void goToFirstRM() {
		_lastReadingMotion = _currentReadingMotion;
		ReadingMotion firstReadingMotion = _currentReadingMotion;
		while (_currentReadingMotion != null) {
			_currentReadingMotion = _currentReadingMotion.getPreviousReadingMotion();
			if (_currentReadingMotion != null) {
				firstReadingMotion = _currentReadingMotion;
			}
		}
		_currentReadingMotion = firstReadingMotion;
		_isChangedPage = checkChangedPage(_lastReadingMotion, _currentReadingMotion);
		_indexSplitedRZ = -1;
		_nbrMergedRZ = 0;
		if (_isChangedPage) {
			_goToForward = true;
			changePage();
		} else {

			_splitedRZ = _currentReadingMotion.splitedReadingZonesOriginalSize(_currentLayoutContainer.getOriginalSize(), ZOOM_MAX_LIMIT);

			_currentLayoutContainer.addDebugReadingMotions(_splitedRZ);
			readNextSplitedRZ(false);
		}
	}

	/**
	 * False when there is no last motion; currentRM must not be null.
	 */
	public boolean checkChangedPage(ReadingMotion lastRM, ReadingMotion currentRM) {
		return lastRM != null && !lastRM.getPageId().equals(currentRM.getPageId());
	}

	/**
	 * The zone is padded before its zoom is chosen, so the capped zoom accounts for the margin.
	 */
	private void animateMoveReadingZone(ReadingZone readingZone) {
		_isRunning = true;
		Rect zoneRelative = new Rect(readingZone.getZone());
		Rect zoneRelativeWithMargin = addMargin(zoneRelative);
		_currentScaleZoneRelative = checkZoomForRec(zoneRelativeWithMargin, _scaleRMNavigation);
		_controllerReader.startAnimationMoveTo(_currentReadingMotion.getPageId(), zoneRelativeWithMargin, _currentScaleZoneRelative);
		_controllerReader.checkGuidedNavBar();
		_currentLayoutContainer.setDebugReadingMotion(zoneRelativeWithMargin);
	}

	/**
	 * Grows the rect by 0.01 of the page on each side.
	 */
	public Rect addMargin(Rect r) {
		Rect localRect = (Rect) r.clone();
		localRect.origin.x -= 0.01;
		localRect.origin.y -= 0.01;
		localRect.size.width += 0.02;
		localRect.size.height += 0.02;
		return localRect;
	}

	/**
	 * Event handling is disabled, the orientation locked and tiles stopped before the zoom out to
	 * scale 1. Registering this navigator makes onAnimationMultipleEnded perform the page snap.
	 */
	private void changePage() {

		EventWellLayout.getInstance(_controllerReader).desactivate();

		_controllerReader.lockCurrentOrientation();

		_currentLayoutContainer.stopPDFTile();
		_currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(this);
		_currentLayoutContainer.getAnimationsManager().startAnimationMoveTo(0, 0, 1);
		_currentLayoutContainer.getAnimationsManager().startAnimationRemoveBottomOffset();

	}

	public void decreaseZoom() {
		// Ignored while an animation runs. The new target is the applied zoom minus the step, not
		// the old target, and then the zone is re-merged from the current index in the same
		// direction.
		if (_controllerReader.isAnimationRunning()) {

		} else if (_scaleRMNavigation - ZOOM_STEP > ZOOM_MIN_LIMIT) {
			_scaleRMNavigation = _currentScaleZoneRelative - ZOOM_STEP;
			ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, _goToForward, false);
			animateMoveReadingZone(rz);
		}
	}

	public void increaseZoom() {
		if (_controllerReader.isAnimationRunning()) {

		} else if (_scaleRMNavigation + ZOOM_STEP < ZOOM_MAX_LIMIT) {
			// Raises the target zoom and re-merges from the current index, without the backward
			// extension.
			_scaleRMNavigation += ZOOM_STEP;
			ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, _goToForward, false);
			animateMoveReadingZone(rz);
		}
	}

	/**
	 * Called once the pager reaches the new page. It unregisters itself, adopts that page's
	 * container, and rebuilds the pieces and mask. It then starts at the first or last piece
	 * depending on the direction that caused the change.
	 */
	@Override
	public void isAtIndex(Pager sender, int article) {
		sender.removeListener(this);
		_currentLayoutContainer = sender.getCurrentLayoutPager().getLayoutContainer();

		_splitedRZ = _currentReadingMotion.splitedReadingZonesOriginalSize(_currentLayoutContainer.getOriginalSize(), ZOOM_MAX_LIMIT);

		_currentLayoutContainer.addDebugReadingMotions(_splitedRZ);
		calculateMask(_currentReadingMotion);
		if (_goToForward) {
			_indexSplitedRZ = -1;
			readNextSplitedRZ(false);
		} else {
			_indexSplitedRZ = _splitedRZ.size();
			readPreviousSplitedRZ();
		}
		_isChangedPage = false;
	}

	@Override
	public String toString() {
		String localString = "Reading Motion is NULL.";
		if (_currentReadingMotion != null) {
			localString = "Reading Motion => \n";
			int cpt = 1;
			// Lists the pieces for a fixed 600x800 size at scale 1, independent of the current
			// container.
			for (ReadingZone zone : _currentReadingMotion.split200pxReadingZones(1f, new Size(600, 800))) {
				localString += "Splited Zone " + cpt + " : " + zone.getZone().toString() + "\n";
				cpt++;
			}
			return localString;
		}
		return localString;
	}

	public static interface OnReadingMotionNavigationListener {
		public void onRMNavigationEnded();
	}

	public void setOnReadingMotionNavigationListener(OnReadingMotionNavigationListener listener) {
		_onRMNavigationListener = listener;
	}

	/**
	 * Runs only if a listener is set; stop calls it when a running navigation ends.
	 */
	public void performNavigationEnded() {
		if (_onRMNavigationListener != null) {
			_onRMNavigationListener.onRMNavigationEnded();
		}
	}

}
