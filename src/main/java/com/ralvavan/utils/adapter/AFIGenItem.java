package com.ralvavan.utils.adapter;

/**
 * Interface of an item for {@link AFGenAdapter} and {@link AFGenSeparatorAdapter}
 * 
 *
 * @param <T>
 */
public interface AFIGenItem<T> {

	/**
	 * Called on each bind with the item at that position; views may be reused, so implementations
	 * should overwrite all shown state.
	 */
	public void updateModel(T data);

}
