/*
 * Pager for slideshows that can move to another article with a cross-fade. It asks the adapter for
 * a new view of the outgoing item, overlays it on the new current item and fades that copy from
 * opaque to transparent. When the outgoing item is an ImagesCollectionItem, the copy starts from
 * the Ken Burns frame where the old item's animation stopped, keeping the image continuous. Fade
 * start and end are reported through OnFadeAnimationChangeIndex, and at the end the copy is
 * detached and destroyed.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.widgets.KenBurnsImageView;

public class PagerDiaporama extends Pager implements Animation.AnimationListener {

	private AlphaAnimation _animFadeOut;
	public final static String TAG_VIEW_TEMP = "ViewTemp";
	private View _viewTemp;
	private OnFadeAnimationChangeIndex _fadeAnimationChangeIndexListener;

    public interface OnFadeAnimationChangeIndex{
		public void onFadeAnimationChangeIndexStart();
		public void onFadeAnimationChangeIndexEnded();
	}

	public PagerDiaporama(Context context, AVEDocument.NavigationModeType navigationType) {
		super(context, null, navigationType);
		_showScrollBars=false;
	}

	public void goToArticleWithFadeAnim(int indexArticle, long animationTime) {
		// Moving to the index already shown does nothing.
		if (_lastIndex != indexArticle) {
			if (_animFadeOut != null) {
				// A fade still running is cancelled before _viewTemp is replaced by the new copy.
				_animFadeOut.cancel();
			}
			// Passing a null convertView makes the adapter build a separate view for the outgoing
			// index, which survives the jump.
			_viewTemp = _adapter.getView(_lastIndex, null, this);
			_viewTemp.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			// The old item's Ken Burns animation is stopped and its current frame copied, so the
			// overlay continues from the same frame.
			if (getLayoutPager(_lastIndex) instanceof ImagesCollectionItem) {
				KenBurnsImageView kenburnsImageView = ((ImagesCollectionItem) getLayoutPager(_lastIndex))
						.getKenBurnsImageView();
				if (kenburnsImageView != null) {
					kenburnsImageView.stopAniamtionWithCurrent();
					((ImagesCollectionItem) _viewTemp).setStartKenburnsFrame(kenburnsImageView.getCurrentFrame());
	            }
			}
			((ILayoutPager) _viewTemp).preload(ReaderUtils.SnapDirection.RIGHT);
			_viewTemp.setTag(TAG_VIEW_TEMP);
			// The jump happens before the overlay is added, so it lands on the new current item,
			// which must be an ImagesCollectionItem for the cast.
			goToPageInArticle(indexArticle,0);
			((ImagesCollectionItem) getCurrentLayoutPager()).addView(_viewTemp,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT));
			_animFadeOut = new AlphaAnimation(1.0f, 0.0f);
			_animFadeOut.setDuration(animationTime);
			// Keeps the copy transparent after the fade until onAnimationEnd removes it.
			_animFadeOut.setFillAfter(true);
			_animFadeOut.setAnimationListener(this);
			_viewTemp.startAnimation(_animFadeOut);
		}
	}

	public void goToArticleWithFadeAnim(int indexArticle) {
		// Default fade duration of 375 milliseconds.
		goToArticleWithFadeAnim(indexArticle, 375);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Reacts only to the current fade, so other animations on this listener are ignored.
		if (_animFadeOut == animation) {
			if (((ViewGroup) _viewTemp.getParent()) != null) {
				((ViewGroup) _viewTemp.getParent()).removeView(_viewTemp);
			}
			((ILayoutPager) _viewTemp).destroy();
			_viewTemp = null;
			performFadeAnimationChangeIndexEnded(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (_animFadeOut == animation) {
			performFadeAnimationChangeIndexStart(animation);
		}
	}
	
	public void setFadeAnimationChangeIndexListener(OnFadeAnimationChangeIndex animationListener) {
		_fadeAnimationChangeIndexListener = animationListener;
	}
	
	public void performFadeAnimationChangeIndexStart(Animation animation) {
		if (_fadeAnimationChangeIndexListener != null) {
			_fadeAnimationChangeIndexListener.onFadeAnimationChangeIndexStart();
		}
	}
	
	public void performFadeAnimationChangeIndexEnded(Animation animation) {
		if (_fadeAnimationChangeIndexListener != null) {
			_fadeAnimationChangeIndexListener.onFadeAnimationChangeIndexEnded();
		}
	}

}
