/*
 * Stand-in for the androidjhlabs library's AndroidUtils, which no registry serves: the members
 * MainView calls, plus the hand-over of int[] pixels to the com.jhlabs:filters operations.
 */
package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

public class AndroidUtils {

	/** The bitmap's ARGB pixels, row by row. */
	public static int[] bitmapToIntArray(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	/** Runs op on width x height ARGB pixels through a BufferedImage and returns the filtered pixels. */
	public static int[] filter(BufferedImageOp op, int[] pixels, int width, int height) {
		BufferedImage source = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		source.setRGB(0, 0, width, height, pixels, 0, width);
		return op.filter(source, null).getRGB(0, 0, width, height, null, 0, width);
	}
}
