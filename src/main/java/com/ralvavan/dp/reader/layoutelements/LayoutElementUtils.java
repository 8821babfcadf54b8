/*
 * Turns a description's relative frame, given as fractions of the original page size, into
 * absolute bounds scaled by initialScale.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LayoutElementUtils {

    // Converts the relative frame of the description into absolute bounds on the original page
    public static Constants.Rect getOriginalBounds(LayoutElementDescription leDescription, double initialScale){
        // When the frame or the page size is null, this Rect is returned as constructed.
        Constants.Rect originalBounds = new Constants.Rect();
        
        Constants.Rect relativeFrame = leDescription.getRelativeFrame();
        Constants.Size originalPageSize = leDescription.getOriginalPageSize();
        
        if (relativeFrame != null && originalPageSize != null){
            // Each coordinate is the fraction times the page dimension times the scale; for
            // example, an x of 0.25 on an 800-wide page at scale 2 gives 400.
            originalBounds.origin.x = relativeFrame.origin.x * originalPageSize.width * initialScale;
            originalBounds.origin.y = relativeFrame.origin.y * originalPageSize.height * initialScale;
            originalBounds.size.width = relativeFrame.size.width * originalPageSize.width * initialScale;
            originalBounds.size.height = relativeFrame.size.height * originalPageSize.height * initialScale;
        }
        
        
        return originalBounds;
    }
}
