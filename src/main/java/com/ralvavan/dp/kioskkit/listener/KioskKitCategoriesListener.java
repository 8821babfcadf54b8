package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Dictionary;
import java.util.List;

/**
 * The listener class for events in {@link KioskKitCategories}.
 *
 */
public interface KioskKitCategoriesListener {
	/**
	 * <p>Callback invoked with the list of issues that are available in the application and
	 * matching the given criteria.</p>
	 *
	 * @param kioskKitCategories  The {@link KioskKitCategories} instance calling the listener.
	 * @param issues The list of issues existing in the application.
	 * @param categories the list of categories metadata.
	 * @param connectionError the connection error in case of problem with the complete list of issues and categories,
	 * 		  <b>null</b> otherwise.
	 */
	public void onIssuesAndCategoriesGot(KioskKitController kioskKitCategories,
	                                     List<Issue> issues, List<Object> categories,
	                                     ConnectionError connectionError);
	
	/**
	 * <p>Callback invoked with the list of categories that are available related to a particular
	 * resource type in the application.</p>
	 * The resource type is usually {@link Issue}.
	 *
	 * @param kioskKitCategories  The {@link KioskKitCategories} instance calling the listener.
	 * @param categories the list of categories metadata.
	 * @param connectionError the connection error in case of problem with the complete list of
	 * 		  issues and categories, <b>null</b> otherwise.
	 */
	public void onRequestCategoriesGot(KioskKitController kioskKitCategories,
	                                   List<Object> categories, ConnectionError connectionError);
	
	/**
	 * <p>Callback invoked with the list of metadata created by the app provider that are available
	 * related to a particular resource type in the application.</p>
	 * The resource type is usually {@link Issue}.
	 *
	 * @param kioskKitCategories  The {@link KioskKitCategories} instance calling the listener.
	 * @param categories the list of metadata.
	 * @param connectionError the connection error in case of problem with the complete list of
	 * 		  issues and metadata, <b>null</b> otherwise.
	 */
	public void onIssuesMetadataGot(KioskKitController kioskKitCategories,
	                                Dictionary<?, ?> categories, ConnectionError connectionError);
	
	/**
	 * <p>Callback invoked with the list of metavalues created by the app provider that are available
	 * related to a particular resource type in the application.</p>
	 * The resource type is usually {@link Issue}.
	 *
	 * @param kioskKitCategories  The {@link KioskKitCategories} instance calling the listener.
	 * @param categories the list of metavalues.
	 * @param connectionError the connection error in case of problem with the complete list of
	 * 		  issues and metavalues, <b>null</b> otherwise.
	 */
	public void onMetadataValuesGot(KioskKitController kioskKitCategories,
	                                Dictionary<?, ?> categories, ConnectionError connectionError);
}
