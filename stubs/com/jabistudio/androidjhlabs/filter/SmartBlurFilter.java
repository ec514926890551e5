/*
 * Stand-in for the androidjhlabs library's SmartBlurFilter, which no registry serves: the members
 * MainView calls, doing the work with com.jhlabs.image.SmartBlurFilter.
 */
package com.jabistudio.androidjhlabs.filter;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class SmartBlurFilter {
	private final com.jhlabs.image.SmartBlurFilter filter = new com.jhlabs.image.SmartBlurFilter();

	public void setRadius(int radius) {
		filter.setRadius(radius);
	}

	public void setThreshold(int threshold) {
		filter.setThreshold(threshold);
	}

	public int[] filter(int[] pixels, int width, int height) {
		return AndroidUtils.filter(filter, pixels, width, height);
	}
}
