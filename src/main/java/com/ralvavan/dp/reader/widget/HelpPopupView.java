/*
 * Shows one help image inside an arrow popup: the constructor builds a scroll view holding the
 * image and adds it to the container layout inherited from ArrowPopup, so a picture taller than
 * the popup can be scrolled.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.ArrowPopup;

public class HelpPopupView extends ArrowPopup {

	public HelpPopupView(Context c) {
		super(c);
		buildUI();
	}

	protected void buildUI() {
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The image is scaled with FIT_CENTER and placed as the only child, which is all a
		// ScrollView accepts.
		ImageView imageView = new ImageButton(getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.afdpreader_simple_help);
		scrollView.addView(imageView);
		
		_containerLayout.addView(scrollView);
	}
}
