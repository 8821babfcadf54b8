/*
 * Decodes tiles off the UI thread as a process-wide singleton. getInstance creates it lazily and
 * starts N_OF_THREAD background LoadingThreads, each with its own queue. startLoading puts a tile
 * on a queue chosen round-robin and wakes that thread. Each thread takes the head tile, calls
 * Tile.load and then Tile.onTileLoaded, and waits when its queue is empty. stopAnyTask clears the
 * singleton and wakes the threads so they exit; the next getInstance builds a new loader with
 * fresh threads.
 */
package com.ralvavan.dp.reader.layoutelements.image.tile;

import com.ralvavan.AFDebugTools.Log;

import java.util.ArrayList;

public class TileLoader {

	public interface TileLoaderObserver {

		void onTileLoaderWaiting();
	}

	private String TAG = "AFTileLoad";

	private static TileLoader _instance;

	private static int LAST_THREAD_INDEX = 0;
	/**
	 * With a single thread, getThreadIndex always returns 0.
	 */
	private static final int N_OF_THREAD = 1;

	private LoadingThread[] _loadingThreads = new LoadingThread[N_OF_THREAD];

	private TileLoader() {

	}

	public static TileLoader getInstance() {
		if (_instance == null) {
			_instance = new TileLoader();
			_instance.initThreads();
		}
		return _instance;
	}

	private void initThreads() {
		for (int i = 0; i < N_OF_THREAD; i++) {
			LoadingThread t = new LoadingThread();
			// MIN_PRIORITY + 3 is 4, one below Thread.NORM_PRIORITY, so decoding yields to
			// normal-priority threads.
			t.setPriority(Thread.MIN_PRIORITY + 3);
			t.start();

			_loadingThreads[i] = t;
		}
	}

	public boolean startLoading(Tile tile) {
		boolean isTileToBeLoaded = false;
		// isLoading covers both queued tiles and the one being decoded, so a tile is never queued
		// twice.
		if (!isLoading(tile)) {
			if (_loadingThreads != null) {
				int tileToLoadIndex = getThreadIndex();
				if (!isLoading(tile) && _loadingThreads[tileToLoadIndex] != null) {
					// The lock is taken on the thread object because run waits on that monitor;
					// notify wakes the thread if it is idle.
					synchronized (_loadingThreads[tileToLoadIndex]) {
						_loadingThreads[tileToLoadIndex].addTileToLoad(tile);
						isTileToBeLoaded = true;
						_loadingThreads[tileToLoadIndex].notify();
					}
				}
			}

		}

		return isTileToBeLoaded;
	}

	private int getThreadIndex() {
		// Round-robin: with three threads the returned indices would run 1, 2, 0, 1 and so on.
		LAST_THREAD_INDEX++;
		LAST_THREAD_INDEX %= N_OF_THREAD;

		return LAST_THREAD_INDEX;
	}

	public boolean isDone() {
		boolean ret = true;
		for (int i = 0; i < N_OF_THREAD; i++) {
			if (!_loadingThreads[i].toLoad.isEmpty()) {
				ret = false;
			}
		}
		return ret;
	}

	public boolean isLoading(Tile t) {
		boolean ret = false;
		for (int i = 0; i < N_OF_THREAD && ret == false && _loadingThreads[i] != null && _loadingThreads[i].toLoad != null; i++) {
			if (_loadingThreads[i].toLoad.contains(t)
					||
					(_loadingThreads[i].currentLoadingTile != null && _loadingThreads[i].currentLoadingTile == t)) {

				ret = true;
			}
		}

		return ret;
	}

	public boolean cancel(Tile t) {
		// Returns true when the tile was removed from a queue or was not found at all. It returns
		// false only for the tile being decoded, which still finishes and receives onTileLoaded.
		boolean ret = true;
		for (int i = 0; i < N_OF_THREAD; i++) {
			boolean removed;
			synchronized (_loadingThreads[i].toLoad) {
				removed = _loadingThreads[i].toLoad.remove(t);
			}
			if (removed) {
				break;
			}
			else if (_loadingThreads[i].currentLoadingTile == t) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	public void stopAnyTask() {
		if (_instance != null) {
			// Clearing the instance is the exit signal each run loop checks at the top of an
			// iteration; a thread in the middle of a decode finishes that tile first.
			_instance = null;
			for (int i = 0; i < N_OF_THREAD; i++) {
				Thread t =  _loadingThreads[i];
				synchronized (t) {
					t.notify();
				}
			}
		}
	}

	private class LoadingThread extends Thread {

		ArrayList<Tile> toLoad;
		Tile currentLoadingTile;

		public LoadingThread() {
			toLoad = new ArrayList<Tile>();

		}

		public void addTileToLoad(Tile t) {
			synchronized (toLoad) {
				// High-priority tiles go to the front, so the most recently added high tile is
				// taken first; low-priority tiles wait at the back.
				if (t.getLoadingPriority() >= Tile.HIGH_PRIORITY) {
					toLoad.add(0, t);
				} else {
					toLoad.add(t);
				}
			}
		}

		@Override
		public void run() {

			while (true) {

				if (_instance == null) {
					break;
				}

				synchronized (toLoad) {
					if (!toLoad.isEmpty()) {
						// Recorded here so isLoading and cancel can see the tile that is in
						// progress.
						currentLoadingTile = toLoad.remove(0);
					}
				}
				// Canceled tiles skip decoding but still reach onTileLoaded below, which unloads
				// them.
				if (currentLoadingTile != null && !currentLoadingTile.hasLoadingCanceled()) {
					try {
						if (!currentLoadingTile.load()) {
							currentLoadingTile.cancelLoading();
						}
						
					} catch (Exception e) {
						Log.e(TAG, "error while loading tile : "+e.toString());
						e.printStackTrace();
						currentLoadingTile.cancelLoading();
					}

					Log.i(TAG, " loading end. still need to load : " + toLoad.size());
				}
				if (currentLoadingTile != null) {
					currentLoadingTile.onTileLoaded(toLoad.isEmpty());
					currentLoadingTile = null;
				}

				synchronized (this) {
					// The emptiness check and the wait happen under the same monitor that
					// startLoading holds while adding and notifying, so a tile added in between
					// cannot be missed.
					if (toLoad.isEmpty()) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}

			}
		}
	}
}
