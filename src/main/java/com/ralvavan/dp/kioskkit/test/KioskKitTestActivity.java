/*
 * Android test activity that connects to the kiosk controller singleton, registers itself as its
 * listener and shows three side-by-side list views for issues, products and titles. The controller
 * reports back through the listener methods, which mostly just log. Once the issue list is
 * updated, a batch of query calls runs against the controller's titles, issues and products. Each
 * list view is bound to its own adapter over a list created in buildUI.
 */
package com.ralvavan.dp.kioskkit.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KioskKitTestActivity extends Activity implements KioskKitControllerListener {

	private KioskKitController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener is registered before connect so that callbacks triggered by the connection
		// reach this activity.
		controller = KioskKitController.getInstance(this);
		controller.addKioskKitControllerListener(this);
		controller.connect();
		
		buildUI();
	
	}
	
	/**
	 * Requires the first title to have at least one issue and one product; with an empty list the
	 * get(0) calls throw IndexOutOfBoundsException. Every return value is discarded, so the method
	 * only exercises the query calls.
	 */
	private void launchTests() {
		// Replaces the empty list created in buildUI with the controller's titles.
		_titles = controller.getTitles();
		List<Issue> allissues = _titles.get(0).getIssues();
		
		_titles.get(0).getProducts();
		controller.getIssue(allissues.get(0).getId());
		controller.getIssues(-1);
		controller.getFirstDate();
		
		// Filter map from field name to required value, passed with an availability value to the
		// two filtered queries.
		HashMap<String,Object> equalCond = new HashMap<String, Object>();
		equalCond.put("name","guigui tome 1");
		controller.getIssues(2,equalCond,ConnectionGlobals.IssueAvailability.ReadyForSale);
		controller.getIssues(2,equalCond,ConnectionGlobals.IssueAvailability.SoldOut);

		// The long literals are seconds since the epoch, multiplied by 1000 because Date takes
		// milliseconds; new Date(0) is the epoch itself and new Date() is the current time.
		controller.getIssuesBetweenDates(new Date(0),new Date(1330985084L*1000));
		controller.getIssuesBetweenDates(new Date(1331078624L*1000),new Date());
		controller.getIssuesBetweenDates(new Date((1330988400L)*1000),new Date(1331078624L*1000));

		controller.getLastIssue();
		
		controller.numberOfPurchasedIssues();
		
		Product pWithID = controller.getProductWithId(_titles.get(0).getProducts().get(0).getId());
		controller.getProductWithTypeOfIssue(pWithID.getTypeOfIssue());
			
		Log.i("test", " stop");
	}
	
	private List<Issue>	_issues;
	private AFGenAdapter<Issue> _issuesAdapter;
	
	private List<Product> _products;
	private AFGenAdapter<Product> _productsAdapter;
	
	private List<Title>	_titles;
	private AFGenAdapter<Title> _titlesAdapter;
	
	protected void buildUI(){
		
		_issues = new ArrayList<Issue>();
		_issuesAdapter = new AFGenAdapter<Issue>(this, _issues, IssueItem.class);

		_products = new ArrayList<Product>();
		_productsAdapter = new AFGenAdapter<Product>(this, _products, ProductItem.class);
		
		_titles = new ArrayList<Title>();
		_titlesAdapter = new AFGenAdapter<Title>(this, _titles,TitleItem.class);
	
		// The three list views share this one LayoutParams instance, so a change to it affects all
		// of them; with weight 1 on each, leftover width in the horizontal layout is split equally
		// among them.
		ListView issueListView = new ListView(this);
		LinearLayout.LayoutParams paramsListView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		paramsListView.weight = 1;
		issueListView.setLayoutParams(paramsListView);
		issueListView.setFastScrollEnabled(true);
		// A zero cache color hint and a transparent selector keep the list background and the tap
		// highlight see-through.
		issueListView.setCacheColorHint(0);
		issueListView.setSelector(android.R.color.transparent);
		issueListView.setLongClickable(true);
		issueListView.setAdapter(_issuesAdapter);
		
		
		ListView productListView = new ListView(this);
		productListView.setLayoutParams(paramsListView);
		productListView.setFastScrollEnabled(true);
		productListView.setCacheColorHint(0);
		productListView.setSelector(android.R.color.transparent);
		productListView.setLongClickable(true);
		productListView.setAdapter(_productsAdapter);
		
		ListView titleListView = new ListView(this);
		titleListView.setLayoutParams(paramsListView);
		titleListView.setFastScrollEnabled(true);
		titleListView.setCacheColorHint(0);
		titleListView.setSelector(android.R.color.transparent);
		titleListView.setLongClickable(true);
		titleListView.setAdapter(_titlesAdapter);
		
		
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(issueListView);
		layout.addView(productListView);
		layout.addView(titleListView);

		setContentView(layout);
	}
	
	@Override
	public void onLoginSuccess(KioskKitController controller) {
		Log.i("test", " onLoginSuccess");
	}

	@Override
	public void onLoginFailed(KioskKitController controller, ConnectionError error) {
		Log.w("test", " onLoginFailed");
	}

	/**
	 * Runs launchTests only after the controller reports the issue list, so the titles queried
	 * there are already loaded.
	 */
	@Override
	public void onIssueListUpdated(KioskKitController controller) {
		Log.i("test", " onIssuesUpdated");
		launchTests();
	}
	
	@Override
	public void onIssueContentUpdated(KioskKitController controller, Issue issue) {
		Log.i("test", " onIssueProcessed");
	}
	
	@Override
	public void onError(KioskKitController controller, ConnectionError error) {
		Log.e("test", " onError");
	}

	/**
	 * Purchase callbacks are accepted but take no action here.
	 */
	@Override
	public void onIssueBought(KioskKitController controller, Issue issue, String requestId) {
		
	}

	@Override
	public void onPurchaseRequestInitiated(String sku, String requestId,
			Issue i) {
		
	}
	
}
