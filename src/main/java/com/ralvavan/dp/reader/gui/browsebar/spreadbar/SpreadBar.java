/*
 * A horizontal browse bar that lets the user scrub through a document's articles with a seek bar,
 * with a thumbnail preview popup. It is built from a SpreadBarDescription, which decides on
 * previous/next arrows, a grid-view button, translucency, colour and popup size. Button taps, seek
 * changes and thumbnail requests go to the BrowseBarListener given through setListener. While the
 * user drags, onProgressChanged shrinks the popup to fit the screen, updates the page label and
 * shows a thumbnail. That thumbnail is loaded synchronously the first time or when its aspect
 * ratio changes, and otherwise through ThumbLoadingTask, with currentImgId used to drop stale
 * results. Releasing the bar moves to the chosen article and closes the popup, and isAtArticle
 * moves the bar when navigation happens elsewhere.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Pixels;

public class SpreadBar extends BrowseBar implements SeekBar.OnSeekBarChangeListener, SpreadSeekBar.ThumbnailDataSource
{
    private SeekBar _seekBar;
    private LinearLayout _content;
    private TextView _infoNavTextView;
    private SpreadThumbPopup _spreadThumbPopup;
    private ImageView _thumbPopupImageView;
    
    private SpreadBarDescription _spreadBarDescription;

    /**
     * The size of the last thumbnail loaded asynchronously, used only to compare aspect ratios; it
     * starts at 1×1.
     */
    private Constants.Size lastThumbnailSize;
  

    public SpreadBar(Context context)
    {
        super(context);
        SpreadBarDescription defaultSpreadBarDescription = new SpreadBarDescription();
        initWithSpreadBarDescription(defaultSpreadBarDescription);
    }

    public SpreadBar(Context context, SpreadBarDescription spreadBarDescription)
    {
        super(context);
        initWithSpreadBarDescription(spreadBarDescription);
    }

    private void initWithSpreadBarDescription(SpreadBarDescription spreadBarDescription)
    {
        setBackgroundColor(Color.BLACK);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Consumes every touch on the bar's background so that touches do not fall through to the
        // views behind it.
        this.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        this._spreadBarDescription = spreadBarDescription;

        lastThumbnailSize = new Constants.Size(1,1);

        LinearLayout containerLayout = new LinearLayout(getContext());
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        _infoNavTextView = new TextView(getContext());
        LinearLayout.LayoutParams paramsInfoNavView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        _infoNavTextView.setLayoutParams(paramsInfoNavView);
        _infoNavTextView.setBackgroundColor(Color.TRANSPARENT);
        _infoNavTextView.setTextColor(Color.WHITE);
        _infoNavTextView.setTextSize(14);
        _infoNavTextView.setTypeface(Typeface.DEFAULT_BOLD);
        _infoNavTextView.setSingleLine();
        _infoNavTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        _thumbPopupImageView = new ImageView(getContext());
        // The popup image height is fixed to the description's popup size, and its width follows
        // the bitmap.
        LinearLayout.LayoutParams paramsImageViewThumbCover = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this._spreadBarDescription.getPopUpSize());
        
        _thumbPopupImageView.setLayoutParams(paramsImageViewThumbCover);

        _thumbPopupImageView.setScaleType(ScaleType.CENTER);

        containerLayout.addView(_infoNavTextView);
        containerLayout.addView(_thumbPopupImageView);

        _spreadThumbPopup = new SpreadThumbPopup(getContext(), this._spreadBarDescription.getPopUpSize());
        _spreadThumbPopup.setContentView(containerLayout);

        _content = new LinearLayout(getContext());
        _content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _content.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);

        _seekBar = new SpreadSeekBar(getContext());
        _seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        // Centres an 18 dp track vertically: (bar height − 18 dp) / 2 in pixels, rounded by the
        // +0.5. For a 50 dp bar at density 2 that gives (100 − 36) / 2 = 32 px.
        int padding = (int)((Pixels.convertDipsToPixels(getContext(), this._spreadBarDescription.getHeight()) - Pixels.convertDipsToPixels(getContext(), 18)) / 2.f + 0.5);
        _seekBar.setPadding(0, padding, 0, padding);

        ((SpreadSeekBar)_seekBar).initWithDescription(this._spreadBarDescription);
        ((SpreadSeekBar)_seekBar).setDataSource(SpreadBar.this);

        _seekBar.setIndeterminate(false);
        _seekBar.setProgress(0);
        _seekBar.setOnSeekBarChangeListener(this);

        // The final row is: optional previous arrow, then the grid button or a 60 dp spacer, then
        // the seek bar, then the next arrow or a 60 dp spacer. The left spacer is added only when
        // there are neither arrows nor a grid button.
        if (this._spreadBarDescription.useArrows())
        {
            ImageView previousArrowButton = new ImageView(getContext());
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), Pixels.convertDipsToPixels(getContext(),40));
            previousArrowButton.setLayoutParams(lpp);
            previousArrowButton.setScaleType(ScaleType.CENTER_INSIDE);

            previousArrowButton.setImageResource(R.drawable.afdpreader_spread_bar_previous_arrow);

            previousArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            previousArrowButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // listener is assigned later through setListener, so every button checks it
                    // before forwarding the action.
                    if (listener != null)
                        listener.onMenuAction(SpreadBar.this, MenuBarItemDescription.SPECIAL_TYPE_GOTO_PREVIOUS_PAGE, null);
                }
            });

            _content.addView(previousArrowButton);
        }

        if (this._spreadBarDescription.canUseFullScreen())
        {
            ImageView matriceViewButton = new ImageView(getContext());
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), Pixels.convertDipsToPixels(getContext(), 40));
            matriceViewButton.setLayoutParams(lpp);
            matriceViewButton.setScaleType(ScaleType.FIT_CENTER);

            matriceViewButton.setImageResource(R.drawable.afdpreader_matrice_view_ic);

            matriceViewButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            matriceViewButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onMenuAction(SpreadBar.this, MenuBarItemDescription.SPECIAL_TYPE_MATRICE_VIEW, null);
                }
            });

            _content.addView(matriceViewButton);
        }
        else if (this._spreadBarDescription.useArrows() == false)
        {
            View viewLeft = new View(getContext());
            LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), LayoutParams.MATCH_PARENT);
            viewLeft.setLayoutParams(lpp);

            _content.addView(viewLeft);
        }

        _content.addView(_seekBar);

        if (this._spreadBarDescription.useArrows())
        {

            ImageView nextArrowButton = new ImageView(getContext());
            LinearLayout.LayoutParams lpn = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), Pixels.convertDipsToPixels(getContext(),40));
            nextArrowButton.setLayoutParams(lpn);
            nextArrowButton.setScaleType(ScaleType.CENTER_INSIDE);

            nextArrowButton.setImageResource(R.drawable.afdpreader_spread_bar_next_arrow);


            nextArrowButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
            nextArrowButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onMenuAction(SpreadBar.this, MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE, null);
                }
            });

            _content.addView(nextArrowButton);
        }
        else
        {
            View viewRight = new View(getContext());
            LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), LayoutParams.MATCH_PARENT);
            viewRight.setLayoutParams(lpv);

            _content.addView(viewRight);
        }

        int color = this._spreadBarDescription.getColor();
        setBackgroundMenuColor(Color.red(color), Color.green(color), Color.blue(color));

        addView(_content);
    }

    public void setBackgroundMenuColor(int r, int g, int b)
    {
        // A translucent bar uses alpha 192; otherwise the colour is fully opaque.
        int bgColorTrans = Color.argb(this._spreadBarDescription.isTranslucent()?192:255, r, g, b);
        setBackgroundColor(bgColorTrans);
    }

    @Override
    public void setListener(BrowseBarListener listener)
    {
        super.setListener(listener);
        // Progress runs from 0 to articles − 1, so a progress value is an article index.
        // onProgressChanged uses listener without a null check, so this must be called before the
        // bar can move.
        _seekBar.setMax(this.listener.getNumberOfArticles() - 1);
        // Display the number of pages, not the number of articles
        ((SpreadSeekBar)_seekBar).setMaxDisplay(listener.getNumberOfPages());
    }
    
    // Limits the popup size so that it fits on the screen
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Fires on every change, including programmatic ones from isAtArticle.
        listener.onSeekChanged(progress);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        
        // The height limit leaves room for four bar heights plus a 20 margin, and the width limit
        // keeps 20 px free.
        int maxHeight = wm.getDefaultDisplay().getHeight() - Pixels.convertPixelsToDips(getContext(), this._spreadBarDescription.getHeight()) * 4 - 20;
        int maxWidth = wm.getDefaultDisplay().getWidth() - 20;
        
        // The new size is stored in the shared description, so it stays in effect for every later
        // popup and is never grown back.
        if (this._spreadBarDescription.getPopUpSize() > maxHeight)
        {
            this._spreadBarDescription.setPopUpSize(maxHeight);
            _thumbPopupImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, this._spreadBarDescription.getPopUpSize()));
        }
        
        Constants.Size sizeForProgress = listener.getThumbnailBitmapSize(seekBar.getProgress(), this._spreadBarDescription.getPopUpSize());

        if (sizeForProgress != null)
        {
            // A thumbnail that is too wide sets the popup height so its width fits. For example,
            // at 1200×800 with a 1000 px limit, the ratio is 0.667 and the new size is 667.
            if (sizeForProgress.width > maxWidth )
            {
                double ratio = (sizeForProgress.height * 1.) / sizeForProgress.width;
                maxHeight = (int)((maxWidth) * ratio + 0.5);
                
                this._spreadBarDescription.setPopUpSize(maxHeight);
            }
        }
        
        // The label and popup are shown only for drags by the user, not for programmatic moves.
        if (fromUser && this._spreadBarDescription.usePopup())
        {
            String indexCurrentPage = listener.getFormatedPageIndex(progress);
            int totalPages = listener.getNumberOfPages();

            Resources resources = this.getResources();
            String pageLabel = resources.getString(R.string.afdpreader_menubar_label_page);
            String pageOfLabel = resources.getString(R.string.afdpreader_menubar_label_page_of); 
            _infoNavTextView.setText(pageLabel + " " + indexCurrentPage + " " + pageOfLabel + " " + totalPages);
            
            int maxSize = this._spreadBarDescription.getPopUpSize();
            Constants.Size bitmapSize = listener.getThumbnailBitmapSize(seekBar.getProgress(), maxSize);
            if (bitmapSize != null)
            {
                // Popup already shown with a thumbnail of similar ratio: load the new one asynchronously
                if (_spreadThumbPopup.isShowing() && (lastThumbnailSize == null || bitmapSize.hasSimilarRatio(lastThumbnailSize)))
                {
                    // Records the most recent request so that ThumbLoadingTask can discard results
                    // from earlier, slower loads.
                    currentImgId = progress;
                    new ThumbLoadingTask().execute(progress);
                    
                    _spreadThumbPopup.updatePosition();
                }
                else
                {
                    // Loaded synchronously when the popup is hidden or the aspect ratio changed,
                    // so the popup opens or resizes with the correct image already in place.
                    Bitmap thumbnail = listener.getThumbnailBitmap(seekBar.getProgress(), maxSize);
                    _thumbPopupImageView.setImageBitmap(thumbnail);
                    if (_spreadThumbPopup.isShowing() == false)
                    {
                        _spreadThumbPopup.show(seekBar);
                    }

                    _spreadThumbPopup.updatePosition();
                }
            }
        }

        // In paint mode 0, the seek bar redraws its thumb after every move.
        if ( this._spreadBarDescription.getPaintMode() == 0)
            ((SpreadSeekBar)_seekBar).updateThumb();
    }
    
    /**
     * The progress value of the latest asynchronous thumbnail request, or -1 before the first one.
     */
    private int currentImgId = -1;
    
    public class ThumbLoadingTask extends AsyncTask<Integer, Void, Bitmap>
    {
        /**
         * Compared with the int currentImgId, so Java unboxes it and the comparison is by value.
         */
        Integer imgId = -1;
        
        @Override
        protected Bitmap doInBackground(Integer... articleIndex)
        {
            int maxSize = SpreadBar.this._spreadBarDescription.getPopUpSize();
            
            imgId = articleIndex[0];
            
            // The listener is queried on the background thread here.
            return listener.getThumbnailBitmap(articleIndex[0], maxSize);
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // Only the latest request updates the stored ratio and the image; older results are
            // recycled.
            if (imgId == currentImgId)
            {
                lastThumbnailSize.height = result.getHeight();
                lastThumbnailSize.width = result.getWidth();
                
                _thumbPopupImageView.setImageBitmap(result);
            }
            else
            {
                result.recycle();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (listener != null)
        {
            listener.goToArticle(seekBar.getProgress());
            // The popup is dismissed only when a listener exists, together with the navigation.
            _spreadThumbPopup.dismiss();
        }
    }
    
    @Override
    public void isAtArticle(int article)
    {
        // setProgress triggers onProgressChanged with fromUser set to false, so the listener still
        // gets onSeekChanged but no popup appears.
        _seekBar.setProgress(article);
    }

    @Override
    public Bitmap getThumb(int articleIndex, float width)
    {
        // Serves SpreadSeekBar's thumbnail requests and returns null until a listener is set.
        if (listener != null)
            return listener.getThumbnailBitmap(articleIndex, width);
        return null;
    }
}
