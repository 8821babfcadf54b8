package com.ralvavan.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import java.io.IOException;

public class DialogUtils
{
	public static interface SimpleQuestionListener
	{
		public void dialogResponse(boolean isPositive, Object tag);

		/**
		 * This method is called if the dialog is "cancelled" (which is
		 * different than a negative response, for example, if user press back
		 * key etc)
		 * 
		 */
		public void dialogCancelled(Object tag);
	};

	/**
	 * One static slot shared by all question dialogs: if a second dialog is shown before the first
	 * closes, the first dialog's listener gets the second tag.
	 */
	private static Object simpleQuestionTagObject = null;

	/*
	 * HTML Dialog inflator. Content is a resource of raw/xml_resource_name.htm
	 */
	public static void createHTMLDialog(Context c, String title, int htmlStringId) throws IOException
	{
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(c);
		WebView wv = new WebView(c);
		String htmlString = ResourceUtils.loadRawResourceString(c.getResources(), htmlStringId);
		// A null base URL means relative links in the HTML have no base to resolve against.
		wv.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		dbuilder.setView(wv);
		dbuilder.setTitle(title);
		dbuilder.setPositiveButton("OK", null);
		AlertDialog dialog = dbuilder.show();
		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Inflate a basic message Box (with title and message), on the main UI
	 * thread
	 * 
	 * @param c
	 *            The application context
	 * @param iconRessourceID
	 *            The ressource id of the icon to use in the dialog
	 * @param title
	 *            the Title of the message
	 * @param message
	 *            The message to display (word wrapped)
	 * @param onCloseRunnable
	 *            Run on the UI thread when the dialog is closed, may be null
	 */
	public static void showSimpleDialog(final Context c, final int iconRessourceID, final String title, final String message, final Runnable onCloseRunnable)
	{
		((Activity) c).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
				dialogBuilder.setCancelable(true);
				dialogBuilder.setIcon(iconRessourceID);
				dialogBuilder.setTitle(title);
				dialogBuilder.setMessage(message);

				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// OK and cancel both run onCloseRunnable, so it runs once however the
						// dialog closes.
						if (onCloseRunnable != null)
							((Activity) c).runOnUiThread(onCloseRunnable);
					}
				});
				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface arg0)
					{
						if (onCloseRunnable != null)
							((Activity) c).runOnUiThread(onCloseRunnable);
					}
				});
				AlertDialog dialog = dialogBuilder.show();
				dialog.setCanceledOnTouchOutside(true);
			}
		});
	}

	/**
	 * Set a basic interactive message box (with title, message and two buttons
	 * on which you can define the listener
	 * 
	 * @param c
	 *            The application Context
	 * @param iconRessourceID
	 *            The ressource id of the icon to use in the dialog
	 * @param warningTitle
	 *            The title of the message Box
	 * @param warningMessage
	 *            The message to display (word wrapped)
	 * @param yesButtonMessage
	 *            The label to apply to the Yes message box
	 * @param noButtonMessage
	 *            The label to apply to the No message box If null, only the
	 *            positive button will be displayed
	 * @param listener
	 *            The listener to catch responses
	 * @param tag
	 *            An object handed back to the listener
	 */
	public static void showSimpleQuestionDial(Context c, final int iconRessourceID, final String warningTitle, final String warningMessage, String yesButtonMessage, String noButtonMessage,
			SimpleQuestionListener listener, Object tag)
	{
		// Keep the tag in a static field, read back by the dialog listeners
		simpleQuestionTagObject = tag;
		// The tag must be stored before the dialog is built; the listeners read it back when a
		// button is pressed.
		showSimpleQuestionDial(c, iconRessourceID, warningTitle, warningMessage, yesButtonMessage, noButtonMessage, listener);
	}

	public static void showSimpleQuestionDial(Context c, final int iconRessourceID, final String warningTitle, final String warningMessage, String yesButtonMessage, String noButtonMessage,
			final SimpleQuestionListener listener)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setIcon(iconRessourceID);
		dialogBuilder.setTitle(warningTitle);
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface arg0)
			{
				// The tag is cleared here only when a listener exists; the button handlers clear
				// it in every case.
				if (listener != null)
				{
					listener.dialogCancelled(simpleQuestionTagObject);
					simpleQuestionTagObject = null;
				}
			}
		});
		dialogBuilder.setMessage(warningMessage);

		// Without a negative label, only the positive button is shown.
		if (noButtonMessage != null)
		{
			dialogBuilder.setNegativeButton(noButtonMessage, new AlertDialog.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					if (listener != null)
						listener.dialogResponse(false, simpleQuestionTagObject);

					simpleQuestionTagObject = null;
				}
			});
		}
		dialogBuilder.setPositiveButton(yesButtonMessage, new AlertDialog.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				if (listener != null)
					listener.dialogResponse(true, simpleQuestionTagObject);

				simpleQuestionTagObject = null;
			}
		});
		AlertDialog dialog = dialogBuilder.show();

		dialog.setCanceledOnTouchOutside(true);
	}
}
