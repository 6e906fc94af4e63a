package com.evdevik.android.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * The mark of the current position over the map: a blue dot in a white ring, drawn at the middle
 * of the space the view is given (the map's centre). It takes no touches, so the map keeps them.
 */
public class MyIconCanves extends android.view.View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public MyIconCanves(Context context) {
		super(context);
		mRadius = 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, mRadius, mPaint);
		mPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		canvas.drawCircle(x, y, mRadius * 0.7f, mPaint);
	}
}
