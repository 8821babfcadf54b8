/*
 * A grid cell that shows one page's thumbnail above its display index. updateModel puts up a flat
 * placeholder bitmap with the thumbnails' aspect ratio right away, then posts resumeImageView to
 * run 500 ms later. That method starts a LoadThumbnailAsyncTask, which joins the page's thumbnail
 * files on a background thread, adds a shadow and swaps the result into the image view. Each
 * rebind flags the previous task as cancelled, so a late result is recycled instead of shown. The
 * static SELECTED_ITEM is shared by every cell and decides which page gets the highlight colour.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.engine.PreviewConstraint;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;

import java.util.ArrayList;
import java.util.List;

public class MatricePageGridItem extends AFItemOptimized<Page>
{
    /**
     * Shared by all cells and written by MatriceViewActivity.setPosition; updateModel compares
     * each page's index with it to choose between the highlight colour and the normal selector.
     */
    public static String SELECTED_ITEM = "";

    protected ImageView _thumbImageView;
    protected TextView _numPagesTextView;

    private Page _model;
    /**
     * Keeps the latest load so that the next updateModel can flag it cancelled; the flag only
     * stops its result from being shown, and the background work still runs.
     */
    private LoadThumbnailAsyncTask _loadThumbnailAsyncTask;
    
    /**
     * updateModel removes this callback and posts it again, so when a cell is rebound several
     * times within 500 ms (fast scrolling), only the last binding starts a thumbnail load.
     */
    private Runnable resumeImageViewRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            resumeImageView();
        }
    };

    public MatricePageGridItem(Context context)
    {
        super(context);

        buildUI();
    }

    protected void buildUI()
    {
        // Row height equals the grid column width, so MatriceViewActivity must set WIDTH_GRID_ITEM
        // before any cell is built.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM));

        setOrientation(LinearLayout.VERTICAL);

        setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);

        int paddingLR = Pixels.convertDipsToPixels(getContext(), 12);
        int paddingTB = Pixels.convertDipsToPixels(getContext(), 6);

        setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        setGravity(Gravity.CENTER_HORIZONTAL);

        _thumbImageView = new ImageView(getContext());
        _thumbImageView.setScaleType(ScaleType.FIT_CENTER);

        // The image gets the cell height minus 40 dp, which leaves room for the 28 dp label and
        // the 6 dp top and bottom padding (28 + 12 = 40).
        LinearLayout.LayoutParams paramsImageViewThumbCover = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM - Pixels.convertDipsToPixels(getContext(), 40));
        paramsImageViewThumbCover.gravity = Gravity.CENTER_HORIZONTAL;

        _thumbImageView.setLayoutParams(paramsImageViewThumbCover);

        _numPagesTextView = new TextView(getContext());
        _numPagesTextView.setSingleLine();
        _numPagesTextView.setEllipsize(TruncateAt.END);
        _numPagesTextView.setGravity(Gravity.CENTER);
        _numPagesTextView.setTextSize(12);

        // ColorStateList uses the first state set that matches, so the pressed entry must come
        // before the empty set, which matches every other state: black while pressed, white
        // otherwise.
        ColorStateList colorsNumPages = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.BLACK, Color.WHITE });
        _numPagesTextView.setTextColor(colorsNumPages);

        _numPagesTextView.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams paramsTextViewNum = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), 28));
        paramsTextViewNum.gravity = Gravity.CENTER_HORIZONTAL;

        _numPagesTextView.setLayoutParams(paramsTextViewNum);

        addView(_thumbImageView);
        addView(_numPagesTextView);
    }

    @Override
    public void updateModel(Page model)
    {
        _model = model;
        // The thumbnail string is split into a list of file names; both the size probe below and
        // the delayed load resolve them against the document path.
        List<String> thumbnails = SpreadHelper.splitString(model.getThumbnail());
        
        if (_loadThumbnailAsyncTask != null)
        {
            _loadThumbnailAsyncTask.setCancel();
        }
        
        removeCallbacks(resumeImageViewRunnable);
        postDelayed(resumeImageViewRunnable, 500);
        
        // Only the width (size[0]) and height (size[1]) of the thumbnails are read here, so the
        // placeholder gets the final image's shape before the full bitmap is built.
        int[] size = SpreadHelper.decodeSizeBitmaps(AVEDocumentController.getDocumentController().getDocumentPath()+"/", thumbnails);
        _thumbImageView.setImageBitmap(createBitmapWait(getContext(), size));
        
        _numPagesTextView.setText(SpreadHelper.getPageIndexForDisplay(model));
        
        if ( SELECTED_ITEM.equals( _model.getIndex()))
        {
            setBackgroundColor(Color.argb(128, 0x73, 0xD2, 0xF6));
        }
        else
        {
            setBackgroundResource( R.drawable.afdpreader_matrice_view_item_selector );
        }
    }

    /**
     * Reads _model, so it depends on updateModel having run first; the delayed post from
     * updateModel guarantees that order.
     */
    public void resumeImageView()
    {
        List<String> thumbnails = SpreadHelper.splitString(_model.getThumbnail());

        _loadThumbnailAsyncTask = new LoadThumbnailAsyncTask();
        _loadThumbnailAsyncTask.execute(thumbnails.toArray());
    }
    
    /**
     * The width is fixed at 100 px and the height is 100 divided by the width/height ratio, so for
     * a 600×800 thumbnail the ratio is 0.75 and the bitmap is 100×133. It returns null when either
     * dimension is not positive, and that clears the image view.
     */
    public static Bitmap createBitmapWait(Context context, int[] size)
    {
        Bitmap bitmap = null;
        
        if (size[0] > 0 && size[1] > 0)
        {
            int sizeCover = 100;
            bitmap = Bitmap.createBitmap(sizeCover, (int)(sizeCover / ((float)size[0] / size[1])), Config.ARGB_8888);

            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);

            canvas.drawColor(Color.argb(65, 0x10, 0x1B, 0x23));
        }
        
        return bitmap;
    }

    public class LoadThumbnailAsyncTask extends AsyncTask<Object, Void, Bitmap>
    {
        private boolean _isCancelled = false;
        
        @Override
        protected Bitmap doInBackground(Object... params)
        {
            // execute received Object[] from List.toArray, so each entry is cast back to String to
            // rebuild the list.
            List<String> thumbnails = new ArrayList<String>();
            for (int i = 0; i < params.length; ++i)
            {
                thumbnails.add((String)params[i]);
            }

            // The pages are joined and scaled under a height constraint of 160 dp.
            Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(AVEDocumentController.getDocumentController().getDocumentPath()+"/", 
                    thumbnails, new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, Pixels.convertDipsToPixels(getContext(), 160), true));

            // Only the shadowed copy is returned, so the intermediate bitmap is recycled right
            // away.
            Bitmap finalThumbBitmap = BitmapUtils.addShadow(thumbnailBitmap, 12, Color.argb(192, 0, 0, 0));
            thumbnailBitmap.recycle();
            
            return finalThumbBitmap;
        }

        public void setCancel()
        {
            _isCancelled = true;
        }
        
        @Override
        protected void onPostExecute(Bitmap result)
        {
            // A cancelled task's bitmap will never be displayed, so it is recycled here on the UI
            // thread.
            if (_isCancelled == false)
            {
                _thumbImageView.setImageBitmap(result);
            }
            else
            {
                result.recycle();
            }
        }
    }

    /**
     * Rebinding runs the full updateModel again: placeholder, highlight and the delayed load.
     */
    public void bindAllResources()
    {
        if (_model != null)
        {
            updateModel(_model);
        }
    }

    /**
     * Drops the displayed bitmap; bindAllResources restores it from the stored model.
     */
    public void unbindAllResources()
    {
        _thumbImageView.setImageBitmap(null);
    }
}
