/*
 * Strategy for one action type: process applies a single action to one layout element.
 */
package com.ralvavan.dp.reader;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

abstract class AveActionProcess
{
	public abstract void process(Context context, LayoutElement<?> le, AveActionDescription aveAction);
}
