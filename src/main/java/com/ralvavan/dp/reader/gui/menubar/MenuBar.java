package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.widget.SpinnerView;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.widgets.RemoveableFrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * MenuBar that can be inflate the reader.
 * <p>
 * Allow you to display your own menu, display button and proccess action clicked.
 */
public class MenuBar extends RemoveableFrameLayout implements View.OnClickListener, SpinnerView.OnEachItemSelectedListener {

	/**
	 * Three different kind of layout are usable
	 * 1. Default, display on a horizontal menu bar
	 * 2. Phone, display on a horizontal menu bar with the default images
	 * 3. Phone with a dropdown box when the document supports the V layout and the bar has too many items
	 */
	private enum LayoutType {
		DEFAULT_LAYOUT,
		PHONE_LAYOUT,
		PHONE_DROPDOWN
	}

	// CURRENT LAYOUT USED BY THE RENDER ENGINE
	private LayoutType _currentLayoutType = LayoutType.DEFAULT_LAYOUT;

	// MENUBAR : ITEMS DESCRIPTION AND LISTENNER REQUIRED
	private MenuBarDescription _menuBarDescription;
	private MenuBarListener _menuBarListener;

	// Listener used to create autre view on the menubar
	public interface CreateMenuItemListener extends EventListener {

		public View createView(int type);
	}

	// Listener used to create autre view on the menubar
	private CreateMenuItemListener _createMenuItemListener;
	
	// Link to return the page display like : 12-13/45
	public interface MenuBarListener extends EventListener {
		/**
		 * Return the current path used by the reader
		 */
		public String getDocumentPath();

		public String getPageLabelDisplay();

		public void onMenuAction(View sender, int actionType, AveActionDescription action);
	}
	
	// UI COMPONENTS
	private FrameLayout _touchLayout;
	private int _paddingItem;
	private OnTouchListener _activityListener;
	
	// PAGE LABEL
	private ArrayList<TextView> _pagelabels;
	
	// Spinner
	private SpinnerView _spinner;
	private List<MenuBarItemDescription> _itemFromSpinner;

	public MenuBar(Context context, MenuBarDescription menubar, MenuBarListener listener,  CreateMenuItemListener createlistener) {
		super(context);
		
		_paddingItem = Pixels.convertDipsToPixels(getContext(), 8);
		
		_menuBarDescription = menubar;
		// With no description given, the default PDF menu bar is used, so _menuBarDescription is
		// never null after this point.
		if(_menuBarDescription == null) {
			_menuBarDescription = MenuBarDescription.getDefaultPDFMenubar();
		}
		_menuBarListener = listener;
		_createMenuItemListener = createlistener;
		_pagelabels = new ArrayList<TextView>();
		_itemFromSpinner = new ArrayList<MenuBarItemDescription>();
				
		buildUI();
	}
	
	public void setCreateMenuItemListener(CreateMenuItemListener listener) {
		_createMenuItemListener = listener;
	}

	
	/**
	 * Build the UI of the MenuBar
	 */
	protected void buildUI() {
		this.removeAllViews();
		
		// A bar type of 2 builds no views at all and only sets a transparent background.
		if(_menuBarDescription.getBarType() != 2) {
			
			// TouchLayout
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
			_touchLayout = new FrameLayout(getContext());
			_touchLayout.setLayoutParams(layoutParams);
			_touchLayout.setBackgroundColor(Color.TRANSPARENT);
			
			_touchLayout.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(_activityListener != null) {
						_activityListener.onTouch(v, event);
					}
					
					// Returning false lets the touch continue to the views underneath.
					// _activityListener only observes the event and does not consume it.
					return false;
				}
			});
			
			// Main layout view that contains all the UI components and the differents calls to the listeners and parse the MenuBarDescription
			LinearLayout backgroundEffect = new LinearLayout(getContext());
			backgroundEffect.setLayoutParams(layoutParams);
			backgroundEffect.setOrientation(LinearLayout.HORIZONTAL);
					
			
			// A background image is read from the document path only when a listener exists to
			// provide that path. Otherwise the bundled default drawable is used.
			if(_menuBarDescription.getBackgroundImage() != null && _menuBarListener != null) {
				backgroundEffect.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(_menuBarListener.getDocumentPath() + "/" + _menuBarDescription.getBackgroundImage())));
			} else {
				// DEFAULT BG:
				backgroundEffect.setBackgroundResource(R.drawable.afdpreader_bg_menu_bar_v2);
			}
		
			// Display all items
			List<MenuBarItemDescription> items = _menuBarDescription.getItems();
			
			// We calculate what will be the layout currently used to decide what we need to create
			_currentLayoutType = getLayoutToUse(items.size());
				
			// Generate an Array of Item that can be displayed on the current layout
			for (MenuBarItemDescription menuBarItemDescription : items) {
				
				// Version Phone V:
				if(_currentLayoutType == LayoutType.PHONE_DROPDOWN) {
					// In the drop-down layout, items whose type is not 0, 1, 8 or 9 are skipped
					// here. buildDropDownList lists them in the combobox instead.
					if(menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_CLOSE 
							&& menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_FLEXIBLE_SPACE
							&& menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_LABEL
							&& menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_PAGE_LABEL) {
						continue;
					}
				}
				
				View createdView = null;
				switch (menuBarItemDescription.getType()) {
					case MenuBarItemDescription.TYPE_FLEXIBLE_SPACE :
						
						createdView = new View(getContext());
						// A weight of 1 makes this empty view take up the leftover width, which
						// pushes the items after it to the far end of the bar.
						createdView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
						
						break;
					case MenuBarItemDescription.TYPE_CLOSE : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_SETTINGS : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_HELP : {
						createdView = createButtonForItem(menuBarItemDescription);
	
						break;
					}
					case MenuBarItemDescription.TYPE_BROWSER : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_ABIG : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_ASMALL : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_SUMMARY : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_LABEL : {
						createdView = createLabelForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_PAGE_LABEL : {
						createdView = createLabelForItem(menuBarItemDescription);
						// The page label views are kept so refreshDisplayedPage can rewrite their
						// text whenever the page changes.
						_pagelabels.add((TextView) createdView);
							
						break;
					}
					case MenuBarItemDescription.TYPE_ACTION : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					case MenuBarItemDescription.TYPE_BOOKMARK : {
						// Types 11, 12 and 13 are built by the external listener. With no
						// listener, or a null result, nothing is added for that item.
						if(_createMenuItemListener != null) {
							createdView = _createMenuItemListener.createView(menuBarItemDescription.getType());
							if(createdView != null) {
								setParamsForMenuBarItem(createdView);		
							}
						}
						break;
					}
					case MenuBarItemDescription.TYPE_NOTE : {
						if(_createMenuItemListener != null) {
							createdView = _createMenuItemListener.createView(menuBarItemDescription.getType());
							if(createdView != null) {
								setParamsForMenuBarItem(createdView);		
							}
						}
						break;
					}
					case MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES : {
						if(_createMenuItemListener != null) {
							createdView = _createMenuItemListener.createView(menuBarItemDescription.getType());
							if(createdView != null) {
								setParamsForMenuBarItem(createdView);		
							}
						}
						break;
					}
					case MenuBarItemDescription.TYPE_SHOW_ALL_PAGES : {
						createdView = createButtonForItem(menuBarItemDescription);
						
						break;
					}
					default:
						Log.w("MenuBar", "Unknown menu item type : " + menuBarItemDescription.getType());
						break;
				}
				
				if(createdView != null) {
					backgroundEffect.addView(createdView);
				}
			}
			
				
			/* If our version is V only the items of type 0, 1, 8 and 9 are displayed in the bar, instead of the others we display :
			 * - A combobox with the remaining actions
			 * - The custom views of type 12 and 13, hidden
			 */
			if(_currentLayoutType == LayoutType.PHONE_DROPDOWN) {
				// drop down list
				backgroundEffect.addView(buildDropDownList());	
				
				// Only items of types 0, 1, 8 and 9 reach the bar in this layout, so the views for
				// types 12 and 13 are requested here directly. Both are added invisible, anchored
				// right, so that choosing them from the drop-down can click a live view.
				for (int type : new int[] { MenuBarItemDescription.TYPE_NOTE, MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES }) {
					View createdView = _createMenuItemListener != null ? _createMenuItemListener.createView(type) : null;
					if(createdView != null) {
						createdView.setVisibility(View.INVISIBLE);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.RIGHT;
						createdView.setLayoutParams(lp);
						
						// The listener may hand back a view that is already attached somewhere. Adding it
						// a second time would throw, so it is only added when it has no parent.
						if(createdView.getParent() == null) {
							addView(createdView);	
						}
					}
				}
			}
	 
			// Add component to the layout.
			addView(backgroundEffect);
			
			// The touch layout is added last so it sits on top of the bar and sees touches first,
			// then passes them on.
			addView(_touchLayout);
			
			// Set the background color to this layout.
			int backColor = _menuBarDescription.getColor();
			// Only the RGB parts of the description color are used. The alpha comes from
			// isTranslucent.
			setBackgroundMenuColor(Color.red(backColor),
									Color.green(backColor),
									Color.blue(backColor));
		} else {
			setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	
	/**
	 * The constant of layout used by the renderengine
	 */
	private LayoutType getLayoutToUse(int numberOfItems) {
		LayoutType result = LayoutType.DEFAULT_LAYOUT;
		
		// Version Phone : Optimized display
		if(DeviceUtils.getDeviceType(getContext()) == DeviceUtils.DeviceType.PHONE) {
			result = LayoutType.PHONE_LAYOUT;		
			// Check if the document supports the V layout and that the Menubar have too many element to display
			if(AVEDocumentController.getDocumentController().getCurrentDocument().isAvailableVLayout() && numberOfItems > 4) {
				result = LayoutType.PHONE_DROPDOWN;	
			}
		}
		
		return result;
	}
	
	/**
	 * Build the drop down list of the menubar
	 */
	protected View buildDropDownList() {
		// Construct the data source
		ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item);
		// Specify the layout to use when the list of choices appears
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		_itemFromSpinner.clear();
		
		List<MenuBarItemDescription> items = _menuBarDescription.getItems();
		for (MenuBarItemDescription menuBarItemDescription : items) {
			// This filter must stay the exact complement of the one in buildUI, or an item would
			// show up both in the bar and in the combobox, or in neither.
			if(menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_FLEXIBLE_SPACE 
					&& menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_CLOSE
					&& menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_LABEL
					&& menuBarItemDescription.getType() != MenuBarItemDescription.TYPE_PAGE_LABEL) {
				String itemTitle;
				
				if(!StringUtils.isNullOrEmpty(menuBarItemDescription.getTitle())) {
					itemTitle = menuBarItemDescription.getTitle();
				} else {
					itemTitle = menuBarItemDescription.getDefaultTitle(getContext());
				}
				
				// An item with neither a title nor a default title is left out of both the adapter
				// and _itemFromSpinner. This keeps the adapter positions and the list indices the
				// same.
				if(!StringUtils.isNullOrEmpty(itemTitle)) {
					arrayAdapter.add(itemTitle);
					_itemFromSpinner.add(menuBarItemDescription);
				}
			}
		}
		
		FrameLayout spinnerLayout = new FrameLayout(getContext());
		spinnerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		spinnerLayout.setPadding(_paddingItem, 0, _paddingItem, 0);
		setParamsForMenuBarItem(spinnerLayout);		


		_spinner = new SpinnerView(getContext());
		// The spinner is one pixel wide and invisible; the image view laid over it shows the menu
		// icon. Clicking the image calls performClick on the spinner to open the list.
		_spinner.setLayoutParams(new FrameLayout.LayoutParams(1, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		_spinner.setAdapter(arrayAdapter);
		// Starting at -1 means no entry is selected, so the first real choice always counts as a
		// selection.
		_spinner.setSelection(-1);
		_spinner.setOnEachItemSelectedListener(this);
		_spinner.setVisibility(View.INVISIBLE);
		
		ImageView result = new ImageView(getContext());
		result.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		result.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		
		result.setImageResource(R.drawable.afdpreader_menubar_spinner_menu_v2);
		result.setScaleType(ScaleType.FIT_CENTER);	

		result.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_spinner.performClick();	
			}
		});
		
        spinnerLayout.addView(_spinner);
        spinnerLayout.addView(result);
				
		return spinnerLayout;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returning true takes every touch that reaches the bar, so it does not fall
		// through to the views behind it.
		super.onTouchEvent(event);

		return true;
	}
	
	/**
	 * Called for each time the number of page is incremented to update the display of the label of page 
	 */
	public void isAtArticle(int numArticle) {
		refreshDisplayedPage();
	}

	/*
	 * Refresh page label
	 */
	private void refreshDisplayedPage() {
		for (int i = 0; i < _pagelabels.size(); i++) {
			TextView label = _pagelabels.get(i);
			if(_menuBarListener != null) {
				label.setText(_menuBarListener.getPageLabelDisplay());
			}
		}
	}
	
	
	/**
	 * Set the default parameters that must have all the item
	 */
	private void setParamsForMenuBarItem(View v) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		int margin = Pixels.convertDipsToPixels(getContext(), 3);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.topMargin = margin;
		layoutParams.bottomMargin = margin;
		
		v.setLayoutParams(layoutParams);
	}
	
	/**
	 * Create a label item view for the menubar
	 */
	private TextView createLabelForItem(MenuBarItemDescription item) {
		TextView result = new TextView(getContext());
			
		LinearLayout.LayoutParams paramsResult = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		int margin = Pixels.convertDipsToPixels(getContext(), 3);
		paramsResult.leftMargin = margin;
		paramsResult.rightMargin = margin;
		paramsResult.topMargin = margin;
		paramsResult.bottomMargin = margin;

		
		result.setLayoutParams(paramsResult);
		result.setGravity(Gravity.CENTER);
		result.setTypeface(Typeface.DEFAULT_BOLD);
		result.setTextColor(item.getTextColor());
		result.setTextSize(16.0f);
		result.setSingleLine(true);
		result.setEllipsize(TextUtils.TruncateAt.END);
		
		
		int paddingLR = Pixels.convertDipsToPixels(getContext(), 3);
		result.setPadding(paddingLR, 0, paddingLR, 0);
		
		if(item.getType() == MenuBarItemDescription.TYPE_PAGE_LABEL) {
			result.setText(item.getTitle());

		} else {
			result.setText(item.getTitle());
		}
		
		return result;
	}
	
	/** 
	 * create a button item view for the menubar.
	 */
	private View createButtonForItem(MenuBarItemDescription item) {
		
		Bitmap imageButtonBitmap = null;
		boolean needBackground = true;
		// Manage the button with an image :
		if((item.getImageName() != null && !item.getImageName().equals("")) || (item.getDefautImageResourceId() != -1 && _currentLayoutType != LayoutType.DEFAULT_LAYOUT)) {
		
			// Check if image name is in the bundle, if not we took a default system image.
			String path = _menuBarListener != null ? _menuBarListener.getDocumentPath() + "/" + item.getImageName() : null;
			if(path != null && new File(path).exists()) {
				imageButtonBitmap = BitmapFactory.decodeFile(_menuBarListener.getDocumentPath() + "/" + item.getImageName());
			}
			else {
				imageButtonBitmap = BitmapFactory.decodeResource(getContext().getResources(), item.getDefautImageResourceId()); 
				needBackground = false;
			}
		}
		
		View result;
		
		// If decoding gives no bitmap, the item falls back to a text Button showing its title, or
		// its default title when the title is empty.
		if(imageButtonBitmap != null) {
			result = new ImageView(getContext());
		
			((ImageView)result).setScaleType(ScaleType.CENTER_INSIDE);
			
			if(_menuBarListener != null) {
				((ImageView)result).setImageBitmap(imageButtonBitmap);
			}
		}
		else {
			result = new Button(getContext());
			((Button)result).setGravity(Gravity.CENTER);
			((Button)result).setSingleLine(true);
			((Button)result).setEllipsize(TextUtils.TruncateAt.END);
			((Button)result).setTextColor(item.getTextColor());
		

			if(!StringUtils.isNullOrEmpty(item.getTitle())) {
				((Button)result).setText(item.getTitle());
			} else {
				((Button)result).setText(item.getDefaultTitle(getContext()));
			}
		}
		
		result.setOnClickListener(this);
		result.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		setParamsForMenuBarItem(result);
		result.setPadding(_paddingItem, 0, _paddingItem, 0);

		
		// Apply Background existing

		if (needBackground) {
			if(_menuBarListener != null && item.getBackgroundName() != null) {
				result.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(_menuBarListener.getDocumentPath() + "/" + item.getBackgroundName())));
			} else {	
				result.setBackgroundResource(R.drawable.afdpreader_menu_bar_button);
			}
		}
		

		// onClick relies on this tag to find the item. Views without a MenuBarItemDescription tag
		// do nothing when clicked.
		result.setTag(item);
		
		return result;
	}
	
	/**
	 * Build the FrameLayout (depending on the position, on the top or on the bottom)
	 */
	public FrameLayout.LayoutParams createLayoutParams() {
		
		// The height is given in dips. Position 0 puts the bar at the bottom and 1 at the top; any
		// other value leaves the gravity unset.
		LayoutParams paramsMenuBar = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(getContext(), _menuBarDescription.getHeight()));

		if(_menuBarDescription.getPosition() == 0) {
			paramsMenuBar.gravity = Gravity.BOTTOM;
		}
		else if(_menuBarDescription.getPosition() == 1){
			paramsMenuBar.gravity = Gravity.TOP;
		}
		
		return paramsMenuBar;
	}

	/**
	 * Set the Background color given in parameter.
	 */
	public void setBackgroundMenuColor(int r, int g, int b) {
		int bgColorTrans = Color.argb(_menuBarDescription.isTranslucent() ? 192 : 255, r, g, b); // alpha = 192 out of 255
		// Set the background color to this layout.
		setBackgroundColor(bgColorTrans);
	}

	@Override
	public void onClick(View v) {
		
		if(v.getTag() instanceof MenuBarItemDescription) {
			performOnAction((MenuBarItemDescription) v.getTag(), v);
		}
	}
	
	/**
	 * Call when an item in the drop down list is clicked
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes _itemFromSpinner, which holds only the items whose titles made it
		// into the adapter. A position of -1 or one past the end is ignored, but the selection is
		// still reset below.
		if(position >= 0 && position < _itemFromSpinner.size()) {
			MenuBarItemDescription item = _itemFromSpinner.get(position);
			
			// Items of types 11, 12 and 13 are custom views made by CreateMenuItemListener. Asking
			// for the view again and clicking it runs that view's own behaviour instead of sending
			// onMenuAction.
			if(item.getType() == MenuBarItemDescription.TYPE_NOTE || item.getType() == MenuBarItemDescription.TYPE_BOOKMARK || item.getType() == MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES) {
				if(_createMenuItemListener != null) {
					View createdView = _createMenuItemListener.createView(item.getType());
					if(createdView != null) {
						createdView.performClick();	
					}
				}
			}
			else {
				performOnAction(item, view);
			}
						
		}
		
		// The listener is detached before the selection is reset to -1 so the reset does not fire
		// onItemSelected again. Resetting also lets the same entry be picked twice in a row.
		_spinner.setOnEachItemSelectedListener(null);
		_spinner.setSelection(-1);	
		_spinner.setOnEachItemSelectedListener(this);
		
	}
	
	/**
	 * set the current menuBarListener
	 */
	public void setMenuBarListener(MenuBarListener listener) {
		_menuBarListener = listener;
	}

	/**
	 * Entry point for each action of the menubar
	 */
	public void performOnAction(MenuBarItemDescription menuItem, View sender) {
		
		// DEFAULT
		if(_menuBarListener != null) {
			_menuBarListener.onMenuAction(sender, menuItem.getType(), menuItem.getAction());
		}
	}

	public void setOnActivityListener(OnTouchListener listener) {
		_activityListener = listener;
	}

}
