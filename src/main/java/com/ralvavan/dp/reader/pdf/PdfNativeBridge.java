/*
 * Runs every native PDF call on one background worker thread and hands the results back to the
 * calling threads. A caller takes a task object from the pool for its type, or builds one, and
 * fills in the parameters. runRequest puts the task on _toRun and, while holding _lockFoxit,
 * blocks on _tasksEnded until that same task comes back; it then reads the result and returns the
 * reset task to its pool. The worker runs a task only while the static _nOfPDFLoaded count is
 * above 0, or when the task is the memory-block init, so initMemoryBlock must be called before
 * other requests do any work. The single instance comes from getInstance, and its constructor
 * starts the worker.
 */
package com.ralvavan.dp.reader.pdf;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralvavan.dp.reader.f.exception.ErrorException;
import com.ralvavan.dp.reader.f.exception.FileAccessException;
import com.ralvavan.dp.reader.f.exception.FormatException;
import com.ralvavan.dp.reader.f.exception.MemoryException;
import com.ralvavan.dp.reader.f.exception.ParameterException;
import com.ralvavan.dp.reader.f.exception.PasswordException;
import com.ralvavan.dp.reader.f.exception.StatusException;
import com.ralvavan.dp.reader.f.exception.ToBeContinuedException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Created only through getInstance, because the constructor is private; building the instance also
 * starts its worker thread.
 */
public class PdfNativeBridge {

	/**
	 * Count of memory-block init tasks that ran, minus the destroy tasks that ran. While it is 0
	 * the worker skips every task except the init, and the render helpers make no native call. It
	 * is static, so the worker and the static helpers share it.
	 */
	private static int _nOfPDFLoaded = 0;
		
	private static PdfNativeBridge _instance = null;
	
	/**
	 * Each call to init takes the next value, so a pooled task gets a new id on every reuse. For
	 * example, a first task gets 1, and the next init of any task gets 2.
	 */
	private static long sRunnableTaskID = 0;
	
	/**
	 * Cleared by stopTasks. After that, runRequest queues nothing and returns null, and the worker
	 * loop ends on its next check.
	 */
	private AtomicBoolean _running = new AtomicBoolean(true);
	
	/**
	 * Pools of finished tasks, one per type. runRequest puts each completed task back into its
	 * pool after init, and each request method removes element 0 before building a new one. A type
	 * therefore allocates only when its pool is empty.
	 */
	private List<GetChunkBitmapRunnableTask> _getChunkBitmapRunnableTasks = new ArrayList<GetChunkBitmapRunnableTask>();
	private List<RenderChunkToBitmapRunnableTask> _renderChunkRunnableTasks = new ArrayList<RenderChunkToBitmapRunnableTask>();
	private List<RenderPageToBitmapRunnableTask> _renderPageRunnableTasks = new ArrayList<RenderPageToBitmapRunnableTask>();	
	private List<InitMemoryBlockRunnableTask> _initMemoryBlockRunnableTasks = new ArrayList<InitMemoryBlockRunnableTask>();
	private List<DestroyMemoryBlockRunnableTask> _destroyMemoryBlockRunnableTasks = new ArrayList<DestroyMemoryBlockRunnableTask>();
	private List<InitFileAccessRunnableTask> _initFileAccessRunnableTasks = new ArrayList<InitFileAccessRunnableTask>();
	private List<DestroyFileAccessRunnableTask> _destroyFileAccessRunnableTasks = new ArrayList<DestroyFileAccessRunnableTask>();
	private List<CloseDocumentRunnableTask> _closeDocumentRunnableTasks = new ArrayList<CloseDocumentRunnableTask>();
	private List<LoadDocumentRunnableTask> _loadDocumentRunnableTasks = new ArrayList<LoadDocumentRunnableTask>();
	private List<CountPagesRunnableTask> _countPagesRunnableTasks = new ArrayList<CountPagesRunnableTask>();
	private List<LoadPageRunnableTask> _loadPageRunnableTasks = new ArrayList<LoadPageRunnableTask>();
	private List<ClosePageRunnableTask> _closePageRunnableTasks = new ArrayList<ClosePageRunnableTask>();
	private List<ParsePageRunnableTask> _parsePageRunnableTasks = new ArrayList<ParsePageRunnableTask>();
	private List<PageSizeXRunnableTask> _pageSizeXRunnableTasks = new ArrayList<PageSizeXRunnableTask>();
	private List<PageSizeYRunnableTask> _pageSizeYRunnableTasks = new ArrayList<PageSizeYRunnableTask>();

	/**
	 * Held by runRequest for the whole queue-and-wait step, so requests from different threads go
	 * through one at a time.
	 */
	private Object _lockFoxit = new Object();
    private Object _lockRunnables = new Object();
	/**
	 * Requests waiting for the worker, taken in FIFO order.
	 */
	private LinkedBlockingQueue<RunnableTask> _toRun = new LinkedBlockingQueue<PdfNativeBridge.RunnableTask>();
	/**
	 * Tasks the worker has run, skipped or failed on; runRequest drains this queue until it sees
	 * its own task.
	 */
	private LinkedBlockingQueue<RunnableTask> _tasksEnded = new LinkedBlockingQueue<PdfNativeBridge.RunnableTask>();

	/**
	 * Created along with the instance, but started only in the constructor, after its priority is
	 * set.
	 */
	private NativeRequestPoolWorker _poolWorker = new NativeRequestPoolWorker();
	
	/**
	 * Base for every request. The calling thread fills in the parameters, the worker thread calls
	 * run, and the caller reads _returnValue once the task comes back through _tasksEnded. The
	 * fields are plain, not volatile; the hand-off through the two blocking queues orders the
	 * writes on one thread before the reads on the other.
	 */
	private abstract class RunnableTask implements Runnable {
		
		private long _id;
		/**
		 * Boxed result of the native call. It stays null when the worker skips the task, and the
		 * request methods turn that null into -1 or a null Bitmap.
		 */
		protected Object _returnValue;
		private boolean _isDone;
		/**
		 * Set only by initMemoryBlock, so the init task is the one task that runs while
		 * _nOfPDFLoaded is 0.
		 */
		private boolean _willInitPDF;
		
		public RunnableTask() {
			init();
		}
		
		/**
		 * Resets the task for reuse. The constructor calls it, each request method calls it before
		 * setting parameters, and runRequest calls it before pooling. Subclasses override it to
		 * clear their own parameters and call this version first.
		 */
		public void init() {
			_isDone = false;
			_id = ++sRunnableTaskID;
			_returnValue = null;
			_willInitPDF = false;
		}
		
		public long getId() {
			return _id;
		}
		
		public Object getReturnValue() {
			return _returnValue;
		}
		
		public void setDone(boolean enabled) {
			_isDone = enabled;
		}
		
		public boolean isDone() {
			return _isDone;
		}
				
		public void willInitPDF(boolean enabled) {
			_willInitPDF = enabled;
		}
		
		public boolean willInitPDF() {
			return _willInitPDF;
		}
	}
	
	// Single worker thread that runs every native request in order
	private class NativeRequestPoolWorker extends Thread {
		
		@Override
		public synchronized void run() {
			super.run();
			// The flag is tested once per loop pass, so a stop takes effect only after the pending
			// take returns and that task has been handled.
			while (_running.get()) {
				RunnableTask currentTask = null;
				try {
					currentTask = _toRun.take();
					if (currentTask != null) {
						try {
							// Tasks only run while the memory block is initialized, unless they initialize it
							if (_nOfPDFLoaded > 0 || currentTask.willInitPDF()) {
								currentTask.run();
							}
							// Set even for a skipped task, so done means the task was handed back,
							// not that its native call ran.
							currentTask.setDone(true);
						} catch (Exception e) {
							// Anything thrown out of run is printed here, and the task still
							// reaches _tasksEnded below, so the waiting caller is released.
							e.printStackTrace();
						}
						
					}
					// Every task taken from the queue ends up here, whatever its outcome;
					// runRequest relies on this to find its own task.
					_tasksEnded.add(currentTask);
					
				} catch (InterruptedException e) {
					// An interrupt of the worker empties both queues and resets the count through
					// performInterruption.
					performInterruption(e);	
				}
			} 
		}
		
	}
	
	private class InitMemoryBlockRunnableTask extends RunnableTask {
		
		@Override
		public void run() {
			try {
				// If the first init throws MemoryException, the count stays at 0, because
				// initMemBlock increments only after o returns.
				initMemBlock();
			} catch (MemoryException e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}

	private class DestroyMemoryBlockRunnableTask extends RunnableTask {
		
		@Override
		public void run() {
			// Decrements the count; destroyMemBlock calls p only when the count reaches 0.
			destroyMemBlock();
			setDone(true);
		}		
	}
	
	private class InitFileAccessRunnableTask extends RunnableTask {
		
		@Override
		public void run() {
			try {
				// The int result is boxed to Integer. A MemoryException sets it to 0, which
				// requestInitFileAccess returns unchanged.
				_returnValue = a();
			} catch (MemoryException e) {
				_returnValue = 0;
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class DestroyFileAccessRunnableTask extends RunnableTask {
		
		/**
		 * Set by requestDestroyFileAccess, and reset to 0 by init so a pooled task keeps no old
		 * handle.
		 */
		private int _fileAccessHandle;
		
		@Override
		public void init() {
			super.init();
			_fileAccessHandle = 0;
		}
		
		public void setParam(int fileAccessHandle) {
			_fileAccessHandle = fileAccessHandle;
		}
		
		@Override
		public void run() {
			// No try block here: an unchecked exception skips the setDone below, but the worker
			// still marks the task done and hands it back.
			n(_fileAccessHandle);
			setDone(true);
		}		
	}
	
	private class CloseDocumentRunnableTask extends RunnableTask {
		
		private int _fileAccessHandle;
		private int _documentHandle;
		
		@Override
		public void init() {
			super.init();
			_fileAccessHandle = 0;
			_documentHandle = 0;
		}
		
		public void setParams(int fileAccessHandle, int docHandle) {
			_fileAccessHandle = fileAccessHandle;
			_documentHandle = docHandle;
		}
		
		@Override
		public void run() {
			try {
				// Any exception is printed and swallowed, so requestCloseDocument returns normally
				// whatever d does.
				d(_fileAccessHandle, _documentHandle);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class LoadDocumentRunnableTask extends RunnableTask {
				
		private String _fileName;
		private String _password;
		private int _fileAccessHandle;
		
		@Override
		public void init() {
			super.init();
			_fileName = "";
			_password = "";
			_fileAccessHandle = 0;
		}
		
		public void setParams(String fileName, String password, int fileAccessHandle) {
			_fileName = fileName;
			_password = password;
			_fileAccessHandle = fileAccessHandle;
		}
		
		@Override
		public void run() {
			try {
				// Any exception from c is printed and turned into a result of 0. A skipped task
				// leaves null instead, which requestLoadDocument maps to -1.
				_returnValue = c(_fileName, _password, _fileAccessHandle);
			} catch (Exception e) {
				_returnValue = 0;
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class CountPagesRunnableTask extends RunnableTask {
		
		private int _documentHandle;
		
		@Override
		public void init() {
			super.init();
			_documentHandle = 0;
		}
		
		public void setParam(int docHandle) {
			_documentHandle = docHandle;
		}
		
		@Override
		public void run() {
			try {
				// An exception gives 0 pages here, while a skipped task gives -1 through
				// requestCountPages, so the two cases can be told apart.
				_returnValue = e(_documentHandle);
			} catch (Exception e) {
				_returnValue = 0;
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class LoadPageRunnableTask extends RunnableTask {
		
		private int _documentHandle;
		private int _pageIndex;
		
		@Override
		public void init() {
			super.init();
			_documentHandle = 0;
		}
		/**
		 * requestLoadPage calls this straight after init, so both fields hold the current
		 * request's values when run executes.
		 */
		public void setParam(int docHandle, int pageIndex) {
			_documentHandle = docHandle;
			_pageIndex = pageIndex;
		}
		
		@Override
		public void run() {
			try {
				// The page handle returned here is what later requests pass to ClosePage,
				// ParsePage, PageSizeX and PageSizeY.
				_returnValue = f(_documentHandle, _pageIndex);
			} catch (Exception e) {
				_returnValue = 0;
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class ClosePageRunnableTask extends RunnableTask {
		
		private int _pageHandle;
		
		@Override
		public void init() {
			super.init();
			_pageHandle = 0;
		}
		
		public void setParam(int pageHandle) {
			_pageHandle = pageHandle;
		}
		
		@Override
		public void run() {
			try {
				g(_pageHandle);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class ParsePageRunnableTask extends RunnableTask {
		
		private int _pageHandle;
		
		@Override
		public void init() {
			super.init();
			_pageHandle = 0;
		}
		
		public void setParam(int pageHandle) {
			_pageHandle = pageHandle;
		}
		
		@Override
		public void run() {
			try {
				// Exceptions, including the checked ones declared by h, are printed and not passed
				// on to requestParsePage's caller.
				h(_pageHandle);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class PageSizeXRunnableTask extends RunnableTask {
		
		private int _pageHandle;
		
		@Override
		public void init() {
			super.init();
			_pageHandle = 0;
		}
		
		public void setParam(int pageHandle) {
			_pageHandle = pageHandle;
		}
		
		@Override
		public void run() {
			try {
				// Same fallback as the other int tasks: 0 on an exception, null when skipped.
				_returnValue = i(_pageHandle);
			} catch (Exception e) {
				_returnValue = 0;
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class PageSizeYRunnableTask extends RunnableTask {
		
		private int _pageHandle;
		
		@Override
		public void init() {
			super.init();
			_pageHandle = 0;
		}
		
		public void setParam(int pageHandle) {
			_pageHandle = pageHandle;
		}
		
		@Override
		public void run() {
			try {
				_returnValue = j(_pageHandle);
			} catch (Exception e) {
				_returnValue = 0;
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}		
	}
	
	private class RenderPageToBitmapRunnableTask extends RunnableTask {
		
		/**
		 * Caller-owned target bitmap. The task holds this reference only until runRequest calls
		 * init, which clears it.
		 */
		private Bitmap _bitmap;
		private int _pageID;
		private int _startX;
		private int _startY;
		private float _scaleX;
		private float _scaleY;
		
		@Override
		public void init() {
			super.init();
			_bitmap = null;
			_pageID = 0;
			_startX = 0;
			_startY = 0;
			_scaleX = 0;
			_scaleY = 0;
		}
		
		public void setParams(Bitmap bm, int pageId, int startX, int startY, float xScale, float yScale) {
			_bitmap = bm;
			_pageID = pageId;
			_startX = startX;
			_startY = startY;
			_scaleX = xScale;
			_scaleY = yScale;
		}
		
		@Override
		public void run() {
			try {
				// renderPageToBitmap checks the count again and returns quietly when it is 0.
				renderPageToBitmap(_bitmap, _pageID, _startX, _startY, _scaleX, _scaleY);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}
		
	}
	
	private class RenderChunkToBitmapRunnableTask extends RunnableTask {
		
		private Bitmap _bitmap;
		private int _pageID;
		private int _startX;
		private int _startY;
		private float _scaleX;
		private float _scaleY;
		private int _pageWidth;
		private int _pageHeight;
		
		@Override
		public void init() {
			super.init();
			_bitmap = null;
			_pageID = 0;
			_startX = 0;
			_startY = 0;
			_scaleX = 0;
			_scaleY = 0;
			_pageWidth = 0;
			_pageHeight = 0;
		}
		
		public void setParams(Bitmap bm, int pageId, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight) {
			_bitmap = bm;
			_pageID = pageId;
			_startX = startX;
			_startY = startY;
			_scaleX = xScale;
			_scaleY = yScale;
			_pageWidth = pageWidth;
			_pageHeight = pageHeight;
		}
		
		@Override
		public void run() {
			try {
				// Draws into the caller's bitmap. No result is stored, so
				// requestRenderChunkToBitmap returns void.
				renderChunkToBitmap(_bitmap, _pageID, _startX, _startY, _scaleX, _scaleY, _pageWidth, _pageHeight);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
		}
	}
	
	private class GetChunkBitmapRunnableTask extends RunnableTask {
		
		private int _width;
		private int _height;
		private int _pageID;
		private int _startX;
		private int _startY;
		private float _scaleX;
		private float _scaleY;
		private int _pageWidth;
		private int _pageHeight;
		
		@Override
		public void init() {
			super.init();
			_width = 0;
			_height = 0;
			_pageID = 0;
			_startX = 0;
			_startY = 0;
			_scaleX = 0;
			_scaleY = 0;
			_pageWidth = 0;
			_pageHeight = 0;
		}
		
		public void setParams(int width, int height, int pageId, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight) {
			_width = width;
			_height = height;
			_pageID = pageId;
			_startX = startX;
			_startY = startY;
			_scaleX = xScale;
			_scaleY = yScale;
			_pageWidth = pageWidth;
			_pageHeight = pageHeight;
		}
		
		@Override
		public void run() {
			try {
				// The result is the Bitmap from getChunkBitmap. It stays null if that helper sees
				// a count of 0 or an exception is thrown.
				_returnValue = getChunkBitmap(_width, _height, _pageID, _startX, _startY, _scaleX, _scaleY, _pageWidth, _pageHeight);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				setDone(true);
			}
            // Wakes one thread waiting on the bridge instance's monitor, if there is one;
            // runRequest itself waits on _tasksEnded, not on this monitor.
            synchronized (PdfNativeBridge.this) {
                PdfNativeBridge.this.notify();
            }
		}
		
	}
	
	private PdfNativeBridge() {
		super();
		
		// NORM_PRIORITY - 1 is 5 - 1 = 4, so the worker runs just below threads at default
		// priority.
		_poolWorker.setPriority(Thread.NORM_PRIORITY - 1);
		_poolWorker.start();
	}
	
	/**
	 * Synchronized on the class, so two threads making the first call at the same time still
	 * create one instance and start one worker.
	 */
	public synchronized static PdfNativeBridge getInstance() {
		if (_instance == null) {
			_instance = new PdfNativeBridge();
		}
		
		return _instance;
	}
	
	public void stopTasks() {
		// Only sets the flag. A worker blocked in take keeps waiting until one more task arrives.
		_running.set(false);
	}
	
	// Hands the task to the worker, waits for it to end and recycles the finished task
	private Object runRequest(RunnableTask r) {
		synchronized (_lockFoxit) {
		Object toReturn = null;
		
		// When stopped, the task is not queued and null is returned; callers map that to -1 or a
		// null Bitmap.
		if (_running.get()) {
			try {
				_toRun.add(r);
				// Blocks until the worker hands back this task; requests hold the request lock, so
				// only one is in flight, and a task left over from an interrupted request is skipped.
				RunnableTask task = _tasksEnded.take();		
				while (task != r) { task = _tasksEnded.take(); }
				// Read before init, because init resets _returnValue to null.
				toReturn = task.getReturnValue();
				// Clears the parameters and result before pooling, so a reused task starts empty
				// and drops its bitmap reference.
				task.init();
				// Every task class extends RunnableTask directly, so at most one branch matches
				// and the order of the checks does not change the result.
				if (task instanceof GetChunkBitmapRunnableTask) {
					_getChunkBitmapRunnableTasks.add((GetChunkBitmapRunnableTask) task);
				} else if (task instanceof RenderChunkToBitmapRunnableTask) {
					_renderChunkRunnableTasks.add((RenderChunkToBitmapRunnableTask) task);
				} else if (task instanceof RenderPageToBitmapRunnableTask) {
					_renderPageRunnableTasks.add((RenderPageToBitmapRunnableTask) task);
				} else if (task instanceof InitMemoryBlockRunnableTask) {
					_initMemoryBlockRunnableTasks.add((InitMemoryBlockRunnableTask) task);
				} else if (task instanceof DestroyMemoryBlockRunnableTask) {
					_destroyMemoryBlockRunnableTasks.add((DestroyMemoryBlockRunnableTask) task);
				} else if (task instanceof InitFileAccessRunnableTask) {
					_initFileAccessRunnableTasks.add((InitFileAccessRunnableTask) task);
				} else if (task instanceof DestroyFileAccessRunnableTask) {
					_destroyFileAccessRunnableTasks.add((DestroyFileAccessRunnableTask) task);
				} else if (task instanceof CloseDocumentRunnableTask) {
					_closeDocumentRunnableTasks.add((CloseDocumentRunnableTask) task);
				} else if (task instanceof CloseDocumentRunnableTask) {
					_closeDocumentRunnableTasks.add((CloseDocumentRunnableTask) task);
				} else if (task instanceof LoadDocumentRunnableTask) {
					_loadDocumentRunnableTasks.add((LoadDocumentRunnableTask) task);
				} else if (task instanceof CountPagesRunnableTask) {
					_countPagesRunnableTasks.add((CountPagesRunnableTask) task);
				} else if (task instanceof LoadPageRunnableTask) {
					_loadPageRunnableTasks.add((LoadPageRunnableTask) task);
				} else if (task instanceof ClosePageRunnableTask) {
					_closePageRunnableTasks.add((ClosePageRunnableTask) task);
				} else if (task instanceof ParsePageRunnableTask) {
					_parsePageRunnableTasks.add((ParsePageRunnableTask) task);
				} else if (task instanceof PageSizeXRunnableTask) {
					_pageSizeXRunnableTasks.add((PageSizeXRunnableTask) task);
				} else if (task instanceof PageSizeYRunnableTask) {
					_pageSizeYRunnableTasks.add((PageSizeYRunnableTask) task);
				}
				
			} catch (InterruptedException e) {
				// The caller gives up waiting, and toReturn stays null.
				performInterruption(e);
			}
		}
		
		return toReturn;
		}
	}
	
	/**
	 * Sets the pattern every request method follows: remove and reuse the first pooled task if
	 * there is one, otherwise allocate one, then init it and set its parameters.
	 */
	public void initMemoryBlock(String _debug) {
		
		InitMemoryBlockRunnableTask task = null;
		if (_initMemoryBlockRunnableTasks.size() > 0) {
			task = _initMemoryBlockRunnableTasks.get(0);
			_initMemoryBlockRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new InitMemoryBlockRunnableTask();
		}
		task.init();
		
		// Must come after init, which resets this flag to false. Without it the first init would
		// be skipped while the count is 0.
		task.willInitPDF(true);
		
		runRequest(task);
	}
	
	/**
	 * With the count at 0 the worker skips this task, so an extra destroy leaves the count at 0
	 * rather than -1.
	 */
	public void destroyMemoryBlock(String _debug) {
		
		DestroyMemoryBlockRunnableTask task = null;
		if (_destroyMemoryBlockRunnableTasks.size() > 0) {
			task = _destroyMemoryBlockRunnableTasks.get(0);
			_destroyMemoryBlockRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new DestroyMemoryBlockRunnableTask();
		}
		task.init();
		
		runRequest(task);
	}
	
	/**
	 * Returns the task's Integer: -1 when the request never ran (stopped, interrupted or skipped),
	 * and 0 when a MemoryException was thrown.
	 */
	public int requestInitFileAccess() {
		InitFileAccessRunnableTask task = null;
		if (_initFileAccessRunnableTasks.size() > 0) {
			task = _initFileAccessRunnableTasks.get(0);
			_initFileAccessRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new InitFileAccessRunnableTask();
		}
		task.init();
		
		Object returnedValue = runRequest(task);
		int toReturn = -1;
		if (returnedValue != null) {
			toReturn = ((Integer)returnedValue).intValue();
		}
		
		return toReturn;
	}
	
	/**
	 * Returns nothing, so the caller cannot tell whether n ran or the task was skipped.
	 */
	public void requestDestroyFileAccess(int fileAccessHandle) {
		
		DestroyFileAccessRunnableTask task = null;
		if (_destroyFileAccessRunnableTasks.size() > 0) {
			task = _destroyFileAccessRunnableTasks.get(0);
			_destroyFileAccessRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new DestroyFileAccessRunnableTask();
		}
		task.init();
		task.setParam(fileAccessHandle);
		
		runRequest(task);
	}
	
	/**
	 * Result rules: -1 if the task was skipped or the request never ran, 0 if c threw, and
	 * otherwise c's return value.
	 */
	public int requestLoadDocument(String fileName, String password, int fileAccessHandle) throws ErrorException, FileAccessException, FormatException, MemoryException, ParameterException, PasswordException {
		LoadDocumentRunnableTask task = null;
		if (_loadDocumentRunnableTasks.size() > 0) {
			task = _loadDocumentRunnableTasks.get(0);
			_loadDocumentRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new LoadDocumentRunnableTask();
		}
		task.init();
		task.setParams(fileName, password, fileAccessHandle);
		
		Object returnedValue = runRequest(task);
		int toReturn = -1;
		if (returnedValue != null) {
			toReturn = ((Integer)returnedValue).intValue();
		}
		
		return toReturn;
	}

	
	/**
	 * Takes the same file-access handle that was passed to requestLoadDocument, plus the document
	 * handle that call returned.
	 */
	public void requestCloseDocument(int fileAccessHandle, int docHandle) throws ParameterException {
		
		CloseDocumentRunnableTask task = null;
		if (_closeDocumentRunnableTasks.size() > 0) {
			task = _closeDocumentRunnableTasks.get(0);
			_closeDocumentRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new CloseDocumentRunnableTask();
		}
		task.init();
		task.setParams(fileAccessHandle, docHandle);
		
		runRequest(task);
	}
	
	/**
	 * -1 when not run, 0 when e threw, and otherwise e's return value.
	 */
	public int requestCountPages(int docHandle) {
		CountPagesRunnableTask task = null;
		if (_countPagesRunnableTasks.size() > 0) {
			task = _countPagesRunnableTasks.get(0);
			_countPagesRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new CountPagesRunnableTask();
		}
		task.init();
		task.setParam(docHandle);
		
		Object returnedValue = runRequest(task);
		int toReturn = -1;
		if (returnedValue != null) {
			toReturn = ((Integer)returnedValue).intValue();
		}

		return toReturn;
	}
	
	/**
	 * Returns -1 when not run and 0 when f threw; callers should check for both before using the
	 * handle.
	 */
	public int requestLoadPage(int docHandle, int pageIndex) throws MemoryException, ParameterException {
		LoadPageRunnableTask task = null;
		if (_loadPageRunnableTasks.size() > 0) {
			task = _loadPageRunnableTasks.get(0);
			_loadPageRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new LoadPageRunnableTask();
		}
		task.init();
		task.setParam(docHandle, pageIndex);
		
		Object returnedValue = runRequest(task);
		int toReturn = -1;
		if (returnedValue != null) {
			toReturn = ((Integer)returnedValue).intValue();
		}
		
		return toReturn;
	}
	
	/**
	 * Releases a handle from requestLoadPage; it returns normally even when g throws or the task
	 * is skipped.
	 */
	public void requestClosePage(int pageHandle) throws ParameterException {
		
		ClosePageRunnableTask task = null;
		if (_closePageRunnableTasks.size() > 0) {
			task = _closePageRunnableTasks.get(0);
			_closePageRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new ClosePageRunnableTask();
		}
		task.init();
		task.setParam(pageHandle);
		
		runRequest(task);
	}
	
	/**
	 * Waits until the worker has finished with the page, even though no result comes back.
	 */
	public void requestParsePage(int pageHandle) throws MemoryException, ParameterException, StatusException, ToBeContinuedException {
		
		ParsePageRunnableTask task = null;
		if (_parsePageRunnableTasks.size() > 0) {
			task = _parsePageRunnableTasks.get(0);
			_parsePageRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new ParsePageRunnableTask();
		}
		task.init();
		task.setParam(pageHandle);
		
		runRequest(task);
	}
	
	/**
	 * Same mapping as requestPageSizeY: -1 when not run, 0 on an exception, otherwise the value
	 * from i.
	 */
	public int requestPageSizeX(int pageHandle) throws ParameterException {
		
		PageSizeXRunnableTask task = null;
		if (_pageSizeXRunnableTasks.size() > 0) {
			task = _pageSizeXRunnableTasks.get(0);
			_pageSizeXRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new PageSizeXRunnableTask();
		}
		task.init();
		task.setParam(pageHandle);
		
		Object returnedValue = runRequest(task);
		int toReturn = -1;
		if (returnedValue != null) {
			toReturn = ((Integer)returnedValue).intValue();
		}
		
		return toReturn;
	}
	
	public int requestPageSizeY(int pageHandle) throws ParameterException {
		
		PageSizeYRunnableTask task = null;
		if (_pageSizeYRunnableTasks.size() > 0) {
			task = _pageSizeYRunnableTasks.get(0);
			_pageSizeYRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new PageSizeYRunnableTask();
		}
		task.init();
		task.setParam(pageHandle);
		
		Object returnedValue = runRequest(task);
		int toReturn = -1;
		if (returnedValue != null) {
			toReturn = ((Integer)returnedValue).intValue();
		}
		
		return toReturn;
	}
	
	/**
	 * The bitmap is written in place. The call blocks until the worker is done, so the caller can
	 * use the bitmap as soon as this returns.
	 */
	public void requestRenderPageToBitmap(Bitmap bm, int pageId, int startX, int startY, float xScale, float yScale) throws MemoryException, ParameterException {
		
		RenderPageToBitmapRunnableTask task = null;
		if (_renderPageRunnableTasks.size() > 0) {
			task = _renderPageRunnableTasks.get(0);
			_renderPageRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new RenderPageToBitmapRunnableTask();
		}
		task.init();
		task.setParams(bm, pageId, startX, startY, xScale, yScale);
		
		runRequest(task);
	}
	
	/**
	 * Unlike the render requests, this one gets its bitmap from the native side; null means the
	 * task was skipped, the count was 0 or an exception was thrown.
	 */
	public Bitmap requestGetChunkBitmap(int width, int height, int pageId, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight) throws MemoryException, ParameterException {
		
		GetChunkBitmapRunnableTask task = null;
		if (_getChunkBitmapRunnableTasks.size() > 0) {
			task = _getChunkBitmapRunnableTasks.get(0);
			_getChunkBitmapRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new GetChunkBitmapRunnableTask();
		}
		task.init();
		task.setParams(width, height, pageId, startX, startY, xScale, yScale, pageWidth, pageHeight);
		
		Bitmap toReturn = null;
		Object returnedObject = runRequest(task);
		if (returnedObject != null) {
			toReturn = (Bitmap)returnedObject;
		}
		
		return toReturn;
	}
	
	/**
	 * Same flow as requestRenderPageToBitmap, with the page width and height also passed through
	 * to l.
	 */
	public void requestRenderChunkToBitmap(Bitmap bm, int pageId, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight) throws MemoryException, ParameterException {
		
		RenderChunkToBitmapRunnableTask task = null;
		if (_renderChunkRunnableTasks.size() > 0) {
			task = _renderChunkRunnableTasks.get(0);
			_renderChunkRunnableTasks.remove(0);
		}
		if (task == null) {
			task = new RenderChunkToBitmapRunnableTask();
		}
		task.init();
		task.setParams(bm, pageId, startX, startY, xScale, yScale, pageWidth, pageHeight);
		
		runRequest(task);
	}
	
	
	/**
	 * Example: on the first call the count is 0, so o runs and the count becomes 1; a second call
	 * skips o and makes it 2. The second log line prints the count this call will leave, e.g. 1 on
	 * the first call.
	 */
	private static void initMemBlock() throws MemoryException {
		Log.d("Fxt", Thread.currentThread().getStackTrace()[2].getMethodName());
		Log.d("Fxt", "_nOfPDFLoaded = " + (_nOfPDFLoaded + 1));
		if (_nOfPDFLoaded == 0) {
			o();
		}
		_nOfPDFLoaded++;
	}
	
	/**
	 * Mirror of initMemBlock: from 2 the count drops to 1 with no native call, and from 1 it drops
	 * to 0 and p runs.
	 */
	private static void destroyMemBlock() {
		_nOfPDFLoaded--;
		if (_nOfPDFLoaded == 0) {
			p();
		}
	}
	
	
	/**
	 * Makes no native call when the count is 0; the key from PDFContainer is passed to k as is.
	 */
	private static void renderPageToBitmap(Bitmap bm, int pageHandle, int startX, int startY, float xScale, float yScale) throws MemoryException, ParameterException {
		if (_nOfPDFLoaded > 0) {
			k(bm, pageHandle, startX, startY, xScale, yScale, PDFContainer.getDocumentKey());
		}
	}
	
	/**
	 * Same gate as renderPageToBitmap; the result lands in the caller's bitmap.
	 */
	private static void renderChunkToBitmap(Bitmap bm, int id, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight) throws MemoryException, ParameterException {
		if (_nOfPDFLoaded > 0) {
			l(bm, id, startX, startY, xScale, yScale, pageWidth, pageHeight, PDFContainer.getDocumentKey(), 2147483647);
		}
	}
	
	private static Bitmap getChunkBitmap(int width, int height, int id, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight) throws MemoryException, ParameterException {
		// Returns null without calling m when the count is 0; otherwise it casts m's Object result
		// to Bitmap.
		return (_nOfPDFLoaded > 0 ? ((Bitmap)m(width, height, id, startX, startY, xScale, yScale, pageWidth, pageHeight, PDFContainer.getDocumentKey())) : null);
	}
	
	/**
	 * Each native method below is called only from a task's run or from the static helpers, so all
	 * of them run on the worker thread.
	 */
	private static native int a() throws MemoryException;

	private static native int c(String fileName, String password, int fileAccessHandle) throws ErrorException, FileAccessException, FormatException, MemoryException, ParameterException, PasswordException;
	
	private static native void d(int fileAccessHandle, int docHandle) throws ParameterException;
	
	private static native int e(int docHandle);
	
	private static native int f(int docHandle, int pageIndex) throws MemoryException, ParameterException;
	
	private static native void g(int pageHandle) throws ParameterException;
	
	private static native void h(int pageHandle) throws MemoryException, ParameterException, StatusException, ToBeContinuedException;
	
	private static native int i(int pageHandle) throws ParameterException;

	private static native int j(int pageHandle) throws ParameterException;
	
	private static native void k(Bitmap bm, int pageHandle, int startX, int startY, float xScale, float yScale, String docKey) throws MemoryException, ParameterException;
	
	private static native void l(Bitmap bm, int pageId, int startX, int startY, float xScaleOfPage, float yScaleOfPage, int pageWidth, int pageHeight, String docKey, int flags) throws MemoryException, ParameterException;
	
	private static native Object m(int width, int height, int pageId, int startX, int startY, float xScale, float yScale, int pageWidth, int pageHeight, String docKey) throws MemoryException, ParameterException;
	
	private static native void n(int nFileAccessHandle);
	
	private static native void o() throws MemoryException;
	
	private static native void p();
	
	/**
	 * Clears both queues and sets the count to 0 before queuing a destroy request. Because the
	 * count is then 0, that destroy task is one the worker skips.
	 */
	private void performInterruption(InterruptedException e) {
		if (e != null) {
			Log.w("Fxt", "Perform Interruption : " + e.toString());
		}
		_toRun.clear();		
		_tasksEnded.clear();	
		_nOfPDFLoaded = 0;
		destroyMemoryBlock("performInterruption");
	}

}
