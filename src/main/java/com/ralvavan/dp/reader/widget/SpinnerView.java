/*
 * Extends Spinner so that a registered listener hears of every setSelection call, even one that
 * repeats the current position. Both setSelection overloads defer to Spinner first and then call
 * the listener at once, with the spinner as parent.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that reports every selection, also when the entry picked is the one already selected
 * (a plain {@link Spinner} stays silent then). The report is made at once, inside
 * {@link #setSelection(int)}, so a listener removed around a call is not told of it.
 */
public class SpinnerView extends Spinner
{
	public interface OnEachItemSelectedListener
	{
		/**
		 * Called for each selection made on the spinner.
		 */
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);
	}

	private OnEachItemSelectedListener _onEachItemSelectedListener;

	public SpinnerView(Context context)
	{
		super(context);
	}

	public void setOnEachItemSelectedListener(OnEachItemSelectedListener listener)
	{
		_onEachItemSelectedListener = listener;
	}

	@Override
	public void setSelection(int position)
	{
		// The report follows the base call, so it comes after Spinner's own handling of the new
		// position.
		super.setSelection(position);
		performEachItemSelected(position);
	}

	@Override
	public void setSelection(int position, boolean animate)
	{
		super.setSelection(position, animate);
		performEachItemSelected(position);
	}

	private void performEachItemSelected(int position)
	{
		if (_onEachItemSelectedListener != null)
		{
			// Before any child view is selected, for example before the first layout, the spinner
			// itself is passed as the view, so the listener is never given a null view.
			View view = getSelectedView();
			_onEachItemSelectedListener.onItemSelected(this, view != null ? view : this, position, getItemIdAtPosition(position));
		}
	}
}
