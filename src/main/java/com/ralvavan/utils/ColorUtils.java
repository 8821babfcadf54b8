/*
 * Returns random opaque colours from one shared generator.
 */
package com.ralvavan.utils;

import android.graphics.Color;

import java.util.Random;

/**
 * Colour helpers.
 */
public class ColorUtils {

	private static final Random _random = new Random();

	/**
	 * @return an opaque colour picked at random.
	 */
	public static int getRandomColor() {
		// Each channel is drawn from 0 to 255; Color.rgb sets alpha to 255.
		return Color.rgb(_random.nextInt(256), _random.nextInt(256), _random.nextInt(256));
	}
}
