/*
 * Checks two rules of MotionBlur on small bitmaps. Strength zero returns identical pixels, and a
 * one-colour picture stays the same at any angle or radius, since clamping at the edge only
 * repeats that colour. The last part checks that the source bitmap keeps its pixels.
 */
package com.mibenex.photo;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the motion and box blurs. */
@RunWith(RobolectricTestRunner.class)
public class MotionBlurTest {

	@Test
	public void levelOrRadiusZeroLeavesThePixelsAsTheyWere() {
		Bitmap photo = EditorTest.halves(20);
		// A translucent pixel checks that alpha passes through unchanged too.
		photo.setPixel(3, 4, Color.argb(128, 10, 200, 30));
		assertArrayEquals(AndroidUtils.bitmapToIntArray(photo), AndroidUtils.bitmapToIntArray(MotionBlur.doMotionBlur(photo, 0, 0)));
		assertArrayEquals(AndroidUtils.bitmapToIntArray(photo), AndroidUtils.bitmapToIntArray(MotionBlur.blur(0, photo)));
	}

	@Test
	public void pixelsBeyondTheEdgeAreTakenFromTheEdgeAndTheSourceStays() {
		Bitmap plain = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.rgb(200, 100, 50));
		int[] before = AndroidUtils.bitmapToIntArray(plain);
		// Level 5 reaches 20 pixels either way, past both edges of the 30-wide picture, so the
		// edge clamping is exercised.
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(MotionBlur.doMotionBlur(plain, 5, 0)));
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(MotionBlur.doMotionBlur(plain, 5, 90)));
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(MotionBlur.blur(10, plain)));

		Bitmap photo = EditorTest.halves(20);
		int[] source = AndroidUtils.bitmapToIntArray(photo);
		// The results are thrown away; only the source's pixels are compared afterwards.
		MotionBlur.doMotionBlur(photo, 5, 0);
		MotionBlur.blur(10, photo);
		assertArrayEquals(source, AndroidUtils.bitmapToIntArray(photo));
	}
}
