package com.mibenex.photo;

import android.graphics.Bitmap;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

/**
 * The editor's motion and box blurs, computed on the pixels. Each returns a new bitmap and leaves
 * the source as it is; pixels beyond the edge are taken from the edge.
 */
public class MotionBlur {

	/**
	 * Each pixel becomes the mean of the level * 8 + 1 pixels centred on it along angle (degrees,
	 * 0 horizontal). Level 0 leaves the picture unchanged.
	 */
	public static Bitmap doMotionBlur(Bitmap src, int level, int angle) {
		int width = src.getWidth(), height = src.getHeight();
		int[] in = AndroidUtils.bitmapToIntArray(src), out = new int[in.length];
		int half = level * 4;
		double dx = Math.cos(Math.toRadians(angle)), dy = Math.sin(Math.toRadians(angle));
		int[] sum = new int[4];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				sum[0] = sum[1] = sum[2] = sum[3] = 0;
				for (int i = -half; i <= half; i++) {
					int sx = clamp((int) Math.round(x + i * dx), width);
					int sy = clamp((int) Math.round(y + i * dy), height);
					add(sum, in[sy * width + sx], 1);
				}
				out[y * width + x] = mean(sum, 2 * half + 1);
			}
		}
		return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Each pixel becomes the mean of the square of side 2 * radius + 1 around it, as a horizontal
	 * and a vertical running-sum pass. Radius 0 leaves the picture unchanged.
	 */
	public static Bitmap blur(int radius, Bitmap src) {
		int width = src.getWidth(), height = src.getHeight();
		int[] pixels = AndroidUtils.bitmapToIntArray(src), rows = new int[pixels.length];
		boxPass(pixels, rows, width, height, 1, width, radius);
		boxPass(rows, pixels, height, width, width, 1, radius);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/** Blurs lines lines of length pixels each; pixel k of a line is at lineStart + k * step. */
	private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
		int[] sum = new int[4];
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			sum[0] = sum[1] = sum[2] = sum[3] = 0;
			for (int k = -radius; k <= radius; k++) {
				add(sum, in[start + clamp(k, length) * step], 1);
			}
			for (int k = 0; k < length; k++) {
				out[start + k * step] = mean(sum, 2 * radius + 1);
				add(sum, in[start + clamp(k - radius, length) * step], -1);
				add(sum, in[start + clamp(k + radius + 1, length) * step], 1);
			}
		}
	}

	private static int clamp(int i, int length) {
		return Math.max(0, Math.min(length - 1, i));
	}

	/** Adds (sign 1) or takes away (sign -1) the colour's A, R, G and B to the sums. */
	private static void add(int[] sum, int color, int sign) {
		for (int c = 0; c < 4; c++) {
			sum[c] += sign * ((color >>> (24 - 8 * c)) & 0xff);
		}
	}

	private static int mean(int[] sum, int count) {
		int color = 0;
		for (int c = 0; c < 4; c++) {
			color |= (sum[c] / count) << (24 - 8 * c);
		}
		return color;
	}
}
