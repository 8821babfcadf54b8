/*
 * Picks the element class that renders a layout element description and builds it through its
 * public Context constructor, then gives it a clone of the description. The registry is filled
 * once in a static block and keyed by the exact runtime class of the description. A sound
 * description whose file source has an empty file name gets the recorder class instead.
 * Unregistered description classes fall back to LEDefault. A separate helper builds a PDF element
 * for a spread page that has no description, expressing the page's size and origin as fractions of
 * the spread size.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.actions.LEActionFrame;
import com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sound.LESoundRecorder;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.toggleButton.LEToggleButton;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEActionFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class LayoutElementFactory {
    
    /**
     * Lookups use getClass(), so only exact class matches count: a subclass of a registered
     * description is not found and gets the default element.
     */
    private static Map<Class<? extends LayoutElementDescription>, Class<? extends LayoutElement<? extends LayoutElementDescription>>> sLayoutElements = new HashMap<Class<? extends LayoutElementDescription>, Class<? extends LayoutElement<? extends LayoutElementDescription>>>();
    
    /**
     * Each element class registered here must have a public constructor taking only a Context,
     * because getLayoutElement looks up exactly that signature.
     */
    static 
    {
        sLayoutElements.put(LEFrameDescription.class, LEFrame.class);
        sLayoutElements.put(LEImageDescription.class, LEImage.class);
        sLayoutElements.put(LEImageCollectionDescription.class, LEImagesCollection.class);
        sLayoutElements.put(LEPDFDescription.class, LEPDF.class);
        sLayoutElements.put(LEActionFrameDescription.class, LEActionFrame.class);
        sLayoutElements.put(LEWebViewDescription.class, LEWebView.class);
        sLayoutElements.put(LETextDescription.class, LEText.class);
        sLayoutElements.put(LEVideoDescription.class, LEVideo.class);
        sLayoutElements.put(LESoundDescription.class, LESound.class);
        sLayoutElements.put(LEAnimatedImageDescription.class, LEAnimatedImage.class);
        sLayoutElements.put(LESubLayoutDescription.class, LESubLayout.class);
        sLayoutElements.put(LEMarkerDescription.class, LEMarker.class);
        sLayoutElements.put(LEToggleButtonDescription.class, LEToggleButton.class);
    }

    /**
     * The result is null only when reflective construction fails; a description type with no entry
     * still gets an LEDefault.
     */
    public static LayoutElement<? extends LayoutElementDescription> getLayoutElement(LayoutElementDescription layoutElementDescription, Context context)
    {
        // A null here means the description type is unregistered, unless the sound check below
        // replaces it.
        Class<?> clazz = sLayoutElements.get(layoutElementDescription.getClass());
        // An audio element with an empty file path is a recording element (LESoundRecorder.load).
        if (layoutElementDescription instanceof LESoundDescription) {
            // A null _fileSource keeps the registered class, so only a present source whose file
            // name is exactly empty switches to the recorder.
            FileSource source = ((LESoundDescription) layoutElementDescription)._fileSource;
            if (source != null && "".equals(source.getFileName())) {
                clazz = LESoundRecorder.class;
            }
        }
        LayoutElement<? extends LayoutElementDescription> layoutElement = null;

        if (clazz != null) {
        	try {
        		
        		// getConstructor finds only public constructors, so a class without a public
        		// (Context) constructor throws here and ends in the catch below.
        		Constructor<?> constructor = clazz.getConstructor(new Class[] { Context.class });
				layoutElement = (LayoutElement<? extends LayoutElementDescription>) constructor.newInstance(context);
			} catch (Exception e) {
				// Any exception thrown by the lookup, by the constructor itself or by the cast is
				// logged with the description's class name, and the caller gets null instead of a
				// fallback element.
				Log.e("LayoutElementFactory", "Can't create element for class : " + layoutElementDescription.getClass().getName());
				e.printStackTrace();
				return null;
			}
        } else {
            // An unregistered type still yields a usable element, so this branch never returns
            // null.
            layoutElement = new LEDefault(context);
        }

        // The element receives the object returned by clone(), not the instance passed in; the
        // cast is needed because clone() is declared to return a more general type.
        layoutElement.setLayoutElementDescription((LayoutElementDescription) layoutElementDescription.clone());
        return layoutElement;
    }
    
    /**
     * Return the class of {@link LayoutElement} associate to the description
     * @param layoutElementDescription the layoutelement description
     * @return the registered layout element class, or null if none
     */
    public static Class<?> getLayoutElementClass(LayoutElementDescription layoutElementDescription)
    {
    	// This is the plain registry lookup without the recorder check, so an empty-file sound
    	// description maps to LESound.class here while getLayoutElement builds LESoundRecorder.
    	return sLayoutElements.get(layoutElementDescription.getClass());
    }
    
    // Creates a LEPDF for a page of a spread without a description
    public static LEPDF createLEPDF(Spread spread, Page page, LayoutContainer layoutContainer, Context context, Constants.Point pOrigin)
    {
     // ////////////////////////////////////////
     // Bounds relative to the spread
     // ///////////////////////////////////////
     Constants.Size pSize = new Constants.Size(page.getSize().width /
     spread.getSize().width, page.getSize().height /
     spread.getSize().height);

     // The caller's Point is changed in place, because pOrigin is divided directly. Example: with
     // a spread of 2000x1000, a page of 1000x1000 and an origin of (1000, 0), the size becomes
     // (0.5, 1.0) and the origin becomes (0.5, 0).
     pOrigin.x /= spread.getSize().width;
     pOrigin.y /= spread.getSize().height;
     Constants.Rect relativeBounds = new Constants.Rect(pOrigin, pSize);

     LEPDF subPdfElement = new LEPDF(context);
     subPdfElement.setLayoutContainerParent(layoutContainer);
     // The bounds are fractions of the spread, and the spread size is passed alongside them as the
     // reference size.
     subPdfElement.initWithoutDescription(relativeBounds, spread.getSize());
     subPdfElement.setOnlyWhenScaled(true);

     subPdfElement.setPDFBackgroundColor(Color.WHITE);
     // getIndexInPDF selects which page of the PDF file this element shows.
     subPdfElement.setPDFFile(page.getFileName(), page.getIndexInPDF());
     
     return subPdfElement;
    }
}
