/*
 * Turns action descriptions fired by views, or by reaching a page, into reader behaviour.
 * onAveActionHappened either queues the action while pending mode is on or dispatches it.
 * Navigation, mail, broadcast, popup and quit types go to private perform methods that call back
 * into the ReaderActivity. Any type found in the static sAveActions table is applied to each
 * target layout element, found by content ID or by group ID on the current page. Actions
 * registered for an article page wait until onGoToPageInArticle reports that page, then fire once
 * through the same dispatch, and pendingAveActions(false) replays queued actions in arrival order.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sound.LESoundRecorder;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGame;
import com.ralvavan.dp.reader.model.actions.IAveActionXML;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AveActionController implements AveActionListener, ReaderGlobalListener.OnGoToPageInArticleListener
{
	/**
	 * Moves the target element to the action's content index. When the action names a group, that
	 * index is also recorded in LEPersistance under the group ID with key change_content_index.
	 */
	private static AveActionProcess processActionChangeContentIndex = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// changeContent
			int index = ((AveActionChangeContentIndex) aveAction).getIndex();
			le.changeContentIndex(index);
			if (aveAction.getGroupID() != null)
			{
				LEPersistance.getInstance(context).addGroupIDEntry(aveAction.getGroupID(), "change_content_index", index);
			}
		}
	};
	
	/**
	 * Maps the action's hidden value to a visibility: 0 shows the element, 1 hides it, and any
	 * other value flips it based on isShown.
	 */
	private static AveActionProcess processActionHideElement = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to hide a Layout Element
			int state =((AveActionHideElement) aveAction).getHidden();
			boolean toVisible;

			// Example: hidden value 2 on an element that is currently shown gives toVisible false,
			// so the element goes INVISIBLE, and true is stored under the group's hidden key.
			switch (state) {
				case 0:
					toVisible = true;
					break;
				case 1:
					toVisible = false;
					break;
				default:
					// toggle visibility
					toVisible = !le.isShown();
					break;
			}

			le.setVisibilityWithAnimation(toVisible ? View.VISIBLE : View.INVISIBLE);
			if (aveAction.getGroupID() != null)
			{
				// The stored flag is the inverse of toVisible, so a later read of hidden true
				// means the element was made invisible.
				LEPersistance.getInstance(context).addGroupIDEntry(aveAction.getGroupID(), "hidden", !toVisible);
			}		
		}
	};
	
	private static AveActionProcess processActionStartAnimation = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action start Animation
			le.startAnimation();
		}
	};
	
	private static AveActionProcess processActionStopAnimation = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action stop Animation
			le.stopAnimimation();			
		}
	};
	
	/**
	 * Only media elements react; for any other element type the action is silently ignored.
	 */
	private static AveActionProcess processActionMediaGoTo = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to move Media to a given position
			if (le instanceof LayoutElementMedia)
			{
				// Each media kind seeks in its own way (LEAnimatedImage overrides goToMedia).
				((LayoutElementMedia)le).goToMedia((AveActionMediaGoTo) aveAction);
			}
		}
	};
	
	private static AveActionProcess processActionMediaToggle = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to toggle Media Play
			if (le instanceof LayoutElementMedia)
			{
				((LayoutElementMedia)le).toggleMedia();
			}
		}
	};
	
	private static AveActionProcess processActionMediaReset = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to reset Media to be reused
			if (le instanceof LayoutElementMedia)
			{
				((LayoutElementMedia)le).resetMedia();
			}
		}
	};
	
	/**
	 * Only a sublayout can scroll to a marker; for other element types nothing happens.
	 */
	private static AveActionProcess processActionGoToMarker = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to scroll Sublayout to pos of Marker, if it exists
			if (le instanceof LESubLayout)
			{
				((LESubLayout)le).goToMarker(((AveActionGoToMarker)aveAction).getMarkerId());
			}
		}
	};
	/**
	 * Media elements start playing. A non-media element is handled only when the action carries
	 * XML.
	 */
	private static AveActionProcess processActionMediaStart = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to start Media Play
			if (le instanceof LayoutElementMedia)
			{
				((LayoutElementMedia)le).startMedia();
			}
			// Game parameters in action, transfered to JavaScript Environment
			else if (aveAction instanceof IAveActionXML)
			{
				// Only a web view receives the XML, through execJS; any other element gets
				// nothing.
				if (le instanceof LEWebView)
				{
					((LEWebView)le).execJS(((AveActionStartGame)aveAction).getXML());
				}
			}
		}
	};
	
	private static AveActionProcess processActionMediaPause = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to pause Media Play
			if (le instanceof LayoutElementMedia)
			{
				((LayoutElementMedia)le).pauseMedia();
			}
		}
	};
	
	/**
	 * Unlike the media handlers, this calls every target element with no type check.
	 */
	private static AveActionProcess processActionFullscreen = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to start Fullscreen
			le.startFullscreen();
		}
	};
	
	/**
	 * The three recording handlers act only on LESoundRecorder elements and skip everything else.
	 */
	private static AveActionProcess processActionMediaStartRecord = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to start Recording
			if (le instanceof LESoundRecorder)
			{
				((LESoundRecorder)le).startRecording();
			}
		}
	};
	
	private static AveActionProcess processActionMediaStopRecord = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to stop Recording
			if (le instanceof LESoundRecorder)
			{
				((LESoundRecorder)le).stopRecording();
			}
		}
	};
	
	private static AveActionProcess processActionMediaDeleteRecord = new AveActionProcess()
	{
		@Override
		public void process(Context context, LayoutElement<?> le, AveActionDescription aveAction)
		{
			// Action to delete Recording
			if (le instanceof LESoundRecorder)
			{
				((LESoundRecorder)le).deleteRecord();
			}
		}
	};
	
	/**
	 * Table of per-element handlers keyed by action type, shared by every controller instance. The
	 * handlers keep no state of their own and get the context on each call. A type found here is
	 * routed to performActionForLayoutElements; a type missing here and from the explicit checks
	 * in onAveActionHappened is reported as unknown.
	 */
	private static Map<Integer, AveActionProcess> sAveActions;
	static
	{
		sAveActions = new HashMap<Integer, AveActionProcess>();
		sAveActions.put(AveActionDescription.ACTION_TYPE_HIDEELEMENT, processActionHideElement);
		sAveActions.put(AveActionDescription.ACTION_TYPE_STARTANIMATION, processActionStartAnimation);
		sAveActions.put(AveActionDescription.ACTION_TYPE_STOPANIMATION, processActionStopAnimation);
		sAveActions.put(AveActionDescription.ACTION_TYPE_CHANGECONTENTINDEX, processActionChangeContentIndex);
		
		sAveActions.put(AveActionDescription.ACTION_TYPE_COLLECTIONSHOWFULLSCREEN, processActionFullscreen);

		sAveActions.put(AveActionDescription.ACTION_TYPE_START, processActionMediaStart);
		sAveActions.put(AveActionDescription.ACTION_TYPE_PAUSE, processActionMediaPause);
		sAveActions.put(AveActionDescription.ACTION_TYPE_TOGGLE, processActionMediaToggle);		
		sAveActions.put(AveActionDescription.ACTION_TYPE_RESET, processActionMediaReset);
		
		sAveActions.put(AveActionDescription.SPECIAL_ACTION_TYPE_MEDIA_GOTO, processActionMediaGoTo);

		sAveActions.put(AveActionDescription.ACTION_TYPE_STARTRECORD, processActionMediaStartRecord);
		sAveActions.put(AveActionDescription.ACTION_TYPE_STOPRECORD, processActionMediaStopRecord);
		sAveActions.put(AveActionDescription.ACTION_TYPE_DELETERECORD, processActionMediaDeleteRecord);
		
		sAveActions.put(AveActionDescription.SPECIAL_ACTION_TYPE_GOTO_MARKER, processActionGoToMarker);
		
	}
	
	/**
	 * The same ReaderActivity object is kept twice: once for reader navigation calls and once as
	 * the Context for toasts, intents and resources.
	 */
	private ReaderActivity _readerController;
	private Context _context;

	/**
	 * While true, incoming actions are queued instead of run; AtomicBoolean and a concurrent queue
	 * let the flag and the queue be touched from more than one thread.
	 */
	private AtomicBoolean _isPendingModeEnable;
	private Queue<AsyncAveAction> _pendingAveActions;

	/**
	 * Actions waiting for a given page, keyed by Point(article, page). Point compares by x and y,
	 * so registering twice for the same page replaces the earlier action.
	 */
	private HashMap<Point, AveActionDescription> pageChangeActions = new HashMap<Point, AveActionDescription>();
	
	public AveActionController(ReaderActivity readerController) {
		_readerController = readerController;
		_context = readerController;

		_isPendingModeEnable = new AtomicBoolean(false);
		_pendingAveActions = new ConcurrentLinkedQueue<AveActionController.AsyncAveAction>();
	}
	
	/**
	 * Turning pending mode off immediately drains the queue, so actions held back during pending
	 * mode run in the order they arrived.
	 */
	public void pendingAveActions(boolean isEnable)
	{
		_isPendingModeEnable.set(isEnable);
		if (!_isPendingModeEnable.get())
		{
			// Each queued entry replays through onAveActionHappened, which checks the flag again
			// before dispatching.
			while (_pendingAveActions.peek() != null)
			{
				AsyncAveAction request = _pendingAveActions.poll();
				request.process();
			}
		}
	}
	
	@Override
	public void onAveActionHappened(final View sender, final AveActionDescription aveAction) {
		// The queued wrapper captures sender and action, so the replay later sees the same
		// arguments as the original call.
		if (_isPendingModeEnable.get())
		{
			_pendingAveActions.add(new AsyncAveAction() {
				
				@Override
				public void process() {
					onAveActionHappened(sender, aveAction);
				}
			});
		}
		else
		{
			// Types with their own handling are checked first; only after that is the sAveActions
			// table consulted, and anything left shows an Unknown action toast with the type
			// number.
			if (aveAction.getType() == AveActionDescription.ACTION_TYPE_GOTOARTICLE) {
				performGoToArticle(aveAction);
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_GOTOWEB) {
				performGoToWeb(sender, aveAction);
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_SENDMAIL) {
				performSendMail(aveAction);
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_BROADCAST_NOTIFICATION) {
				performBroadcastNotification(aveAction);
			}else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_SHOWPOPUP) {
				performShowPopup(sender, aveAction);
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_SHOWOVERLAYFULLSCREEN) {
				Toast.makeText(_context, "ACTION_TYPE_SHOWOVERLAYFULLSCREEN not implemented yet", Toast.LENGTH_LONG).show();
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_READMODALAVE) {
				Toast.makeText(_context, "ACTION_TYPE_READMODALAVE not implemented yet", Toast.LENGTH_LONG).show();
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_GOTOREFLOW) {
				Toast.makeText(_context, "ACTION_TYPE_GOTOREFLOW not implemented yet", Toast.LENGTH_LONG).show();
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_QUIT) {
				performQuit();
			} else if (aveAction.getType() == AveActionDescription.ACTION_TYPE_GOTOANCHOR)
				performGoToAnchor(aveAction);
			else if (sAveActions.containsKey(aveAction.getType())) {
				performActionForLayoutElements(aveAction);
			} else {
				// Unknown action, so we notify it
				Toast.makeText(_context, "Unknown action : " + aveAction.getType(), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Resolves the target elements, then runs the table handler for the action type on each one.
	 * An empty target list makes this a no-op.
	 */
	public void performActionForLayoutElements(AveActionDescription aveAction) {
		List<LayoutElement<?>> layoutElements = getLayoutElementsTarget(aveAction);
		for (LayoutElement<?> le : layoutElements) {
			// A content ID that matches no element yields a null entry in the list; it is skipped
			// here.
			if (le != null) {
				AveActionProcess processAveAction = sAveActions.get(aveAction.getType());
				if (processAveAction != null) {
					// Each element runs in its own try block, so one failing element is logged by
					// its ID and the loop still reaches the rest.
					try {
						processAveAction.process(_context, le, aveAction);
					} catch (Exception e) {
						Log.w("AveActionController", "AveAction throw exception with LayoutElement with id : " + le.getLayoutElementDescription().getID());
						e.printStackTrace();
					}
				} else {
					Log.w("AveActionController", "Cannot define AveActionProcess for AveAction type : " + aveAction.getType());

				}
			}
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent of type message/rfc822 whose recipient, CC and BCC lists are
	 * converted to String arrays, as those extras expect. Any other action class is ignored.
	 */
	private void performSendMail(AveActionDescription aveAction)
	{
		if ( (aveAction != null) && (aveAction instanceof AveActionSendMail) ) {
			AveActionSendMail mail = ((AveActionSendMail) aveAction);
			
			String mailSubject =   mail.getSubject();
			final String mailBody =       mail.getBody();
			String[] mailSendTo =  mail.getTo().toArray(new String[]{});
			String[] mailSendCC =  mail.getCC().toArray(new String[]{});
			String[] mailSendBCC = mail.getBCC().toArray(new String[]{});
			final String mailType = "message/rfc822"; 
		
			final Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.putExtra(Intent.EXTRA_TEXT,		mailBody);
			mailIntent.putExtra(Intent.EXTRA_SUBJECT,	mailSubject);
			mailIntent.putExtra(Intent.EXTRA_EMAIL,		mailSendTo);
			mailIntent.putExtra(Intent.EXTRA_CC,		mailSendCC);
			mailIntent.putExtra(android.content.Intent.EXTRA_BCC, mailSendBCC);
			mailIntent.setType(mailType);
			// With an app that can handle the intent, a chooser is shown; otherwise an error
			// dialog with a single close button is shown and nothing is sent.
			if (IntentSupport.isIntentAvailable(_context, mailIntent))
			{
				_context.startActivity(Intent.createChooser(mailIntent, _context.getString(R.string.afdpreader_send_email)));
			}
			else
			{
				int drawableId = android.R.drawable.ic_dialog_alert;
				String title = _context.getString(R.string.afdpreader_dialog_title_error);
				String msg = _context.getString(R.string.afdpreader_error_mailapp_notfound);
				String action = _context.getString(R.string.afdpreader_dialog_btn_close);
				DialogUtils.showSimpleQuestionDial(_context, drawableId, title, msg, action, null, null);
			}
		}
	}
	
	/**
	 * Sends a broadcast whose action string is the app package name plus
	 * .intent.action.notification. The extras carry a fixed type readerActionNotification along
	 * with the action's name and parameter.
	 */
	private void performBroadcastNotification(AveActionDescription aveAction)
	{
		if ( (aveAction != null) && (aveAction instanceof AveActionBroadcastNotification) )
		{
			AveActionBroadcastNotification notification = ((AveActionBroadcastNotification) aveAction);
			Intent i = new Intent(_context.getPackageName() + ".intent.action.notification");
			i.putExtra("notificationType", "readerActionNotification");
			i.putExtra("notificationName", notification.getNotificationName());
			i.putExtra("notificationParameter", notification.getParameter());
			_context.sendBroadcast(i);
		}
	}
	
	/**
	 * Finds the article and page in one of three ways. A single-page ID is looked up as an anchor;
	 * otherwise an article ID is turned into an article index, with the page index taken from the
	 * action; otherwise the page index is treated as a document-wide page and only the article is
	 * derived.
	 */
	private void performGoToArticle(AveActionDescription aveAction) {
		AVEDocument document = _readerController.getAVEDocument();
		int articleID = -1;
		int pageNumber = -1;
		
		String singlePageId = ((AveActionGoToArticle) aveAction).getSinglePageId();
		if (singlePageId!= null) {
			Anchor anchor = document.getAnchor(singlePageId);
			if (anchor != null)
			{
				articleID =	 anchor.getArticleIndex() ;
				pageNumber = anchor.getPageIndexInArticle();
			}
		}else{
			String articleAveId = ((AveActionGoToArticle) aveAction).getArticleID();
			if (articleAveId != null) {
				articleID = document.getIndexForArticle(articleAveId);
				pageNumber = ((AveActionGoToArticle) aveAction).getPageIndex();
			} else {
				// In this branch pageNumber stays -1, and only the article index found for that
				// document page is passed on.
				int docPageIndex = ((AveActionGoToArticle) aveAction).getPageIndex();
				articleID = document.getIndexArticleFromPageIndexAVEPDF(docPageIndex);
			}
		}
		// -1 marks an unknown target, such as an anchor or article that could not be found;
		// navigation is then skipped and the action does nothing.
		if (articleID != -1)
		{
			_readerController.goToPageInArticle(articleID, pageNumber, true);
		}
	}
	
	/**
	 * Navigates to the page holding the named anchor; an unknown anchor name does nothing.
	 */
	private void performGoToAnchor(AveActionDescription aveAction)
	{
		AVEDocument document = _readerController.getAVEDocument();
		
		Anchor anchor = document.getAnchor(((AveActionGoToAnchor)aveAction).getAnchorName());
		if (anchor != null)
		{
			int articleID = anchor.getArticleIndex();
			int page = anchor.getPageIndexInArticle();
			// For an anchor that is neither a sublayout marker nor a collection index, the
			// follow-up action stays null and only the page change happens.
			AveActionDescription action = null;
			
			// If anchor target a SubLayoutMarker, then create a corresponding AveAction run once the page is reached.
			if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker)
			{
				action = new AveActionGoToMarker();
				action.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
				action.setContentId(anchor.getLayoutElementID());
				((AveActionGoToMarker)action).setMarkerId(anchor.getName());
			}
			// If anchor target a ContentIndex, then create a corresponding AveAction run once the page is reached.
			else if (anchor.getAnchorType() == Anchor.AnchorType.ImgCollectionContentIndex)
			{
				action = new AveActionChangeContentIndex();
				action.setTriggerType(AveActionDescription.TriggerType.FinishedGoToArticlePage);
				action.setContentId(anchor.getLayoutElementID());
				((AveActionChangeContentIndex)action).setIndex(anchor.getIndexInLayoutElement());
			}
			
			// The follow-up action is handed over with the page change, tagged
			// FinishedGoToArticlePage, so it runs after the page is reached and not before.
			_readerController.goToPageInArticle(articleID, page, true, action);
		}
	}

	private void performGoToWeb(View sender, AveActionDescription aveAction) {
		_readerController.goToWeb(sender, (AveActionGoToWeb) aveAction);
	}
	
	private void performShowPopup(View sender, AveActionDescription aveAction) {
		_readerController.showPopup(sender, (AveActionShowPopup) aveAction);
	}		

	private void performQuit() {
		_readerController.finish();
	}

	/**
	 * A content ID takes priority over a group ID, even if both are set. A content ID yields a
	 * one-element list, which may hold null; a group ID is searched only among the current page's
	 * elements; with neither, the list is empty.
	 */
	private List<LayoutElement<?>> getLayoutElementsTarget(AveActionDescription aveAction) {
		List<LayoutElement<?>> result = null;
		if (aveAction.getContentID() != null) {
			result = new ArrayList<LayoutElement<?>>();
			result.add(getLayoutElementByID(aveAction.getContentID()));
		} else {
			if (aveAction.getGroupID() != null) {
				result = getLayoutElementByGroupIDInCurrentPage(aveAction.getGroupID());
			} else {
				result = new ArrayList<LayoutElement<?>>();
			}
		}
		return result;
	}
	
	private List<LayoutElement<?>> getLayoutElementByGroupIDInCurrentPage(String groupID)
	{
		return _readerController.findLayoutElementByGroupID(
				groupID, _readerController.getCurrentLayoutContainer().getLayoutElements());
	}
	
	/**
	 * Looks first among the current page's elements. When the ID is not there, a new element is
	 * built from the document's description by LayoutElementFactory; with no matching description
	 * the result stays null.
	 */
	private LayoutElement<?> getLayoutElementByID(String layoutElementID)
	{
		AVEDocument document = _readerController.getAVEDocument();
		LayoutElement<?> result = _readerController.findLayoutElementByID(
				layoutElementID,
				_readerController.getCurrentLayoutContainer().getLayoutElements());
		if (result == null) {
			// Not in the current page: build it from its description
			LayoutElementDescription des = document.findLayoutElementDescriptionByID(layoutElementID);
			if (des != null) {
				result = LayoutElementFactory.getLayoutElement(des, _context);
			}
		}
		return result;
	}
	
	/**
	 * Negative page numbers are stored as 0, matching the same clamp in onGoToPageInArticle.
	 * Example: registering (2, -1) stores key (2, 0), which a later arrival at (2, -1) also
	 * matches.
	 */
	public void registerPageChangeAction(int iArticle, int iPage, AveActionDescription aveAction)
	{
		iPage = (iPage < 0) ? 0 : iPage;
		pageChangeActions.put(new Point(iArticle, iPage), aveAction);
	}



	@Override
	public void onGoToPageInArticle(LayoutContainer sender, int iArticle, int iPage) {
		// The swapped check applies only to documents without two dimensions. Example: an action
		// registered at (0, 5) also matches an arrival at (5, 0).
		iPage = (iPage < 0) ? 0 : iPage;
		Point key = null;
		AveActionDescription value = null;
		// If several entries match, only the last one met in HashMap iteration order is kept, so
		// only that one runs.
		for (Map.Entry<Point, AveActionDescription> pageChangeActionEntry : pageChangeActions.entrySet()) {
			Point position = pageChangeActionEntry.getKey();
			// The action is registered in the pager's axis, but isAtIndex tells a one-dimensional
			// document's position in the page axis, so the swapped position matches too.
			if ( ((iArticle == position.x) && (iPage == position.y))
					|| (!_readerController.getAVEDocument().hasTwoDimension() && (iArticle == position.y) && (iPage == position.x)) ) {
				key = position;
				value = pageChangeActionEntry.getValue();
			}
		}
		// The entry is removed before it fires, so each registered action runs at most once. It
		// goes through onAveActionHappened, so pending mode can still queue it.
		if (key != null && value != null) {
			pageChangeActions.remove(key);
			onAveActionHappened(sender, value);
		}
	}
	
	/**
	 * Inner class, not static, so each queued wrapper holds its controller and can call back into
	 * onAveActionHappened.
	 */
	abstract class AsyncAveAction
	{
		public AsyncAveAction()
		{
		}

		public abstract void process();
	}
	
}
