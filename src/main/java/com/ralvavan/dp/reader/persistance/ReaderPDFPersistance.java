package com.ralvavan.dp.reader.persistance;

import android.content.Context;

import com.ralvavan.dp.reader.model.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Read and write reader settings for PDF reading mode
 * 
 * @see Persistor
 */
public class ReaderPDFPersistance
{
    /**
     * Every PDF setting is stored as a string inside a single Persistor entry under this key.
     */
    private static final String PREFIX_PDF_SETTINGS = "AFPDFSettings_";

    /*
     * 2D Mode Key, can have "true" or "false"
     */
    public static final String MODE_2D_KEY = "2DModeActivated";
    public static final boolean MODE_2D_DEFAULT_KEY = true;

    /*
     * Reverse Mode Key, can have "true" or "false"
     */
    public static final String READ_REVERSED_KEY = "ReadInversedActivated";
    public static final boolean READ_REVERSED_DEFAULT_KEY = false;

    /*
     * Snap Key, can have "true" or "false"
     */
    public static final String SNAP_KEY = "SnapActivated";
    public static final boolean SNAP_DEFAULT_KEY = true;

    /*
     * GuidedReading Key, can have "true" or "false"
     */
    public static final String GUIDED_NAVIGATION_KEY = "GuidedNavigationActivated";
    public static final boolean GUIDED_NAVIGATION_DEFAULT_KEY = true;

    /*
     * Content Mode key, the int value of a PageDisplay
     */
    public static final String CONTENT_MODE_KEY = "ContentMode";
    /**
     * Stored as the int from getValue(), then mapped back through PageDisplay.getPageDisplay.
     */
    public static final Constants.PageDisplay CONTENT_MODE_DEFAULT_KEY = Constants.PageDisplay.PageDisplayDefault;

    /*
     * Maximum zoom key, a float
     */
    public static final String ZOOM_MAX_KEY = "ZoomMax";
    /**
     * Stored as the text of a float, so 5 is written as "5.0".
     */
    public static final float ZOOM_MAX_DEFAULT_KEY = 5;

    /*
     * ShowRMBarAuto key
     */
    public static final String SHOW_RMBAR_AUTO_KEY = "ShowRMBarAuto";
    public static final boolean SHOW_RMBAR_AUTO_DEFAULT_KEY = true;

    /**
     * This Persistor is separate from Persistor.getInstance, but it writes the same file name in
     * the files directory. Whichever saves last replaces the other's entries.
     */
    private Persistor _persistor;
    private static ReaderPDFPersistance _instance;
    private CopyOnWriteArrayList<OnReaderPDFSettingsListener> _onReaderPDFSettingsListeners = new CopyOnWriteArrayList<OnReaderPDFSettingsListener>();

    /**
     * Listener for settings's change
     * 
     */
    public interface OnReaderPDFSettingsListener
    {
        /**
         * Called when PDF reading settings have changed
         * 
         * @param settings
         *        the {@link ReaderPDFPersistance}
         * @param needCurrentPageDrawingRecalculation
         *        whether the current page drawing has to be recalculated
         */
        public void onReaderSettingsChanged(ReaderPDFPersistance settings, boolean needCurrentPageDrawingRecalculation);
    }

    /**
     * Private constructor
     * 
     * @param context
     *        the application context
     */
    private ReaderPDFPersistance(Context context)
    {
        // Loads the existing settings from the app files directory right away.
        _persistor = new Persistor(context);
        _persistor.initialize(context.getFilesDir().getAbsolutePath());
    }

    /**
     * Get the unique instance of {@link ReaderPDFPersistance} or create it if necessary
     * 
     * @param context
     *        the application context
     * @return the unique instance of {@link ReaderPDFPersistance}
     */
    public static ReaderPDFPersistance getInstance(Context context)
    {
        if (_instance == null)
        {
            _instance = new ReaderPDFPersistance(context);
        }

        return _instance;
    }

    /**
     * Free the instance of the static instance
     */
    public static void releaseInstance()
    {
        if (_instance != null)
        {
            _instance.save();
        }

        _instance = null;
    }

    /**
     * Save parameters to the permanent memory
     */
    protected void save()
    {
        _persistor.save();
    }

    public boolean is2DMode()
    {
        return getEntry(MODE_2D_KEY, MODE_2D_DEFAULT_KEY);
    }

    public void set2DMode(boolean is2DMode)
    {
        addEntry(MODE_2D_KEY, is2DMode);
    }

    public boolean isReadInversed()
    {
        return getEntry(READ_REVERSED_KEY, READ_REVERSED_DEFAULT_KEY);
    }

    public void setReadInversed(boolean isReadReversed)
    {
        addEntry(READ_REVERSED_KEY, isReadReversed);
    }

    public boolean isGuidedNavigationActivated()
    {
        return getEntry(GUIDED_NAVIGATION_KEY, GUIDED_NAVIGATION_DEFAULT_KEY);
    }

    public void setGuidedNavigationActivated(boolean isGuidedNavigationActivated)
    {
        addEntry(GUIDED_NAVIGATION_KEY, isGuidedNavigationActivated);
    }

    public boolean isSnapActivated()
    {
        return getEntry(SNAP_KEY, SNAP_DEFAULT_KEY);
    }

    public void setSnapActivated(boolean isSnapActivated)
    {
        addEntry(SNAP_KEY, isSnapActivated);
        // Only the snap and zoom setters notify listeners. The other setters change values
        // silently.
        performSettingsChange(false);
    }

    public Constants.PageDisplay getPageDisplay()
    {
        // The default is passed as an int, so the Integer converter handles it.
        return Constants.PageDisplay.getPageDisplay(getEntry(CONTENT_MODE_KEY, CONTENT_MODE_DEFAULT_KEY.getValue()));
    }

    public void setPageDisplay(Constants.PageDisplay pageDisplayMode)
    {
        addEntry(CONTENT_MODE_KEY, pageDisplayMode.getValue());
    }

    public float getZoomMaxValue()
    {
        // Autoboxes the default to Float, which selects FloatConverter.
        return getEntry(ZOOM_MAX_KEY, ZOOM_MAX_DEFAULT_KEY);
    }

    public void setZoomMaxValue(float zoomMaxValue)
    {
        addEntry(ZOOM_MAX_KEY, zoomMaxValue);
        performSettingsChange(false);
    }

    public boolean isShowRMBarAuto()
    {
        return getEntry(SHOW_RMBAR_AUTO_KEY, SHOW_RMBAR_AUTO_DEFAULT_KEY);
    }

    public void setShowRMBarAuto(boolean showRMBarAuto)
    {
        addEntry(SHOW_RMBAR_AUTO_KEY, showRMBarAuto);
    }

    /**
     * Creates the shared settings map on first write. Values are kept as String.valueOf text, for
     * example true becomes "true".
     */
    private void addEntry(String propertieKey, Object propertieValue)
    {
        Map<String, String> properties = _persistor.getEntry(PREFIX_PDF_SETTINGS);
        if (properties == null)
        {
            properties = new HashMap<String, String>();
            _persistor.addEntry(PREFIX_PDF_SETTINGS, properties);
        }

        // This changes the map already held by the Persistor, so no re-add is needed.
        properties.put(propertieKey, String.valueOf(propertieValue));
    }

    private <T> T getEntry(String propertieKey, T defaultVal)
    {
        return _persistor.getEntry(PREFIX_PDF_SETTINGS, propertieKey, defaultVal);
    }

    /**
     * Notify the listeners of a settings change
     * 
     * @param needCurrentPageDrawingRecalculation
     *        whether the current page drawing has to be recalculated
     */
    public void performSettingsChange(boolean needCurrentPageDrawingRecalculation)
    {
        // Iterating the copy-on-write list means a listener may add or remove listeners during
        // notification without breaking the loop.
        for (OnReaderPDFSettingsListener listener : _onReaderPDFSettingsListeners)
        {
            listener.onReaderSettingsChanged(this, needCurrentPageDrawingRecalculation);
        }
    }

    /**
     * Add a {@link OnReaderPDFSettingsListener} on these settings
     * 
     * @param listener
     *        the {@link OnReaderPDFSettingsListener}
     */
    public void addListener(OnReaderPDFSettingsListener listener)
    {
        // Ignores duplicates, so each listener is called at most once per change.
        if (!_onReaderPDFSettingsListeners.contains(listener))
        {
            _onReaderPDFSettingsListeners.add(listener);
        }
    }

    /**
     * Remove a {@link OnReaderPDFSettingsListener} from these settings
     * 
     * @param listener
     *        the {@link OnReaderPDFSettingsListener}
     */
    public void removeListener(OnReaderPDFSettingsListener listener)
    {
        if (_onReaderPDFSettingsListeners.contains(listener))
        {
            _onReaderPDFSettingsListeners.remove(listener);
        }
    }
}
