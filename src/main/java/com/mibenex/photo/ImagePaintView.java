/*
 * Lets the user edit a blur effect by touch. createBlurredImage blurs the image's original bitmap
 * off the UI thread. Each draw then rebuilds a blur layer from that result, draws the stored paths
 * onto it and can clear a soft circle around the focus point. The layer is composited over the
 * original, and the result replaces image.image, which Image then draws with the current center
 * and scale. A single pointer either adds paths in image coordinates or drags the image, depending
 * on isMovable. A pinch resizes the image, or resizes the focus circle when isFocusable is set.
 * The context must be a MainViewScreen, because the constructor and the blur callback cast it.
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
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;

public class ImagePaintView extends View implements View.OnTouchListener {
	Image image;
	private float mX, mY;
	/**
	 * Minimum movement, in image pixels, before a move adds a curve segment.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	/**
	 * Counts measure passes; only the first one sets the size and the image center.
	 */
	int	count=0;
	int brushSize = 20;
	Paint clearPaint;
	Path path; 
	Context context;
	/**
	 * transBitmap holds the blur layer and transFinal holds the composite; both take the image
	 * size at construction.
	 */
	Bitmap transBitmap,transFinal;
	Canvas	transCanvas,transFinalCanvas;
	
	ProgressDialog		waitingDialog;
	int width,height;
	 Bitmap	blurredBitmap;
	 ArrayList<DrawPath> paths;
	 Paint whitePaint;
     /**
      * Focus circle radius in image pixels. It starts at 30% of the image width and follows the
      * pinch in focus mode.
      */
     float blurInitValue;
    /**
     * When true, one-finger drags move the image; when false, they add paths.
     */
    boolean isMovable;
    boolean isFocusable;
    
    int awidth,aheight;
    
    /**
     * View-side scale, copied into Image on each pinch and used to map touches into image
     * coordinates.
     */
    float scaleFactor = 1;
	public ImagePaintView(Context context, Image image) {
		super(context);
		this.context = context;
		this.image = image;
		transBitmap = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Bitmap.Config.ARGB_8888);
		transCanvas = new Canvas(transBitmap);
		
		transFinal = Bitmap.createBitmap(image.image.getWidth(), image.image.getHeight(), Bitmap.Config.ARGB_8888);
		transFinalCanvas = new Canvas(transFinal);
		setOnTouchListener(this);
		clearPaint = new Paint();
		clearPaint.setMaskFilter(new BlurMaskFilter(25f,BlurMaskFilter.Blur.NORMAL));
		clearPaint.setColor(Color.TRANSPARENT);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paths = new ArrayList<DrawPath>();
		detector = new ScaleGestureDetector(context, new ScaleListener());
		
		awidth=	((MainViewScreen)context).getWindowManager().getDefaultDisplay().getWidth();
		aheight=	((MainViewScreen)context).getWindowManager().getDefaultDisplay().getHeight();
		whitePaint = new Paint();
		 whitePaint.setStrokeWidth(8f);
		 whitePaint.setColor(Color.WHITE);
		 whitePaint.setStyle(Paint.Style.STROKE);
		 
		 blurInitValue = transFinal.getWidth()*0.3f;
		 
		 // The focus point starts at the image center, in image coordinates.
		 mX = transFinal.getWidth()*0.5f;
		mY = transFinal.getHeight()*0.5f;
			
		
	}

	boolean isTouchUp;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn until a blurred bitmap has been delivered.
		if (blurredBitmap != null) {
			
			Log.i("tag", "with "+width+" height "+ height+" cx  "+image.getCenterX() +" cy "+image.getCenterY());
		
		float cx = image.getCenterX() - (image.image.getWidth() * 0.5f * scaleFactor);
		float cy = image.getCenterY() - (image.image.getHeight() * 0.5f * scaleFactor);
		
		// transCanvas persists between frames, so it is cleared first; otherwise old circles and
		// paths would pile up.
		transCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		Log.i("tag", "isnull blured "+blurredBitmap+" transcanvaw "+transCanvas);
		if (blurredBitmap!=null) {
		transCanvas.drawBitmap(blurredBitmap,0, 0, null);
		}
		
		// Paths are replayed every frame because the layer is rebuilt from blurredBitmap each
		// time.
		for (int i = 0; i < paths.size(); i++) {
			paths.get(i).onDraw(transCanvas);
		}
		
		// clear a soft circle of the blur layer around the focus point
		if (isFocusable && (!isMovable)) {
		// CLEAR with a blur mask punches a feathered transparent hole, so the sharp original shows
		// through it.
		transCanvas.drawCircle(mX, mY, blurInitValue, clearPaint);
		if (!isTouchUp) {
			transCanvas.drawCircle(mX, mY, blurInitValue, whitePaint);
			transCanvas.drawPoint(mX, mY, whitePaint); 
		}
		}
		
		transFinalCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);

		// The original goes first and the blur layer on top; wherever the layer is transparent,
		// the original shows.
		transFinalCanvas.drawBitmap(image.originalImage,0, 0, null);
		
		transFinalCanvas.drawBitmap(transBitmap,0, 0,null);
		
		// From here on, touch mapping and Image.onDraw read the composite through image.image.
		image.image = transFinal;
		
		image.onDraw(canvas);
		
	}
		

	}

	ScaleGestureDetector detector;
	float	px, py;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getPointerCount()==1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				isTouchUp=true;
				invalidate();
				break;
			case MotionEvent.ACTION_DOWN:
				isTouchUp=false;	
				if (!isMovable) {
					path = new Path();
					path.reset();

					// Top-left corner of the scaled image on screen. Example: centerX 500, width
					// 400 and scale 2 give cx 100, so a touch at x 300 maps to (300 - 100) / 2 =
					// 100.
					float cx = image.centerX
							- (image.image.getWidth() * 0.5f * scaleFactor);
					float cy = image.centerY
							- (image.image.getHeight() * 0.5f * scaleFactor);

				
					// touch point in image coordinates
					float x = (event.getX() - cx) / scaleFactor;
					float y = (event.getY() - cy) / scaleFactor;

					path.moveTo(x, y);
					px = x;
					py = y;
					mX = x;
					mY = y;

					// Each stroke gets its own DrawPath wrapping the live path, which later moves
					// extend.
					paths.add(new DrawPath(context, path, brushSize));

				} else {
					// Seeds the drag origin so the first move does not jump.
					image.prevX = event.getX();
					image.prevY = event.getY();
				}

				// Returning true on down is what delivers the move and up events that follow.
				return true;
			case MotionEvent.ACTION_MOVE:

				float cx = image.centerX
						- (image.image.getWidth() * 0.5f * scaleFactor);
				float cy = image.centerY
						- (image.image.getHeight() * 0.5f * scaleFactor);

			
				float x = (event.getX() - cx) / scaleFactor;
				float y = (event.getY() - cy) / scaleFactor;

				
				if (!isMovable) {
					float dx = Math.abs(x - px);
					float dy = Math.abs(y - py);
					// Small jitters are ignored. Each curve ends at the midpoint of the old and
					// new points, which smooths the stroke.
					if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
						path.quadTo(px, py, (x + px) / 2, (y + py) / 2);
						px = x;
						py = y;
					}
					
				}

				else {
					// Dragging uses raw screen coordinates, because the image center is kept in
					// view space.
					image.positionX(event);
					image.positionY(event);
				}
				
				// The focus point follows the finger in every mode, in image coordinates.
				mX = x;
				mY = y;
				invalidate();
				return true;

			}

			return false;
		}
		else {
		// Scaling is done in ScaleListener; moves are consumed so the gesture continues.
		detector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			return true;
		case MotionEvent.ACTION_DOWN:
			return false;
		}
		return false;
		}
		
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Log.i("onmeasuer", "width "+MeasureSpec.getSize(widthMeasureSpec)+" height "+MeasureSpec.getSize(heightMeasureSpec) + " width actual "+awidth+" height actual "+aheight);
			    // Only the first pass sets the size and recenters the image, so later measures
			    // keep a dragged position. A spec size of zero falls back to the current size.
			    if (count==0) {	
			    	width = MeasureSpec.getSize(widthMeasureSpec) == 0 ? getWidth() : MeasureSpec
			 				.getSize(widthMeasureSpec);
			 		height = MeasureSpec.getSize(heightMeasureSpec) == 0 ? getHeight() : MeasureSpec
			 			.getSize(heightMeasureSpec);
			 		image.setCenterX(width*0.5f);
			 		image.setCenterY(height*0.5f);
				count++;
			}
			 setMeasuredDimension(width, height);
				// The superclass call runs afterwards and sets the measured size again from the
				// specs.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	@SuppressLint("NewApi")
	public Bitmap fastblur(Context context, Bitmap sentBitmap, float radius) {

		// The result goes into a mutable copy; sentBitmap is only read.
		Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

		final RenderScript rs = RenderScript.create(context);
		final Allocation input = Allocation.createFromBitmap(rs, sentBitmap,
				Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		final Allocation output = Allocation.createTyped(rs, input.getType());
		final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));

		// ScriptIntrinsicBlur accepts radii in (0, 25] only. The sliders reach 0, which blurs as
		// their next step, 0.1.
		script.setRadius(Math.max(radius, 0.1f));

		script.setInput(input);

		script.forEach(output);

		output.copyTo(bitmap);
		// Destroying the context frees its allocations and script too.
		rs.destroy();
		return bitmap;

	}
	
	void createBlurredImage(int level,final boolean addView)
	{
		
		// level/10 becomes the blur radius. Example: level 150 gives 15, so levels above 250 fall
		// out of range; fastblur takes level 0 as 1.
		float blurRadius = level/10f; 
		// The blur runs on a background thread, while the dialog and view updates run on the UI
		// thread.
		AsyncTask<Float, Void, Bitmap> task = new AsyncTask<Float, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Float... params) {
				return fastblur(context, image.originalImage	, params[0]);
			}
			@Override
			protected void onPreExecute() {
				waitingDialog = ProgressDialog.show(getContext(), "wait", "Processing");
				
			}
			@Override
			protected void onPostExecute(Bitmap result) {
			waitingDialog.dismiss();
				blurredBitmap = result;
				// When addView is set, the activity's imagePaintView is added to editorView once
				// the blur is ready.
				if (addView) {
					((MainViewScreen)context).editorView.addView(((MainViewScreen)context).imagePaintView);	
				}
				
				invalidate();
			}
			
		};
		task.execute(blurRadius);		
		
	}
	protected int getBrushSize() {
		return brushSize;
	}
	protected void setBrushSize(int brushSize) {
		this.brushSize = brushSize;
	}
	
	/**
	 * A pinch scales the image, keeping the scale in both this view and Image, or scales the focus
	 * radius in focus mode. Example: a factor of 1.2 turns radius 90 into 108.
	 */
	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if(!isFocusable)
			{
			scaleFactor *= detector.getScaleFactor();
			image.setScaleFactor(scaleFactor);
			}
			else {
				blurInitValue *= detector.getScaleFactor();
			}
			invalidate();
			return true;
		}
	}
	
	/**
	 * Shows the given bitmap and makes this view the only child of editorView. Once a blur exists,
	 * the next draw replaces image.image with the composite again.
	 */
	void setFocusView(Bitmap focusBlurred)
	{
		image.image=focusBlurred;
		((MainViewScreen)context).editorView.removeAllViews();
		((MainViewScreen)context).editorView.addView(this);
		invalidate();
		
	}
}
