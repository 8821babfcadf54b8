/*
 * Lets a presenter be given a model, a view and a list adapter, and hands the model and view back.
 */
package com.ralvavan.mvc;

import android.widget.BaseAdapter;

/**
 * Presenter of the MVP pattern: shows the model M with the view V.
 */
public interface IPresenter<M, V> {

	void setAdapter(BaseAdapter adapter);

	M getModel();

	V getView();

	void setModel(M model);

	void setView(V view);
}
