package com.mibenex.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test of a job: {@code mvn -B test -Dtest=Launch -Dphoto=<image file>}
 * starts MainActivity, answers its picker with that file, lets MainViewScreen open, writes what
 * the screen shows to target/screen.png and prints the activity on top.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		MainActivity start = Robolectric.setupActivity(MainActivity.class);
		start.findViewById(R.id.pick).performClick();
		Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
		Uri photo = Uri.fromFile(new File(System.getProperty("photo")));
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Activity top = Robolectric.buildActivity(MainViewScreen.class, shadowOf(start).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = top.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("On top: " + top.getClass().getName());
	}
}
