/*
 * Keeps the service given at construction and returns it, typed as T, from getService.
 */
package com.ralvavan.services;

import android.os.Binder;

/**
 * Binder handing the local service itself to the clients bound in the same process.
 */
public class LocalBinder<T> extends Binder {

	private final T _service;

	public LocalBinder(T service) {
		_service = service;
	}

	public T getService() {
		return _service;
	}
}
