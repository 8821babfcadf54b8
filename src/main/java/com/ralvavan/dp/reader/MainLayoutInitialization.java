/*
 * Layout that waits for a real size and passes it to ReaderActivity.initializeScreenSize. The call
 * is posted so it runs after the current layout pass rather than inside onSizeChanged.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * First screen of the reader, shown while the document is checked and parsed. Once it has been
 * given its size it hands the size of the screen to the reader, which then starts the integrity
 * check.
 */
public class MainLayoutInitialization extends LinearLayout {

    private ReaderActivity _readerActivity;

    public MainLayoutInitialization(Context context, ReaderActivity readerActivity) {
        super(context);

        _readerActivity = readerActivity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes, which can be reported before the view is measured, are skipped so the reader
        // never gets an empty screen size; each later non-zero change posts again.
        if (w > 0 && h > 0) {
            final int width = w;
            final int height = h;
            // Posted so that the reader starts after this layout pass; only its first call counts.
            post(new Runnable() {

                @Override
                public void run() {
                    _readerActivity.initializeScreenSize(width, height);
                }
            });
        }
    }
}
