/*
 * Full-screen player that reads the video description from its intent and, on closing, returns it
 * with the final position and playing state.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.media.VideoActivity;

public class LEVideoFullScreenActitvity extends VideoActivity {

    private LEVideoDescription _layoutElementDescription;

    public static final String EXTRA_DESCRIPTION = "ExtraDescription";
    /**
     * Request code LEVideo passes to startActivityForResult.
     */
    public static final int REQUEST_CODE_LEVIDEO = 5113;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (getIntent() != null) {
            _layoutElementDescription = (LEVideoDescription) getIntent().getSerializableExtra(EXTRA_DESCRIPTION);
        }
    }

    @Override
    protected void backWithResult(boolean isErrorOccured) {
        // On error it finishes cancelled with no data; otherwise "resultPosition" and
        // "resultIsPlaying" are read from the video view before finishing.
        if (isErrorOccured) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            Intent i = new Intent();
            i.putExtra("resultPosition", _videoView.getCurrentPosition());
            i.putExtra("resultIsPlaying", _videoView.isPlaying());
            i.putExtra(EXTRA_DESCRIPTION, _layoutElementDescription);

            setResult(Activity.RESULT_OK, i);
        }
        finish();
    }
}
