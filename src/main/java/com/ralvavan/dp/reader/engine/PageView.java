/*
 * An empty class with no fields or methods.
 */
package com.ralvavan.dp.reader.engine;

public class PageView {
}
