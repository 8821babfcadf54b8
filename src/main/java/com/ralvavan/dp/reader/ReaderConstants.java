/*
 * Holds build identifier strings and reader-wide settings; the debug switches and background
 * colour are mutable statics.
 */
package com.ralvavan.dp.reader;

import android.graphics.Color;

public class ReaderConstants {
    public static final String SVN_REVISION = "2698";
    public static final String VERSION_CODE = "1";
    public static final String VERSION_NAME = "1.0b37";

    public static boolean DEBUG_MODE = false;
    public static boolean DEBUG_ENABLE_HIERARCHY_VIEWER = true;
    public static int READER_BACKGROUND_COLOR = Color.BLACK;

}
