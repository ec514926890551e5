/*
 * Exercises ResultScreen under Robolectric. Each test marks external storage as mounted, puts a 40
 * x 40 two-colour picture in MainActivity.image and opens the screen. Tests then click its buttons
 * and inspect toasts, started intents, files in the picture folder and the visit counter. visits
 * reads that counter from the screen's preferences.
 */
package com.mibenex.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The result screen's jobs, opened on MainActivity.image as Done opens it. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	ResultScreen screen;
	File folder;

	@Before
	public void open() {
		// The state is set before the screen opens because saving checks it; one test switches it
		// to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder name matches the one given in the save toast.
		folder = new File(Environment.getExternalStorageDirectory(), "Photo Blur");
		MainActivity.image = EditorTest.halves(40);
		screen = Robolectric.setupActivity(ResultScreen.class);
	}

	void click(int id) {
		screen.findViewById(id).performClick();
	}

	int visits() {
		// Returns 0 when the counter has never been written.
		return screen.getSharedPreferences("rate", Context.MODE_PRIVATE).getInt("resultcount", 0);
	}

	@Test
	public void eachOpenShowsThePictureAndCountsOneVisit() {
		ImageView shown = (ImageView) screen.findViewById(R.id.imageView1);
		assertSame(MainActivity.image, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		assertEquals(1, visits());
		MainActivity.image = EditorTest.halves(40);
		Robolectric.setupActivity(ResultScreen.class);
		// A second instance reads and raises the same stored counter, so the count outlasts each
		// activity.
		assertEquals(2, visits());
	}

	@Test
	public void saveWritesThePictureOnceIntoTheAppFolder() throws IOException {
		click(R.id.save);
		// listFiles gives null for a folder that does not exist, so the length check also proves
		// save created the folder.
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		// The name is digits only, then .png.
		assertTrue(saved[0].getName().matches("\\d+\\.png"));
		Bitmap png;
		try (InputStream in = new BufferedInputStream(new FileInputStream(saved[0]))) {
			png = BitmapFactory.decodeStream(in);
		}
		// x 5 and x 35 fall in the red and blue halves of the 40-wide picture, so the PNG holds
		// the picture unchanged.
		assertEquals(Color.RED, png.getPixel(5, 20));
		assertEquals(Color.BLUE, png.getPixel(35, 20));
		assertEquals("Image Saved to SD Card in Photo Blur", ShadowToast.getTextOfLatestToast());

		saved[0].delete();
		click(R.id.save);
		// After the file is deleted, a second click writes nothing, so this screen saves only
		// once.
		assertEquals(0, folder.listFiles().length);
	}

	@Test
	public void saveWithNoCardSaysSoAndWritesNothing() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.save);
		assertEquals("Please insert SD Card", ShadowToast.getTextOfLatestToast());
		// With storage removed, the folder is never created.
		assertFalse(folder.exists());
	}

	@Test
	public void shareRowsSendThePictureToInstalledAppsAndTheBottomRowToTheChooser() {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Only one share target's package is installed, so the other row has to report it missing.
		shadowOf(screen.getPackageManager()).installPackage(whatsApp);
		click(R.id.share);
		Dialog dialog = ShadowDialog.getLatestDialog();

		dialog.findViewById(R.id.wtsp_relative).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		File image = new File(folder, "image.png");
		assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared file is the fixed name image.png in the same folder, and it exists once the
		// intent is sent.
		assertTrue(image.exists());

		dialog.findViewById(R.id.fb_relative).performClick();
		assertEquals("This App is not Available", ShadowToast.getTextOfLatestToast());
		// An app that is not installed gets a toast and no intent.
		assertNull(shadowOf(screen).getNextStartedActivity());

		dialog.findViewById(R.id.bottom).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The bottom row wraps a plain send intent in the system chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void rateUsOpensTheStorePage() {
		click(R.id.rateus);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The data names the app's own package on its store page.
		assertEquals("https://play.google.com/store/apps/details?id=com.mibenex.photo", store.getDataString());
	}

	@Test
	public void moreAppsShowsNoAdAndBackClosesAndFreesThePicture() {
		Bitmap picture = MainActivity.image;
		click(R.id.moreapp);
		// More apps starts no activity and leaves the screen open.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		View shown = screen.getWindow().getDecorView();
		// The draw after back must not touch the recycled bitmap, since drawing a recycled bitmap
		// throws.
		shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
		assertNull(MainActivity.image);
		assertTrue(picture.isRecycled());
	}

	@Test
	public void withNoPictureTheScreenClosesAtOnce() {
		MainActivity.image = null;
		assertTrue(Robolectric.setupActivity(ResultScreen.class).isFinishing());
		// With no picture the screen finishes at once, but the visit still counts.
		assertEquals(1, visits());
	}
}
