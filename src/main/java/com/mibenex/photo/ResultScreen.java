/*
 * Shows the finished bitmap handed over through the static MainActivity.image and lets the user
 * save it as a PNG, share it, rate the app or open an ad. onCreate takes the bitmap, builds the
 * save path under external storage and counts visits in the "rate" preferences. save and share
 * both go through saveBitmapToSDCard, which writes at most once per screen to a time-stamped name,
 * after which the media scanner is told about the file. The social buttons live in a dialog built
 * by sharing(), whose views route back to the same onClick. Leaving, by back or otherwise, goes
 * through finish, which recycles the shared bitmap.
 */
package com.mibenex.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ResultScreen extends AdScreen implements View.OnClickListener{
 
	
	ImageView result;
	ShareShot shareshot;
	/**
	 * Root of external storage plus a slash; onCreate appends the app name and another slash, so
	 * every path built from it after onCreate points into that app folder.
	 */
	String local_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	File imagefile;
	int width;
	Bitmap finalImage;
	String file_name;
	/**
	 * True once the current file_name has been written; save and share then reuse that file
	 * instead of writing it again.
	 */
	boolean saved;
	int resultCount;
	boolean showFatify = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.resultscreen);
		
		 nativeAdContainer = (ViewGroup) findViewById(R.id.adView);
         createAndLoadFBCustomNativeAd(false);
         loadIconad(R.id.iconad);
		width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		RelativeLayout header = (RelativeLayout)findViewById(R.id.header);
        // The header takes 7.3029% of the screen height, e.g. a 1920-pixel-high display gives
        // (int)140.2 = 140 pixels.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, (int)(height * 0.073029f));
        header.setLayoutParams(relativeParams);
		local_path += getResources().getString(R.string.app_name) + "/";
		// Fixed file that the social share buttons send; it is not the file that save() writes.
		imagefile = new File(local_path + "image.png");
		width = getWindowManager().getDefaultDisplay().getWidth();
		// One name per screen instance from the current time in milliseconds, so repeated saves on
		// this screen go to the same file while a later screen gets a new one.
		file_name = System.currentTimeMillis() + ".png";
		result = (ImageView) findViewById(R.id.imageView1);
		finalImage = MainActivity.image;
		// Without a bitmap there is nothing to show, so the screen closes at once and no buttons
		// are wired.
		if (finalImage == null) {
			finish();
		} else {
			
			result.setImageBitmap(finalImage);
			ImageButton save = (ImageButton) findViewById(R.id.save);
			ImageButton share = (ImageButton) findViewById(R.id.share);
			ImageButton rateUs = (ImageButton) findViewById(R.id.rateus);
			ImageButton moreApp = (ImageButton) findViewById(R.id.moreapp);
			share.setOnClickListener(this);
			save.setOnClickListener(this);
			rateUs.setOnClickListener(this);
			moreApp.setOnClickListener(this);
			SharedPreferences sharedPref = getSharedPreferences("rate", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Increments the visit counter and commits synchronously before reading it back, so
			// resultCount sees the new value: a stored 3 becomes 4.
			editor.putInt("resultcount", (sharedPref.getInt("resultcount", 0) + 1));
			editor.commit();
			resultCount = sharedPref.getInt("resultcount", 0);
			Log.d("check", "result count "+resultCount);
			
		}
	}

	/**
	 * Recycles both the static MainActivity.image and finalImage, which onCreate takes from that
	 * static. The static is nulled so the next ResultScreen finishes at once instead of drawing a
	 * recycled bitmap. The picture is taken off the screen first, so a redraw during the exit draws
	 * nothing rather than a recycled bitmap.
	 */
	public void finish() {
		super.finish();
		result.setImageDrawable(null);
		if (MainActivity.image != null) {
			MainActivity.image.recycle();
			MainActivity.image = null;
		}
		if (finalImage != null) {
			finalImage.recycle();
			finalImage = null;
		}
	}

	

	/**
	 * Returns a copy with 12-pixel rounded corners, or null for a null input. An opaque rounded
	 * rectangle is drawn first; SRC_IN then keeps the source bitmap's pixels only where that
	 * rectangle left alpha, so the corners stay transparent.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if(bitmap != null) {
			output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff424242;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);
			final float roundPx = 12;

			paint.setAntiAlias(true);
			// Clears the new bitmap to fully transparent so the corners outside the rounded
			// rectangle keep zero alpha.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
		} 
		return output;
	}

	/**
	 * Writes the image only if this screen has not written it yet; on later presses the same file
	 * is rescanned and the success toast shown again.
	 */
	void save() {
		if(!saved) {
			saved = saveBitmapToSDCard(finalImage);
		}
		if (saved) {
			scanNewImageAdded();
			Toast.makeText(ResultScreen.this,
					"Image Saved to SD Card in "+getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// With no card, saveBitmapToSDCard has already asked for one.
			Toast.makeText(ResultScreen.this, "Could not save the image", Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// Back does not simply close: tryAgain may show an interstitial first, then finishes.
		tryAgain();
	}
	
	/**
	 * Reads the flag that the rating and feedback buttons of showRateOption set; it defaults to
	 * false.
	 */
	boolean isRated() {
		SharedPreferences sharedPref = getSharedPreferences(
			"rate", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("rate", false);
	}
	
	/**
	 * Stores the flag with a synchronous commit, in the same preferences file that holds the visit
	 * counter.
	 */
	void rated(boolean rated) {
		SharedPreferences prefs = getSharedPreferences("rate", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("rate", rated);
		ed.commit();
	}
	
	
	/**
	 * The dialog is not cancelable, so it can only be left through its three buttons. The store
	 * and feedback buttons both record rated(true); Cancel leaves the flag as it was.
	 */
	void showRateOption() {
		Log.d("check", "ShowRateOption");
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("Rate This App");
		builder.setMessage("If you like the application please rate us 5 Star in the market")
		.setCancelable(false)
		.setNegativeButton("Rate 5 Star",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				// rate or review the app
				final Uri marketUri = Uri.parse(String.format("market://details?id=%s",getPackageName()));
				final Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(marketUri);
				startActivity(marketIntent);
				dialog.cancel();
				rated(true);
			}
		}).setNeutralButton("Need Work", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Toast.makeText(ResultScreen.this, "Thanks for your Feedback", Toast.LENGTH_SHORT).show();
				rated(true);
			}
		}).setPositiveButton("Cancel",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				// cancel the dialog
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns true only when storage is mounted and compress reports success. The folder is
	 * created if missing, the stream is closed by try-with-resources even on failure, and any
	 * exception, including one from a null img, yields false.
	 */
	boolean saveBitmapToSDCard(Bitmap img) {
		boolean saved;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(local_path);
			if (!dir.exists())
				dir.mkdirs();

			try (FileOutputStream out = new FileOutputStream(local_path + file_name)) {
				saved = img.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				saved = false;
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			} catch (Exception e) {
				e.printStackTrace();
				saved = false;
			}
		} else {
			// save() relies on this toast and shows none of its own when storage is not mounted.
			Toast.makeText(ResultScreen.this, "Please insert SD Card",
					Toast.LENGTH_LONG).show();
			saved = false;
		}
		return saved;
	}

	@Override
	public void onClick(View v) {

		// Serves both the screen's four buttons and the views of the share dialog built in
		// sharing().
		switch (v.getId()) {

		case R.id.save:
				save();
				
			break;

		case R.id.rateus:
			Intent rateintent = new Intent(Intent.ACTION_VIEW);
			rateintent.setData(Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ getPackageName()));
			startActivity(rateintent);
			break;
			
		case R.id.share :
			sharing();
			break;
		case R.id.moreapp:
			// Prefers the moreapp ad, falls back to the Facebook interstitial and reloads that one
			// after showing it; with neither loaded the tap does nothing.
			if (moreapp != null && moreapp.isAdLoaded()) {
				moreapp.show();
			} else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
				fbInterstitialAd.show();
				loadFBInterstitialAd();			
				}	        
			break;
		// These ids get this listener only in sharing(), after shareshot has been assigned, so
		// shareshot is set when these cases run. Each sends imagefile to one app or shows a toast
		// when that app is missing.
		case R.id.fb_relative:
			if(shareshot.isAppAvailable(ShareShot.EnumSocial.FACEBOOK)) {
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, ShareShot.EnumSocial.FACEBOOK);
			} else {
				Toast.makeText(this, "This App is not Available", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.gp_relative:
			if(shareshot.isAppAvailable(ShareShot.EnumSocial.GOOGLE_PLUS)) {
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, ShareShot.EnumSocial.GOOGLE_PLUS);
			} else {
				Toast.makeText(this, "This App is not Available", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.insta_relative:
			if(shareshot.isAppAvailable(ShareShot.EnumSocial.INSTAGRAM)) {
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, ShareShot.EnumSocial.INSTAGRAM);
			} else {
				Toast.makeText(this, "This App is not Available", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.wtsp_relative:
			if(shareshot.isAppAvailable(ShareShot.EnumSocial.WHATS_APP)) {
				shareshot.shareToApp("BlurImage", "From Photo Blur", imagefile, ShareShot.EnumSocial.WHATS_APP);
			} else {
				Toast.makeText(this, "This App is not Available", Toast.LENGTH_LONG).show();
			}
			Log.i("share", "file path"+imagefile.getAbsolutePath() + " is null " + (imagefile == null ? false : true));
			break;	
		// The dialog's bottom area falls back to the generic chooser in share().
		case R.id.bottom :
			share();
			break;	
			
		}
	}

	

	/**
	 * The Facebook interstitial is preferred over the AdMob one; whichever is shown is reloaded,
	 * and the screen finishes in every branch.
	 */
	void tryAgain() {
		Log.d("check", "is rated "+isRated());
		
		if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
				fbInterstitialAd.show();
				loadFBInterstitialAd();
				finish();			
			} else if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
				loadAdmobInterstitial();
				finish();
			} else finish();
	}
	
	/**
	 * The chooser gets a file Uri for local_path plus file_name, so the file must exist first; it
	 * is written at most once per screen, then scanned and offered to any app accepting images.
	 */
	void share() {
		if(!saved) {
			saved = saveBitmapToSDCard(finalImage);
		}
		if(!saved) {
			Toast.makeText(this, "Could not save to temporary location...\nPlease insert SD card", Toast.LENGTH_SHORT).show();
		} else {
			scanNewImageAdded();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");

			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(local_path, file_name )));
			share.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(share, "Choose"));
		}
	}

	/**
	 * The anonymous client's field is initialized before its instance block runs, since both
	 * appear in that order, so connect() has a connection to call. The scan starts once connected,
	 * and the connection is dropped when the scan reports back.
	 */
	private void scanNewImageAdded() {
		new MediaScannerConnection.MediaScannerConnectionClient() {
			MediaScannerConnection con = new MediaScannerConnection(getApplicationContext(), this);
			{
				con.connect();
			}
			@Override
			public void onMediaScannerConnected() {
				con.scanFile(local_path + file_name , "image/png");
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				con.disconnect();
			}

		};
	}
	/**
	 * Makes the dialog background transparent and sets its width to four fifths of the screen,
	 * e.g. 1080 pixels gives 864, with the height following the content.
	 */
	public void setDialogProperties(Dialog dialog)
    {
            int width = getResources().getDisplayMetrics().widthPixels;
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setLayout(((4*width)/5), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
	/**
	 * Builds the social share dialog; shareshot is created before any listener is registered, so
	 * the social cases in onClick can use it.
	 */
	void sharing() {
		
		shareshot = new ShareShot(this);
		Sharing sharing = new Sharing(this, shareshot);
		sharing.saveBitmapToSDCard(MainActivity.image,getResources().getString(R.string.app_name), "image");
		
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sharelayout);
		setDialogProperties(dialog);
		// Touches outside the dialog do not dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		RelativeLayout fb,gplus,insta,whatsapp,bottomRelative;
		fb = (RelativeLayout)dialog.findViewById(R.id.fb_relative);
		insta = (RelativeLayout)dialog.findViewById(R.id.insta_relative);
		gplus = (RelativeLayout)dialog.findViewById(R.id.gp_relative);
		whatsapp = (RelativeLayout)dialog.findViewById(R.id.wtsp_relative);
		bottomRelative = (RelativeLayout)dialog.findViewById(R.id.bottom);
		bottomRelative.setOnClickListener(this);
		Log.i("share", Boolean.toString(shareshot.isAppAvailable(ShareShot.EnumSocial.WHATS_APP)));
		
		// Each social view is checked for null, so a layout lacking one of them still works; every
		// registered view routes its click to this screen's onClick.
		if(fb!=null)
			fb.setOnClickListener(this);
		if(insta!=null)
			insta.setOnClickListener(this);
		if(gplus!=null)
			gplus.setOnClickListener(this);
		if(whatsapp!=null) 
			whatsapp.setOnClickListener(this);
		dialog.show();
				
	}

}
