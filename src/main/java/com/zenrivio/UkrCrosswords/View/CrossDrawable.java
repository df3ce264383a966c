/*
 * Draws a crossword grid onto a host View's canvas and turns gestures into grid actions. The
 * layout state (cell size, grid size, origin mLeft/mTop and font sizes) is fitted to the viewport
 * once in firstStart, as soon as both data and a measured view exist. After that, scaleView and
 * scrollView change it. Taps become cell indices passed to CrossData.tap, and letter input and
 * deletion go straight to CrossData. Zoom, scroll, error-mode and scale changes post an
 * invalidate, and draw then paints each cell from its state.
 */
package com.zenrivio.UkrCrosswords.View;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenrivio.UkrCrosswords.Data.CrossCell;
import com.zenrivio.UkrCrosswords.Data.CrossData;
import com.zenrivio.UkrCrosswords.Utils.Const;

public class CrossDrawable {

	/**
	 * Product of all zoom factors applied on top of the fitted size.
	 */
	private float mScaleFactor;

	private float mDefaultBorderWidth;
	private float mLetterFontSize;
	private float mNumFontSize;
	private float mBorderWidth;
	private float mCellWidth;
	private float mCellHeight;
	private float mWidth;
	private float mHeight;
	private float mViewWidth;
	private float mViewHeight;
	/**
	 * The viewport is the view size minus these 5 px on the right and bottom.
	 */
	private float mViewBottomMargin;
	private float mViewRightMargin;
	private float mViewPortWidth;
	private float mViewPortHeight;
	/**
	 * Screen position of the grid's top-left corner; it goes negative when a grid larger than the
	 * viewport is scrolled.
	 */
	private float mLeft;
	private float mTop;
	private Paint mBorderPaint;
	private Paint mCellPaint;
	private Paint mCellSelectedPaint;
	private Paint mCellSelectedCurrentPaint;
	private Paint mCellTruePaint;
	private Paint mCellErrorPaint;
	private Paint mCellSelectedTruePaint;
	private Paint mCellSelectedTrueCurrentPaint;
	private Paint mBgPaint;
	private Paint mNumPaint;
	private Paint mCellBlackPaint;
	private Paint mLetterPaint;
	private boolean errorMode;
	private CrossData mCrossData;
	/**
	 * The fit is done only once, and later size changes only refresh the viewport dimensions.
	 */
	private boolean mIsFirst;
	private View mView;

	public CrossDrawable(View view) {
		mView = view;
		mDefaultBorderWidth = 1;
		mViewBottomMargin = 5;
		mViewRightMargin = 5;
		errorMode = false;
		mIsFirst = true;
		mScaleFactor = 1;
		createPaints();
	}
	
	public void zoom(boolean plus) {
		// Each step scales by 10% about the view centre; in then out gives 1.1 * 0.9 = 0.99, not
		// exactly 1.
		scaleView(plus ? 1.1f : 0.9f);
	}

	public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
		// Scales about the gesture focus, so the grid point under the fingers stays in place.
		scaleView(
			scaleGestureDetector.getScaleFactor(),
			scaleGestureDetector.getFocusX(),
			scaleGestureDetector.getFocusY()
		);
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {

		scrollView(distanceX, distanceY);
		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Screen point to cell indices: subtract the grid origin, divide by cell size, round down
		// (a point left of or above the grid gives a negative index). tap range-checks them.
		x -= mLeft;
		y -= mTop;
		x /= mCellWidth;
		y /= mCellHeight;
		mCrossData.tap((int) Math.floor(x), (int) Math.floor(y));
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return true;
	}

	public CrossData getCrossData() {
		return mCrossData;
	}

	public void setCrossData(CrossData data) {
		// Only the first data set seen with a measured view triggers the fit; later calls keep the
		// current cell size.
		mCrossData = data;
		firstStart();
	}

	public void inputLetter(char ch) {
		mCrossData.inputLetter(ch);
	}

	public void deleteLetter() {
		mCrossData.deleteLetter();
	}

	public void setBackgroundColor(String color) {
		mBgPaint.setColor(Color.parseColor(color));
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		firstStart();
	}

	public boolean isShowError() {
		return errorMode;
	}

	public void setShowError(boolean value) {
		errorMode = value;
		mView.postInvalidate();
	}

	public float getScaleFactor() {
		return mScaleFactor;
	}

	/**
	 * After the fit this only stores the value and redraws; set before the fit, it becomes the
	 * zoom that firstStart applies.
	 */
	public void setScaleFactor(float scaleFactor) {
		mScaleFactor = scaleFactor;
		mView.postInvalidate();
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		firstStart();
	}

	private void createPaints() {
		mBorderPaint = Const
			.createDrawablePaint(Paint.Style.STROKE, Color.parseColor("#444444"));
		mCellBlackPaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#444444"));
		mCellPaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#eeeeee"));
		mCellSelectedPaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#AAFFB8"));
		mCellSelectedCurrentPaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#59FF7B"));
		mCellTruePaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#FCFFB6"));
		mCellSelectedTruePaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#FAFF76"));
		mCellSelectedTrueCurrentPaint = Const
			.createDrawablePaint(Paint.Style.FILL, Color.parseColor("#59FF7B"));
		mCellErrorPaint = Const.createDrawablePaint(Paint.Style.FILL, Color.RED);
		mBgPaint = Const.createDrawablePaint(Paint.Style.FILL, Color.GRAY);
		mNumPaint = Const.createDrawablePaint(Paint.Style.FILL, Color.GRAY);
		mLetterPaint = Const.createDrawablePaint(Paint.Style.FILL,
			Color.parseColor("#333333"));
		mNumPaint.setAntiAlias(true);
		mLetterPaint.setAntiAlias(true);
	}

	private void firstStart() {
		// Viewport sizes are refreshed on every call, even after the fit is done.
		updateViewSizeData();
		if (mIsFirst) {
			if (mCrossData != null) {
				if (isViewInit()) {
					int cellCountWidth = mCrossData.mWidth;
					int cellCountHeight = mCrossData.mHeight;
					// Cell side k is the smaller of the per-axis fits. For a 795x395 viewport and
					// a 10x10 grid, vpw is 79.5, vph is 39.5 and k is 39.5, so the grid is 395
					// wide and mLeft is 397.5 - 197.5 = 200, centred. When vpw < vph the grid
					// fills the width and mLeft is 0.
					float vpw = mViewPortWidth / cellCountWidth;
					float vph = mViewPortHeight / cellCountHeight;
					float k = vpw < vph ? vpw : vph;
					mWidth = cellCountWidth * k;
					mHeight = cellCountHeight * k;
					mCellWidth = k;
					mCellHeight = k;
					mTop = 0;
					mLeft = (vpw < vph ? 0
						: (mViewPortWidth / 2 - mWidth / 2));
					mNumFontSize = mCellWidth * 0.25f;
					mLetterFontSize = mCellWidth * 0.75f;
					mBorderWidth = mDefaultBorderWidth;
					updatePaints();

					mIsFirst = false;
					// The kept zoom level is applied on top of the fitted size.
					float zoom = mScaleFactor;
					// Resetting to 1 first makes the multiplication in scaleView leave
					// mScaleFactor equal to the kept zoom rather than its square.
					mScaleFactor = 1;
					scaleView(zoom, 0, 0);
				}
			}
		}
	}

	private void updatePaints() {
		mNumPaint.setTextSize(mNumFontSize);
		mLetterPaint.setTextSize(mLetterFontSize);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	/**
	 * An axis scrolls only if the grid is larger than the viewport, and left is clamped to
	 * [viewport - width, 0]. With width 600, viewport 395, left 0 and distanceX 300, left becomes
	 * -300 and is clamped to -205.
	 */
	private void scrollView(float distanceX, float distanceY) {
		float left = mLeft;
		float top = mTop;

		if (mWidth <= mViewPortWidth)
			distanceX = 0;
		else {
			left -= distanceX;
			if (left > 0)
				left = 0;
			else if (left + mWidth < mViewPortWidth)
				left = mViewPortWidth - mWidth;
		}

		if (mHeight <= mViewPortHeight)
			distanceY = 0;
		else {
			top -= distanceY;
			if (top > 0)
				top = 0;
			else if (top + mHeight < mViewPortHeight)
				top = mViewPortHeight - mHeight;
		}

		// A zeroed distance on both axes skips the redraw.
		if (distanceX != 0 || distanceY != 0) {
			mLeft = left;
			mTop = top;
			mView.postInvalidate();
		}
	}

	private void scaleView(float factor, float fux, float fuy) {
		// масштабируем закидываем уже масштабированные данные
		mScaleFactor *= factor;
		mCellWidth *= factor;
		mCellHeight *= factor;
		mWidth *= factor;
		mHeight *= factor;

		mNumFontSize *= factor;
		mLetterFontSize *= factor;

		// The new origin is focus + (origin - focus) * factor. With mLeft 0, focus 100 and factor
		// 2 this gives -100, and the grid point that was 100 px from the origin is now 200 px from
		// -100, still at 100. An axis that fits the viewport ignores this: it is centred
		// horizontally or pinned to the top vertically. Border width is not scaled.
		float top = mTop - fuy;
		float left = mLeft - fux;

		top *= factor;
		left *= factor;

		top += fuy;
		mLeft = (mWidth <= mViewPortWidth) ? mViewPortWidth / 2 - mWidth / 2
			: left + fux;
		mTop = (mHeight <= mViewPortHeight) ? 0 : top;

		updatePaints();
		
		mView.postInvalidate();
	}

	private void scaleView(float factor) {
		// Scales about the centre of the view.
		scaleView(factor, mView.getWidth() / 2, mView.getHeight() / 2);
	}

	public void draw(Canvas canvas) {
		// Nothing is drawn until data is set; rows run over y and columns over x, and getCell
		// takes the row first.
		if (mCrossData != null) {
			canvas.drawRect(0, 0, mView.getWidth(), mView.getHeight(), mBgPaint);
			for (int y = 0; y < mCrossData.mHeight; y++) {
				for (int x = 0; x < mCrossData.mWidth; x++) {
					CrossCell cell = mCrossData.getCell(y, x);
					// Transparent cells are skipped and show the background; invalid cells get a
					// black fill without border or text.
					if (!cell.isTransparent()) {
						float left = mLeft + x * mCellWidth;
						float top = mTop + y * mCellHeight;
						float right = left + mCellWidth;
						float bottom = top + mCellHeight;
						if (!cell.isValid()) {
							canvas.drawRect(left, top, right, bottom,
								mCellBlackPaint);
						} else {
							// For correct cells the priority is current, then selected, then
							// plain. For the others it is current, then selected (red instead if
							// errorMode and the cell is in error), then error, then plain.
							Paint paint = null;
							// рисуем фон клетки
							if (cell.isTrue()) {
								// правильно
								if (cell.isCurrent()) {
									// выделено, текущая
									paint = mCellSelectedTrueCurrentPaint;
								} else if (cell.isSelected()) {
									// выделено
									paint = mCellSelectedTruePaint;
								} else {
									paint = mCellTruePaint;
								}
							} else {
								// не правильно
								if (cell.isCurrent()) {
									// current имеет приоритет над выделением
									paint = mCellSelectedCurrentPaint;
								} else if (cell.isSelected()) {
									// выделено
									if (errorMode && cell.isError()) {
										// ошибка
										paint = mCellErrorPaint;
									} else {
										// выделено
										paint = mCellSelectedPaint;
									}
								} else if (errorMode && cell.isError()) {
									// ошибка
									paint = mCellErrorPaint;
								} else {
									// обычная ячейка
									paint = mCellPaint;
								}
							}

							canvas.drawRect(left, top, right, bottom, paint);
							// The border is drawn after the fill so that it stays visible.
							canvas.drawRect(left, top, right, bottom,
								mBorderPaint);

							// рисуем номер буквы
							if (cell.mNum != null) {
								String s = cell.mNum.toString();
								Const.Size size = Const.getTextSize(s, mNumPaint);
								// drawText takes the baseline, so adding the text height keeps the
								// number inside the cell, 2 px from its top-left corner.
								float textLeft = left + 2;
								float textTop = top + size.height + 2;

								canvas.drawText(s, textLeft, textTop, mNumPaint);
							}

							// рисуем букву
							String s = String.valueOf(cell.getViewLetter());
							Const.Size size = Const.getTextSize(s, mLetterPaint);

							// Centres the letter: with a cell of 40 and a text height of 20, the
							// baseline is top + 10 + 20 = top + 30.
							float textLeft = mCellWidth / 2 - size.width / 2;
							float textTop = mCellHeight / 2 - size.height / 2;

							canvas.drawText(s, left + textLeft, top + textTop
								+ size.height, mLetterPaint);
						}
					}
				}
			}
		}
	}

	private void updateViewSizeData() {
		mViewWidth = mView.getWidth();
		mViewHeight = mView.getHeight();
		mViewPortWidth = mViewWidth - mViewRightMargin;
		mViewPortHeight = mViewHeight - mViewBottomMargin;
	}

	private boolean isViewInit() {
		// Before layout the width is 0, and fitting then would give a zero cell size.
		return mView.getWidth() > 0;
	}
}
