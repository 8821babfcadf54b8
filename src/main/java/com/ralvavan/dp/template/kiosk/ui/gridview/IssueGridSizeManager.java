package com.ralvavan.dp.template.kiosk.ui.gridview;

import android.content.Context;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ruizimag.ruizi2013.R;

/**
 * Process-wide singleton that fixes grid cell dimensions and text sizes once, from the device type
 * and the cover orientation resource. Phone cells are 220×300 dp, plus 40 dp in height for
 * vertical covers. Tablets replace these with 296×396 dp, plus 60 dp, and larger text. The grid
 * column width and each cell's size both read from it, so the setters change layout for every
 * later caller.
 */
public class IssueGridSizeManager {
	
	private Context _context;
	private static IssueGridSizeManager sInstance;

	private int _itemWidth;
	private int _itemHeight;

	private boolean _isVerticalCover;
	private boolean _isHorizontalCover;

	private int _titleTextSize;
	private int _priceTextSize;
	
	
	/**
	 * The Context is used only on the first call; later calls return the instance built from that
	 * first context.
	 */
	public static IssueGridSizeManager getInstance(Context context) {
		if (sInstance == null)
			sInstance = new IssueGridSizeManager(context);

		return sInstance;
	}

	private IssueGridSizeManager(Context context) {
		// Keeps the application context rather than the caller's, so the singleton does not hold
		// on to an activity.
		_context = context.getApplicationContext();

		_isVerticalCover = _context.getResources().getString(R.string.afdptek_public_cover_orientation).equalsIgnoreCase("vertical");
		_isHorizontalCover = !_isVerticalCover;
		
		_titleTextSize = 16;
		_priceTextSize = 14;
		_itemWidth = Pixels.convertDipsToPixels(_context, 220);
		_itemHeight = Pixels.convertDipsToPixels(_context, 300);
		
		if (_isVerticalCover)
			_itemHeight += Pixels.convertDipsToPixels(_context, 40);

		// Tablet values overwrite the phone ones rather than adding to them. Example, vertical
		// cover: a phone gets 220×340 dp and a tablet 296×456 dp, not 296×496.
		if (DeviceUtils.getDeviceType(_context) == DeviceUtils.DeviceType.TABLET) {
			_itemWidth = Pixels.convertDipsToPixels(_context, 296);
			_itemHeight = Pixels.convertDipsToPixels(_context, 396);
			
			if (_isVerticalCover)
				_itemHeight += Pixels.convertDipsToPixels(_context, 60);
			
			_titleTextSize = 22;
			_priceTextSize = 18;
		}
	}
	
	public int getItemWidth() {
		return _itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this._itemWidth = itemWidth;
	}

	public int getItemHeight() {
		return _itemHeight;
	}

	public void setItemHeight(int itemHeight) {
		this._itemHeight = itemHeight;
	}

	public boolean isHorizontalCover() {
		return _isHorizontalCover;
	}

	public void setHorizontalCover(boolean isHorizontalCover) {
		this._isHorizontalCover = isHorizontalCover;
	}

	public int getTitleTextSize() {
		return _titleTextSize;
	}

	public void setTitleTextSize(int titleTextSize) {
		this._titleTextSize = titleTextSize;
	}

	public int getPriceTextSize() {
		return _priceTextSize;
	}

	public void setPriceTextSize(int priceTextSize) {
		this._priceTextSize = priceTextSize;
	}
	
}
