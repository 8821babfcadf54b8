/*
 * Keeps an account's email, password and subscribed product IDs in the private "AccountPref"
 * SharedPreferences file. The constructor loads all three values, the setters change them in
 * memory only, and nothing reaches storage until save runs. reset empties everything and saves
 * straight away. The subscription list is stored as a JSON array string.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Class stocking acquired subscribed products.
 */
public final class UserData
{
    private static final String ACCOUNT_PREF = "AccountPref";
    private static final String USER_KEY = "UserMailKey";
    private static final String PASSWORD_KEY = "PasswordKey";
    private static final String SUBSCRIBED_TITLES_KEY = "SubscribedTitlesKey";
    private String _userMail = "";
    private String _password = "";
    /**
     * Kept in insertion order; setSubscriptionValid avoids duplicates, but a loaded array is
     * copied as is, duplicates included.
     */
    private ArrayList<String> _subscribedProducts = new ArrayList<String>();

    public UserData(Context context)
    {
        load(context);
    }

    private final void load(Context context)
    {
        SharedPreferences sharedPreference = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
        String userMail = sharedPreference.getString(USER_KEY, "");
        setUserMail(userMail);

        String password = sharedPreference.getString(PASSWORD_KEY, "");
        setPassword(password);

        loadUserSubscriptions(sharedPreference);
    }

    /**
     * A missing key leaves the list untouched. For malformed JSON the empty catch leaves
     * titleValues null, so the list also stays as it was (empty right after construction).
     */
    private final void loadUserSubscriptions(SharedPreferences sharedPreference)
    {
        String savedSubs = sharedPreference.getString(SUBSCRIBED_TITLES_KEY, null);
        if (savedSubs != null)
        {
            ArrayList<String> titleValues = null;
            try
            {
                JSONArray subscribedITulesProductArray = new JSONArray(savedSubs);
                titleValues = jsonArrayToArrayList(subscribedITulesProductArray);
            }
            catch (JSONException e)
            {
            }

            if (titleValues != null)
            {
                _subscribedProducts.clear();
                _subscribedProducts.addAll(titleValues);
            }
        }
    }

    private final static ArrayList<String> jsonArrayToArrayList(JSONArray array) throws JSONException
    {
        ArrayList<String> arrayList = new ArrayList<String>();
        int len = array.length();
        if (array != null)
        {
            for (int i = 0; i < len; i++)
            {
                // Each element becomes text through toString, so a stored number 5 becomes "5".
                arrayList.add(array.get(i).toString());
            }
            return arrayList;
        }
        else
        {
            return arrayList;
        }
    }

    public final void save(Context context)
    {
        SharedPreferences sharedPreference = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(USER_KEY, this._userMail);
        editor.putString(PASSWORD_KEY, this._password);

        JSONArray array = new JSONArray(_subscribedProducts);
        editor.putString(SUBSCRIBED_TITLES_KEY, array.toString());

        // commit writes synchronously, so a UserData built after this call loads the saved values.
        editor.commit();
    }

    public final boolean isLinked()
    {
        // Linked needs both email and password non-empty; subscriptions play no part.
        return !StringUtils.isNullOrEmpty(_userMail) && !StringUtils.isNullOrEmpty(_password);
    }

    public final void reset(Context context)
    {
        setUserMail("");
        setPassword("");
        _subscribedProducts.clear();
        // Saving after clearing stores empty strings and "[]" rather than removing the keys.
        save(context);
    }

    public final void setUserMail(String mail)
    {
        _userMail = mail;
    }

    public final String getUserMail()
    {
        return _userMail;
    }

    public final void setPassword(String password)
    {
        _password = password;
    }

    public final String getPassword()
    {
        return _password;
    }

    /**
     * Adding is idempotent for duplicates; passing false removes subscriptionID only.
     */
    public void setSubscriptionValid(String subscriptionID, boolean isValid)
    {
        if (isValid && !_subscribedProducts.contains(subscriptionID))
        {
            _subscribedProducts.add(subscriptionID);
        }
        else if (!isValid)
        {
            _subscribedProducts.remove(subscriptionID);
        }
    }

    public boolean isSubscriptionValid(String subscriptionID)
    {
        // Matches stored IDs exactly and case-sensitively.
        return _subscribedProducts.contains(subscriptionID);
    }

}
