/*
 * Shared model helpers for the document reader: lenient parsers that turn XML attribute strings
 * into numbers and flags, falling back to -1, false or a caller default instead of throwing, plus
 * small geometry types and integer-coded enums. Rect.rectFromXML ties these together, reading x,
 * y, width and height through attributeValue and parseFloat. A Rect holds a Point and a Size by
 * reference, so set changes those objects in place, while union, scale and addMargin return new
 * rects. The enums other than AVEDocumentType map numeric codes back to constants, and unknown
 * codes fall back to a fixed constant.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;

import com.ralvavan.AFDebugTools.Log;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Constants
{
    /**
     * Returns -1 for null, empty or unparsable input, so a genuine "-1" can't be told apart from a
     * failure; a parse failure is also logged as an error with its stack trace.
     */
    public static float parseFloat(String s)
    {
        float value = -1;

        if (s != null && s.length() != 0)
        {
            try
            {
                value = Float.parseFloat(s);
            }
            catch (NumberFormatException e)
            {
                Log.e("AVEDocumentParser", e.toString());
                e.printStackTrace();
            }
        }

        return value;
    }
    
    /**
     * Uses the same -1 fallback as parseFloat, but a bad number is only logged as a warning, with
     * no stack trace: "42" gives 42, while "4.2" and "" both give -1.
     */
    public static int parseInt(String s)
    {
        try
        {
            if (s != null && s.length() != 0)
            {
                return Integer.parseInt(s);
            }
        }
        catch (NumberFormatException e)
        {
            Log.w("AVEDocumentParser", e.toString());
        }
        
        return -1;
    }

    /**
     * Reads a one-character digit flag: "0" gives false, and "1" to "9" give true. Anything
     * longer, such as "10" or "true", is never parsed and yields false; a single non-digit such as
     * "x" fails to parse, is logged, and also yields false.
     */
    public static boolean parseBoolean(String s)
    {
        boolean value = false;

        if (s != null && s.length() == 1)
        {
            try
            {
                int tempValue = Integer.parseInt(s);
                if (tempValue == 0)
                {
                    value = false;
                }
                else
                {
                    value = true;
                }
            }
            catch (Exception exc)
            {
                Log.e("AVEDocumentParser", exc.toString());
                exc.printStackTrace();
            }
        }

        return value;
    }
    
    /**
     * Follows the same rules as parseBoolean(String), but any input that isn't a single digit
     * returns defaultValue instead of false; "0" still gives false even when the default is true.
     */
    public static boolean parseBoolean(String s, boolean defaultValue)
    {
        boolean value = defaultValue;
        
        if (s != null && s.length() == 1)
        {
            try
            {
                int tempValue = Integer.parseInt(s);
                if (tempValue == 0)
                {
                    value = false;
                }
                else
                {
                    value = true;
                }
            }
            catch (Exception exc)
            {
                Log.e("AVEDocumentParser", exc.toString());
                exc.printStackTrace();
            }
        }
        
        return value;
    }

    /**
     * Returns null when the node has no attribute map or lacks the named attribute; rectFromXML
     * passes that null straight to parseFloat, which turns it into -1.
     */
    public static String attributeValue(Node node, String name)
    {
        if (node.getAttributes() != null)
        {
            Node temp = node.getAttributes().getNamedItem(name);
            if (temp != null)
            {
                return temp.getNodeValue();
            }
        }
        return null;
    }

    /**
     * Mutable coordinate pair with public fields; the shallow super.clone copy is complete because
     * both fields are primitives.
     */
    public static class Point implements Cloneable, Serializable
    {
    	private static final long serialVersionUID = 1L;
    	
        public double x;
        public double y;

        public Point()
        {
            this.x = 0;
            this.y = 0;
        }

        public Point(double ax, double ay)
        {
            this.x = ax;
            this.y = ay;
        }

        public Point(android.graphics.Point point)
        {
            this.x = point.x;
            this.y = point.y;
        }

        @Override
        public String toString()
        {
            return "Point [x=" + x + ", y=" + y + "]";
        }
        
        @Override
    	public Object clone()
    	{
    		Point o = null;
    	    try
    	    {
    	        // On récupère l'instance à renvoyer par l'appel de la
    	        // méthode super.clone()
    	        o = (Point) super.clone();
    	    }
    	    catch(CloneNotSupportedException cnse)
    	    {
    	        // Ne devrait jamais arriver car nous implémentons
    	        // l'interface Cloneable
    	        cnse.printStackTrace();
    	    }
    	    return o;
    	}
    }

    /**
     * Mutable pair with public fields; the constructor's first argument is the width and the
     * second the height.
     */
    public static class Size implements Cloneable, Serializable
    {
    	private static final long serialVersionUID = 1L;
    	
        public double width;
        public double height;

        public Size(double ax, double ay)
        {
            this.width = ax;
            this.height = ay;
        }

        @Override
        public String toString()
        {
            return "Size [width=" + width + ", height=" + height + "]";
        }

        @Override
		public Size clone()
    	{
    		Size o = null;
    	    try
    	    {
    	        // On récupère l'instance à renvoyer par l'appel de la
    	        // méthode super.clone()
    	        o = (Size) super.clone();
    	    }
    	    catch(CloneNotSupportedException cnse)
    	    {
    	        // Ne devrait jamais arriver car nous implémentons
    	        // l'interface Cloneable
    	        cnse.printStackTrace();
    	    }
    	    return o;
    	}

		/**
		 * Return if this size has a similar ratio with the setuped one.
		 * Tolerated delta for the ratio : 0.1 (10%)
		 * @param anOtherSize
		 * @return
		 */
		public boolean hasSimilarRatio(Size anOtherSize)
		{
			float deltaTolerated = 0.1f;
			
			// The 0.1 tolerance applies to the raw difference of the height/width ratios: height
			// 768 and width 1024 (0.75) against height 600 and width 800 (0.75) differ by 0 and
			// return true, while 0.75 against 0.9 differ by 0.15 and return false. A zero width on
			// either side makes a ratio infinite or NaN, so the result is false.
			return Math.abs((this.height/this.width)-(anOtherSize.height/anOtherSize.width))<deltaTolerated; 
		}
    }

    public static enum AVEDocumentType
    {
        AVEDocumentTypePdf("PDF"), AVEDocumentTypeMag("Mag");

        private String documentType;

        private AVEDocumentType(String documentType)
        {
            this.documentType = documentType;
        }

        public String getDocumentType()
        {
            return this.documentType;
        }
    };

    /**
     * Rectangle stored as an origin Point and a Size; every method takes the far edges as origin.x
     * + width and origin.y + height.
     */
    public static class Rect implements Cloneable, Serializable
    {
    	private static final long serialVersionUID = 1L;
    	
        public Point origin;
        public Size size;

        public Rect()
        {
            this.origin = new Point(0, 0);
            this.size = new Size(0, 0);
        }

        /**
         * Keeps the given Point and Size objects by reference, so later changes to them, or calls
         * to set on this rect, are seen on both sides.
         */
        public Rect(Point o, Size s)
        {
            this.origin = o;
            this.size = s;
        }

        public Rect(double x, double y, double w, double h)
        {
            this.origin = new Point(x, y);
            this.size = new Size(w, h);
        }

        /**
         * Builds new Point and Size objects, so the copy shares nothing with bounds.
         */
        public Rect(Rect bounds)
        {
            this.origin = new Point(bounds.origin.x, bounds.origin.y);
            this.size = new Size(bounds.size.width, bounds.size.height);
        }

        /**
         * Writes the overlap of this rect and r into r itself and leaves this unchanged; when they
         * don't overlap, r is zeroed. Because touching edges count as overlap, (0,0,10,10) with r
         * at (10,0,5,5) leaves r as (10,0,0,5): x1 = max(0,10) = 10 and x2 = min(10,15) = 10.
         */
        public void intersect(Rect r)
        {
            if (isIntersect(r))
            {
                double x1 = Math.max(origin.x, r.origin.x);
                double y1 = Math.max(origin.y, r.origin.y);
                double x2 = Math.min(origin.x + size.width, r.origin.x + r.size.width);
                double y2 = Math.min(origin.y + size.height, r.origin.y + r.size.height);

                r.origin.x = x1;
                r.origin.y = y1;
                r.size.width = x2 - x1;
                r.size.height = y2 - y1;
            }
            else
            {
                r.origin.x = 0;
                r.origin.y = 0;
                r.size.width = 0;
                r.size.height = 0;
            }
        }

        /**
         * Rejects r only when it lies wholly past one of this rect's edges; because the
         * comparisons are strict, rects that only share an edge or a corner count as intersecting.
         */
        public boolean isIntersect(Rect r)
        {
            // si r est sur la droite
            if (r.origin.x > origin.x + size.width)
            {
                return false;
            }

            // si r est sur la gauche
            if (r.origin.x + r.size.width < origin.x)
            {
                return false;
            }

            // si r est au dessous
            if (r.origin.y > origin.y + size.height)
            {
                return false;
            }

            // si r est au dessus
            if (r.origin.y + r.size.height < origin.y)
            {
                return false;
            }

            return true;
        }

        public boolean isEqual(Rect r)
        {
            return r.origin.x == origin.x && r.origin.y == origin.y && r.size.width == size.width
                    && r.size.height == size.height;
        }

        /**
         * For (10,20,100,50) the center is (60,45).
         */
        public Point getCenter()
        {
            return new Point(origin.x + size.width / 2.0, origin.y + size.height / 2.0);
        }

        /**
         * Edges are inclusive: for (0,0,10,10), the point (10,10) is contained.
         */
        public boolean contains(Point pt)
        {
            if (pt.x >= origin.x && pt.x <= origin.x + size.width && pt.y >= origin.y
                    && pt.y <= origin.y + size.height)
                return true;
            else
                return false;
        }
        
        /**
         * Returns a new bounding box around both rects and leaves both unchanged: (0,0,10,10) with
         * (5,5,10,10) gives (0,0,15,15). Empty rects get no special case, so a zero-size rect at
         * (0,0) still stretches the box to the origin.
         */
        public Rect union(Rect r) 
        {
        	double x1 = Math.min(origin.x, r.origin.x);
        	double x2 = Math.max(origin.x + size.width, r.origin.x + r.size.width);
        	double y1 = Math.min(origin.y, r.origin.y);
        	double y2 = Math.max(origin.y + size.height, r.origin.y + r.size.height);
        	
            return new Rect(x1, y1, x2 - x1, y2 - y1);
        }
        
        /**
         * Scales the origin as well as the size, i.e. about (0,0) rather than about the rect's own
         * corner: (10,20,30,40) scaled by 2 gives (20,40,60,80).
         */
        public Rect scale(float factor)
        {
            double x = origin.x * factor;
            double y = origin.y * factor;
            double w = size.width * factor;
            double h = size.height * factor;
            return new Rect(x, y, w, h);
        }

        /**
         * Returns the share of this rect's area that r covers, in percent. r is copied first
         * because intersect writes the overlap into its argument, which would otherwise change the
         * caller's rect. For this (0,0,10,10) and r (5,5,10,10), the overlap is 5 x 5 = 25 out of
         * 100, giving 25. A zero-area receiver divides by zero and yields NaN or infinity instead
         * of throwing.
         */
        public double percentSurface(Rect r)
        {
            Rect rect = new Rect();
            rect.set(r);

            intersect(rect);

            double s1 = size.height * size.width;
            double s2 = rect.size.width * rect.size.height;
            return (s2 / s1) * 100;
        }

        /**
         * Returns a new rect grown by margin on every side, so width and height grow by twice the
         * margin: (10,10,20,20) with 5 gives (5,5,30,30). A negative margin shrinks the rect the
         * same way.
         */
        public Rect addMargin(float margin)
        {
            Rect result = new Rect();
            result.origin.x = origin.x - margin;
            result.origin.y = origin.y - margin;
            result.size.width = size.width + margin * 2;
            result.size.height = size.height + margin * 2;

            return result;
        }

        @Override
        public String toString()
        {
            return "Rect [origin=" + origin + ", size=" + size + "]";
        }

        /**
         * Any missing or unparsable attribute becomes -1 through parseFloat instead of raising an
         * error.
         */
        public static Rect rectFromXML(Node node)
        {
            Rect rect = new Rect();
            rect.origin.x = parseFloat(attributeValue(node, "x"));
            rect.origin.y = parseFloat(attributeValue(node, "y"));
            rect.size.width = parseFloat(attributeValue(node, "width"));
            rect.size.height = parseFloat(attributeValue(node, "height"));

            return rect;
        }
        
        /**
         * After the field-by-field super.clone, origin and size are replaced with their own clones
         * so the copy doesn't share them; null parts stay null.
         */
        @Override
        public Object clone()
        {
        	Rect o = null;
            try
            {
                o = (Rect) super.clone();
            }
            catch(CloneNotSupportedException cnse)
            {
                cnse.printStackTrace();
            }
            
            if (origin != null)
            {
            	o.origin = (Point) origin.clone();
            }
            
            if (size != null)
            {
            	o.size = size.clone();
            }

            return o;
        }

        /**
         * Check if size.width or size.height are greater than 0.
         * @return True if size.width or size.height are <= 0, False if they are greater than 0, so the rectangle will be visible.
         */
		public boolean isEmpty() 
		{
			return this.size.width <= 0 || this.size.height <= 0;
		}

		/**
		 *  Check if the Rect is relative or not.
		 */
		public boolean isRelative() 
		{
			// Both absolute dimensions must be at most 5: a 0.5 x 0.8 rect passes, while 200 x 300
			// or 0.5 x 6 doesn't. The origin isn't checked.
			int limite = 5;
			return Math.abs(this.size.width) <= limite && Math.abs(this.size.height) <= limite;
		}

		/**
		 * Copies the values into the existing origin and size objects instead of replacing them,
		 * so anything sharing those objects sees the change; both rects need non-null origin and
		 * size.
		 */
		public void set(Rect input)
		{
            this.origin.x = input.origin.x;
            this.origin.y = input.origin.y;
            this.size.width = input.size.width;
            this.size.height = input.size.height;
		}
    };

    /**
     * Converts to Android's left/top/right/bottom form, narrowing each value to float:
     * (10,20,30,40) gives right 40 and bottom 60.
     */
    public static RectF convertToAndroidRect(Rect input) throws IllegalArgumentException
    {
        RectF output = null;
        try
        {
            output = new RectF((float) input.origin.x, (float) input.origin.y, (float) input.origin.x
                    + (float) input.size.width, (float) input.origin.y + (float) input.size.height);
        }
        catch (NullPointerException npe)
        {
            // Only a null input is rethrown as IllegalArgumentException; if input exists but its
            // origin or size is null, the exception is swallowed and null is returned.
            if (input == null)
            {
                throw new IllegalArgumentException(
                        " com.ralvavan.dp.model.Constants#convertToAndroidRect(Rect input) => input can't be null !",
                        npe);
            }

        }
        return output;
    }

    /**
     * Moves the alpha component of a "#RRGGBBAA" color to the front ("#AARRGGBB").
     * Other inputs are returned unchanged.
     */
    public static String RGBAtoARGB(String input)
    {
        // Only nine-character strings, a '#' plus eight digits, are rearranged: "#11223344"
        // becomes "#44112233". The first character isn't checked, and the output always starts
        // with '#'.
        if (input.length() == 9)
        {
            String alpha = input.substring(7);
            input = "#" + alpha + input.subSequence(1, 7);
        }
        return input;
    }

    public static enum MediaType
    {
        MediaTypeSound(1000), MediaTypeVideo(1001), MediaTypeImage(1002);

        private int mediaType;

        private MediaType(int mediaType)
        {
            this.mediaType = mediaType;
        }

        public int getMediaType()
        {
            return this.mediaType;
        }

        /**
         * Unknown codes fall back to MediaTypeImage, so 5 and 1002 both return image.
         */
        public static MediaType getMediaType(int mediaType)
        {
            MediaType mediaTypeEnum;

            switch (mediaType)
            {
                case 1000:
                {
                    mediaTypeEnum = MediaTypeSound;
                    break;
                }

                case 1001:
                {
                    mediaTypeEnum = MediaTypeVideo;
                    break;
                }

                case 1002:
                {
                    mediaTypeEnum = MediaTypeImage;
                    break;
                }

                default:
                {
                    mediaTypeEnum = MediaTypeImage;
                    break;
                }
            }

            return (mediaTypeEnum);
        }
    };

    public static enum ReadingZoneType
    {
        ReadingZoneTypeImage(600), ReadingZoneTypeText(610), ReadingZoneTypeTitle(604);

        private int readingZoneType;

        private ReadingZoneType(int readingZoneType)
        {
            this.readingZoneType = readingZoneType;
        }

        public int getReadingZoneType()
        {
            return this.readingZoneType;
        }

        /**
         * 610 and any unknown code both map to ReadingZoneTypeText; only 600 and 604 select image
         * and title.
         */
        public static ReadingZoneType getReadingZoneType(int readingZoneType)
        {
            ReadingZoneType readingZoneTypeEnum;

            switch (readingZoneType)
            {
                case 600:
                {
                    readingZoneTypeEnum = ReadingZoneTypeImage;
                    break;
                }
                case 604:
                {
                    readingZoneTypeEnum = ReadingZoneTypeTitle;
                    break;
                }
                case 610:
                default:
                {
                    readingZoneTypeEnum = ReadingZoneTypeText;
                    break;
                }

            }

            return (readingZoneTypeEnum);
        }

    };

    public static enum FileSourceType implements Cloneable, Serializable
    {
        QPS(850), File(851), MediaList(852), URL(853), Folder(854), Flux(855);
        
        private static final long serialVersionUID = 1L;
        
        private int fileSourceType;

        private FileSourceType(int fileSource)
        {
            this.fileSourceType = fileSource;
        }

        public int getFileSourceType()
        {
            return this.fileSourceType;
        }

        /**
         * 0 is also accepted as File, and any other unknown code falls back to URL, so 999 returns
         * URL.
         */
        public static FileSourceType getFileSourceType(int fileSourceType)
        {
            FileSourceType fileSourceTypeEnum;

            switch (fileSourceType)
            {
                case 850:
                {
                    fileSourceTypeEnum = QPS;
                    break;
                }

                case 851:
                case 0:
                {
                    fileSourceTypeEnum = File;
                    break;
                }

                case 852:
                {
                    fileSourceTypeEnum = MediaList;
                    break;
                }

                case 853:
                {
                    fileSourceTypeEnum = URL;
                    break;
                }

                case 854:
                {
                    fileSourceTypeEnum = Folder;
                    break;
                }
                
                case 855:
                    fileSourceTypeEnum = Flux;
                    break;

                default:
                {
                    fileSourceTypeEnum = URL;
                    break;
                }

            }

            return (fileSourceTypeEnum);
        }
    };

    public static enum PageDisplay
    {
        PageDisplayDefault(0), PageDisplayFill(920), PageDisplayFit(921), PageDisplaySmartFitCenter(922), PageDisplaySmartFit(923), PageDisplaySmartFill(924) ;

        private int _value ;

        /**
         * Constructor.
         * @param value : the int linked to this PageDisplay.
         */
        private PageDisplay(int value)
        {
            this._value = value ;
        }

        /**
         * Return the int linked to this PageDisplay.
         * @return The int linked to this PageDisplay.
         */
        public int getValue()
        {
            return _value ;
        }

        /**
         * Return the PageDisplay from the int given in parameter.
         * @param value : the int searched.
         * @return The int linked to the PageDisplay Returned.
         */
        public static PageDisplay getPageDisplay(int value)
        {
            // Unknown codes resolve to PageDisplayDefault, and so does 0, which has no case of its
            // own.
            PageDisplay pageDisplay = PageDisplayDefault;

            switch (value)
            {
                case 920:
                    pageDisplay = PageDisplayFill ;
                    break ;

                case 921:
                    pageDisplay = PageDisplayFit ;
                    break ;

                case 922:
                    pageDisplay = PageDisplaySmartFitCenter ;
                    break ;

                case 923:
                    pageDisplay = PageDisplaySmartFit ;
                    break ;

                case 924:
                    pageDisplay = PageDisplaySmartFill ;
                    break ;

                default:
                    pageDisplay = PageDisplayDefault ;
                    break ;
            }
            return pageDisplay ;
        }

        /**
         * Test if the PageDisplay given is smart or not.
         * @param pageDisplay : the PageDisplay to test.
         * @return True if it is a smart type, false otherwise.
         */
        public static boolean isSmart(PageDisplay pageDisplay)
        {
            // PageDisplaySmartFill returns false here, although it shares the Smart prefix.
            return pageDisplay == PageDisplaySmartFitCenter || pageDisplay == PageDisplaySmartFit ;
        }

        /**
         * Return the int linked to this PageDisplay type given in parameter.
         * @param contentMode : The PageDisplay Given.
         * @return The int linked to this PageDisplay type.
         */
        public static int getValue(PageDisplay contentMode)
        {
            // Gives the same code as the instance getValue() for each mode.
            int contentModeInt = 0;
            // Switching on a null mode throws NullPointerException; PageDisplayDefault keeps the
            // initial 0.
            switch ( contentMode )
            {
                case PageDisplayDefault:
                    break;
                case PageDisplayFill:
                    contentModeInt = 920;
                    break;
                case PageDisplayFit:
                    contentModeInt = 921;
                    break;
                case PageDisplaySmartFitCenter:
                    contentModeInt = 922;
                    break;
                case PageDisplaySmartFit:
                    contentModeInt = 923;
                    break;
                case PageDisplaySmartFill:
                    contentModeInt = 924;
                    break;
                default:
                    break;
            }
            return contentModeInt;
        }
    };
}
