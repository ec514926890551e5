package com.mibenex.photo;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the motion and box blurs. */
@RunWith(RobolectricTestRunner.class)
public class MotionBlurTest {

	static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	@Test
	public void levelOrRadiusZeroLeavesThePixelsAsTheyWere() {
		Bitmap photo = EditorTest.halves(20);
		photo.setPixel(3, 4, Color.argb(128, 10, 200, 30));
		assertArrayEquals(pixels(photo), pixels(MotionBlur.doMotionBlur(photo, 0, 0)));
		assertArrayEquals(pixels(photo), pixels(MotionBlur.blur(0, photo)));
	}

	@Test
	public void pixelsBeyondTheEdgeAreTakenFromTheEdgeAndTheSourceStays() {
		Bitmap plain = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		plain.eraseColor(Color.rgb(200, 100, 50));
		int[] before = pixels(plain);
		assertArrayEquals(before, pixels(MotionBlur.doMotionBlur(plain, 5, 0)));
		assertArrayEquals(before, pixels(MotionBlur.doMotionBlur(plain, 5, 90)));
		assertArrayEquals(before, pixels(MotionBlur.blur(10, plain)));

		Bitmap photo = EditorTest.halves(20);
		int[] source = pixels(photo);
		MotionBlur.doMotionBlur(photo, 5, 0);
		MotionBlur.blur(10, photo);
		assertArrayEquals(source, pixels(photo));
	}
}
