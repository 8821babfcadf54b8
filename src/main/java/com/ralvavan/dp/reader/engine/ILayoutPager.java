package com.ralvavan.dp.reader.engine;

/**
 * Contract for one page layout inside the pager, driven through preload, load, unload and destroy.
 */
public interface ILayoutPager {

	/**
	 * Lifecycle states reported by getComponentStateType, such as to check whether a page is
	 * loaded.
	 */
	public enum ComponentStateType {
		WaitingModel,
		Preloaded,
		Loaded,
		Unloaded,
		Destroyed,
		ModelAdded
	}

	interface LayoutPagerLoadListener {
		public void onLayoutLoaded(Object layout);
	}

	/**
	 * Load or reload the layout in the ViewPager
	 */
	void load();

	/**
	 * @return The Pager of this LayoutPager
	 */
	Pager getPager();

	/**
	 * @return the ViewGroup which is attached on the Page
	 */
	LayoutContainer getLayoutContainer();

	/**
	 * @return the current LayoutPager State, used for example to known if a
	 * page is loaded or not
	 */
	ComponentStateType getComponentStateType();

	/**
	 * Preload the LayoutPager
	 */
	void preload(ReaderUtils.SnapDirection direction);

	/**
	 * Unload the LayoutElements and release the memory
	 */
	void unload(ReaderUtils.SnapDirection direction);

	/**
	 * @return the index for this layoutPager for the readerView
	 */
	int getPagerIndex();

	/**
	 * Sets the index used by getPagerIndex.
	 */
	void setPagerIndex(int index);

	/**
	 * Destroy the views used (LayoutContainer, etc.. ) and everything referenced in this object
	 */
	void destroy();

	/**
	 * Notify the layout the the viewpager transition starts.
	 */
	void onPageTransitionStart();

	/**
	 * Notify the layout that the containing activity is being paused.
	 */
	void onPause();

	/**
	 * Notify the layout that the containing activity is being resumed.
	 */
	void onResume();

	/**
	 * Notify the layout that the containing activity is being started.
	 */
	void onStart();

	/**
	 * Refresh the layout.
	 */
	void refresh();

	/**
	 * Add a listener notifier that the layout has been loaded.
	 * @param listener
	 */
	void setLayoutPagerLoadListener(LayoutPagerLoadListener listener);
}
