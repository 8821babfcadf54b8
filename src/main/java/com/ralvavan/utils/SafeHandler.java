/*
 * Provides one shared instance, created when the holder class loads, whose createHandler binds a
 * new Handler to the caller's Looper or else the main Looper.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler {

	private SafeHandler() {
	}

	public static SafeHandler getInstance() {
		return SafeHandlerHolder.sInstance;
	}
	
	public Handler createHandler(){
		Looper loopper = Looper.myLooper();
		if (loopper == null)
			loopper = Looper.getMainLooper();
		return new Handler(loopper);
	}

	private static class SafeHandlerHolder {
		private static SafeHandler sInstance = new SafeHandler();
	}

}
