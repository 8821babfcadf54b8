package com.ralvavan.utils.widgets;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanZoomImageViewTest {

	private PanZoomImageView _view;

	@Before
	public void setUp() {
		// A 200 x 100 image in a 100 x 100 view: fitted 100 x 50, centred vertically.
		_view = new PanZoomImageView(RuntimeEnvironment.getApplication());
		_view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		_view.setMaxScale(2f);
		_view.layout(0, 0, 100, 100);
	}

	@Test
	public void zoomStaysBetweenFitAndMaxScale() {
		assertEquals(100f, _view._fitImgWidth, 0.01f);
		_view.setScaleFactor(10f, 50, 50);
		assertEquals(2f, _view._scale, 0f);
		_view.setScaleFactor(0.1f, 50, 50);
		assertEquals(1f, _view._scale, 0f);
	}

	@Test
	public void panStopsAtTheImageEdgesAndOnlyWhereTheImageIsLargerThanTheView() {
		// Fitted, the image can not move.
		assertEquals(0f, _view.applyLimitX(-30), 0f);

		// Zoomed 2x around the centre: 200 x 100 shown, its left edge at -50.
		_view.setScaleFactor(2f, 50, 50);
		assertEquals(-50f, _view.applyLimitX(-1000), 0.01f);
		assertEquals(50f, _view.applyLimitX(1000), 0.01f);
		assertEquals(-20f, _view.applyLimitX(-20), 0.01f);
		// As high as the view: no vertical move.
		assertEquals(0f, _view.applyLimitY(-10), 0f);

		// A move past the edge is brought back by applyTransform.
		_view.move(-500, 0);
		_view.applyTransform();
		assertEquals(0f, _view.applyLimitX(-1), 0f);
		assertEquals(100f, _view.applyLimitX(1000), 0.01f);
		assertEquals(new android.graphics.RectF(100, 0, 200, 100), _view.getVisibleRect());
	}
}
