package com.ralvavan.dp.kioskkit.inapp;

import android.content.Context;

import com.ralvavan.inappgeneric.AFInAppManagerFactory.InAppStoreProfile;
import com.ralvavan.inappgeneric.AFInAppValidator;
import com.ralvavan.inappgeneric.AFInAppValidatorFactory;

import java.util.Hashtable;

/**
 * This class is a factory implementation of {@link AFInAppValidatorFactory} for the kiosk kit apps. It allows to
 * retrieve the correct subclass of {@link AFInAppValidator} according to select in-app purchase service profile
 * (Amazon MarketPlace, Google Play, etc.).
 */
public class KKInAppValidatorFactory extends AFInAppValidatorFactory
{

	/**
	 * Maps each store profile to the validator class to instantiate. Each call to
	 * getInAppValidator creates a new instance.
	 */
	private Hashtable<InAppStoreProfile, Class<? extends AFInAppValidator>> validatorProfiles;

	public KKInAppValidatorFactory() {
		super();
		validatorProfiles = new Hashtable<InAppStoreProfile, Class<? extends AFInAppValidator>>();
		validatorProfiles.put(InAppStoreProfile.GOOGLE, KKGoogleInAppValidator.class);
		validatorProfiles.put(InAppStoreProfile.AMAZON, KKAmazonInAppValidator.class);
	}

	/**
	 * Get the {@link AFInAppValidator} according to the kind of
	 * in-app purchase service to support.
	 * @return The in-app validator, or null if it could not be created
	 */
	@Override
	public AFInAppValidator getInAppValidator(Context context, InAppStoreProfile appStore)
	{
		AFInAppValidator validator = null;

		try
		{
			// Requires a public constructor taking a Context. A profile with no entry makes get
			// return null, and the resulting NullPointerException is caught like any reflection
			// failure, so the method returns null.
			validator = (AFInAppValidator) validatorProfiles.get(appStore).getDeclaredConstructor(Context.class).newInstance(context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return validator;
	}
}
