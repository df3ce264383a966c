/*
 * A custom View that owns one CrossDrawable and forwards everything to it: layout sizes, drawing,
 * gestures found by a GestureDetector and a ScaleGestureDetector, and keys from a KeyboardView it
 * listens to. Each gesture result and each key is followed by invalidate, so the grid is redrawn
 * after any change the drawable may have made. The CrossData passed to setCrossData is what the
 * drawable shows.
 */
package com.zenrivio.UkrCrosswords.View;

import android.content.Context;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenrivio.UkrCrosswords.Data.CrossData;

/**
 * The game's grid. Drawing, sizing, taps, scrolls and pinches go to CrossDrawable; keys from the
 * on-screen keyboard go to the current word.
 */
public class CrossSurfaceView extends View implements KeyboardView.OnKeyboardActionListener {

	private final CrossDrawable mDrawable;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;

	public CrossSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The drawable is created first, since every listener below calls into it.
		mDrawable = new CrossDrawable(this);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return redraw(mDrawable.onSingleTapConfirmed(e));
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return redraw(mDrawable.onScroll(e1, e2, distanceX, distanceY));
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return redraw(mDrawable.onDoubleTapEvent(e));
			}
		});
		mScaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						return redraw(mDrawable.onScale(detector));
					}
				});
	}

	/**
	 * Always invalidates, whether or not the drawable handled the event, and hands the drawable's
	 * answer back to the detector.
	 */
	private boolean redraw(boolean handled) {
		invalidate();
		return handled;
	}

	public void setCrossData(CrossData data) {
		mDrawable.setCrossData(data);
		invalidate();
	}

	public void setBgColor(String color) {
		mDrawable.setBackgroundColor(color);
		invalidate();
	}

	/**
	 * There is no invalidate call here, unlike setCrossData and setBgColor; the same holds for
	 * setShowError and zoom.
	 */
	public void setZoomValue(float value) {
		mDrawable.setScaleFactor(value);
	}

	public float getZoomValue() {
		return mDrawable.getScaleFactor();
	}

	public boolean isShowError() {
		return mDrawable.isShowError();
	}

	public void setShowError(boolean value) {
		mDrawable.setShowError(value);
	}

	public void zoom(boolean plus) {
		mDrawable.zoom(plus);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mDrawable.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The View's own bookkeeping runs first, then the drawable gets the new and old sizes.
		mDrawable.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view's own size comes from MeasureUtils for each spec, with the suggested minimums;
		// the drawable sees the raw specs afterwards.
		setMeasuredDimension(MeasureUtils.getMeasurement(widthMeasureSpec, getSuggestedMinimumWidth()),
				MeasureUtils.getMeasurement(heightMeasureSpec, getSuggestedMinimumHeight()));
		mDrawable.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to both detectors, pinch first; returning true keeps the rest of the
		// gesture coming to this view.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Delete erases through the drawable; every other key code is cast to a character and
		// typed, so the keyboard's codes must be the letters themselves.
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			mDrawable.deleteLetter();
		} else {
			mDrawable.inputLetter((char) primaryCode);
		}
		invalidate();
	}

	/**
	 * The remaining listener callbacks are required by the interface and ignore their input.
	 */
	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
