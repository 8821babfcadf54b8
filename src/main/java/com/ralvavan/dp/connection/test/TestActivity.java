/*
 * Activity that exercises ConnectionHelper by showing a full-screen ImageView and waiting for the
 * helper's initialization callback. Once initialized, it connects with itself as listener and
 * fires title and issue requests whose results are mostly logged or discarded. It implements every
 * ConnectionListener callback, and most of them are empty. The view and dpConnect fields are
 * shared between onCreate and the callbacks, so the callbacks depend on onCreate having set them
 * first.
 */
package com.ralvavan.dp.connection.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.TitleInfo;

import java.util.HashMap;
import java.util.List;

public class TestActivity extends Activity implements ConnectionListener
{

	/**
	 * Created in onCreate; onIssuePreviewFinished draws the received preview into it.
	 */
	ImageView view;
	/**
	 * Stays null until onCreate, while accountTests and onConnectionEtablished dereference it.
	 */
	ConnectionHelper dpConnect = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		view = new ImageView(this);
		// MATCH_PARENT in both directions makes the image view fill the whole screen.
		view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
		
		setContentView(view);
		
		dpConnect = ConnectionHelper.getInstance(TestActivity.this);
		// Requests are only sent from this callback, and only when isInitialized is true; on false
		// the activity does nothing further.
		dpConnect.setOnConnectionHelperInitializedListener(new OnConnectionHelperInitializedListener()
		{

			public void onConnectionHelperInitialized(boolean isInitialized)
			{
				if (isInitialized)
				{
					// Passes this activity, which implements ConnectionListener, so connection
					// results come back through the overridden callbacks below.
					dpConnect.connect(TestActivity.this);
					
					// accountTests and the next getAllTitles run right after connect rather than
					// in onConnectionEtablished, so their results arrive through their own
					// anonymous listeners.
					accountTests();

					dpConnect.getAllTitles(new AllTitlesListener()
					{
						
						public void onAllTitlesFinished(List<TitleInfo> titleList, ConnectionError errorNumber)
						{
							Log.e("", titleList.toString());
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * Chains two requests: it fetches all titles, then asks for every issue of the first title
	 * with a null second argument and All availability. The issue list that comes back is ignored.
	 */
	private void accountTests()
	{ 
		dpConnect.getAllTitles(new AllTitlesListener()
		{	
			public void onAllTitlesFinished(List<TitleInfo> titleList, ConnectionError errorNumber)
			{
				// get(0) needs at least one title in the list; an empty list throws
				// IndexOutOfBoundsException.
				dpConnect.getIssuesForTitle(titleList.get(0).getId(), null, ConnectionGlobals.IssueAvailability.All, new AllIssuesListener()
				{
					
					public void onAllIssuesFinished(String titleId, List<IssueInfo> issueList, ConnectionError errorNumber)
					{
					}
				});
			}
		});
	}



	@Override
	public void onConnectionEtablished(ConnectionError errorNumber)
	{
		// Further requests are made only for NoError; any other error type falls through with no
		// action.
		if (errorNumber.getType() == ConnectionError.ConnectionErrorType.NoError)
		{
			// Requests the source of one fixed issue id; the anonymous listener ignores the
			// result.
			dpConnect.getSourceForIssue("730323899D7F4F5FA4801634405338DB", null, new SourceIssueListener()
			{
				
				public void onIssueSourceFinished(String issueId, String sourcePath, String socialIdentifier, ConnectionError errorNumber)
				{
				}
			});
			
			dpConnect.getAllTitles(new AllTitlesListener() {
				
				public void onAllTitlesFinished(List<TitleInfo> titleList, ConnectionError errorNumber) {
					Log.e("Test", titleList.toString());
				}
			});
			
		}
		
	}

	/**
	 * This and the next three account callbacks only log the error message at error level under
	 * the DPConnect tag.
	 */
	@Override
	public void onAccountCreationFinished(ConnectionError errorNumber)
	{
		Log.e("DPConnect", "ConnectionHelperAccountCreationDidFinishWithError: " + errorNumber.getMessage());
	}

	@Override
	public void onLookUpAccountFinished(ConnectionError errorNumber)
	{
		Log.e("DPConnect", "ConnectionHelperLookUpDidFinishWithError: " + errorNumber.getMessage());
	}

	@Override
	public void onAccountLinked(ConnectionError errorNumber)
	{
		Log.e("DPConnect", "ConnectionHelperLinkDidFinishWithError: " + errorNumber.getMessage());
	}

	@Override
	public void onAccountUnlinked(ConnectionError errorNumber)
	{
		Log.e("DPConnect", "ConnectionHelperUnlinkDidFinishWithError: " + errorNumber.getMessage());
		
	}

	/**
	 * The ConnectionListener's own title callback, separate from the anonymous AllTitlesListeners
	 * above; it logs only the error message, at info level.
	 */
	@Override
	public void onAllTitlesFinished(List<TitleInfo> titles, ConnectionError errorNumber)
	{
		Log.i("DPConnect"," error : "+errorNumber.getMessage());
	}

	/**
	 * This and most of the following callbacks are empty, so the data they deliver is dropped.
	 */
	@Override
	public void onAllCategoriesFinished(List<CategoryInfo> categories, ConnectionError errorNumber)
	{
	}

	@Override
	public void onIssuesForCategoriesFinished(List<IssueInfo> issues, List<CategoryInfo> categories, HashMap<String,Object> info, ConnectionError errorNumber)
	{
		
	}

	@Override
	public void onIssueThumbFinished(HashMap<String, Object> issueInfo)
	{
	}

	@Override
	public void onIssueMiniThumbFinished(HashMap<String, Object> issueInfo)
	{
	}

	@Override
	public void onIssuePreviewFinished(HashMap<String, Object> issueInfo)
	{
		// Reads the "image" entry and casts it; a value that is not a Bitmap throws
		// ClassCastException here.
		Bitmap b = (Bitmap)issueInfo.get("image");
		view.setImageBitmap(b);
	}

	@Override
	public void onIssueSummaryFinished(HashMap<String, Object> issueInfo)
	{
	}

	@Override
	public void onIssuesMetadataFinished(HashMap<String, Object> metadataInfo, ConnectionError errorNumber)
	{
	}

	@Override
	public void onNotificationSubscribed(ConnectionError errorNumber) {
		
	}

	@Override
	public void onNotificationUnsubscribed(ConnectionError errorNumber) {
		
	}

	
	public void onAllIssuesFinished(String titleId, List<IssueInfo> issueList, ConnectionError errorNumber) {
		
	}
	
	@Override
	public void onIssueSourceFinished(String issueId, String sourcePath, String socialIdentifier, ConnectionError errorNumber)
	{
		
	}
	
	@Override
	public void onSubscriptionAdded(String productId, String titleId, ConnectionError errorNumber, String identifier) {
	}

	@Override
	public void onUserSubscriptionsFinished(String transactionListState, List<ProductInfo> productsList, ConnectionError errorNumber)
	{	
	}

	@Override
	public void onIssueAdded(String issueId, ConnectionError errorNumber, String identifier) {
		
	}


	@Override
	public void onTransactionRestored(ConnectionError errorNumber, String transactionListState)
	{
		
	}

	

}
