/*
 * A popup placed above or below an anchor view, with the caller's content in a framed container
 * and an arrow row beneath it. When it is anchored to a SpreadSeekBar, its horizontal offset
 * follows the bar's getCursorOffset. When the cursor comes within half the content width of a
 * screen edge, the arrow is shifted by that shortfall so it keeps pointing at the cursor.
 * Positioning is driven by AnchoredPopup through the onMeasureAndLayout and computeXOffset hooks.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.AnchoredPopup;

/**
 * @class SpreadThumbPopup
 * 
 *        Popup for the SpreadBar thumbnail
 * 
 */
public class SpreadThumbPopup extends AnchoredPopup
{
	/**
	 * Arrow view
	 */
	private ImageView _arrowView;

	/**
	 * Content container
	 */
	protected FrameLayout _containerLayout;

	/**
	 * Arrow container
	 */
	private FrameLayout _arrowContainer;

	/**
	 * Layout used to shift the arrow horizontally
	 */
	private LinearLayout _paddingArrow;

	/**
	 * Max size
	 */
	protected int _maxSize = 200;
	
	/**
	 * The last arrow shift, reapplied before showing and after layout.
	 */
	private int _arrowOffset = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public SpreadThumbPopup(Context context)
	{
		super(context);
		buildUI();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param sizeMax
	 */
	public SpreadThumbPopup(Context context, int sizeMax)
	{
		super(context);
		this._maxSize = sizeMax;
		buildUI();
	}


	/**
	 * Build the arrow, the inner container
	 */

	private void buildUI()
	{
		LinearLayout popupLayout = new LinearLayout(getContext());
		popupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		popupLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// container
		this._containerLayout = new FrameLayout(getContext());
		this._containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this._containerLayout.setBackgroundResource(R.drawable.afdpreader_spread_bar_popup_edges);

		// Arrow container
		this._arrowContainer = new FrameLayout(getContext());
		// The arrow container fills the width so the arrow can be moved along it with left
		// padding.
		this._arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		this._paddingArrow = new LinearLayout(getContext());
		this._paddingArrow
				.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL));

		// Arrow
		this._arrowView = new ImageView(getContext());
		this._arrowView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		this._arrowView.setImageResource(R.drawable.afdpreader_spread_bar_popup_arrow);
		this._paddingArrow.addView(this._arrowView);
		this._arrowContainer.addView(this._paddingArrow);

		popupLayout.addView(this._containerLayout);
		popupLayout.addView(this._arrowContainer);

		// super receives the whole frame; the overridden setContentView puts the caller's content
		// inside the container instead.
		super.setContentView(popupLayout);
	}

	@Override
	public void setContentView(View contentView)
	{
		// Adds rather than replaces, so each call adds another child to the container.
		this._containerLayout.addView(contentView);
	}

	@Override
	public void show(View anchor)
	{
		setArrowXOffset(_arrowOffset);
		super.show(anchor);
	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView)
	{
		contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		contentView.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		int rootHeight = contentView.getMeasuredHeight();

		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes on the side with more room; a tie places it below the anchor.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		int yPos = onTop ? anchorRect.top - rootHeight : anchorRect.bottom;

		setWidgetSpecs(yPos);
		
		computeArrowPosition();
	}

	private void computeArrowPosition()
	{  
		setArrowXOffset(_arrowOffset);

	}
	
	/**
	 * The arrow is centered in its container plus the offset: a 300 px container and a 20 px arrow
	 * give 140 + offset.
	 */
	private void setArrowXOffset(int offset){

		this._arrowOffset = offset;
		
		// Compute actual x position
		int arrowPosition = (int) (this._arrowContainer.getMeasuredWidth() / 2.0f - this._arrowView.getMeasuredWidth() / 2.0f + this._arrowOffset
				+ 0.5f);

		// A non-zero position uses left gravity with that left padding; zero is simply centered.
		if (arrowPosition != 0)
		{
			this._paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
					Gravity.LEFT));
		}
		else
		{
			this._paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}

		this._paddingArrow.setPadding(arrowPosition, 0, 0, 0);
		
	}
	
	public void updatePosition()
	{
		update(this.anchoredView, -1, -1);
	}
	
	@Override
	public void update(View anchor, int width, int height)
	{
		super.update(anchor, width, height);
	}

	@Override
	protected int computeXOffset(Rect anchorRect, View contentView, View anchorView)
	{

		// Compute offset of the popup
		int xOffset = 0;
		if (anchorView instanceof SpreadSeekBar) xOffset = (int) (((SpreadSeekBar) anchorView).getCursorOffset() + 0.5f);

		// Subtracting half the anchor width makes the value the cursor's distance from the
		// anchor's center.
		xOffset = (int) (xOffset - anchorRect.width() / 2.0f + 0.5f);

		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// cas de la zone gauche
		if ((xOffset + anchorRect.width() / 2.0f + anchorRect.left) < (contentView.getMeasuredWidth() / 2.0f))
		{
			int arrowOfset = (int) (((contentView.getMeasuredWidth() / 2.0f) - (xOffset + anchorRect.width() / 2.0f + anchorRect.left)) + 0.5f)*-1;
			setArrowXOffset(arrowOfset);
		}
		// cas de lazone de droite
		else if ((screenWidth - (contentView.getMeasuredWidth() / 2.0f)) < ( (xOffset + anchorRect.width() / 2f + anchorRect.left)))
		{
			int arrowOfset = (int) (((contentView.getMeasuredWidth() / 2.0f) - (screenWidth - (anchorRect.left + xOffset + anchorRect.width() / 2f))) + 0.5f);
			setArrowXOffset(arrowOfset);
		}
		else setArrowXOffset(0);

		return xOffset;

	}
}
