/*
 * Holds a bitmap together with its on-screen center and scale, and draws it, hit-tests it and
 * drags it. originalImage is a mutable ARGB_8888 copy taken at construction and is not changed
 * here, while the image field can be swapped by callers for a processed bitmap. isImageTouch
 * stores the touch as prevX and prevY. positionX and positionY then measure each drag from that
 * point, so prevX and prevY must be set before a drag starts.
 */
package com.mibenex.photo;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

public class Image {

	Bitmap image,originalImage;
	float centerX = 0.5f;
	float centerY = 0.5f;
	float scaleFactor = 1f;
	/**
	 * Last pointer position, used as the origin of the next drag delta.
	 */
	float prevX, prevY;
	Paint whitePaint;
	float	blurInitValue=70f;
	Bitmap pb;
	Paint maskPaint;
	Canvas pbca;
	Bitmap transParent;
	Canvas transCanvas;
	
	public Image(Bitmap image, float x, float y) {
		centerX = x;
		centerY = y;
		this.image = image;
		originalImage = image.copy(Bitmap.Config.ARGB_8888, true);
			 
		pb = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
		
		transParent = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
		transCanvas = new Canvas(transParent);
		pbca = new Canvas(pb);
		
		maskPaint = new Paint();
	  maskPaint.setColor(Color.TRANSPARENT);
	  maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	  maskPaint.setMaskFilter(new BlurMaskFilter(25f,BlurMaskFilter.Blur.NORMAL));
	  
		whitePaint = new Paint();
		 whitePaint.setStrokeWidth(8f);
		 whitePaint.setColor(Color.WHITE);
		 whitePaint.setStyle(Paint.Style.STROKE);

	}

	boolean isImageTouch(int touchedX, int touchedY) {
		double left, right, top, bottom;

		// Bounds of the scaled image around its center. Example: width 200, scale 1.5 and centerX
		// 400 give left 250 and right 550.
		left = centerX - ((image.getWidth() * scaleFactor) / 2);
		right = centerX + ((image.getWidth() * scaleFactor) / 2);
		top = centerY - ((image.getHeight() * scaleFactor) / 2);
		bottom = centerY + ((image.getHeight() * scaleFactor) / 2);

		// Edges count as inside, and a hit also seeds the drag origin.
		if ((left <= touchedX) && (touchedX <= right) && (top <= touchedY)
				&& touchedY <= bottom) {
			prevX = touchedX;
			prevY = touchedY;
			
			return true;
		}
		return false;
	}
	void onDraw(Canvas canvas)
	{
		
		canvas.save();
		// Scaling about the center keeps the image centered while it resizes, so the bitmap is
		// drawn at its unscaled top-left offset.
		canvas.scale(scaleFactor, scaleFactor, centerX, centerY);
		canvas.drawBitmap(image, centerX-image.getWidth()*0.5f,
				 centerY -  image.getHeight()*0.5f, null);
		canvas.restore();
		
		
	}
	
	void onDrawWithBlurEffect(Canvas canvas,int fx,int fy,boolean touchUp)
	{
		
		// Drawn unscaled, ignoring scaleFactor. While the finger is down, a 60-pixel ring and a
		// dot mark the point.
		canvas.drawBitmap(image, centerX-image.getWidth()*0.5f,
				 centerY -  image.getHeight()*0.5f, null);
		if (!touchUp) {
	
			canvas.drawCircle(fx	, fy, 60f, whitePaint);
			canvas.drawPoint(fx	,  fy, whitePaint);
		
		}
		
	}
	void positionX(MotionEvent event)
	{
		float x = event.getX();
		// Moves the center by the pointer's movement since the last event. Example: prevX 100 and
		// x 130 give dx -30, so centerX grows by 30.
		float dx = prevX -x;
		centerX = centerX -dx;
		prevX= x;
	}
	void positionY(MotionEvent event)
	{
		float y = event.getY();
		float dy = prevY -y;
		centerY = centerY -dy;
		prevY= y;
	}
	protected float getCenterX() {
		return centerX;
	}

	protected void setCenterX(float centerX) {
		this.centerX = centerX;
	}

	protected float getCenterY() {
		return centerY;
	}

	protected void setCenterY(float centerY) {
		this.centerY = centerY;
	}

	protected float getScaleFactor() {
		return scaleFactor;
	}

	protected void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	
	float getHypo()
	{
		// Half the diagonal, which is the distance from the center to a corner. For a 96x72 image,
		// the square root of 48² plus 36² gives 60.
		return (float)Math.sqrt((image.getWidth()*0.5)*(image.getWidth()*0.5)+(image.getHeight()*0.5)*(image.getHeight()*0.5));
	}
	
	// distance of (x, y) from the image's top-left corner
	float	getRadius(int 	x,int	y)
	{
		// Uses the unscaled width and height, so the corner matches the drawn image only at
		// scaleFactor 1.
		return	(float)Math.sqrt((x-(centerX-image.getWidth()*0.5))*(x-(centerX-image.getWidth()*0.5))+(y-(centerY-image.getHeight()*0.5))*(y-(centerY-image.getHeight()*0.5)));
		
	}
}
