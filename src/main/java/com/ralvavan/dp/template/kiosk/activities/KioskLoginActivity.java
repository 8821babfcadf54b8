/*
 * Lets a kiosk user link this device to an account, unlink it, or restore in-app store purchases,
 * with every request going through the shared KioskKitController and its results coming back as
 * listener callbacks. Linking is a chain: validForm stores the typed credentials in static fields
 * and looks up the email, onAccountFounded either links at once or offers to create the account,
 * and onAccountCreated then links. Each success shows a dialog whose runnable sets one of three
 * result codes and finishes; each failure shows the error message and re-enables the interface.
 * The activity registers as connection listener in onResume and unregisters in onPause.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.OnAllTransactionsRestoredListener;
import com.ralvavan.stats.R;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.StringUtils;

import java.util.Map;

public class KioskLoginActivity extends KioskBaseDialogActivity implements View.OnClickListener, KioskKitConnectionListener, View.OnTouchListener, OnAllTransactionsRestoredListener
{
	/**
	 * Result codes handed to the caller through setResult just before finish, so the caller can
	 * tell whether the device was linked, unlinked or had its purchases restored.
	 */
	public static int ACTIVITY_RESULT_NOW_LINKED = 57;
	public static int ACTIVITY_RESULT_NOW_UNLINKED = 52;
	public static int ACTIVITY_RESULT_NOW_RESTORED = 53;

	private Button _okButton;
	private EditText _loginText;
	private EditText _passwordText;
	private TextView _errorTextView;

	private Button _restoreButton;
	private TextView _restoreText;
	private View _restoreSeparator;

	/**
	 * Email captured by validForm and read again by onAccountFounded, onAccountCreated and
	 * onAccountLinked, so it must stay unchanged from the lookup until linking completes.
	 */
	public static String sProcessedEmail;

	/**
	 * Password captured with the email; the lookup does not use it, only the later create and link
	 * calls do.
	 */
	public static String sProcessedPassword;

	private KioskKitController _kkControl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setTitle(R.string.account);
		// The controller is fetched before super.onCreate, so the field is already set before the
		// base class's own setup runs.
		_kkControl = KioskKitController.getInstance(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		// Registration is paired with removal in onPause.
		_kkControl.addKioskKitConnectionListener(this);
		super.onResume();
	}

	@Override
	protected void buildUI()
	{
		setContentView(com.ruizimag.ruizi2013.R.layout.account_layout);

		_okButton = (Button) findViewById(com.ruizimag.ruizi2013.R.id.ok_button);
		_okButton.setOnClickListener(this);

		_loginText = (EditText) findViewById(com.ruizimag.ruizi2013.R.id.loginedit);
		_passwordText = (EditText) findViewById(com.ruizimag.ruizi2013.R.id.pwdedit);
		_errorTextView = (TextView) findViewById(com.ruizimag.ruizi2013.R.id.connectionError);

		_restoreText = (TextView) findViewById(com.ruizimag.ruizi2013.R.id.account_layout_restore_textview);
		_restoreButton = (Button) findViewById(com.ruizimag.ruizi2013.R.id.restore_button);
		_restoreSeparator = findViewById(com.ruizimag.ruizi2013.R.id.account_layout_separator_view);

		// Triggers when the validate key is pushed
		_passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean handled = false;
					// Accepts the keyboard's search or done action, or a hardware Enter key-down;
					// the event can be null for keyboard actions, so it is null-checked before
					// use.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
					{
						validForm();
						handled = true;
					}
					return handled;
				}
			});


		// The base class's UI build runs only after all views are bound and the editor listener is
		// attached.
		super.buildUI();
	}

	@Override
	protected void refreshUI()
	{
		// Connectivity is sampled once here and used at the end to gate both buttons.
		boolean online = Internet.checkInternetConnection(this);
		// When unlinked, the fields are editable only while the interface is enabled and the
		// password is masked; when linked, the same two fields become a read-only display of the
		// linked account.
		if (!_kkControl.isLinked())
		{
			_okButton.setText(R.string.link);
			_loginText.setEnabled(interfaceEnable);
			_loginText.setCursorVisible(true);
			_passwordText.setEnabled(interfaceEnable);
			_passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			_passwordText.setGravity(Gravity.LEFT);
			_passwordText.setCursorVisible(true);
		}
		else
		{
			// No input is possible in the linked state, so the soft keyboard is kept hidden.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			_loginText.setEnabled(false);
			_loginText.setCursorVisible(false);
			_loginText.setText(R.string.device_linked_to_the_account__);
			_passwordText.setEnabled(false);
			_passwordText.setCursorVisible(false);
			// Removing the transformation unmasks the field so the linked login set below is
			// readable.
			_passwordText.setTransformationMethod(null);
			_passwordText.setGravity(Gravity.CENTER);
			_passwordText.setText(_kkControl.getLinkedLogin());

			_okButton.setText(R.string.unlink);
		}

		// The whole restore block is hidden when the controller cannot restore; otherwise the
		// "-AppStoreName-" placeholder in the text is replaced with the store's display name.
		if (!KioskKitController.getInstance(this).canRestoreInAppTransactions())
		{
			_restoreText.setVisibility(View.GONE);
			_restoreButton.setVisibility(View.GONE);
			_restoreSeparator.setVisibility(View.GONE);
		}
		else
		{
			_restoreText.setText(getResources().getString(com.ruizimag.ruizi2013.R.string.afdptek_restore_purchases_and_subscriptions_related_to_your_Google_play_account)
				.replace("-AppStoreName-", _kkControl.getInAppStoreDisplayName()));
		}

		// Both buttons need an enabled interface and a connection, so nothing new can start while
		// a request is pending or the device is offline.
		_okButton.setEnabled(interfaceEnable && online);
		_restoreButton.setEnabled(interfaceEnable && online);
	}

	public void onClick(View v)
	{
		if (v == _okButton)
		{
			if (Internet.checkInternetConnection(this))
			{
				// Unlinked leads to form validation and the link flow; linked shows the spinner,
				// asks the controller to unlink and disables the interface until onAccountUnlinked
				// arrives.
				if (!_kkControl.isLinked())
					validForm();
				else
					if (_kkControl.isLinked())
					{
						setSpinnerVisibility(true);
						_kkControl.unlinkDeviceWithUser();
						setInterfaceEnable(false);
					}
			}
			else
			{
				// Offline: show the no-connection error, then refresh so the buttons reflect the
				// offline state.
				ConnectionError error = ConnectionErrorFactory.getInstance(this).getError(ConnectionError.ConnectionErrorType.NoConnectionError);
				DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), error.getMessage(), null);
				refreshUI();
			}
		}
	}

	/* Simple OnClick Listener */
	public void restoreButtonClicked(View v)
	{
		if(!isFinishing())
		{
			// The interface stays disabled while the confirmation is open; declining or cancelling
			// re-enables it, and accepting keeps it disabled until onAllTransactionsRestored.
			setInterfaceEnable(false);
			
			DialogUtils.showSimpleQuestionDial(this, com.ruizimag.ruizi2013.R.drawable.afdptek_ic_dialog_account, getResources().getString(com.ruizimag.ruizi2013.R.string.afdptek_restore_transactions), getResources()
				.getString(com.ruizimag.ruizi2013.R.string.afdptek_restore_are_u_sure).replace("-AppStoreName-", _kkControl.getInAppStoreDisplayName()), getResources().getString(R.string.yes), getResources().getString(R.string.no),
				new DialogUtils.SimpleQuestionListener()
					{

						@Override
						public void dialogResponse(final boolean accept, Object tag)
						{
							if(accept)
								_kkControl.restoreInAppTransactions(KioskLoginActivity.this);
							else
								setInterfaceEnable(true);
						}

						@Override
						public void dialogCancelled(Object tag)
						{
							setInterfaceEnable(true);
						}

					});
		}
	}

	public void onAllTransactionsRestored(final ConnectionError result)
	{
		// On success the dialog's runnable returns ACTIVITY_RESULT_NOW_RESTORED and finishes; on
		// any other error type the message is shown and the interface is re-enabled so the user
		// can retry.
		if (result.getType() == ConnectionError.ConnectionErrorType.NoError)
		{
			if(!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleDialog(this, com.ruizimag.ruizi2013.R.drawable.afdptek_ic_dialog_account, getResources().getString(R.string.account),
                    getResources().getString(com.ruizimag.ruizi2013.R.string.afdptek_restore_succeed), new Runnable()
                        {
                            public void run()
                            {
                                KioskLoginActivity.this.setResult(ACTIVITY_RESULT_NOW_RESTORED);
                                KioskLoginActivity.this.finish();
                            }
                        });
			}
		}
		else
		{
			DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), result.getMessage(), null);
			setInterfaceEnable(true);
		}
	}

	@Override
	protected void onPause()
	{
		// Unregisters the listener added in onResume.
		_kkControl.removekioskKitConnectionListener(this);
		super.onPause();
	}

	private void validForm()
	{
		// Email is checked before password, so only the first missing value is reported: with both
		// fields empty, only the email-missing message appears. When both are present the error
		// text is made INVISIBLE, which keeps its layout space, and only the email is sent for
		// lookup.
		sProcessedEmail = _loginText.getText().toString();
		sProcessedPassword = _passwordText.getText().toString();

		if (StringUtils.isNullOrEmpty(sProcessedEmail))
		{
			_errorTextView.setText(com.ruizimag.ruizi2013.R.string.afdptek_email_missing);
			_errorTextView.setVisibility(View.VISIBLE);
		}
		else
			if (StringUtils.isNullOrEmpty(sProcessedPassword))
			{
				_errorTextView.setText(com.ruizimag.ruizi2013.R.string.afdptek_password_missing);
				_errorTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				_errorTextView.setVisibility(View.INVISIBLE);
				setInterfaceEnable(false);
				setSpinnerVisibility(true);
				_kkControl.lookUpUserAccount(sProcessedEmail);
			}
	}

	/**
	 * A found account is linked right away while the spinner keeps running. A missing one hides
	 * the spinner and asks whether to create it; accepting sends the create request with the
	 * stored credentials, and the result arrives in onAccountCreated.
	 */
	public void onAccountFounded(KioskKitController controller, boolean founded)
	{
		if (founded)
			_kkControl.linkDeviceWithUser(sProcessedEmail, sProcessedPassword);
		else
			if (!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleQuestionDial(this, com.ruizimag.ruizi2013.R.drawable.afdptek_ic_dialog_account, getResources().getString(R.string.new_account),
					getResources().getString(R.string.this_account_doest_not_exists__do_you_want_to_create_it_and_link_this_device__), getResources().getString(R.string.yes), getResources().getString(R.string.no),
					new DialogUtils.SimpleQuestionListener()
						{

							@Override
							public void dialogResponse(final boolean accept, Object tag)
							{
								if(accept)
									_kkControl.createUserAccount(sProcessedEmail, sProcessedPassword);
								else
									setInterfaceEnable(true);
							}

							@Override
							public void dialogCancelled(Object tag)
							{
								setInterfaceEnable(true);
							}

						});
			}
	}

	/**
	 * A successful creation chains straight into linking with the same stored credentials. On
	 * failure the interface is re-enabled even when the activity is finishing; only the dialog and
	 * spinner update are skipped.
	 */
	public void onAccountCreated(KioskKitController controller, ConnectionError result)
	{
		if (result.getType() == ConnectionError.ConnectionErrorType.NoError)
			_kkControl.linkDeviceWithUser(sProcessedEmail, sProcessedPassword);
		else
		{
			if(!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), result.getMessage(), null);
			}
			setInterfaceEnable(true);
		}
	}

	public void onAccountLinked(KioskKitController controller, String wpLogin, final ConnectionError result)
	{
		if (result.getType() == ConnectionError.ConnectionErrorType.NoError)
		{
			if(!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleDialog(this, com.ruizimag.ruizi2013.R.drawable.afdptek_ic_dialog_account, getResources().getString(R.string.account),
	                getResources().getString(R.string.this_device_is_now_linked_to_this_account___a__).replace("%@", sProcessedEmail),
	                new Runnable()
	                    {
	                        public void run()
	                        {
	                            KioskLoginActivity.this.setResult(ACTIVITY_RESULT_NOW_LINKED);
	                            KioskLoginActivity.this.finish();
	                        }
	                    });
			}
		}
		else
		{
			if(!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), result.getMessage(), null);
			}
			setInterfaceEnable(true);
		}
	}

	/**
	 * Mirrors onAccountLinked for the unlink request started in onClick, returning
	 * ACTIVITY_RESULT_NOW_UNLINKED once the user dismisses the success dialog.
	 */
	public void onAccountUnlinked(KioskKitController controller, final ConnectionError result)
	{
		if (result.getType() == ConnectionError.ConnectionErrorType.NoError)
		{
			if(!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleDialog(this, com.ruizimag.ruizi2013.R.drawable.afdptek_ic_dialog_account, getResources().getString(R.string.account), getResources().getString(R.string.this_device_has_been_unlinked_from_this_account),
					new Runnable()
						{
							public void run()
							{
								KioskLoginActivity.this.setResult(ACTIVITY_RESULT_NOW_UNLINKED);
								KioskLoginActivity.this.finish();
							}
						});
			}
		}
		else
		{
			if(!isFinishing())
			{
				setSpinnerVisibility(false);
				DialogUtils.showSimpleDialog(this, android.R.drawable.ic_dialog_alert, getResources().getString(R.string.error), result.getMessage(), null);
			}
			setInterfaceEnable(true);
		}
	}

	/**
	 * This activity takes no action on advantage-number, forgotten-password or information
	 * results.
	 */
	public void onAdvantageNumberTested(KioskKitController controller, ConnectionError result)
	{
	}

	public void onForgottenParswordRequestSent(KioskKitController controller, ConnectionError result)
	{
	}

	public void onInformationsGot(KioskKitController controller, ConnectionError result, Map<String, String> informations)
	{
	}
}
