package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkListActivity extends Activity {
	
	private BookmarkManager _bkManager;
	private BookmarkIssue _bookmarkIssue;
	
	private List<Bookmark> _bookmarkList=new ArrayList<Bookmark>();
	private List<BookmarkNote> _bookmarkNoteList=new ArrayList<BookmarkNote>();
	
	private AFGenAdapter<Bookmark> _bookmarkAdapter;
	private AFGenAdapter<BookmarkNote> _bookmarkNoteAdapter;
	
	private GestureListView _bookmarksListView;
	private GestureListView _bookmarkNotesListView;
	private ViewFlipper flip;
	Animation s_in;
	Animation s_out;
	
	/**
	 * Makes the toggle buttons in the group behave as a single choice: only the button whose id
	 * matches checkedId stays checked, and all the others are unchecked.
	 */
	private static final RadioGroup.OnCheckedChangeListener ToggleListener =
		      new RadioGroup.OnCheckedChangeListener() {
		          public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		              for (int j = 0; j < radioGroup.getChildCount(); j++) {
		                  final ToggleButton view = (ToggleButton) radioGroup.getChildAt(j);
		                  view.setChecked(view.getId() == checkedId);
		              }
		          }
		      };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarklist);
		
		RadioGroup radGroup = (RadioGroup) findViewById(R.id.toggleGroup);
		radGroup.setOnCheckedChangeListener(ToggleListener);
        // Starts on the bookmark list, which matches the flipper's first child; onToggle relies on
        // this pairing when it calls showNext or showPrevious.
        radGroup.check(R.id.toggleBookmark);
        // The click listener is set on every child and casts each one to ToggleButton, so the
        // group must contain only toggle buttons.
        for (int i = 0; i < radGroup.getChildCount(); i++) {
            ToggleButton button = (ToggleButton) radGroup.getChildAt(i);
            button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {onToggle(v);}
			});
        }
		
		_bookmarksListView = (GestureListView) findViewById(R.id.bookmarkListView);
		_bookmarksListView.setCacheColorHint(0);
		_bookmarksListView.setSelector(android.R.color.transparent);
		_bookmarkAdapter = new AFGenAdapter<Bookmark>(this, _bookmarkList, BookmarkListItem.class);
		_bookmarksListView.setAdapter(_bookmarkAdapter);
		
		_bookmarkNotesListView = (GestureListView) findViewById(R.id.bookmarkNoteListView);
		_bookmarkNotesListView.setCacheColorHint(0);
		_bookmarkNotesListView.setSelector(android.R.color.transparent);
		_bookmarkNoteAdapter = new AFGenAdapter<BookmarkNote>(this, _bookmarkNoteList, BookmarkNoteListItem.class);
		_bookmarkNotesListView.setAdapter(_bookmarkNoteAdapter);
		
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);
		
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		
		// A delay of 0.5 staggers each row's start by half of the 100 ms set, so rows slide down
		// from above one after another.
		final LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		_bookmarksListView.setLayoutAnimation(controller);
		
		FrameLayout frame = (FrameLayout) findViewById(R.id.bookmarkFrameLayout);
		frame.setLayoutAnimation(controller);
		
		flip = (ViewFlipper) findViewById(R.id.flip);	
		s_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		s_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		flip.setInAnimation(s_in);
		flip.setOutAnimation(s_out);
		
		_bkManager=BookmarkManager.getInstance(BookmarkListActivity.this);
		
		// One listener serves both lists; removeBookmark tells them apart by the item's type.
		GestureListView.OnItemSimpleGestureListener _listener = new GestureListView.OnItemSimpleGestureListener() {
			
			// Ignores further swipes while one row is collapsing, so only one removal is animated
			// at a time. The flag is cleared only when the collapse ends.
			boolean animationStart = false;
			
			@Override
			public void onSwipped(Object sender, final Object item, int position, GestureListView.SwipeDirection direction) {
				final Object bkItem = item;
				View v = (View)sender;
				AnimationSet set = new AnimationSet(true);
				boolean remove = false;
				final View frontView = v;
				
				if (animationStart == false) {
					if (GestureListView.SwipeDirection.RIGHT == direction) {
						Animation inItemToRight = AnimationUtils.loadAnimation(BookmarkListActivity.this, android.R.anim.slide_out_right);
						inItemToRight.setDuration(600);
						set.addAnimation(inItemToRight);
						remove = true;
					} else if (GestureListView.SwipeDirection.LEFT == direction) {
						Animation outtoLeft =
								new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -1.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f);
						outtoLeft.setInterpolator(new AccelerateInterpolator());
						outtoLeft.setDuration(600);
						set.addAnimation(outtoLeft);
						remove = true;
					}
					
					if (remove && frontView != null) {
						frontView.startAnimation(set);
						
						// Shrinks the row height from its current value to 1 over 500 ms. The
						// value is treated as dips and converted to pixels each frame.
						final AnimationMultiple animLayout = new AnimationMultiple(frontView.getHeight(), 1f, 500);
						animLayout.addAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {
							
							@Override
							public void onAnimationMultipleStarted(Object sender) {}
							
							@Override
							public void onAnimationMultipleChanged(Object sender, float[] value) {
								try{
									AbsListView.LayoutParams layoutParams =  ((AbsListView.LayoutParams) frontView.getLayoutParams());
									// The row can be detached or recycled while it is animating;
									// in that case the collapse stops early and the item is not
									// removed.
									if (frontView != null && frontView.getParent() != null) {				
										frontView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(BookmarkListActivity.this, (int)value[0])));
										frontView.getParent().requestLayout();
										_bookmarksListView.getParent().requestLayout();
									} else {
										// The view to animate was unexpectedly removed from the parent
										animLayout.stopAnimation();
									}
								} catch(Exception ex){ex.printStackTrace();}
							}
							
							@Override
							public void onAnimationMultipleEnded(Object sender) {
								try {
									// Restores wrap_content before the item is removed, so the
									// recycled view does not keep the collapsed height.
									frontView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
									removeBookmark(bkItem);
									animationStart=false;
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
						
						animationStart=true;
						animLayout.startAnimation();
					}
				}
			}
			
			@Override
			public void onSingleTap(Object sender, Object item, int position)
			{
				// A tap hands the item to the manager and closes the list; the cast assumes both
				// adapters hold BookmarkItem subtypes.
				_bkManager.onBookmarkItemSelected((BookmarkItem) item);
				finish();
			}
		};
		
		_bookmarksListView.setOnItemSimpleGestureListener(_listener);
		_bookmarkNotesListView.setOnItemSimpleGestureListener(_listener);
		setBookmarkIssue(_bkManager.getCurrentBookmarkIssue());
	}
	
	public void onToggle(View view) {
        RadioGroup radioGroup = (RadioGroup) view.getParent();
        // Tapping the button that is already selected only re-checks it, so the flipper does not
        // move off the current page.
        if (radioGroup.getCheckedRadioButtonId() == view.getId()) {
            ((ToggleButton) view).setChecked(true);
        } else {
            radioGroup.check(view.getId());
            // Assumes exactly two flipper pages: notes is the next page and bookmarks is the
            // previous one.
            if (view.getId()==R.id.toggleNote){
                flip.showNext();
            }else{
                flip.showPrevious();
            }
        }
    }

	/**
	 * Loads both lists off the UI thread; the lists and adapters are updated only in onPostExecute.
	 */
	public void setBookmarkIssue(BookmarkIssue bookmarkIssue) {
		_bookmarkIssue = bookmarkIssue;
		
		AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
			
			private final List<Bookmark> _loadedBookmarks = new ArrayList<Bookmark>();
			private final List<BookmarkNote> _loadedNotes = new ArrayList<BookmarkNote>();
			
			@Override
			protected Integer doInBackground(Integer... params) {
				// With a null issue both lists stay empty, so both views become hidden.
				if (bookmarkIssue != null) {
					_loadedBookmarks.addAll(_bookmarkIssue.getBookmarks());
					_loadedNotes.addAll(_bookmarkIssue.getBookmarkNotes());
					// Only bookmarks are sorted; notes keep the order the issue returns them in.
					Collections.sort(_loadedBookmarks);
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				_bookmarkList.clear();
				_bookmarkList.addAll(_loadedBookmarks);
				_bookmarkNoteList.clear();
				_bookmarkNoteList.addAll(_loadedNotes);
				_bookmarkAdapter.notifyDataSetChanged();
				_bookmarkNoteAdapter.notifyDataSetChanged();
				
				// INVISIBLE rather than GONE keeps each list's space in the layout.
				if (_bookmarkList.size() == 0) {
					_bookmarksListView.setVisibility(View.INVISIBLE);
				} else {
					_bookmarksListView.setVisibility(View.VISIBLE);
				}
				
				if (_bookmarkNoteList.size() == 0) {
					_bookmarkNotesListView.setVisibility(View.INVISIBLE);
				} else {
					_bookmarkNotesListView.setVisibility(View.VISIBLE);
				}
				
			}
		};
		
		task.execute();
	}
	
	/**
	 * The item is removed from the visible list first, and then the stored copy is deleted in the
	 * background through the manager.
	 */
	private void removeBookmark(final Object bkItem)
	{
		if (bkItem != null)
		{
			if( bkItem instanceof Bookmark ){
				_bookmarkList.remove(bkItem);
				_bookmarkAdapter.notifyDataSetInvalidated();
				// Emptying either list closes the screen, even if the other list still has
				// entries.
				if (_bookmarkList.size() == 0)
				{
					finish();
				}
			}else{
				_bookmarkNoteList.remove(bkItem);
				_bookmarkNoteAdapter.notifyDataSetInvalidated();
				if (_bookmarkNoteList.size() == 0)
				{
					finish();
				}
			}
		}
		
		AsyncTask<Integer, Integer, Integer> t = new AsyncTask<Integer, Integer, Integer>()
		{
			@Override
			protected Integer doInBackground(Integer... arg0)
			{
				if( bkItem != null ){
					if( bkItem instanceof Bookmark )
						_bkManager.remove((Bookmark)bkItem);
					else
						_bkManager.remove((BookmarkNote)bkItem);
					
				}
				return null;
			}
		};
		
		t.execute();
	}
	
	public void close(View v){
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit path goes through here, including the back button, taps and the close button,
		// so the slide-out animation always plays.
		overridePendingTransition(0, R.anim.slide_right_to_left);
	}
}
