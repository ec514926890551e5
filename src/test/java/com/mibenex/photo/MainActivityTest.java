/*
 * Checks MainActivity's pick flow with Robolectric. Before each test the static picture is cleared
 * and the pick button pressed. answer then feeds a result to the recorded picker request and
 * returns the activity that result started, if any. Photos are written to temp files so decoding
 * runs on real bytes.
 */
package com.mibenex.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start: its button's picker and what the pick opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity start;

	@Before
	public void openThePicker() {
		// The static field outlives each test, so clearing it gives the null check after a failed
		// pick its meaning.
		MainActivity.image = null;
		start = Robolectric.setupActivity(MainActivity.class);
		start.findViewById(R.id.pick).performClick();
	}

	/** Answers the picker and returns the activity that the answer started, if any. */
	Intent answer(int result, Intent data) {
		ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Clearing earlier starts makes the returned intent come only from this result.
		shadowOf(start).clearNextStartedActivities();
		shadowOf(start).receiveResult(pick.intent, result, data);
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void aPickedPhotoOpensTheEditorOnItScaledToTheScreen() throws IOException {
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			EditorTest.halves(640).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent opened = answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(MainViewScreen.class.getName(), opened.getComponent().getClassName());
		int width = start.getWindowManager().getDefaultDisplay().getWidth();
		// The 640 x 640 photo is square, so the checks take the display width as the limiting
		// side: both sides come out at that width.
		assertEquals(width, MainActivity.image.getWidth());
		assertEquals(width, MainActivity.image.getHeight());
		// Columns 5 and width - 5 sit well inside the red and blue halves, so scaling kept each
		// colour on its side.
		assertEquals(Color.RED, MainActivity.image.getPixel(5, 100));
		assertEquals(Color.BLUE, MainActivity.image.getPixel(width - 5, 100));
	}

	@Test
	public void aCancelledOrUnreadablePickOpensNothing() throws IOException {
		// A cancelled pick carries no data and must start nothing.
		assertNull(answer(Activity.RESULT_CANCELED, null));

		// A fresh click records a new picker request for the second answer.
		start.findViewById(R.id.pick).performClick();
		File file = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a picture".getBytes());
		}
		// Text bytes do not decode, so the screen shows the toast, starts nothing and leaves image
		// null.
		assertNull(answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file))));
		assertNull(MainActivity.image);
		assertEquals("Could not open this picture", ShadowToast.getTextOfLatestToast());
	}
}
