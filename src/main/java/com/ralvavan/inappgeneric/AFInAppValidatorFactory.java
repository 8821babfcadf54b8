/*
 * Supplies the validator matching a store profile to AFInAppManagerFactory.
 */
package com.ralvavan.inappgeneric;

import android.content.Context;

public abstract class AFInAppValidatorFactory {

	public abstract AFInAppValidator getInAppValidator(Context context, AFInAppManagerFactory.InAppStoreProfile storeProfile);
}
