package com.mibenex.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the picture that ShareShot then sends. */
public class Sharing {

	Context context;
	ShareShot shareShot;

	public Sharing(Context context, ShareShot shareShot) {
		this.context = context;
		this.shareShot = shareShot;
	}

	/**
	 * Writes bitmap as external storage/folder/name.png and says whether it did. Nothing is written
	 * when external storage is not mounted.
	 */
	public boolean saveBitmapToSDCard(Bitmap bitmap, String folder, String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
