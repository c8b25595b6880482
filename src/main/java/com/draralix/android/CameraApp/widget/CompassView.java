/*
 * Draws a compass bitmap rotated against the current bearing and centred in the view. setBearing
 * stores a new bearing and invalidates the view, so onDraw redraws with it. The paint is static,
 * so every instance shares it.
 */
package com.draralix.android.CameraApp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.draralix.android.PsychedelicCamera.R;

public class CompassView extends View {

	private double bearing;
	private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix;
	private Bitmap compassBitmap;
	private int measuredWidth = 0, measuredHeight = 0;

	public CompassView(Context context) {
		super(context);
		initCompass();
	}

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 initCompass();
	}

	private void initCompass() {
		matrix = new Matrix();
		compassBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.compass);
	}

	public void setBearing(double bear) {
		bearing = bear;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view takes exactly the size offered by each measure spec, ignoring the bitmap's own
		// size.
		measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// These are half the bitmap's width and height, used as the pivot for rotation.
		final int bitmapW = compassBitmap.getWidth() / 2;
		final int bitmapH = compassBitmap.getHeight() / 2;
		final int compassCX = measuredWidth / 2;
		final int compassCY = measuredHeight / 2;
		// The bitmap counter-rotates by the bearing, truncated to whole degrees, so a bearing of
		// 90.6 gives 269.
		final int bearingInt = (int) (360 - bearing);

		matrix.reset();
		matrix.setRotate(bearingInt, bitmapW  , bitmapH );
		// Rotation happens about the bitmap centre first, then the translation moves that centre
		// onto the view centre.
		matrix.postTranslate(compassCX - bitmapW   , compassCY - bitmapH);
		canvas.drawBitmap(compassBitmap, matrix, paint);
	}
}
