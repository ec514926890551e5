package com.mibenex.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start: picks a photo with the system picker, scales it to fit the screen and opens the
 * editor on it.
 */
public class MainActivity extends Activity {

	/** The picture handed on from the start to the editor, and from the editor to the result. */
	public static Bitmap image;
	static final int PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves this screen as it is.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap picked = null;
		try (InputStream in = getContentResolver().openInputStream(data.getData())) {
			picked = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (picked == null) {
			Toast.makeText(this, "Could not open this picture", Toast.LENGTH_SHORT).show();
			return;
		}
		// Scaled to fit the screen, keeping its aspect.
		float scale = Math.min((float) getWindowManager().getDefaultDisplay().getWidth() / picked.getWidth(),
				(float) getWindowManager().getDefaultDisplay().getHeight() / picked.getHeight());
		image = Bitmap.createScaledBitmap(picked, Math.max(1, Math.round(picked.getWidth() * scale)),
				Math.max(1, Math.round(picked.getHeight() * scale)), true);
		startActivity(new Intent(this, MainViewScreen.class));
	}
}
