/*
 * Draws A to Z in 26 equal vertical slots and maps a touch's height to one slot. Each down or move
 * that lands on a new slot stores it in mChosen, tells the optional listener, shows the letter in
 * the optional dialog and repaints it highlighted. Up or cancel resets mChosen to -1 and hides the
 * dialog.
 */
package com.evdevik.android.taxi.passenger.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A side bar of the letters A to Z. Touching or sliding over it tells the listener each letter
 * reached and shows that letter in the text dialog until the finger lifts.
 */
public class QuicLocationBar extends View {

	public interface OnTouchLetterChangedListener {
		void touchLetterChanged(String s);
	}

	private static final String[] LETTERS = new String[26];
	static {
		for (int i = 0; i < LETTERS.length; i++) {
			LETTERS[i] = String.valueOf((char) ('A' + i));
		}
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * -1 while nothing is touched, else an index into LETTERS.
	 */
	private int mChosen = -1;

	public QuicLocationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchLitterChangedListener(OnTouchLetterChangedListener listener) {
		mListener = listener;
	}

	public void setTextDialog(TextView textDialog) {
		mTextDialog = textDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = (float) getHeight() / LETTERS.length;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChosen ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x66, 0x66, 0x66));
			// Moving the baseline by half of ascent plus descent centres each glyph on its slot's
			// middle, slot*i+slot/2.
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2 - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// E.g. height 520 and y 130 give 130/520*26 = 6, letter G; the clamp keeps drags past
			// either end at A or Z.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != mChosen) {
				mChosen = index;
				if (mListener != null) {
					mListener.touchLetterChanged(LETTERS[index]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[index]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChosen = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		default:
			// Claiming every event keeps the rest of the gesture coming to this view.
			return true;
		}
	}
}
