/*
 * Base for kiosk screens. It wraps whatever content a subclass sets inside a full-screen
 * background container and lays a translucent glass pane over the window's decor view. That pane
 * blocks touches and shows a spinner while the shared TouchLocker reports a lock. The activity
 * registers itself as the locker's listener on create and again on resume, so the visible screen
 * reacts to lock changes. It also opens the subscription and login screens and asks
 * KioskController to update issues depending on what they return.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.subscription.KioskSubscribeActivity;
import com.ralvavan.dp.template.kiosk.utils.TouchLocker;
import com.ruizimag.ruizi2013.R;

public abstract class KioskBaseActivity extends SherlockActivity implements TouchLocker.TouchLockListener {

	private static final String LOG_TAG = "kioskBaseActivity";

	/** The view containing all the app views */
	private FrameLayout _globalContainer;

	/** The linear layout that will contain the tab content */
	private LinearLayout _interfaceContainer;
	private LinearLayout _glassPaneLayout;
	protected int _currentTabID;

	public final static int SECTION_ID_LIBRARY = 71;
	public final static int SECTION_ID_WEB = 72;
	public final static int SECTION_ID_STORE = 70;
	public final static int SECTION_ID_ACCOUNT = 73;
	public final static int SECTION_ID_SUBSCRIPTION = 74;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TouchLocker.getInstance().resetLockCount();
		TouchLocker.getInstance().setListener(this);

		buildUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The visible activity takes over as listener again, releasing any finished one.
		TouchLocker.getInstance().setListener(this);
	}

	/**
	 * Builds the views but attaches none of them; setContentView does the attaching, so it relies
	 * on onCreate having run this first.
	 */
	public void buildUI() {
		_globalContainer = new FrameLayout(this);
		_globalContainer.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		_globalContainer.setBackgroundResource(R.drawable.afdptek_app_background_repeat);

		_interfaceContainer = new LinearLayout(this);
		_interfaceContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		_interfaceContainer.setOrientation(LinearLayout.VERTICAL);

		_glassPaneLayout = new LinearLayout(this);
		_glassPaneLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// Alpha 150 out of 255 darkens the screen with black while leaving it visible.
		_glassPaneLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		_glassPaneLayout.setGravity(Gravity.CENTER);
		// The fixed id lets setContentView find and remove a pane added by an earlier call.
		_glassPaneLayout.setId(GLASSPANE_ID);
		// Returning true consumes every touch, so nothing beneath the pane gets input while it is
		// visible.
		_glassPaneLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		_glassPaneLayout.setVisibility(View.GONE);
	}

	@Override
	public void setContentView(View view) {
		// Both containers are emptied first so that repeated calls replace the content instead of
		// stacking views.
		_interfaceContainer.removeAllViews();
		_interfaceContainer.addView(view);

		_globalContainer.removeAllViews();
		_globalContainer.addView(_interfaceContainer);

		super.setContentView(_globalContainer);

		// The pane goes on the decor view so it lies over the whole content; any earlier pane with
		// the same id is removed first because a view can have only one parent, and re-adding it
		// would otherwise throw.
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		View oldGlassPane = decorView.findViewById(GLASSPANE_ID);
		if (oldGlassPane != null) {
			decorView.removeView(oldGlassPane);
		}
		decorView.addView(_glassPaneLayout, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(int ressourceID) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(ressourceID, null);

		// This overload hands the inflated view to setContentView(View), so layouts set by
		// resource id also get the global container and the glass pane.
		setContentView(v);
	}

	protected void openSubscribeDialog() {
		Intent i = new Intent(this, KioskSubscribeActivity.class);
		// The request codes let onActivityResult tell which screen has returned.
		startActivityForResult(i, REQUEST_SUBSCRIPTION);
	}

	protected void openAccountDialog() {
		Intent i = new Intent(this, KioskLoginActivity.class);
		startActivityForResult(i, REQUEST_LOGIN);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login results map to the three account callbacks; any other result code from login does
		// nothing.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == KioskLoginActivity.ACTIVITY_RESULT_NOW_LINKED) {
				performAccountLinked();
			} else if (resultCode == KioskLoginActivity.ACTIVITY_RESULT_NOW_UNLINKED) {
				performAccountUnlinked();
			} else if (resultCode == KioskLoginActivity.ACTIVITY_RESULT_NOW_RESTORED) {
				performAccountRestored();
			}
		}

		// Only RESULT_OK from the subscription screen triggers an issue update; a cancel or any
		// other code leaves the issues as they are.
		if (requestCode == REQUEST_SUBSCRIPTION) {
			if (resultCode == Activity.RESULT_OK) {
				KioskController.getInstance(this).updateIssues();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Each of the three account callbacks just updates issues here; subclasses can override them
	 * to react differently.
	 */
	public void performAccountLinked() {
		KioskController.getInstance(this).updateIssues();
	}

	public void performAccountUnlinked() {
		KioskController.getInstance(this).updateIssues();
	}

	public void performAccountRestored() {
		KioskController.getInstance(this).updateIssues();
	}

	private final static int GLASSPANE_ID = 1033;
	public final static int REQUEST_LOGIN = 67;
	public final static int REQUEST_SUBSCRIPTION = 68;
	
	public void onTouchLockStateChanged(final boolean locked) {
		// Posting to the pane's queue applies the change on the UI thread, so the listener can be
		// called from a background thread.
		_glassPaneLayout.post(new Runnable() {
			public void run() {
				if (locked) {
					// A new spinner replaces any earlier one, so repeated lock notifications never
					// show more than one.
					_glassPaneLayout.removeAllViews();
					ProgressBar spinner = new ProgressBar(KioskBaseActivity.this);
					spinner.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					_glassPaneLayout.addView(spinner);

					_glassPaneLayout.setVisibility(View.VISIBLE);
				} else {
					_glassPaneLayout.setVisibility(View.GONE);
				}
			}
		});
	}
}
