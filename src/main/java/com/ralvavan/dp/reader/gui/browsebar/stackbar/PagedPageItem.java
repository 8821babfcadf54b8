package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.utils.ImageFileManager;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class PagedPageItem extends LinearLayout implements AFIGenItem<StackBarPageModel> {

    private StackBarPageModel _model;
    private AsyncImageView _imageView;

    public PagedPageItem(Context context) {
        super(context);

        buildUI();
    }

    protected void buildUI() {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        _imageView = new AsyncImageView(getContext());
        _imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Bitmap Processor / Filter
        ShadowImageProcessor imageProcessor = new ShadowImageProcessor();
        // This processor is configured but never attached to the image view, so no shadow is
        // applied.
        imageProcessor.setShadowColor(Color.argb(125, 125, 125, 125));
        imageProcessor.setShadowSize(5);

        addView(_imageView);
    }

    @Override
    public void updateModel(StackBarPageModel model) {
        _model = model;

        int paddingTop = (int) (_model.getGap() / 2f);
        int paddingBottom = (int) (_model.getGap() / 2f);
        setPadding(0, paddingTop, 0, paddingBottom);

        // Clears the previous bitmap first so a reused item does not show the old page's thumbnail
        // while the new one loads.
        _imageView.setImageBitmap(null);
        ImageFileManager.getInstance().displayImage(_model.getThumbnailPath(), _imageView);
    }

    /**
     * Create a temporary translucent placeholder bitmap shown while the page is loading.
     * 
     * @param context the context of the application.
     * @param pageThumbSize the size of the page.
     * @return the created bitmap, or null if the size is not positive.
     */
    public static Bitmap createBitmapWait(Context context, int[] pageThumbSize) {
        // ON CHARGE UNE BITMAP POUR DIRE QUE LA PAGE EST LOADING
        Bitmap bitmapLoading = null;
        // Both sides must be positive; the check also avoids division by zero in the ratio.
        // Otherwise null is returned.
        if (pageThumbSize[0] > 0 && pageThumbSize[1] > 0) {
            // Width is fixed at 100 px and height keeps the thumbnail ratio, for example 600x800
            // gives a height of 133 px.
            bitmapLoading = Bitmap.createBitmap(100, (int) (100f / ((float) pageThumbSize[0] / pageThumbSize[1])), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas();
            c.setBitmap(bitmapLoading);
            // Half-transparent white fill, alpha 128 of 255.
            c.drawColor(Color.argb(128, 255, 255, 255));
        }
        return bitmapLoading;
    }

    public StackBarPageModel getModel() {
        return _model;
    }
}
