/*
 * Sends a picture file to one chosen social app. EnumSocial ties each app to its package name,
 * isAppAvailable asks the package manager whether that package is installed, and shareToApp sends
 * an image intent bound to that package.
 */
package com.mibenex.photo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/** Shares a picture file straight to one social app. */
public class ShareShot {

	/**
	 * Each constant's package name is both the installed-app lookup key and the intent's target.
	 */
	public enum EnumSocial {
		FACEBOOK("com.facebook.katana"), GOOGLE_PLUS("com.google.android.apps.plus"),
		INSTAGRAM("com.instagram.android"), WHATS_APP("com.whatsapp");

		final String packageName;

		EnumSocial(String packageName) {
			this.packageName = packageName;
		}
	}

	Activity activity;

	public ShareShot(Activity activity) {
		this.activity = activity;
	}

	/** Whether the app's package is installed. */
	public boolean isAppAvailable(EnumSocial app) {
		try {
			// Flags 0 asks for no extra detail; only whether the lookup throws matters.
			activity.getPackageManager().getPackageInfo(app.packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void shareToApp(String subject, String text, File file, EnumSocial app) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		// Binding the intent to one package skips the chooser, and with no such package installed
		// startActivity throws ActivityNotFoundException, so callers check isAppAvailable first.
		share.setPackage(app.packageName);
		share.putExtra(Intent.EXTRA_SUBJECT, subject);
		share.putExtra(Intent.EXTRA_TEXT, text);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		activity.startActivity(share);
	}
}
