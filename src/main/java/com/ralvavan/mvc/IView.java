/*
 * A view receives its presenter untyped, as an Object, through setPresenter.
 */
package com.ralvavan.mvc;

/**
 * View of the MVP pattern.
 */
public interface IView {

	void setPresenter(Object presenter);
}
