/*
 * Static helpers that turn the ";"-joined values built by Spread into lists and display text, and
 * that build or measure one image from several page files placed side by side. Each image method
 * first decodes only the bounds of every file to get the summed width and the tallest height. The
 * constrained variants turn that size into a power-of-two sample size, and optionally apply an
 * exact rescale so the constrained side equals the preview size. getSizeOfConcatBitmaps repeats
 * that computation without decoding pixels and gives the dimensions concatBitmaps returns for the
 * same arguments.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.engine.PreviewConstraint;

import java.util.ArrayList;
import java.util.List;

public class SpreadHelper {
	
	/**
	 * A null input gives an empty list. String.split drops trailing empty pieces, so "a;b;" gives
	 * ["a","b"], while "" gives [""].
	 */
	public static List<String> splitString(String splitedString){
		List<String> result = new ArrayList<String>();
		
		if (splitedString != null) {
			String[] allStrings = splitedString.split(";");
			for (int i = 0; i < allStrings.length; i++) {
				result.add(allStrings[i]);
			}
			
			return result;
		} else {
			return result;
		}
	}
	
	public static String getPageIndexForDisplay(Page page){
		
		// Each piece must parse as an int, or parseInt throws NumberFormatException. Zero-based
		// indexes "3;4" become "4-5", and a null page index gives "".
		List<String> pagesIndex = splitString(page.getPageIndex());
		String indexPage = "";
		for (String pageIndex : pagesIndex) {
			int pageIndexConvert = Integer.parseInt(pageIndex) + 1;
			indexPage += pageIndexConvert+"-";
		}
		// Removes the trailing "-" left by the loop; the check stops an empty result from reaching
		// substring with -1.
		if(indexPage.length() != 0){
			indexPage = indexPage.substring(0, indexPage.length()-1);
		}
		
		return indexPage;
	}
	
	
	/**
	 * The path is joined to each name by plain concatenation, so it must end with a separator.
	 * Widths add up and the height is the tallest image, so 800x1200 and 800x1100 give a 1600x1200
	 * canvas. An empty list leaves both sizes at 0, which Bitmap.createBitmap rejects.
	 */
	public static Bitmap concatBitmaps(String path, List<String> imagesName){
		Bitmap result = null;
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;
		
		for (String imageName : imagesName) {
			String finalPath = path + imageName;
			BitmapFactory.decodeFile(finalPath, o);
			finalWidth += o.outWidth;
			if(finalHeight < o.outHeight){
				finalHeight = o.outHeight;
			}
		}
		
		Bitmap localBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
		Canvas localCanvas = new Canvas();
		localCanvas.setBitmap(localBitmap);
		Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		int offsetX = 0;
		for (String imageName : imagesName) {
			String finalPath = path + imageName;
			
			Bitmap bmp = BitmapFactory.decodeFile(finalPath);
			
			if (bmp != null) {
				localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
				// The offset advances by each decoded width, so a file that fails to decode is
				// skipped without a gap and leaves unused space at the right end of the canvas.
				offsetX += bmp.getWidth();
				bmp.recycle();
			}
		}
		
		result = localBitmap;
		
		return result;
	}
	
	
	
	/**
	 * Gives the canvas size that concatBitmaps(path, imagesName) would allocate, as {width,
	 * height}, without decoding pixels.
	 */
	public static int[] decodeSizeBitmaps(String path, List<String> imagesName){
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;
		
		for (String imageName : imagesName) {
			String finalPath = path + imageName;
			BitmapFactory.decodeFile(finalPath, o);
			finalWidth += o.outWidth;
			if(finalHeight < o.outHeight){
				finalHeight = o.outHeight;
			}
		}
		
		return new int[] {finalWidth, finalHeight};
	}
	
	
	/**
	 * Single-file form: returns the width and height of one image, read in bounds-only mode.
	 */
	public static int[] decodeSizeBitmaps(String imagePath){
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;
		String finalPath = imagePath;
		BitmapFactory.decodeFile(finalPath, o);
		finalWidth = o.outWidth;
		finalHeight = o.outHeight;
		
		return new int[] {finalWidth, finalHeight};
	}
	
	
	public static Bitmap concatBitmaps(String path, List<String> imagesName, PreviewConstraint pc){
		Bitmap result = null;
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;
		
		for (String imageName : imagesName) {
			String finalPath = path + imageName;
			BitmapFactory.decodeFile(finalPath, o);
			finalWidth += o.outWidth;
			if(finalHeight < o.outHeight){
				finalHeight = o.outHeight;
			}
		}
		
		//determine scale factor with size and constraints
		float tmpScale = 1f;
		int imgSize = finalWidth;
		if(pc != null) {
			if(pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if(pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if(pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);
			}
			// tmpScale is how many times the constrained side exceeds pc.size, floored at 1; a
			// pair 2400 wide under a width constraint of 500 gives 4.8.
			tmpScale = imgSize * (1.0f/pc.size);
			if(tmpScale < 1f) {
				tmpScale = 1f;
			}
		} else { 
			Log.w("layoutcontener", " layoutcontener : preview constraint is null => can't scale preview!");
		}

		if(finalWidth != 0 && finalHeight != 0) {
			//pick the largest power-of-2 sample size not above the scale factor
			int scale = 0;
			int powOf2 = 2;
			int lastPowOf2 = 1;
			if(tmpScale <= 1.0f) {
				scale = 1;
			}
			// Trace for 4.8: the loop passes 2 and 4 and stops at 8, so scale is 4. Any value up
			// to 2 gives 1, and exactly 4.0 gives 2.
			while(scale == 0) {
				if(tmpScale <= powOf2) {
					scale = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = false;

			//Draw concat Bitmap	
			Bitmap localBitmap = Bitmap.createBitmap(finalWidth/scale, finalHeight/scale, Bitmap.Config.RGB_565);
			Canvas localCanvas = new Canvas();
			localCanvas.setBitmap(localBitmap);
			Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			int offsetX = 0;
			
			for (String imageName : imagesName) {
				String finalPath = path + imageName;
				
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				option.inJustDecodeBounds = false;
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				// Every file is decoded with the same sample size and in RGB_565, matching the
				// canvas, so images totalling 2400x1600 with scale 4 fill a 600x400 canvas.
				Bitmap bmp = BitmapFactory.decodeFile(finalPath, option);
				
				if (bmp != null) {
					localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
					offsetX += bmp.getWidth();
					bmp.recycle();
				}
			}

			//scale to desired framesize
			if(pc != null && pc.exactly){
				float preciseScale = 1.0f;
				// imgSize still equals finalHeight when height was the constrained side, so the
				// same side is measured again on the sampled bitmap.
				if(imgSize == finalHeight){
					imgSize = localBitmap.getHeight();
				} else {
					imgSize = localBitmap.getWidth();
				}
				// Example: a width of 600 against pc.size 500 gives 0.8333, so the result is
				// 500x333 after rounding to the nearest pixel.
				preciseScale = pc.size*1.0f / imgSize;        
				int dstWidth = (int) ((localBitmap.getWidth() * preciseScale) + 0.5f);
				int dstHeight = (int) ((localBitmap.getHeight() * preciseScale) + 0.5f);
				Bitmap torecycle = localBitmap;
				localBitmap = Bitmap.createScaledBitmap(localBitmap, dstWidth, dstHeight, true);			
				// The sampled canvas is released only after createScaledBitmap has built the new
				// bitmap from it.
				torecycle.recycle();
			}
			
			result = localBitmap;
			return result;
		}
		
		// Reached when the summed width or the tallest height is 0, for example with an empty name
		// list.
		return null;
		
	}
	
	public static Constants.Size getSizeOfConcatBitmaps(String path, List<String> imagesName, PreviewConstraint pc){
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;

		int finalWidth = 0;
		int finalHeight = 0;
		
		for (String imageName : imagesName) {
			String finalPath = path + imageName;
			BitmapFactory.decodeFile(finalPath, o);
			finalWidth += o.outWidth;
			if(finalHeight < o.outHeight){
				finalHeight = o.outHeight;
			}
		}
		
		//determine scale factor with size and constraints
		float tmpScale = 1f;
		int imgSize = finalWidth;
		if(pc != null) {
			if(pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if(pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if(pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);
			}
			tmpScale = imgSize * (1.0f/pc.size);
			if(tmpScale < 1f) {
				tmpScale = 1f;
			}
		} else { 
			Log.w("layoutcontener", " layoutcontener : preview constraint is null => can't scale preview!");
		}

		if(finalWidth != 0 && finalHeight != 0) {
			//pick the largest power-of-2 sample size not above the scale factor
			int scale = 0;
			int powOf2 = 2;
			int lastPowOf2 = 1;
			if(tmpScale <= 1.0f) {
				scale = 1;
			}
			while(scale == 0) {
				if(tmpScale <= powOf2) {
					scale = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = true;
			
			// Captured before the division by scale, because after it finalWidth and finalHeight
			// no longer compare equal to imgSize.
			boolean useHeight = imgSize == finalHeight;
			// The compound assignment casts back to int and truncates like integer division, so
			// 2400 * 0.25 gives 600.
			finalWidth *= 1.0f/scale;
			finalHeight *= 1.0f/scale;
			
			//scale to desired framesize
			if(pc != null && pc.exactly){
				float preciseScale = 1.0f;
				
				// The chosen side is taken from the sampled size, as concatBitmaps does, so the
				// chosen side equals pc.size.
				imgSize = useHeight ? finalHeight : finalWidth;
				preciseScale = pc.size*1.0f / imgSize;
				finalWidth = (int) ((finalWidth * preciseScale) + 0.5f);
				finalHeight = (int) ((finalHeight * preciseScale) + 0.5f);
			}

			// In the running example this gives 500x333, the same size concatBitmaps produces.
			return new Constants.Size(finalWidth, finalHeight);
		}
		
		return null;
		
	}
	
}
