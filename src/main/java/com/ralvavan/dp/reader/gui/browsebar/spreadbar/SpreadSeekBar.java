/*
 * Replaces a SeekBar's track and thumb with bitmaps it draws itself, in one of two paint modes
 * read from a SpreadBarDescription. Mode 1 draws page numbers with dots between them and uses a
 * round drawable as the thumb. Mode 0 draws a row of framed thumbnails from the
 * ThumbnailDataSource and uses the current progress's thumbnail as the thumb. buildUI runs once
 * both the view size (onSizeChanged) and the description (initWithDescription) are known,
 * whichever comes second, and the data source must be set before a mode 0 build. getCursorOffset
 * reuses the padding and content width left by the last build so a popup can follow the thumb.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.Pixels;

public class SpreadSeekBar extends SeekBar
{

	/**
	 * -1 means no size has been received yet; initWithDescription checks _width against it to
	 * decide whether it can build now.
	 */
	private int _width = -1;
	private int _height = -1;
	/**
	 * Set by buildUIBackground and cleared on every size change; on SDK below 11, updateThumb does
	 * nothing until it is true.
	 */
	private boolean _backgroundBuilt = false;
	/**
	 * Only ever set to true, so mode 1 loads its round thumb once and keeps it across resizes.
	 */
	private boolean _cursorBuilt = false;


	/**
	 * paint text and boxes
	 */
	private Paint _textPaint, _dotPaint;

	/**
	 * infos on the drawing
	 */
	private float _leftInnerPadding, _interval;
	/**
	 * Width over which progress is spread, read by getCursorOffset; mode 0 derives it from the
	 * centered thumbnail row, mode 1 from the padded width minus a fixed inset.
	 */
	private int _contentWidth;
	
	private ThumbnailDataSource _dataSource;
	private SpreadBarDescription _spreadBarDesc;
	/**
	 * Frame width is recomputed in buildUI as height / 1.5; the height is recomputed from padding
	 * on every size or padding change.
	 */
	private float _imageWitdhForThumbMode = 44;
	private int _imageHeigthForThumbMode = 44;
	
	/**
	 * Number of pages labelled in mode 1; a value of 1 or less leaves mode 1 with no background
	 * bitmap.
	 */
	private int _maxDisplay;
	/**
	 * Current mode 0 thumb; its bitmap is recycled whenever updateThumb replaces it.
	 */
	private BitmapDrawable _thumbDrawable;
    /**
     * Left and right padding as last passed to setPadding; drawThumbnailBitmap adds its centering
     * margin to these base values, so rebuilding does not stack margins.
     */
    private int _savedPaddingRight =-1;
    private int _savedPaddingLeft =-1;
    /**
     * Mode 0 shifts on SDK 11 and above that keep a thumb wider than one frame centered over it;
     * used by drawThumbnailBitmap's padding and by getCursorOffset.
     */
    private int _decalagePaddingSDK11Left = 0;
    private int _decalagePaddingSDK11Right = 0;
    
    /**
     * The bar recycles every bitmap it receives, once drawn or once replaced, so a source should
     * not return a bitmap it still uses.
     */
    public interface ThumbnailDataSource
    {
    	Bitmap getThumb(int index, float thumbWidth);
    	
    }
    
    public void setDataSource (ThumbnailDataSource spreadBar)
    {
    	this._dataSource = spreadBar;
    }
    
    public SpreadSeekBar(Context context)
    {
        super(context);
        
        // The 18 dp minimum height is applied only by this single-argument constructor.
        setMinimumHeight(Pixels.convertDipsToPixels(context, 18));
        
		initPaints();
		
		setSaveEnabled(true);
    }

    
    
    /**
     * @param context
     * @param attrs
     */
    public SpreadSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SpreadSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints()
    {
		this._textPaint = new Paint();
		this._textPaint.setColor(Color.BLACK);
		this._textPaint.setStyle(Style.FILL);
		this._textPaint.setDither(true);
		this._textPaint.setAntiAlias(true);
		this._textPaint.setTextSize((float) (_height / 2.0));
		this._textPaint.setTextAlign(Align.CENTER);

		this._dotPaint = new Paint();
		this._dotPaint.setColor(Color.LTGRAY);
		this._dotPaint.setStyle(Style.FILL);
		this._dotPaint.setDither(true);
		this._dotPaint.setAntiAlias(true);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Clearing the flag forces a rebuild at the new size; dropping the thumb makes updateThumb
    	// compute fresh bounds instead of reusing the old left edge.
    	_backgroundBuilt = false;
        _width = w;
        _height = h;
     
        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
        
        if (_spreadBarDesc != null)
        {
        	if (!_backgroundBuilt )
        	{
        		_thumbDrawable = null;
        		buildUI();
        		
        	}
        }
    }
    
    public void initWithDescription(SpreadBarDescription spreadBarDescription)
    {
    	this._spreadBarDesc = spreadBarDescription;
    	// Without a size yet, the build is deferred to onSizeChanged.
    	if (_width != -1)
        {
        	if (!_backgroundBuilt )
        	{	
        		buildUI();
        	}
        }
    }



	public int get_maxDisplay()
	{
		return _maxDisplay;
	}



	public void setMaxDisplay(int _maxDisplay)
	{
		this._maxDisplay = _maxDisplay;
	}


	private void buildUI()
    {
    	// For example, a height of 66 px gives thumbnail frames 44 px wide.
    	_imageWitdhForThumbMode = _height/(float)1.5;

		buildUIBackground();
		buildCursor();

		// When the new background has no intrinsic width, the thumb is removed; any exception from
		// that is swallowed.
		if (getBackground().getIntrinsicWidth() == 0)
		{
			try
			{
				setThumb(null);
			} catch (Exception e)
			{
			}

		}
    }    
    private void buildCursor()
    {
    	// paint mode 1: page numbers and dots
    	if (_spreadBarDesc.getPaintMode() == 1)
    	{
    		// Keeps the round thumb loaded on the first build.
    		if (_cursorBuilt == true)
    		{
    			return;
    		}
	    	Drawable d = getContext().getResources().getDrawable(R.drawable.afdpreader_spread_bar_rond);
	    	d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
	    	setThumb(d);
	        setThumbOffset(-6);
    		
    	}
    	// paint mode 0: thumbnails
    	else if (_spreadBarDesc.getPaintMode() == 0)
    	{
    		updateThumb();
    	}
    	_cursorBuilt = true;
    }
    
    public void updateThumb()
    {
    	// On SDK below 11 the thumb is not built before the background exists.
    	if (android.os.Build.VERSION.SDK_INT < 11 && 
    			! _backgroundBuilt)
		{
    		return;
		}
    	{
			Rect bounds = null;
			if (_thumbDrawable != null)
			{
				// The old bounds are kept so that on SDK below 11 the new thumb keeps the same
				// left edge; the old bitmap is recycled because its drawable is being replaced.
				bounds = _thumbDrawable.copyBounds();
				if (_thumbDrawable.getBitmap() != null)
					_thumbDrawable.getBitmap().recycle();
			}

			// The thumb is asked for at 1.7 times the frame width, e.g. 44 px frames give 74.8 px.
			_thumbDrawable = new BitmapDrawable(getContext().getResources(), _dataSource.getThumb(getProgress(), _imageWitdhForThumbMode*1.7f));


			if (android.os.Build.VERSION.SDK_INT < 11)
			{
				// Centers the thumb in the thumbnail area: an area of 40 px and a thumb of 60 px
				// give (20 - 30) + 0.5 = -9.5, which truncates to -9.
				int topPosForThumb = (int) ((_imageHeigthForThumbMode / 2.0f - _thumbDrawable.getIntrinsicHeight() / 2.0f) + 0.5f);
				int bottomPosForThumb = topPosForThumb + _thumbDrawable.getIntrinsicHeight();

				int rightPosForThumb;
				int leftPosForThumb;
				// With no earlier bounds, the left edge is progress times the frame pitch of width
				// + 2.
				if (bounds != null) leftPosForThumb = bounds.left;
				else leftPosForThumb = (int)(( _imageWitdhForThumbMode + 2) * (float) getProgress());

				rightPosForThumb = leftPosForThumb + _thumbDrawable.getIntrinsicWidth();

				_thumbDrawable.setBounds(leftPosForThumb, topPosForThumb, rightPosForThumb, bottomPosForThumb);
				
				// renseignement du thumb
				setThumb(_thumbDrawable);
				// A vérifier
				setThumbOffset(0);
			}
			else
			{
				// On SDK 11 and above, vertical centering is done with top padding instead of
				// bounds: height 66 and thumb 60 give 3.5, truncated to 3.
				int topPosForThumb = (int) ((_height - _thumbDrawable.getIntrinsicHeight()) / 2.0f + 0.5f);

				setPaddingTopSpecialSDK11(topPosForThumb);

				// With a thumb 75 px wide and 44 px frames, the left shift is 16 and the right
				// shift is 60.
				_decalagePaddingSDK11Left = (int) ((_thumbDrawable.getIntrinsicWidth() / 2.0f - _imageWitdhForThumbMode / 2.0f) + 0.5f);
				_decalagePaddingSDK11Right = (int) ((_thumbDrawable.getIntrinsicWidth() / 2.0f + _imageWitdhForThumbMode / 2.0f) + 0.5f);

				setThumb(_thumbDrawable);
				// fait pour positionner la bar a l'emplacement de l'image sur
				// le thumb
				setThumbOffset(-6);
			}
		}
    }
    
    /**
     * build the background based on the paint mode of the description
     */
    private void buildUIBackground()
    {
    	// A paint mode other than 0 or 1 draws nothing here but still marks the background as
    	// built.
    	if (_spreadBarDesc.getPaintMode() == 1)
    	{
    		buildUIBackgroundPageNumbers();
    	}
    	else if (_spreadBarDesc.getPaintMode() == 0)
    	{
    		buildUIBackgroundThumbnails();
    	}
    	_backgroundBuilt =true;
    }
    
    private void buildUIBackgroundThumbnails()
    {
		BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), drawThumbnailBitmap());
		
		// Removing the progress drawable leaves only the custom background visible.
		setProgressDrawable(null);
		setBackgroundDrawable(bd);
    }
    
    private void buildUIBackgroundPageNumbers()
    {
    	Drawable d = new BitmapDrawable(getContext().getResources(), drawTextAndDotsBitmap());
    	
    	d.setBounds(new Rect(0, 0, _width, _height));
    	
    	setProgressDrawable(null);
    	setBackgroundDrawable(d);
    
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
    	 // In mode 0 on SDK 11 and above, vertical padding from callers is dropped, because
    	 // updateThumb sets the top padding through setPaddingTopSpecialSDK11.
    	 if (_spreadBarDesc != null )
         {
    		if (_spreadBarDesc.getPaintMode() == 0)
    		{
		    	if (android.os.Build.VERSION.SDK_INT >= 11)
		    	{
	   				 top = 0;
		    		bottom = 0;
		    	}    		
    		}
         }
    	// Stored before the super call so drawThumbnailBitmap can rebuild from these base values.
    	_savedPaddingRight  = right;
        _savedPaddingLeft = left;
        super.setPadding(left, top, right, bottom);
        
        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
        
    }
    
    /**
     * Calls super directly, so the saved left and right padding and the mode 0 zeroing are left
     * untouched.
     */
    public void setPaddingTopSpecialSDK11(int top)
    {
       	super.setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());    
        _imageHeigthForThumbMode = _height - getPaddingBottom() - getPaddingTop();
    }
    
    /**
     * draw an image where we put in the same image, every frames
     * 
     * 
     * @return a big image with all frames
     */
    private Bitmap drawThumbnailBitmap()
    {
    	int bitmapWidth;
    	int bitmapHeight;
    	
    	// Progress runs from 0 to max, so there are max + 1 items.
    	int nOfArticles = getMax() + 1;
    	
    	if (nOfArticles > 1)
    	{
    		bitmapWidth = _width;
    		bitmapHeight = _height;
    		
    		
    		Bitmap b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
    		
    		// creation du canvas pour dessiner l'image finale
    		Canvas c = new Canvas();
    		c.setBitmap(b);

    		final float FRAME_THICKNESS_INSET = 1.0f;
    		
    		int numLoop;
    		
    		float realWidth = 0;
    		// Each frame takes its width plus a 1 px border on each side plus a 1 px gap: a 600 px
    		// bar with 44 px frames has a pitch of 47 and fits 12 frames.
    		int nbImagesMax = (int) Math.floor((_width * 1f) / (_imageWitdhForThumbMode + FRAME_THICKNESS_INSET*2 + 1));

    		numLoop = Math.min(nbImagesMax, nOfArticles);
    		// The trailing gap is excluded: 12 * 47 - 1 = 563, so marginLeft = floor(37 / 2) = 18.
    		realWidth = (numLoop * (_imageWitdhForThumbMode + FRAME_THICKNESS_INSET * 2 + 1))-1;
    		
    		int marginLeft = (int)Math.floor((_width - realWidth) / 2);
    		c.translate(marginLeft, 0);
    		
    	     // Aligns the seek range with the centered row, starting from the saved paddings.
    	     super.setPadding(_savedPaddingLeft+marginLeft-_decalagePaddingSDK11Left/2, getPaddingTop(), _savedPaddingRight+marginLeft+_decalagePaddingSDK11Right, getPaddingBottom());
    	     
    		_contentWidth =  _width - getPaddingLeft()- getPaddingRight()  ;
    	     
	    	int margin = 0;
    		for (int i = 0; i < numLoop; i++)
    		{
        		float midXFrameImageInset = i * (_imageWitdhForThumbMode + FRAME_THICKNESS_INSET * 2 + 1)
						+ _imageWitdhForThumbMode
						/ 2f;

        		
        		// recuperation de la bonne image a associer a la ligne
        		int imgNum = (int) Math.floor(midXFrameImageInset
						/ realWidth * (float) (nOfArticles));

				// The last frame is pinned to the last item, and the first frame to item 0 below.
				if (imgNum >= nOfArticles || i == numLoop-1)
				{
					imgNum = nOfArticles - 1;
				}
				
				if (i == 0)
				{
					imgNum = 0;
				}
    			
				Bitmap currentImage = _dataSource.getThumb(imgNum, _imageWitdhForThumbMode);
				
    			Constants.Size imageSize =  new Constants.Size(currentImage.getWidth(), currentImage.getHeight());
    			
    			
    			int realMargin;
    			if (i == 0){
    				realMargin = margin ;
    			}
    			else
    			{
    				realMargin = margin ;
    			}
    			
    			int frameVerticalShift = 1; 
    			// The frame is the image size plus a 1 px border on each side, centered vertically
    			// and moved 1 px down.
    			Rect frameBorderView = new Rect(realMargin,
        								(int)((_height - (imageSize.height + FRAME_THICKNESS_INSET * 2)) / 2.0
        										+ 0.5) + frameVerticalShift,
        										(int)(realMargin + (imageSize.width + FRAME_THICKNESS_INSET * 2) + 0.5),
        										(int)(((_height - (imageSize.height + FRAME_THICKNESS_INSET * 2)) / 2.0)
															+ (imageSize.height + FRAME_THICKNESS_INSET * 2) + 0.5) + frameVerticalShift);

    			Paint whitePaint = new Paint();
    			whitePaint.setColor(Color.BLACK);
    			whitePaint.setStyle(Style.FILL);
    			// The rectangle is filled black; drawing the thumbnail inset by one pixel leaves a
    			// 1 px black border.
    			c.drawRect(frameBorderView, whitePaint);
    			
    			BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), currentImage);
    			bd.setBounds(frameBorderView.left + (int) (FRAME_THICKNESS_INSET),
    					frameBorderView.top + (int) (FRAME_THICKNESS_INSET),
    					frameBorderView.right - (int) (FRAME_THICKNESS_INSET),
    					frameBorderView.bottom - (int) (FRAME_THICKNESS_INSET));

    			bd.draw(c);
    			// Recycled as soon as it has been drawn onto the canvas.
    			currentImage.recycle();
    			
    			margin += (int) (_imageWitdhForThumbMode + FRAME_THICKNESS_INSET * 2 +1);
    		}
    		

    		c.translate(-marginLeft, 0);

    		return b;
    	}
    	return null;
    }
    
    /**
     * Create the Bitmap which contains the background, the dots and the page numbers
     * 
     * @return the bitmap, or null if there is at most one page to display
     */
    private Bitmap drawTextAndDotsBitmap()
    {
    	int numberOfImages = _maxDisplay;
    	// With one page or fewer, no bitmap is produced.
    	if ((_maxDisplay <= 1))
    	{
    		return null;
    	}
    	else
    	{
    		int widthWithoutPadding = _width - (getPaddingLeft() + getPaddingRight());
    		int heightWithoutPadding = _height - (getPaddingTop() + getPaddingBottom());
    		
    		Drawable d = getContext().getResources().getDrawable(R.drawable.afdpreader_spread_bar_white);
    		d.setBounds(new Rect(0, 0, widthWithoutPadding, heightWithoutPadding));
    		Bitmap b = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_4444);
    		// creation du canvas pour dessiner l'image finale
    		Canvas c = new Canvas();
    		c.setBitmap(b);

    		// The white bar and all labels are drawn below the top padding.
    		c.translate(0 , getPaddingTop());

    		d.draw(c);

    		float x = 0.0f;
    		float heightIndic = heightWithoutPadding;
    		// The label spacing is 20 + heightIndic, with heightIndic clamped to the range 19 to
    		// 56.
    		if (heightIndic < 19.0f)
    		{
    			heightIndic = 19.0f;
    		}
    		else if (heightIndic > 56.0f)
    		{
    			heightIndic = 56.0f;
    		}

    		// Leaves a 25 px inset on each side so that end labels are not clipped.
    		int paddingSpace = 50;
    		_leftInnerPadding = paddingSpace / 2f;

    		_contentWidth =  widthWithoutPadding - paddingSpace;
    		// number of page numbers drawn along the bar
    		int nbTick = (int) ((_contentWidth / (20.0f + heightIndic)) + 0.5f);
    		if (nbTick > getMax() + 1)
    		{
    			nbTick = getMax() + 1;
    		}
    		// Ten labels over 500 px give an interval of 55.6.
    		_interval = _contentWidth / ((nbTick - 1) * 1.0f);

    		float xOffset = paddingSpace / 2.0f;
    		float oldXOffset = paddingSpace / 2.0f;
    		for (int i = 0; i < nbTick; i++)
    		{
    			// The label is the offset's fraction of the content times _maxDisplay: with 40
    			// pages, an offset of 166.7 of 500 gives 13.3, so 13 is shown as "14".
    			int numImage = (int) (Math.floor(((xOffset - (paddingSpace/2f)) / (1.0f * _contentWidth))
    					* (numberOfImages)));
    			if (numImage > (numberOfImages - 1))
    			{
    				numImage = (numberOfImages - 1);
    			}

    			
    			// Dots fill the gap to the previous label about every 15 px: a 55.6 px gap gives
    			// nbDot 3, an interval of 18.5, and two dots.
    			if (xOffset != oldXOffset)
    			{
    				float nbDot = (int) (Math.floor( (xOffset - oldXOffset) / 15.0f));
    				float dotInterval = (xOffset - oldXOffset) / nbDot;
    				float realXOffset = oldXOffset + dotInterval;
    				x = (int) (realXOffset + 0.5f);  
    				for (int j = 1; j < nbDot; j++)
    				{
    					float realX = x;
    					c.drawCircle(realX, heightWithoutPadding / 2.0f + 2, 2, _dotPaint);
    					x = (int)(x + dotInterval);          
    				}
    			}

    			float realNewOffsetX = xOffset;
    			// The baseline sits at three quarters of the padded height.
    			c.drawText("" + (numImage + 1), realNewOffsetX, heightWithoutPadding * 3 / (float) 4, _textPaint);

    			oldXOffset = xOffset;

    			xOffset += _interval;
    		}
    		return b;
    	}
    
    }
    
    /**
     * return the position where the cursor draw itself, according to the progression
     * @return
     */
    public int getCursorOffset()
    {
    	// Inner inset plus left padding plus a share of the content width: inset 25, padding 10,
    	// content 500 and progress 20 of 40 give 285. In mode 0, _leftInnerPadding keeps any value
    	// set by an earlier mode 1 draw, and is 0 otherwise.
    	int result = (int) (_leftInnerPadding + getPaddingLeft() + (_contentWidth * (getProgress() * 1.0f / (float)(getMax()))) + 0.5f);
    	// The mode 0 thumb on SDK 11 and above is offset by half its width.
    	if (_decalagePaddingSDK11Left != 0)
    		result += (int)(_thumbDrawable.getIntrinsicWidth()/2.0f+0.5f);
    	return result;
    	
    }

}
