/*
 * Shows a movable, pinch-scalable image on a white background and applies blur effects to it off
 * the UI thread. A one-finger drag moves the image through Image unless blur-focus mode is on. In
 * that mode the finger sets a focus point, and lifting it blurs the image with RenderScript, then
 * draws the sharp original back around that point through two scratch bitmaps. Two-finger gestures
 * go to a ScaleGestureDetector that multiplies a shared scale factor. The smart and radial blurs
 * run JH Labs filters on a pixel array in an AsyncTask and give the result to this view and to the
 * hosting MainViewScreen's paint view, whose settings they read by casting the context.
 */
package com.mibenex.photo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jabistudio.androidjhlabs.filter.MotionBlurOp;
import com.jabistudio.androidjhlabs.filter.SmartBlurFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

public class MainView extends View implements View.OnTouchListener {
	/**
	 * count gates the re-centring in onMeasure: while it stays 0, each measure pass puts the image
	 * centre back at the middle of the view.
	 */
	int width, height, count = 0;
	boolean isImageTouch;
	Image image;
	Context context;
	boolean touchUp;
	/**
	 * Focus point in view coordinates, taken from the latest touch while setBlurFocus is on.
	 */
	int x, y;
	/**
	 * Blur-focus mode flag; onTouch clears it on every single-finger ACTION_UP, so each focus blur
	 * takes one fresh activation.
	 */
	boolean setBlurFocus;
	float scaleFactor = 1.0f;
	ScaleGestureDetector scaleGestureDetector;
	ProgressDialog waitingDialog;
	Bitmap bit;
	Bitmap blurBitmap;
	Bitmap mFilterBitmap = null;
	SmartBlurFilter filter = new SmartBlurFilter();
	MotionBlurOp motionfilter = new MotionBlurOp();
	int[] mColors = null;
	Bitmap transBitmap;
	Bitmap transBitmap2;
	Paint paint;
	/**
	 * canvas2 draws into transBitmap2 (the masked blurred layer) and canvas into transBitmap (the
	 * final composite that createRadiusBlur returns).
	 */
	Canvas canvas2;
	Canvas canvas;

	public MainView(Context context, Image image) {
		super(context);
		this.context = context;
		this.image = image;
		setOnTouchListener(this);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Both scratch bitmaps take the size image.image has now; createRadiusBlur draws full-size
		// bitmaps into them at the origin, so later images larger than this are clipped.
		transBitmap = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Bitmap.Config.ARGB_8888);
		transBitmap2 = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Bitmap.Config.ARGB_8888);
		canvas2 = new Canvas(transBitmap2);
		canvas = new Canvas(transBitmap);
	}

	/**
	 * The canvas parameter hides the field of the same name, so drawing here never touches
	 * transBitmap.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		if (image != null) {
			if (!setBlurFocus) {
				image.onDraw(canvas);
			} else {
				image.onDrawWithBlurEffect(canvas, x, y, touchUp);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int CalculatedWidth, CalculatedHeight;
		// A size of 0 from the spec falls back to the view's current size instead of measuring to
		// nothing.
		if (MeasureSpec.getSize(widthMeasureSpec) == 0) {
			CalculatedWidth = this.getWidth();
		} else {
			CalculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
		}
		if (MeasureSpec.getSize(heightMeasureSpec) == 0) {
			CalculatedHeight = this.getHeight();
		} else {
			CalculatedHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		if (count == 0) {
			width = CalculatedWidth;
			height = CalculatedHeight;
			image.setCenterX((int) (CalculatedWidth * .5f));
			image.setCenterY((int) (CalculatedHeight * .5f));
		}
		this.setMeasuredDimension(CalculatedWidth, CalculatedHeight);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onTouch(View v, MotionEvent event) {
		// Only single-pointer events move the image or set the focus point; any other pointer
		// count goes to the scale detector below.
		if (event.getPointerCount() == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (isImageTouch && !setBlurFocus) {
					image.positionX(event);
					image.positionY(event);
				}
				if (setBlurFocus) {
					x = (int) event.getX();
					y = (int) event.getY();
				}
				invalidate();
				return true;

			}
			// Returning false when the image is missed and blur focus is off leaves the gesture
			// unclaimed, so this view is not sent its moves or its up.
			case MotionEvent.ACTION_DOWN: {
				touchUp = false;
				if (image.isImageTouch((int) event.getX(), (int) event.getY()) && !setBlurFocus) {
					isImageTouch = true;
					return true;
				}
				if (setBlurFocus) {
					x = (int) event.getX();
					y = (int) event.getY();
					return true;
				} else {
					return false;
				}

			}
			case MotionEvent.ACTION_UP: {
				touchUp = true;
				isImageTouch = false;
				// The blur reads simpleBlurValue from the host screen, and its result arrives
				// later in onPostExecute. Until then the plain image stays on screen, because
				// setBlurFocus is cleared before the redraw runs.
				if (setBlurFocus) {
					createBlurredImage(((MainViewScreen) context).simpleBlurValue, image.image, image.getRadius(x, y));
				}
				invalidate();
				setBlurFocus = false;
				break;

			}
			}
		} else {
			// Move and down are claimed so the detector keeps getting the whole pinch.
			scaleGestureDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				return true;
			}
			case MotionEvent.ACTION_DOWN: {
				return true;

			}
			case MotionEvent.ACTION_UP: {
				return false;

			}
			}
		}
		return false;
	}

	void createBlurredImage(int progress) {
		// The slider step maps to a blur radius in tenths, e.g. progress 50 gives radius 5.0.
		float blurRadius = progress / 10.0f;
		AsyncTask<Float, Void, Bitmap> task = new AsyncTask<Float, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Float... params) {

				// Starting from originalImage each time keeps repeated calls from stacking blur on
				// blur.
				return fastblur(context, image.originalImage, params[0]);
			}

			@Override
			protected void onPreExecute() {
				waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				waitingDialog.dismiss();
				image.image = result;
				invalidate();
			}
		};
		task.execute(blurRadius);
	}

	/**
	 * Blurs original in the background, then createFocusEffect brings back the sharp pixels around
	 * (x, y). The composite replaces image.image only when the task ends, long after this method
	 * returns.
	 */
	Bitmap createBlurredImage(int progress, final Bitmap original, float radius) {
		Log.i("tag", "createBlurredImage called radius " + radius);
		// ScriptIntrinsicBlur accepts radii above 0 and at most 25, so progress must stay at most
		// 250; fastblur takes progress 0 as 1.
		final float blurRadius = progress / 10.0f;
		AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Bitmap... params) {

				return fastblur(context, params[0], blurRadius);
			}

			@Override
			protected void onPreExecute() {
				waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				image.image = createFocusEffect(result);
				invalidate();
				waitingDialog.dismiss();
			}
		};
		task.execute(original);
		return bit;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public Bitmap fastblur(Context context, Bitmap sentBitmap, float radius) {
		// The mutable copy receives the result, so the source bitmap is left unchanged.
		Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		RenderScript rs = RenderScript.create(context);
		Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
				Allocation.USAGE_SCRIPT);
		Allocation output = Allocation.createTyped(rs, input.getType());
		// U8_4 is one byte per channel across four channels, which matches ARGB_8888 bitmaps.
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		// A slider at 0 blurs as its next step, 0.1, since radius 0 is out of range.
		script.setRadius(Math.max(radius, 0.1f));
		script.setInput(input);
		script.forEach(output);
		output.copyTo(bitmap);
		// Destroying the context frees its allocations and script too.
		rs.destroy();
		return bitmap;
	}

	/**
	 * Builds a paint that erases the blurred layer where the gradient is opaque. Because of the
	 * mirror, the layer stays only near the gradient radius and sharp original shows through
	 * elsewhere inside the circle.
	 */
	Bitmap createFocusEffect(Bitmap shadowBitmap) {
		Bitmap pureBitmap = image.originalImage.copy(Bitmap.Config.ARGB_8888, true);
		// The gradient runs from opaque at the touch point to transparent at the radius. Past the
		// radius, MIRROR reflects it, so alpha climbs back to opaque by twice the radius. Its centre
		// is in bitmap coordinates, as is the circle that createRadiusBlur draws with it.
		RadialGradient gradient = new RadialGradient
			    (x - (image.centerX - image.image.getWidth() * .5f), y - (image.centerY - image.image.getHeight() * .5f),
			    image.getRadius(x, y), 0xff000000,
			    0x00000000, Shader.TileMode.MIRROR);
		paint = new Paint();
		paint.setShader(gradient);
		// DST_OUT scales the destination's alpha by one minus the source alpha, so opaque gradient
		// pixels cut holes in the blurred layer rather than painting black.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setColor(0xff000000);
		// A 25-pixel normal mask blur softens the edge of the circle so the cut-out has no hard
		// rim.
		paint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.NORMAL));
		
		return createRadiusBlur(pureBitmap,shadowBitmap,paint);
	}

	Bitmap createRadiusBlur(Bitmap pureBit,Bitmap shadowBit,Paint maskPaint){
		
		blurBitmap = shadowBit;
		// Clearing first stops the previous focus effect from showing through the new one.
		canvas2.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas2.drawBitmap(shadowBit, 0, 0, null);
		float left = image.centerX - (image.image.getWidth() * .5f);
		float top = image.centerY - (image.image.getHeight() * .5f);
		// The circle bounds the erased area. Its radius is half the scratch width times the pinch
		// scale, e.g. width 800 at scale 1.5 gives 600.
		canvas2.drawCircle(x - left, y - top, transBitmap2.getWidth() * .5f * scaleFactor, maskPaint);
			
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// The sharp original goes underneath and the holed blurred layer on top. The returned
		// transBitmap is the same object on every call, so it is overwritten each time.
		canvas.drawBitmap(pureBit, 0, 0, new Paint());
		canvas.drawBitmap(transBitmap2, 0, 0, null);  
		return transBitmap;		
	}
	
	
	void showSmartBlur(final Bitmap originalBitmap, final boolean addView) {
		// The pixels are read on the UI thread before the task starts. The filter then replaces
		// mColors with its output, so afterwards the field holds the filtered pixels.
		mColors = AndroidUtils.bitmapToIntArray(originalBitmap);
		AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
			}

			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				// The fixed radius of 50 sets the area the smart blur samples; only the threshold
				// comes from the host screen.
				filter.setRadius(50);

				filter.setThreshold(((MainViewScreen) context).smartBlurValue);
				mColors = filter.filter(mColors, originalBitmap.getWidth(), originalBitmap.getHeight());

				return Bitmap.createBitmap(mColors, 0, originalBitmap.getWidth(), originalBitmap.getWidth(),
						originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				// Only one filtered bitmap is kept. The previous one is still on screen until the
				// lines below replace it, so it is recycled here on the UI thread, not in the
				// background.
				if (mFilterBitmap != null) {
					mFilterBitmap.recycle();
				}
				mFilterBitmap = result;
				image.image = result;
				invalidate();
				waitingDialog.dismiss();
				// With addView the editor area is emptied and shows the paint view; otherwise the
				// paint view, assumed already shown, just gets the new bitmap and redraws.
				if (addView) {
					((MainViewScreen) context).imagePaintView.blurredBitmap = result;
					((MainViewScreen) context).editorView.removeAllViews();
					((MainViewScreen) context).editorView.addView(((MainViewScreen) context).imagePaintView);
					((MainViewScreen) context).imagePaintView.invalidate();
					invalidate();
				} else {
					((MainViewScreen) context).imagePaintView.blurredBitmap = result;
					((MainViewScreen) context).imagePaintView.invalidate();
					invalidate();
				}

			}
		};
		task.execute(originalBitmap);
	}

	/**
	 * The returned bitmap is the image from before this call, because execute returns at once and
	 * the filtered result replaces image.image only in onPostExecute.
	 */
	Bitmap showRadialBlur(final Bitmap originalBitmap, final boolean addView) {
		mColors = AndroidUtils.bitmapToIntArray(originalBitmap);
		AsyncTask<Bitmap, Void, Bitmap> task = new AsyncTask<Bitmap, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
			}

			@Override
			protected Bitmap doInBackground(Bitmap... params) {
				// Centre at the image middle with zero angle, distance and zoom, so only rotation
				// about the centre blurs, set by radialBlurValue.
				motionfilter.setCentreX(0.5f);
				motionfilter.setCentreY(0.5f);
				motionfilter.setAngle(0.0f);
				motionfilter.setDistance(0.0f);
				motionfilter.setRotation(((MainViewScreen) context).radialBlurValue);
				motionfilter.setZoom(0.0f);
				mColors = motionfilter.filter(mColors, originalBitmap.getWidth(), originalBitmap.getHeight());

				return Bitmap.createBitmap(mColors, 0, originalBitmap.getWidth(), originalBitmap.getWidth(),
						originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (mFilterBitmap != null) {
					mFilterBitmap.recycle();
				}
				mFilterBitmap = result;
				image.image = result;
				invalidate();
				waitingDialog.dismiss();
				if (addView) {
					((MainViewScreen) context).imagePaintView.blurredBitmap = result;
					((MainViewScreen) context).editorView.removeAllViews();
					((MainViewScreen) context).editorView.addView(((MainViewScreen) context).imagePaintView);
					((MainViewScreen) context).imagePaintView.invalidate();
					invalidate();
				} else {
					((MainViewScreen) context).imagePaintView.blurredBitmap = result;
					((MainViewScreen) context).imagePaintView.invalidate();
					invalidate();
				}

			}
		};

		task.execute(originalBitmap);
		return image.image;

	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor builds up over each pinch step, e.g. 1.0 then steps of 1.2 and 0.9 give
			// 1.08. It also sets the focus circle's size in createRadiusBlur.
			scaleFactor *= detector.getScaleFactor();
			image.setScaleFactor(scaleFactor);
			invalidate();
			return true;
		}
	}

}
