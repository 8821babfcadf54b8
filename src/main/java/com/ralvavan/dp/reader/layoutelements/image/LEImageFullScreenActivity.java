/*
 * Shows one image over the whole screen, set up only from intent extras that onCreate reads into
 * fields. buildUI then creates either a plain PanZoomImageView that decodes the full file, or a
 * TiledImageView that gets the tile size, the format and either the real dimensions or a decoded
 * bitmap. That view is placed in a FrameLayout with the chosen background, plus an optional
 * caption strip. A double tap and the back key both close the screen through onBackPressed with a
 * fade-out, and onDestroy resets the image view before dropping it.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.tile.TiledImageView;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.PanZoomImageView;

/**
 * Activity allowing to view an image in fullscreen mode.
 */
public class LEImageFullScreenActivity extends Activity implements PanZoomImageView.OnDoubleTapListener {

	/**
	 * Keys for the extras read in onCreate; the launching Intent must use these exact names for a
	 * value to be picked up.
	 */
	public static final String IMAGE_PATH = "ImagePath";
	public static final String IMAGE_CAPTION = "ImageCaption";
	public static final String IMAGE_BACKGROUND_COLOR = "bckColor";
	public static final String IMAGE_USING_TILES = "usingTiles";
	public static final String IMAGE_CAN_PAN_ZOOM = "panZoom";
	public static final String IMAGE_TILE_SIZE = "tileSize";
	public static final String IMAGE_FORMAT_EXTENSION = "imageFormat";
	public static final String IMAGE_REAL_WIDTH = "imgRealWidth";
	public static final String IMAGE_REAL_HEIGHT = "imgRealH";

	// INTENT VALUES
	private String _imagePath;
	private String _caption;
	private int _backgroundColor;
	private boolean _useTiles = false;
	private boolean _panZoom = false;
	private int _tileSize = 512;
	private String _imageFormatExtension = "jpg";
	private int _imgWidth = 0;
	private int _imgHeight = 0;
	
	// UI
	private PanZoomImageView _imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			_imagePath = intent.getExtras().getString(IMAGE_PATH);
			_caption = intent.getExtras().getString(IMAGE_CAPTION);
			// When the extra is absent the background is a semi-transparent dark grey, the same
			// colour the caption strip uses.
			_backgroundColor = intent.getExtras().getInt(IMAGE_BACKGROUND_COLOR, Color.argb(150, 50, 50, 50));
			_useTiles = intent.getExtras().getBoolean(IMAGE_USING_TILES, false);
			_panZoom = intent.getExtras().getBoolean(IMAGE_CAN_PAN_ZOOM, false);
			_tileSize = intent.getExtras().getInt(IMAGE_TILE_SIZE, 512);
			// Unlike the other reads this one has no fallback, so an absent extra replaces the
			// "jpg" initializer with null.
			_imageFormatExtension = intent.getExtras().getString(IMAGE_FORMAT_EXTENSION);
			
			// Zero for either dimension means the size is unknown, and buildUI then decodes the
			// file instead of passing a real size.
			_imgWidth = intent.getExtras().getInt(IMAGE_REAL_WIDTH, 0);
			_imgHeight = intent.getExtras().getInt(IMAGE_REAL_HEIGHT, 0);
		}

		// Without a path there is nothing to show, so the activity closes at once through the same
		// fade-out path and builds no views.
		if (_imagePath == null) {
			onBackPressed();
		}else{
			buildUI();
		}

	}	

	/**
	 * Builds the whole view tree in code from the fields onCreate filled and installs it as
	 * content; it must run after those fields are set.
	 */
	protected void buildUI() {

		// containerVIew
		FrameLayout container = new FrameLayout(this);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setBackgroundColor(_backgroundColor);

		// filling Image
		
		// creating PanZoomImageView or TiledImageView (user choice)
		
		// not using TILES
		if (!_useTiles) {
			_imageView = new PanZoomImageView(this);
			
			// The full file is decoded in memory at once; decodeFile returns null when the file
			// cannot be decoded.
			Bitmap bmp = BitmapFactory.decodeFile(_imagePath);
			_imageView.setImageBitmap(bmp);
			
			// Without pan/zoom the scale limit stays at 1; enabling it raises the limit to 2.
			float maxZoom = 1f;		
			if (_panZoom) {
				maxZoom = 2f;
			}
			_imageView.setMaxScale(maxZoom);
			
		// using Tiles
		} else {
			_imageView = new TiledImageView(this, _imagePath);
			((TiledImageView)_imageView).setTileSize(_tileSize);
			((TiledImageView)_imageView).setImgFormat(_imageFormatExtension);
			
			// Both dimensions must be nonzero to use the real size; otherwise the whole file is
			// decoded and set as the bitmap instead.
			if (_imgWidth != 0 && _imgHeight != 0) {
				((TiledImageView)_imageView).setImageRealSize(_imgWidth, _imgHeight);
			}else{
				Bitmap bmp = BitmapFactory.decodeFile(_imagePath);
				_imageView.setImageBitmap(bmp);
			}
			
			((TiledImageView)_imageView).setPreviewPath(_imagePath);
			
			_imageView.setMaxScale(-2f);
		}
		_imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_imageView.setBackgroundColor(Color.TRANSPARENT);

		// Double taps reach onDoubleTap below, which closes the activity.
		_imageView.setOnDoubleTapListener(this);

		container.addView(_imageView);


		// TextView for the caption ( if a caption is set )
		if (_caption != null && !_caption.contentEquals("")) {

			TextView captionTextView = new TextView(this);
			// Full width, 25dp tall, pinned to the bottom; it is added after the image, so it
			// draws over it.
			captionTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(this, 25), Gravity.BOTTOM));
			captionTextView.setBackgroundColor(Color.argb(150, 50, 50, 50));
			captionTextView.setGravity(Gravity.CENTER);
			captionTextView.setTextSize(16f);
			captionTextView.setTextColor(Color.WHITE);
			captionTextView.setText(_caption);

			container.addView(captionTextView);
		}

		// add root container
		setContentView(container);

	}

	@Override
	protected void onDestroy() {

		// cancel all loading
		if (_imageView != null) {
			// Reset runs before the reference is dropped so the view's work is stopped while it is
			// still reachable.
			_imageView.reset();
		}
		_imageView = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation: no animation for the screen being revealed, and a
		// fade-out for this one.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	/**
	 * Double tap is treated exactly like the back key.
	 */
	@Override
	public void onDoubleTap() {

		// closing
		onBackPressed();
	}
}
