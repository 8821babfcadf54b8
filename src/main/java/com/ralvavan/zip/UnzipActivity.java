/*
 * Runs one zip extraction on screen while the device is kept awake. The zip path and target folder
 * come from the launching intent. The screen shows an indeterminate progress bar with a cancel
 * button. An UnzipTask is created with a listener object for each of start, progress, completion,
 * exception and cancel. Each terminal listener (completion, exception, cancel) releases the wake
 * lock, sets the activity result and finishes. The UI must be built before the task executes,
 * because every listener writes to the progress views or ends the activity.
 */
package com.ralvavan.zip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.R;
import com.ralvavan.utils.WakeLockManager;

public class UnzipActivity extends Activity implements View.OnClickListener
{
	/**
	 * Result extra holding the target path on RESULT_OK; EXTRA_RESULT_ERROR carries the exception
	 * message on RESULT_CANCELED.
	 */
	public static final String	EXTRA_RESULT			= "result";
	public static final String EXTRA_RESULT_ZIP_PATH = "ZipPathResult";
	public static final String EXTRA_RESULT_ERROR = "ResultError";
	/**
	 * Both input extras are read once in onCreate; the caller must supply them.
	 */
	public static final String EXTRA_TO_UNZIP_PATH = "ZipPath";
	public static final String EXTRA_TARGET_PATH = "targetPath";
	
	private ProgressBar			_progressBar;
	private TextView			_progressTxt;

	private UnzipTask			_unzipTask;

	private String				_zipPath;
	private String				_targetPath;
	
	
	/**
	 * Switches the bar from indeterminate to a 0–100 scale, so progress values are treated as
	 * percentages.
	 */
	private SimpleEvent startUnzipEvent = new SimpleEvent()
	{
		@Override
		public void performed(Object sender)
		{
			_progressBar.setIndeterminate(false);
			_progressBar.setMax(100);
			_progressTxt.setText("0 %");
		}
	};
	private GenericEvent<SimpleProgress> progressUnzipEvent = new GenericEvent<SimpleProgress>() {
		
		@Override
		public void performed(Object sender, final EventArgs<SimpleProgress> progress) {
			UnzipActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The bar gets the integer part of the progress value, while the text shows
					// the value's own string form followed by " %".
					_progressBar.setProgress(progress.getValue1().getProgress().intValue());
					_progressTxt.setText(progress.getValue1().getProgress() + " %");
				}
			});
		}
	};
	
	
	/**
	 * On success the caller receives both the output folder and the source zip path, so it can
	 * match results to requests.
	 */
	private GenericEvent<String> completeUnzipEvent = new GenericEvent<String>() {
		
		@Override
		public void performed(Object sender, EventArgs<String> event) {
			WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
			Intent result = new Intent();
			result.putExtra(EXTRA_RESULT, _targetPath);
			result.putExtra(EXTRA_RESULT_ZIP_PATH, _zipPath);
			UnzipActivity.this.setResult(Activity.RESULT_OK, result);
			UnzipActivity.this.finish();		
		}
	};
	
	private GenericEvent<Exception> exceptionUnzipEvent = new GenericEvent<Exception>() {
		
		@Override
		public void performed(Object sender, final EventArgs<Exception> event) {
			
			runOnUiThread(new Runnable()
			{
				public void run ()
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					
					Intent result = new Intent();
					// Only the exception message is returned, so the caller sees null when the
					// exception has no message.
					result.putExtra(EXTRA_RESULT_ERROR, event.getValue1().getMessage());
					UnzipActivity.this.setResult(Activity.RESULT_CANCELED, result);
					UnzipActivity.this.finish();		
				}
			});
		}
		
	};
	
	
	private SimpleEvent cancelUnzipEvent = new SimpleEvent()
	{
		@Override
		public void performed(Object sender)
		{
			runOnUiThread(new Runnable()
			{
				
				@Override
				public void run() {
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					// A user cancel returns RESULT_CANCELED with no data intent, which tells it
					// apart from the exception case that carries EXTRA_RESULT_ERROR.
					UnzipActivity.this.setResult(Activity.RESULT_CANCELED);
					UnzipActivity.this.finish();
				}
			});
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.utils_extracting);

		Bundle e = getIntent().getExtras();
		_zipPath = e.getString(EXTRA_TO_UNZIP_PATH);
		_targetPath = e.getString(EXTRA_TARGET_PATH);

		buildUI();
		// The wake lock is taken before the task starts, and each terminal listener releases it.
		WakeLockManager.getInstance(this).acquireWakeLock();

		_unzipTask = new UnzipTask(this ,_zipPath, _targetPath, false);
		_unzipTask.addWeakCancelListener(cancelUnzipEvent);
		_unzipTask.addWeakExceptionListener(exceptionUnzipEvent);
		_unzipTask.addWeakStartListener(startUnzipEvent);
		_unzipTask.addWeakProgressListener(progressUnzipEvent);
		_unzipTask.addWeakCompleteListener(completeUnzipEvent);
		_unzipTask.execute();
	}

	private void buildUI()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout contener = (LinearLayout) inflater.inflate(R.layout.progress_layout, null);
		_progressBar = (ProgressBar) contener.findViewById(R.id.progressBar1);
		_progressBar.setIndeterminate(true);
		_progressTxt = (TextView) contener.findViewById(R.id.textView2);
		_progressTxt.setText(" ");
		Button cancelButton = (Button) contener.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		setContentView(contener);
	}


	@Override
	public void onClick(View v)
	{
		// The click is accepted only from a view tagged "cancel"; disabling it stops repeated
		// cancel requests.
		if (v.getTag().toString().contentEquals("cancel"))
		{
			v.setEnabled(false); // le clic ne peut etre qq chose qu un bouton "cancel"
			_unzipTask.cancel(true);
		}
	}



	/**
	 * Nothing here stops the task, so the extraction keeps running while the activity is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	

}
