/*
 * Records reading statistics for one issue through a shared StatsController. A process-wide
 * singleton, built on the first getInstance call, registers the document's stat settings and
 * subscribes itself to the reader's global listener for page changes, web links and media events.
 * Page turns become isAtPage calls and link taps become selectLink calls. Media play time is
 * measured in two steps: onStart stores the element's current position by id, and onPause or
 * onStop subtracts that start from the new position and reports the difference as a podcast or
 * video view. release() unsubscribes the instance and drops it, so the next getInstance builds a
 * fresh one.
 */
package com.ralvavan.dp.reader;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.stats.StatSettings;
import com.ralvavan.stats.StatsController;
import com.ralvavan.utils.media.MediaControllerView;

import java.util.HashMap;
import java.util.List;

public class StatController implements ReaderGlobalListener.OnGoToPageInArticleListener,
		ReaderGlobalListener.OnGoToWebListener, LayoutElementMedia.MediaEventListener {

	private static StatController _instance = null;
	private ReaderActivity _readerActivity = null;
	private String _issueId = null;
	private ReaderGlobalListener _globalListener = null;

	private LEMediaVisitor stopPauseVisitor = new LEMediaVisitor() {

		// Returns 0 when no start is stored for this id, for example on a second pause without a
		// new start. Otherwise it removes the entry so each start is counted once. A start at 5000
		// and a pause at 12000 give 7000.
		protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> int getDuration(T l) {
			int id = l.getId();
			int duration = 0;
			if (_mapStartPosition.containsKey(id)) {
				duration = l.getMediaCurrentPosition() - _mapStartPosition.get(id);
				_mapStartPosition.remove(id);
			}
			return duration;
		}

		@Override
		public void visit(LESound l) {
			int duration = getDuration(l);
			// A zero or negative difference, such as after seeking backwards, is not reported.
			if (duration > 0) {
				_statsController.listenPodcast(String.valueOf(l.getId()), duration, (double) l.getWidth() / l.getHeight(), l.getLayoutElementDescription().getStatTag());
			}
		}

		@Override
		public void visit(LEVideo l) {
			int duration = getDuration(l);
			if (duration > 0) {
				double ratio = 0;
				// The ratio stays 0 while the video height is not known, which avoids a division
				// by zero.
				if (l.getReelVideoHeight() > 0) ratio = (double) l.getReelVideoWidth() / l.getReelVideoHeight();
				_statsController.watchVideo(String.valueOf(l.getId()), duration, ratio, l.getLayoutElementDescription().getStatTag());
			}
		}
	};
	private LEMediaVisitor startVisitor = new LEMediaVisitor() {

		protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> void setStartPosition(T l) {
			// A new start overwrites any earlier start for the same id that no pause or stop has
			// closed.
			_mapStartPosition.put(l.getId(), l.getMediaCurrentPosition());
		}

		@Override
		public void visit(LEVideo l) {
			setStartPosition(l);
		}

		@Override
		public void visit(LESound l) {
			setStartPosition(l);
		}
	};
	public interface LEMediaVisitor extends LEVideoVisitor, LESoundVisitor {
	}
	/**
	 * Maps layout element id to the media position at its last start. Entries are removed once their play time is measured.
	 */
	private HashMap<Integer, Integer> _mapStartPosition = new HashMap<Integer, Integer>();

	
	private StatsController _statsController;

	private StatController(ReaderActivity reader, String issueId) {

		_issueId = issueId;


		_statsController = StatsController.getInstance(reader);
		List<StatSettings> listSettings = reader.getDocumentController().getStatSettings();
		for (StatSettings settings : listSettings) {
			if (settings != null) {
				this._statsController.register(issueId, settings);
			}
		}
        
		if(this._statsController != null){
			_readerActivity = reader;

			_globalListener = _readerActivity.getGlobalListener();
			if (_globalListener != null) {
				_globalListener.addOnGoToPageInArticleListener(this);
				_globalListener.addOnGoToWebListener(this);
				_globalListener.addMediaListener(this);
			}
		}
	}
	
	/**
	 * Later calls return the existing instance and ignore their arguments until release() clears
	 * it.
	 */
	public static StatController getInstance(ReaderActivity reader, String issueId)
	{
		if(_instance == null){
			_instance = new StatController(reader, issueId);
		}
		
		return _instance;
	}

	public static void release() {
		
		// The listeners added to the global listener are removed with the reference.
		if (_instance != null && _instance._globalListener != null) {
			_instance._globalListener.removeOnGoToPageInArticleListener(_instance);
			_instance._globalListener.removeOnGoToWebListener(_instance);
			_instance._globalListener.getMediaListeners().remove(_instance);
		}
		_instance = null;
	}

	public void register(StatSettings settings) {
		
		_statsController.register(_issueId, settings);
	}

	/**
	 * Completion records nothing; play time is reported only from onPause and onStop.
	 */
	@Override
	public void onCompletion(LayoutElementMedia<?> sender,
			LESoundDescription description) {
	}

	@Override
	public void onStart(LayoutElementMedia<?> sender, LESoundDescription description) {
		sender.accept(startVisitor);
	}

	@Override
	public void onPause(LayoutElementMedia<?> sender, LESoundDescription description) {
		sender.accept(stopPauseVisitor);
	}

	@Override
	public void onStop(LayoutElementMedia<?> sender, LESoundDescription description) {
		sender.accept(stopPauseVisitor);
	}

	@Override
	public void onGoToWeb(LayoutElement<?> sender, String url) {
		_statsController.selectLink(url, sender.getLayoutElementDescription().getStatTag());
	}

	@Override
	public void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex) {
		String pageNum = null;
		AVEDocument currentDocument = AVEDocumentController.getDocumentController().getCurrentDocument();
		// Two-dimensional documents identify a page as article-page, so article 2, page 3 gives
		// "2-3"; otherwise only the page index, "3", is sent.
		if (currentDocument.hasTwoDimension()) {
			pageNum = String.valueOf(articleIndex) + "-" + String.valueOf(pageIndex);
		}
		else {
			pageNum = String.valueOf(pageIndex);
		}

		_statsController.isAtPage(pageNum, sender.getPageModel().getStatTag(), currentDocument.getArticles().get(articleIndex).getTitle());
	}
}
