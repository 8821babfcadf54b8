/*
 * Plain constants without fields or behaviour; no transitions are enforced here.
 */
package com.ralvavan.utils;

/**
 * Display state of a view that animates when it is added to or removed from its parent.
 */
public enum DisplayStateType {
	ADDING,
	ADDED,
	REMOVING,
	REMOVED
}
