/*
 * Stand-in for the androidjhlabs library's MotionBlurOp, which no registry serves: the members
 * MainView calls, doing the work with com.jhlabs.image.MotionBlurOp.
 */
package com.jabistudio.androidjhlabs.filter;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class MotionBlurOp {
	private final com.jhlabs.image.MotionBlurOp op = new com.jhlabs.image.MotionBlurOp();

	public void setCentreX(float centreX) {
		op.setCentreX(centreX);
	}

	public void setCentreY(float centreY) {
		op.setCentreY(centreY);
	}

	public void setAngle(float angle) {
		op.setAngle(angle);
	}

	public void setDistance(float distance) {
		op.setDistance(distance);
	}

	public void setRotation(float rotation) {
		op.setRotation(rotation);
	}

	public void setZoom(float zoom) {
		op.setZoom(zoom);
	}

	public int[] filter(int[] pixels, int width, int height) {
		return AndroidUtils.filter(op, pixels, width, height);
	}
}
