/*
 * Returns a new VideoTextureViewImpl on every call. Callers see only InterfaceVideo, so the class
 * can be changed here alone.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;

/**
 * Gives the video view for this device: a TextureView based one, as every supported version
 * (API 14+) has TextureView.
 */
public class VideoFactory {

	public static InterfaceVideo getInterfaceVideo(Context context) {
		return new VideoTextureViewImpl(context);
	}
}
