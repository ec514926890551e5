package com.mibenex.photo;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * One finger stroke of ImagePaintView. Drawn on the blur layer, it clears that layer along its
 * path, brushSize wide with a soft edge a quarter of that, so the sharp original shows through.
 */
public class DrawPath {

	Path path;
	Paint paint;

	public DrawPath(Context context, Path path, int brushSize) {
		this.path = path;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(brushSize);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.TRANSPARENT);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// A blur mask needs a radius above 0, and the brush-size slider starts at 0.
		paint.setMaskFilter(new BlurMaskFilter(Math.max(1f, brushSize / 4f), BlurMaskFilter.Blur.NORMAL));
	}

	void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
