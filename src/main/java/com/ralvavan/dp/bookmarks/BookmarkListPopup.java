/*
 * Shows a popup with two lists for the bookmark manager's current issue, one of bookmarks and one
 * of notes, switched by a toggle group driving a ViewFlipper. setBookmarkIssue copies and sorts
 * both lists on a background task, then swaps them into the adapter-backed lists on the UI thread.
 * A left or right swipe animates a row out and collapses its height, after which removeBookmark
 * drops it from the list and has BookmarkManager delete it in the background. A single tap hands
 * the item to BookmarkManager and dismisses the popup.
 */
package com.ralvavan.dp.bookmarks;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkListPopup extends ArrowPopup {

	/**
	 * Filled and emptied in place and followed by an adapter notify, never reassigned, because
	 * _bookmarkAdapter is built on this list.
	 */
	private List<Bookmark> _bookmarkList = new ArrayList<Bookmark>();
	private AFGenAdapter<Bookmark> _bookmarkAdapter;
	private GestureListView _bookmarksListView;

	private List<BookmarkNote> _bookmarkNoteList = new ArrayList<BookmarkNote>();
	private AFGenAdapter<BookmarkNote> _bookmarkNoteAdapter;
	private GestureListView _bookmarkNotesListView;
	
	private ViewFlipper flip;
	private Animation s_in;
    private Animation s_out;
	
	private BookmarkManager _bkManager;

	private BookmarkIssue _bookmarkIssue;

	private Context _context;

	private View _contentView;
	
	private Rect _anchoredRec;
	
	public BookmarkListPopup(Context context) {
		super(context);

		_context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_contentView = inflater.inflate(R.layout.bookmarklist, null);
		setContentView(_contentView);
		
		//// Toggle
		final RadioGroup radGroup = (RadioGroup) _contentView.findViewById(R.id.toggleGroup);
		// Every child of the group is cast to ToggleButton; clicks go to onToggle, which keeps the
		// checked state and the flipper page in step.
		for (int i = 0; i < radGroup.getChildCount(); i++) {
			ToggleButton btn = (ToggleButton) radGroup.getChildAt(i);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onToggle(v);
				}
			});
		}
		// ToggleButtons are not RadioButtons, so the group does not uncheck them itself;
		// ToggleListener sets each one from the group's checked id.
		radGroup.setOnCheckedChangeListener(ToggleListener);
		radGroup.check(R.id.toggleBookmark);
		
		/// bookmarkListView
		_bookmarksListView = (GestureListView) _contentView.findViewById(R.id.bookmarkListView);
		// A cache color hint of 0 and a transparent selector keep the popup background showing
		// through while scrolling and pressing.
		_bookmarksListView.setCacheColorHint(0);
		_bookmarksListView.setSelector(android.R.color.transparent);
		_bookmarkAdapter = new AFGenAdapter<Bookmark>(_context, _bookmarkList, BookmarkListItem.class);
		_bookmarksListView.setAdapter(_bookmarkAdapter);
		
		/// bookmarkNoteListView
		_bookmarkNotesListView = (GestureListView) _contentView.findViewById(R.id.bookmarkNoteListView);
		_bookmarkNotesListView.setCacheColorHint(0);
		_bookmarkNotesListView.setSelector(android.R.color.transparent);
		_bookmarkNoteAdapter = new AFGenAdapter<BookmarkNote>(_context, _bookmarkNoteList, BookmarkNoteListItem.class);
		_bookmarkNotesListView.setAdapter(_bookmarkNoteAdapter);
		
		// Each row fades in over 50 ms while sliding down from one row-height above over 100 ms;
		// the 0.5 delay starts each child half the set's duration after the one before.
		AnimationSet set = new AnimationSet(true); 
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
	    animation.setDuration(50);
	    set.addAnimation(animation); 
	    animation = new TranslateAnimation(
	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
	        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f 
	    );
	    animation.setDuration(100);
	    set.addAnimation(animation); 
	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	    _bookmarksListView.setLayoutAnimation(controller); 
	    
		FrameLayout frameLayout = (FrameLayout) _contentView.findViewById(R.id.bookmarkFrameLayout);
		frameLayout.setLayoutAnimation(controller);
		
		flip = (ViewFlipper) _contentView.findViewById(R.id.flip);

		s_in  = AnimationUtils.loadAnimation(_context,android.R.anim.fade_in);
	    s_out = AnimationUtils.loadAnimation(_context,android.R.anim.fade_out);			    
	    
	    flip.setInAnimation(s_in);
	    flip.setOutAnimation(s_out);			
				
		_bkManager = BookmarkManager.getInstance(_context);
		
		/// simple gesture listener
		GestureListView.OnItemSimpleGestureListener simpleListener =  new GestureListView.OnItemSimpleGestureListener() {
			
			// Shared by both list views because they get the same listener instance; while true,
			// further swipes are ignored until the current removal finishes.
			boolean animationStart = false;
			
			@Override
			public void onSwipped(Object sender, final Object bkItem, int position, GestureListView.SwipeDirection swipe) {
				
				final View v = (View) sender;
				
				AnimationSet set = new AnimationSet(true);
				Animation animation;
				boolean remove = false;
				
				// Right plays the platform slide_out_right and left slides by minus one parent
				// width with acceleration, both over 600 ms; any other direction removes nothing.
				if (!animationStart) {
					if (GestureListView.SwipeDirection.RIGHT == swipe) {
						animation = AnimationUtils.loadAnimation(_context, android.R.anim.slide_out_right);
						animation.setDuration(600);
						set.addAnimation(animation);
						remove = true;
					}
					else if (GestureListView.SwipeDirection.LEFT == swipe) {
						animation = new TranslateAnimation(
								TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
						animation.setInterpolator(new AccelerateInterpolator());
						animation.setDuration(600);
						set.addAnimation(animation);
						remove = true;
					}
					
					if (remove && v!=null) {
						v.startAnimation(set);
						
						// Animates from the row's current height down to 1 over 500 ms; each
						// step's values[0] is converted as dips and applied as the row height.
						final AnimationMultiple animLayout = new AnimationMultiple(v.getHeight(), 1.0f, 500);
						animLayout.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {
							
							@Override
							public void onAnimationMultipleStarted(Object sender) {								
							}
							
							@Override
							public void onAnimationMultipleEnded(Object sender) {
								try {
									 // Restores wrap_content before removal because list rows are
									 // recycled, and a reused row would otherwise keep its
									 // collapsed height.
									 v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
									 removeBookmark(bkItem);
									animationStart = false;
								} catch (Exception e) {
									e.printStackTrace();
								}														
							}
							
							@Override
							public void onAnimationMultipleChanged(Object sender, float[] values) {
								try {
									AbsListView.LayoutParams tag = (AbsListView.LayoutParams) v.getLayoutParams();
									
									// A row detached from the list mid-animation stops the
									// collapse instead of resizing a view that is no longer shown.
									if (v!=null && v.getParent()!=null) {
										 v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(_context, (int) values[0])));
										 v.getParent().requestLayout();
										 // Both the row's parent and the list's parent re-layout
										 // so the popup shrinks along with the row.
										 _bookmarksListView.getParent().requestLayout();
									}
									else {
										animLayout.stopAnimation();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						
						// Set before starting so a swipe arriving during the collapse hits the
						// guard above.
						animationStart = true;
						animLayout.startAnimation();
					}
				}
				

			}
			
			@Override
			public void onSingleTap(Object sender, Object bkItem, int position) {				
				// The item is cast to BookmarkItem whichever list it came from.
				_bkManager.onBookmarkItemSelected((BookmarkItem) bkItem);
				
				dismiss();			
			}
		};
		_bookmarksListView.setOnItemSimpleGestureListener(simpleListener);
		_bookmarkNotesListView.setOnItemSimpleGestureListener(simpleListener);
		
		
		setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
	}
	
	@Override
	public void show(View anchor) {
		// Zero specs are UNSPECIFIED in both directions, so the content measures at its natural
		// size.
		getContentView().measure(0, 0);
		
		int contentHeigth = getContentView().getMeasuredHeight();
		// Height is the space available at the anchor minus 10dp, capped at 640 px; with 900 px
		// available at density 2 that gives 900 - 20 = 880, then 640.
		int availableH = Math.min(getMaxAvailableHeight(anchor) - Pixels.convertDipsToPixels(_context, 10), 640);
		ViewGroup.LayoutParams p = getContentView().getLayoutParams();
		p.height = availableH;
		setHeight(availableH);
		
		super.show(anchor);
	}
	
	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {	
		super.onMeasureAndLayout(anchorRect, contentView);
	}
	    
	
	/**
	 * Reloads both lists from the manager's current issue, for example after bookmarks change
	 * elsewhere.
	 */
	public void refresh() {
		setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
	}
	
	public void onToggle(View view) {
		RadioGroup radioGroup = (RadioGroup) view.getParent();
		
		// Clicking the toggle that is already checked would uncheck it, so it is re-checked to
		// keep one view always selected.
		if(radioGroup.getCheckedRadioButtonId() == view.getId()) {
			// already selected button: you cannot unselect the button.
			
			//keep checked
			((ToggleButton) view).setChecked(true);
		} else {
			
			//update the check state
			radioGroup.check(view.getId());
		
			// The note toggle moves the flipper forward and any other toggle moves it back.
			if (view.getId()==R.id.toggleNote) {
				flip.showNext();
			} else {
				flip.showPrevious();
				}
		}
	}
	
	
	public void setBookmarkIssue(BookmarkIssue bookmarkIssue) {
		_bookmarkIssue = bookmarkIssue;
		
		// Copies into task-local lists off the UI thread and touches the adapter lists only in
		// onPostExecute, so an adapter never sees a half-filled list; sorting uses the items'
		// natural ordering.
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {

			private List<Bookmark> _bookmarks = new ArrayList<Bookmark>();
			private List<BookmarkNote> _bookmarkNotes = new ArrayList<BookmarkNote>();
			
			@Override
			protected Integer doInBackground(Integer... params) {

					if (bookmarkIssue!=null) {
						_bookmarks.addAll(_bookmarkIssue.getBookmarks());
						_bookmarkNotes.addAll(_bookmarkIssue.getBookmarkNotes());
						Collections.sort(_bookmarks);
						Collections.sort(_bookmarkNotes);
					}

				
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				
				// With a null issue both local lists stay empty, so both views are cleared and
				// become INVISIBLE.
				_bookmarkList.clear();
				_bookmarkNoteList.clear();
				
				_bookmarkList.addAll(_bookmarks);
				_bookmarkNoteList.addAll(_bookmarkNotes);
				_bookmarkAdapter.notifyDataSetChanged();
				_bookmarkNoteAdapter.notifyDataSetChanged();
				
				// INVISIBLE rather than GONE keeps the list's space in the layout, so the popup
				// size does not jump.
				if (_bookmarkList.size() == 0)
					_bookmarksListView.setVisibility(View.INVISIBLE);
				else
					_bookmarksListView.setVisibility(View.VISIBLE);
				
				if (_bookmarkNoteList.size() == 0)
					_bookmarkNotesListView.setVisibility(View.INVISIBLE);
				else
					_bookmarkNotesListView.setVisibility(View.VISIBLE);
			}
		};
		
		task.execute();
	}
	
	/**
	 * Static and stateless, so one instance serves any group; only the child whose id matches the
	 * checked id stays checked, and an id of -1 unchecks all of them.
	 */
	private static final RadioGroup.OnCheckedChangeListener ToggleListener = new RadioGroup.OnCheckedChangeListener() {
		
		public void onCheckedChanged(RadioGroup radioGroup, int i) {
			for (int j = 0; j < radioGroup.getChildCount(); j++) {
				final ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
				view.setChecked(view.getId() == i);
			}
		}
	};
		
	/**
	 * Removes the row from the shown list first so it disappears at once, and dismisses the popup
	 * when that list becomes empty; any non-null item that is not a Bookmark is treated as a
	 * BookmarkNote.
	 */
	private void removeBookmark(final Object bkItem) {
		
		if (bkItem!=null) {
			if (bkItem instanceof Bookmark) {
				_bookmarkList.remove(bkItem);
				// Invalidated rather than changed, so the list rebuilds its rows from the
				// shortened list.
				_bookmarkAdapter.notifyDataSetInvalidated();
				
				if (_bookmarkList.size()==0) {
					dismiss();
				}
			}
			else {
				_bookmarkNoteList.remove(bkItem);
				_bookmarkNoteAdapter.notifyDataSetInvalidated();
				if (_bookmarkNoteList.size()==0) {
					dismiss();
				}
			}
		}
		
		// Persists the deletion off the UI thread, with the same Bookmark or BookmarkNote split as
		// above; a null item makes it a no-op.
		AsyncTask<Integer, Integer, Integer> t = new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				
				if (bkItem!=null) {
					if (bkItem instanceof Bookmark) {
						_bkManager.remove((Bookmark) bkItem);
					}
					else {
						_bkManager.remove((BookmarkNote) bkItem);
					}
				}
						
				return null;
			}
		};
		t.execute();
	}

}
