package com.ralvavan.dp.reader.layoutelements.image.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.ScaleGestureDetector;

import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.PanZoomImageView;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <b>TiledImageView allows to set a folder or an image for a dynamic load</b>
 * <p>
 * <b>How it works ?</b>
 * <p>
 * Simple ! either you give the path to an image or to a folder. If you set an image, the view will look for tiles generated in the same folder as the image. The name of the
 * tiles must be '{imageName}_{zoomLevel}_{columnIndex}_{rowIndex}'. If a folder is given then the image name will be '{FolderName}_{zoomLevel}_{columnIndex}_{rowIndex}'.
 * <p>
 * <b> How will it work ? </b>
 * <p>
 * View will display a low quality image. Then as you zoom/pan inside it will display tiles under the good zoom scale.
 * <p>
 * You view it as a PanZoomImageView. The only difference is that you don't need to give it an image.
 * <p>
 * <b>Note</b> If you need to pass with a retina image to the Tiles. You just have to precise the reference size in the imageView using setImageRealSize(int width, int height).
 * If you need to specifie the size of your tiles the function is setTileSize(int tilesSize), and for their format setImgFormat(String imageFormatExtension).
 * <p>
 * 
 * @see #setTileSize(int tilesSize)
 */
public class TiledImageView extends PanZoomImageView
{

	/**
	 * Sentinel for maxScale: getMaxScale replaces it with the ratio of full image width to fitted
	 * width the first time it is read.
	 */
	public static final int MAX_SCALE_AUTO = -2;

	// default tile dimension in pixels
	private int _tileDisplaySize = 512;

	// scale factor in power of 2
	private int _currentScaleFactor = 0;
	// scale factor in power of 2
	private int _lastScaleFactor = 0;
	// max scale factor in power of 2
	private int _maxScaleFactor = -1;

	// source image format
	private String _imgFormat = "jpg";

	// image path
	String _imagePath;

	// folder path
	String _folderPath;

	// image name
	String _imageName;

	private Paint _qualityPaint;
	private Rect _visibleRect;

	private RectF _imgRect;
	private Hashtable<String, Tile> _currentTiles;
	int _levelsOfDetail;
	float _contentScaleFactor;

	Rect _drawRect;
	private Bitmap _previewBitmap;
	private Rect _previewBitmapSize;

	private Handler _scaleGestureHandler;
	Runnable onEndScaleGestureConfirmed = new Runnable()
	{

		@Override
		public void run()
		{
			unloadNonDisplayedTiles();
		}
	};

	/**
	 * Create a tiledImageView
	 * 
	 * @param context
	 *            Android Context.
	 * @param path
	 *            image or directory path
	 */
	public TiledImageView(Context context, String path)
	{
		super(context);

		_imagePath = path;
		_qualityPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		enableQuality();
		_visibleRect = new Rect(0, 0, 0, 0);
		_currentTiles = new Hashtable<String, Tile>();
		_drawRect = new Rect();
		_previewBitmapSize = new Rect();
		_levelsOfDetail = 4;
		_contentScaleFactor = 1.0f;
		_scaleGestureHandler = SafeHandler.getInstance().createHandler();
	}

	@Override
	public void reset()
	{
		unbindAllRessources();
		super.reset();
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
	}

	/**
	 * Set the tiles display size (pixels). This must match the tiles size you provide for your tiledImageView
	 * 
	 * @param tileSize
	 *            size of the tiles in pixels
	 */
	public void setTileSize(int tileSize)
	{
		_tileDisplaySize = tileSize;
	}

	/**
	 * Set the source image format. Must match the format of the tiles
	 * 
	 * @param imageFormatExtension
	 *            the extension of the image without the dot
	 */
	public void setImgFormat(String imageFormatExtension)
	{
		_imgFormat = imageFormatExtension;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// -1 means not probed yet; the probe walks the file system, so it runs once, on the first
		// draw, and the result is kept.
		if (_maxScaleFactor == -1)
		{
			_maxScaleFactor = getMaxScaleFactor();
		}
		if (_imgRect == null)
		{
			_imgRect = new RectF(0, 0, _imgWidth, _imgHeight);
		}
		canvas.setMatrix(_finalMatrix);

		// On Honeycomb-era releases the preview is drawn with an explicit source rect covering the
		// whole bitmap instead of null; later releases take null for the same effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && _previewBitmap != null
		    && !_previewBitmap.isRecycled())
		{
			_previewBitmapSize.set(0, 0, _previewBitmap.getWidth(), _previewBitmap.getHeight());
			canvas.drawBitmap(_previewBitmap, _previewBitmapSize, _imgRect, _qualityPaint);
		}
		else if (_previewBitmap != null && !_previewBitmap.isRecycled())
		{
			canvas.drawBitmap(_previewBitmap, null, _imgRect, _qualityPaint);
		}
		// Ratio of displayed width to full image width. For example, fitted width 1024, zoom 1 and
		// image 4096 give 0.25.
		float scale = (_fitImgWidth * _scale) * (1.0f / _imgWidth);

		int tmpPrevious = _currentScaleFactor;
		// The level is log2 of the inverse scale, cast toward zero. A scale of 0.25 gives level 2,
		// 0.4 gives 1, and full resolution gives 0; zooming past 1 gives a negative log that
		// truncates to 0 until it reaches -1.
		_currentScaleFactor = (int) log2((1.0 / scale));

		// Keep the level we just left so that unloadNonDisplayedTiles spares its tiles while the
		// new level loads.
		if (_currentScaleFactor != tmpPrevious)
		{
			_lastScaleFactor = tmpPrevious;
		}

		// One tile at level n covers tileSize * 2^n image pixels. For example, 512 at level 2
		// covers 2048 pixels, so a 4096 wide image needs 2 columns.
		int currentTileSize = (int) (_tileDisplaySize * Math.pow(2, _currentScaleFactor));

		int nOfTilesHorizontal = (int) Math.ceil(_imgWidth * 1.0f / currentTileSize);
		int nOfTilesVertical = (int) Math.ceil(_imgHeight * 1.0f / currentTileSize);

		RectF visibleRectF = getVisibleRect();

		_visibleRect.set((int) visibleRectF.left, (int) visibleRectF.top, (int) visibleRectF.right, (int) visibleRectF.bottom);

		Tile t = null;

		int top;
		int left;
		int right;
		int bottom;

		for (int i = 0; i < nOfTilesVertical; i++)
		{

			for (int j = 0; j < nOfTilesHorizontal; j++)
			{
				left = (int) ((j * currentTileSize) + 0.5f);
				top = (int) ((i * currentTileSize) + 0.5f);
				// Edge tiles are clipped to the image size, so the last row and column may be
				// smaller than currentTileSize.
				right = Math.min((left + currentTileSize), _imgWidth);
				bottom = Math.min((top + currentTileSize), _imgHeight);

				_drawRect.set(left, top, right, bottom);
				t = tileForScale(scale, i, j);

				// Only tiles intersecting the visible rect are drawn. The others are flagged not
				// displayed so that a later unload can free them.
				if (Rect.intersects(_visibleRect, _drawRect) && t != null)
				{
					t.setTargetRect(_drawRect);
					t.setDisplayed(true);
					// A true result asks for another frame, so the view keeps redrawing until the
					// tile finishes.
					if (t.draw(canvas, _drawRect, true, _qualityPaint))
					{
						invalidate();
					}
				}
				else if (t != null)
				{
					t.setDisplayed(false);
				}
			}
		}

		// Reset the matrix so the scroll bars are drawn in view coordinates, not image
		// coordinates.
		canvas.setMatrix(new Matrix());
		drawScrollBars(canvas);

	}

	private int getMaxScaleFactor()
	{
		int testFactor = 0;
		String path = getImagePath(testFactor, 0, 0);
		// Counts consecutive levels whose first tile, column 0 and row 0, exists. The result is -1
		// when no level-0 tile exists, and then tileForScale never creates tiles.
		while (new File(path).exists())
		{
			testFactor++;

			path = getImagePath(testFactor, 0, 0);
		}
		return testFactor - 1;
	}

	private String getImagePath(int scaleFactor, int row, int col)
	{
		String tileName = null;
		String path = null;
		if (_imageName != null)
		{
			// Tile name order is column then row, while the parameters are ordered row then
			// column.
			tileName = _imageName + "_" + scaleFactor + "_" + col + "_" + row;
			path = _folderPath + "/" + tileName + "." + _imgFormat;
		}
		else if (_imagePath != null)
		{
			File toTry = new File(_imagePath);
			if (!toTry.isDirectory())
			{
				// For a file path the folder is its parent and the name drops the extension. Both
				// are cached in fields, so later calls take the first branch.
				_folderPath = _imagePath.substring(0, _imagePath.lastIndexOf("/"));
			}
			else
			{
				_folderPath = _imagePath;
			}

			_imageName = _imagePath.substring(_imagePath.lastIndexOf("/") + 1);
			if (_imageName.lastIndexOf(".") >= 0)
			{
				_imageName = _imageName.substring(0, _imageName.lastIndexOf("."));
			}
			tileName = _imageName + "_" + scaleFactor + "_" + col + "_" + row;
			path = _folderPath + "/" + tileName + "." + _imgFormat;
		}
		return path;
	}

	private Tile tileForScale(float scale, int row, int col)
	{
		Tile t = null;

		// tiles are only used while the preview is not large enough for the current zoom
		if (_currentScaleFactor <= _maxScaleFactor && (_previewBitmap == null || !(_previewBitmap.getWidth() >= getWidth() * _scale)))
		{
			String path = getImagePath(_currentScaleFactor, row, col);
			if (path != null)
			{
				t = _currentTiles.get(path);
				if (t == null)
				{
					t = new Tile(this, path, _currentScaleFactor);
					_currentTiles.put(path, t);
				}
			}
		}

		return t;
	}

	private static double log2(double x)
	{
		return Math.log(x) / Math.log(2);
	}

	/**
	 * Method call when a tile has been loaded.
	 * 
	 * @see Tile
	 */
	public void onTileLoaded(Tile tile)
	{
	}

	/**
	 * Method to set the complete image size.
	 * This method sets the image size in order to calculate the maximum scale available.
	 * 
	 * @param width
	 *            image width
	 * @param height
	 *            image height
	 */
	public void setImageRealSize(int width, int height)
	{
		applySize(width, height);
	}

	@Override
	public float getMaxScale()
	{
		// Computed lazily on first call: for example, a 4096 pixel image fitted to 1024 allows
		// zoom 4.
		if (maxScale == MAX_SCALE_AUTO)
		{
			maxScale = _imgWidth * 1.0f / _fitImgWidth;
		}
		return maxScale;
	}

	/**
	 * Set the path to a preview image that be displayed at low scales
	 * 
	 * @param path
	 *            preview image path
	 */
	public void setPreviewPath(String path)
	{
		_previewBitmap = BitmapFactory.decodeFile(path);
	}

	public void enableQuality()
	{
		_qualityPaint.setFilterBitmap(true);
		_qualityPaint.setDither(true);
	}

	public void disableQuality()
	{
		_qualityPaint.setFilterBitmap(false);
		_qualityPaint.setDither(false);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		if (super.onScaleBegin(detector))
		{
			// A new pinch cancels the pending cleanup from the last one and stops in-flight loads,
			// which would be for the old level.
			_scaleGestureHandler.removeCallbacks(onEndScaleGestureConfirmed);
			cancelAllLoadings();
			return true;
		}

		return false;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		super.onScaleEnd(detector);
		// Cleanup is delayed 500 ms so a quick follow-up pinch, handled in onScaleBegin, can
		// cancel it.
		_scaleGestureHandler.postDelayed(onEndScaleGestureConfirmed, 500);
	}

	@Override
	protected boolean onUp()
	{
		unloadNonDisplayedTiles();
		return false;
	}

	private void unloadNonDisplayedTiles()
	{
		Enumeration<String> e = _currentTiles.keys();
		while (e.hasMoreElements())
		{
			String id = e.nextElement();
			Tile currentTile = _currentTiles.get(id);
			// Tiles from any level other than the current or previous one are forced hidden, then
			// every hidden tile is unloaded.
			if (currentTile.getTileLevel() != _currentScaleFactor && currentTile.getTileLevel() != _lastScaleFactor)
			{
				currentTile.setDisplayed(false);
			}
			if (!currentTile.isDisplayed())
			{
				currentTile.unload();
			}
		}
	}

	private void unloadAllTiles()
	{
		Enumeration<String> e = _currentTiles.keys();
		while (e.hasMoreElements())
		{
			String id = e.nextElement();
			Tile currentTile = _currentTiles.get(id);
			currentTile.setDisplayed(false);
			currentTile.unload();
		}
		// The cache is emptied after unloading, so tileForScale will create fresh Tile objects on
		// the next draw.
		_currentTiles.clear();
	}

	private void cancelAllLoadings()
	{
		Enumeration<String> e = _currentTiles.keys();
		while (e.hasMoreElements())
		{
			String id = e.nextElement();
			Tile currentTile = _currentTiles.get(id);
			if (!currentTile.isReady())
			{
				currentTile.cancelLoading();
			}
		}
	}

	/**
	 * Cancel all tile loadings before unloading all ressources.
	 */
	public void unbindAllRessources()
	{
		cancelAllLoadings();
		unloadAllTiles();
		// The preview is recycled but the field is kept. onDraw checks isRecycled before drawing,
		// so it skips a recycled preview.
		if (_previewBitmap != null)
		{
			_previewBitmap.recycle();
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Releases tiles and the preview if the owner never called reset or unbindAllRessources.
		unbindAllRessources();

		super.finalize();
	}
}
