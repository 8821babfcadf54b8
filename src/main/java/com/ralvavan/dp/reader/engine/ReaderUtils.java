/*
 * Holds the SnapDirection values passed to preload and unload calls in this engine.
 */
package com.ralvavan.dp.reader.engine;

public class ReaderUtils {
    public enum SnapDirection { LEFT, RIGHT, TOP, BOTTOM, NONE }
}
