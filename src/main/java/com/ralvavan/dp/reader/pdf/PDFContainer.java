/*
 * Wraps one native PDF document that is reached only through integer handles from the
 * PdfNativeBridge singleton. The constructor sets up a memory block for the file path, opens file
 * access and loads the document. Pages are loaded and parsed lazily the first time their size or
 * bitmap is requested, and their handles are cached in pageHandles. CountPages must run before any
 * per-page method, because it is what allocates pageHandles. Most native errors are only logged,
 * so failures show up as zero handles, zero sizes or unrendered bitmaps rather than exceptions.
 * unbindRessources releases the page handles, the file access and the memory block.
 */
package com.ralvavan.dp.reader.pdf;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralvavan.dp.reader.f.exception.MemoryException;
import com.ralvavan.dp.reader.f.exception.ParameterException;
import com.ralvavan.dp.reader.f.exception.StatusException;
import com.ralvavan.dp.reader.f.exception.ToBeContinuedException;

public class PDFContainer {

    private String _filepath;
    /**
     * Stays true until close() runs, and unbindRessources reads it to choose between a full close
     * and only freeing the memory block.
     */
    private boolean cleanUpFlag = true;
    /**
     * For both handles, 0 means none, and isValid needs both to be non-zero.
     */
    private int fileAccessHandle = 0;
    private int docHandle = 0;
    /**
     * 0 means the pages have not been counted yet, so CountPages queries the native side again.
     */
    private int pageCount = 0;
    /**
     * Indexed by page number, where a slot of 0 means that page is not loaded yet. It stays null
     * until CountPages allocates it.
     */
    private int[] pageHandles;

    public PDFContainer(String filepath) {
        _filepath = filepath;
        PdfNativeBridge.getInstance().initMemoryBlock(filepath);
        fileAccessHandle = PdfNativeBridge.getInstance().requestInitFileAccess();
        // The document load reuses the file access handle that was just requested for the same
        // path.
        try {
            docHandle = PdfNativeBridge.getInstance().requestLoadDocument(filepath, null, fileAccessHandle);
        } catch (MemoryException e) {

            // Only logged: docHandle stays 0 because the assignment never completes, but the file
            // access and memory block are kept, and isValid reports false.
            postToLog(e.getMessage());
        } catch (Exception e) {

            // Any other failure tears down the file access and the memory block and zeroes both
            // handles.
            PdfNativeBridge.getInstance().requestDestroyFileAccess(fileAccessHandle);
            destroy();
            docHandle = 0;
            fileAccessHandle = 0;
            postToLog(e.toString());
        }
    }

    /**
     * Load failures leave the slot at 0, so a later size or bitmap request retries the load. A
     * parse failure keeps the non-zero handle, so that page is not parsed again.
     */
    private void InitPage(int nPage) {
        try {
            pageHandles[nPage] = PdfNativeBridge.getInstance().requestLoadPage(docHandle, nPage);
        } catch (MemoryException e) {
            postToLog(e.getMessage());
        } catch (ParameterException e) {
            postToLog(e.getMessage());
        }
        // Parsing is only attempted on a page that actually loaded.
        if (pageHandles[nPage] != 0) {
            try {
                PdfNativeBridge.getInstance().requestParsePage(pageHandles[nPage]);
            } catch (MemoryException e) {

                postToLog(e.getMessage());
            } catch (ParameterException e) {

                postToLog(e.getMessage());
            } catch (StatusException e) {
                postToLog(e.getMessage());
            } catch (ToBeContinuedException e) {
                postToLog(e.getMessage());
            }

        }
    }

    /**
     * The first call performs a full close. Later calls see cleanUpFlag false and only ask the
     * bridge to destroy the memory block again.
     */
    public void unbindRessources() {
        if (cleanUpFlag) {
            close();
        } else {
            Log.i("pdfContainer", "unbindRessources called, but unmanaged resources already cleaned up !");
            this.destroy();
        }
    }

    /**
     * Renders the page into the caller's bitmap starting at startX,startY. Every error is logged
     * and swallowed, leaving the bitmap as it was.
     */
    private void RenderPage(int nPage, Bitmap bm, int startX, int startY, float scaleX, float scaleY) {
        try {
            PdfNativeBridge.getInstance().requestRenderPageToBitmap(bm, pageHandles[nPage], startX, startY, scaleX, scaleY);
        } catch (MemoryException e) {
            postToLog(e.toString());
            e.printStackTrace();
        } catch (ParameterException e) {
            postToLog(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            postToLog(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Chunk variant that also passes a w×h block size to the bridge.
     */
    private void RenderPage(int nPage, Bitmap bm, int startX, int startY, float scaleX, float scaleY, int w, int h) {
        try {
            PdfNativeBridge.getInstance().requestRenderChunkToBitmap(bm, pageHandles[nPage], startX, startY, scaleX, scaleY, w, h);
        } catch (MemoryException e) {
            postToLog(e.toString());
            e.printStackTrace();
        } catch (ParameterException e) {
            postToLog(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            postToLog(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Lets the bridge allocate a width×height bitmap for the chunk, and returns null if any
     * exception occurs.
     */
    private Bitmap RenderPage(int nPage, int width, int height, int startX, int startY, float scaleX, float scaleY, int w, int h) {
        try {
            return PdfNativeBridge.getInstance().requestGetChunkBitmap(width, height, pageHandles[nPage], startX, startY, scaleX, scaleY, w, h);
        } catch (MemoryException e) {
            postToLog(e.toString());
            e.printStackTrace();
        } catch (ParameterException e) {
            postToLog(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            postToLog(e.toString());
            e.printStackTrace();
        }
        return null;
    }

    private void postToLog(String message) {
        Log.w("pdfContainer", message);
    }

    private void close() {
        if (pageHandles != null) {
            for (int i = 0; i < pageHandles.length; i++) {
                // Only positive handles are closed. Each close has its own try, so a failure on
                // one page does not stop the rest.
                if (pageHandles[i] > 0) {
                    try {
                        PdfNativeBridge.getInstance().requestClosePage(pageHandles[i]);
                    } catch (Throwable e) {
                        Log.e("pdfContainer", "close Page error: " + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        // The memory block is freed after the file access that was opened for it.
        if (fileAccessHandle != 0) {
            PdfNativeBridge.getInstance().requestDestroyFileAccess(fileAccessHandle);
        }
        this.destroy();
        cleanUpFlag = false;
    }

    private void destroy() {
        PdfNativeBridge.getInstance().destroyMemoryBlock(_filepath);
    }

    //-------------------------------------------------------------------------
    // PUBLIC METHODES
    //-------------------------------------------------------------------------

    public static String getDocumentKey() {
        return "";
    }

    public boolean isValid() {
        return (fileAccessHandle != 0 && docHandle != 0);
    }

    public int CountPages() {
        // Caches the count. For a 12-page document, the first call queries the native side, stores
        // 12 and allocates int[12] of zeros, and later calls return 12 directly. With no document
        // it returns 0 and pageHandles stays null.
        if (this.pageCount == 0) {
            if (docHandle != 0) {
                this.pageCount = PdfNativeBridge.getInstance().requestCountPages(docHandle);
                pageHandles = new int[this.pageCount];
                return this.pageCount;
            } else {
                return 0;
            }
        } else {
            return this.pageCount;
        }

    }

    /**
     * Loads the page on demand, then returns its native width, or 0 if the bridge rejects the
     * handle.
     */
    public int GetPageSizeX(int nPage) {
        if (pageHandles[nPage] == 0) {
            this.InitPage(nPage);
        }
        int sizeX = 0;
        try {
            sizeX = PdfNativeBridge.getInstance().requestPageSizeX(pageHandles[nPage]);
        } catch (ParameterException e) {
            // an invalid page handle yields a size of 0
        }
        return sizeX;
    }

    /**
     * Height counterpart of GetPageSizeX, with the same lazy load and the same 0 result on a
     * rejected handle.
     */
    public int GetPageSizeY(int nPage) {
        if (pageHandles[nPage] == 0) {
            this.InitPage(nPage);
        }
        int sizeY = 0;
        try {
            sizeY = PdfNativeBridge.getInstance().requestPageSizeY(pageHandles[nPage]);
        } catch (ParameterException e) {
            // an invalid page handle yields a size of 0
        }
        return sizeY;
    }

    /**
     * Renders the whole page into a new spreadWidth×spreadHeight bitmap at the given scale. Render
     * errors are only logged, so the bitmap is returned even if nothing was drawn.
     */
    public Bitmap getPageBitmap(int nPage, int spreadWidth, int spreadHeight, float scalingRatioX, float scalingRatioY) throws Exception {
        if (pageHandles[nPage] == 0) {
            this.InitPage(nPage);
        }

        try {

            // ARGB_8888 uses 4 bytes per pixel, so a 1000×1500 spread takes 6,000,000 bytes.
            Bitmap bmp = Bitmap.createBitmap(spreadWidth, spreadHeight, Bitmap.Config.ARGB_8888);
            RenderPage(nPage, bmp, 0, 0, scalingRatioX, scalingRatioY);

            return bmp;

        } catch (IllegalArgumentException e) {
            // Bitmap.createBitmap throws IllegalArgumentException for a non-positive width or
            // height, and that is rewrapped as a plain Exception.
            throw new Exception(e);
        }
    }

    /**
     * Like the full-page variant, but renders only a blockWidth×blockHeight chunk placed at
     * blockOriginX,blockOriginY.
     */
    public Bitmap getPageBitmap(int nPage, int spreadWidth, int spreadHeight, float scalingRatioX, float scalingRatioY, int blockWidth,
            int blockHeight, int blockOriginX, int blockOriginY) throws Exception {
        if (pageHandles[nPage] == 0) {
            this.InitPage(nPage);
        }

        try {

            Bitmap bmp = Bitmap.createBitmap(spreadWidth, spreadHeight, Bitmap.Config.ARGB_8888);
            RenderPage(nPage, bmp, blockOriginX, blockOriginY, scalingRatioX, scalingRatioY, blockWidth, blockHeight);

            return bmp;

        } catch (IllegalArgumentException e) {
            throw new Exception(e);
        }
    }

    public Bitmap getPageBitmap(int nPage, int spreadWidth, int spreadHeight, float scalingRatioX, float scalingRatioY, int blockWidth,
            int blockHeight) throws Exception {
        // Renders the block from the origin 0,0.
        return this.getPageBitmap(nPage, spreadWidth, spreadHeight, scalingRatioX, scalingRatioY, blockWidth, blockHeight, 0, 0);
    }

}
