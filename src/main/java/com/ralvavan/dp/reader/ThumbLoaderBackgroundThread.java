/*
 * Renders a PNG thumbnail of page index 0 of each page's file in a document on its own thread,
 * then reports to a listener. run() walks articles, layouts and pages in order and builds a PDF
 * description for each page's file under the document path. It writes the bitmap under the
 * thumbnail directory unless a file with that name already exists. Any exception, including an
 * interrupt, stops the walk and triggers the failure callback; otherwise the finished callback
 * fires. Both callbacks run on this background thread.
 */
package com.ralvavan.dp.reader;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralvavan.dp.reader.controller.AVEDocumentController;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ThumbLoaderBackgroundThread extends Thread	{

	private OnLoadingThumbnailsListener _onLoadingThumbnailsListener;
	private AVEDocument _document;
	private String _thumbDirPath;

	public ThumbLoaderBackgroundThread(AVEDocument document, String thumbDirPath, OnLoadingThumbnailsListener onLoadingThumbnailsListener)	{
		
		_document = document;
		_thumbDirPath = thumbDirPath;
		_onLoadingThumbnailsListener = onLoadingThumbnailsListener;
	}

	public void run()	{

		
		boolean succeed = true;
		String errorMessage = "";
		try {
			// The thumbnails are written under _thumbDirPath.
			new File(_thumbDirPath).mkdirs();
			
			for (Article article : _document.getArticles())	{
				for (Layout layout : article.getLayouts())	{
					for (Page page : layout.getPages())	{
						
						String pdfPath = page.getFileName();
						// Only the first entry returned by SpreadHelper.splitString is used as the
						// file name.
						pdfPath = SpreadHelper.splitString(pdfPath).get(0);
						
						LEPDFDescription pdfElement = new LEPDFDescription ();
						pdfElement.setFilePath(AVEDocumentController.getDocumentController().getDocumentPath() + "/" + pdfPath);
						FileSource fileSource = new FileSource();
						fileSource.setType(Constants.FileSourceType.File);
						fileSource.setFileName(AVEDocumentController.getDocumentController().getDocumentPath() + "/" + pdfPath);
						pdfElement.setFileSource(fileSource);
						pdfElement.setPageIndex(0);
						
						// The source rectangle covers the whole page, from origin 0,0 to the
						// page's width and height.
						Constants.Size pSize = new Constants.Size (page.getSize().width,page.getSize().height);
						Constants.Rect rect = new Constants.Rect(new Constants.Point(0, 0), pSize);
						pdfElement.setSrcRect(rect);
						
						// Existing thumbnails are kept, so running this again renders only the
						// missing ones.
						File pathFile = new File(_thumbDirPath, "thumb_"+pdfPath+"_"+pdfElement.getID()+".png");
						if(!pathFile.exists()) {
							Bitmap bmp = LEPDF.getThumb(pdfElement, 1);
							
							if(bmp != null) {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								// PNG is lossless, so Android ignores the quality value 80.
								bmp.compress(Bitmap.CompressFormat.PNG, 80, bos);
								// If pdfPath contains separators, the file lies in a subfolder of
								// _thumbDirPath, and this line creates it.
								pathFile.getParentFile().mkdirs();
								pathFile.createNewFile();
								FileOutputStream fos = new FileOutputStream(pathFile);
								fos.write(bos.toByteArray());
								fos.close();
								
								Log.e("ThumbLoader","create "+pathFile);
							}
						}
						
						// The sleep gives an interrupt a point to take effect: interrupt() then
						// throws InterruptedException here, which ends the walk and leads to the
						// failure callback.
						Thread.sleep(1);
    				}
				}
			}
        } catch (InterruptedException e) {	
        	succeed = false;
        	errorMessage = e.getLocalizedMessage();
            e.printStackTrace();

		}
        catch (Exception e) {
        	succeed = false;
        	errorMessage = e.getLocalizedMessage();
        	e.printStackTrace();
        }
		
		if (succeed) {
			performFinishedThumbnailsLoading();
		} else {
			performFailedThumbnailsLoading(errorMessage);
		}
	} 

	public void setOnLoadingListener(OnLoadingThumbnailsListener onLoadingThumbnailsListener)	{
		_onLoadingThumbnailsListener = onLoadingThumbnailsListener;
	}

	public void performFinishedThumbnailsLoading()	{
		if (_onLoadingThumbnailsListener != null)	{
			_onLoadingThumbnailsListener.onFinishedThumbnailsLoading(this);
		}
	}

	public void performFailedThumbnailsLoading(String errorDesc)	{
		if (_onLoadingThumbnailsListener != null)	{
			_onLoadingThumbnailsListener.onFailedThumbnailsLoading(this, errorDesc);
		}
	}

	public interface OnLoadingThumbnailsListener	{
		public void onFinishedThumbnailsLoading(Object sender);
		public void onFailedThumbnailsLoading(Object sender, String errorDesc);
	}
}
