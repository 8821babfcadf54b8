/*
 * Builds ten StackBarArticleModel entries on creation, titled Article0 to Article9, and collects
 * them in a list local to buildUI; each pass also fills a separate list of four identical
 * thumbnail paths that is not attached to the model.
 */
package com.ralvavan.dp.reader.debug;

import android.app.Activity;
import android.os.Bundle;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBarArticleModel;

import java.util.ArrayList;
import java.util.List;

public class StackViewTestActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// buildUI runs after super.onCreate, so the Activity base setup is already done when the
		// models are built.
		buildUI();
	}

	protected void buildUI() {
		List<StackBarArticleModel> data = new ArrayList<StackBarArticleModel>();

		for (int i = 0; i < 10; i++) {
			StackBarArticleModel model = new StackBarArticleModel();

			List<String> l = new ArrayList<String>();
			l.add("/mnt/sdcard/AFDigitalPublishing/I_love_english/thumb339_495.jpg");
			l.add("/mnt/sdcard/AFDigitalPublishing/I_love_english/thumb339_495.jpg");
			l.add("/mnt/sdcard/AFDigitalPublishing/I_love_english/thumb339_495.jpg");
			l.add("/mnt/sdcard/AFDigitalPublishing/I_love_english/thumb339_495.jpg");
			// The loop index gives the titles Article0 through Article9.
			model.setArticleTitle("Article" + i);
			data.add(model);
		}
	}
}
