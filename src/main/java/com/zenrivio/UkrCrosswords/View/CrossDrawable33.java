/*
 * Draws a crossword grid straight onto the host View's canvas on each draw call, with all geometry
 * in floats and no cached bitmap. The host forwards scale, scroll and tap gestures, measure and
 * size-change callbacks and key input. Handlers change the zoom, the scroll offset (mLeft, mTop)
 * or the CrossData, and zoom and scroll also request a redraw. initSizeElements needs crossData
 * set and picks a default cell size so the grid covers the viewport; zoom multiplies it within 1
 * to 3, and the offset is clamped between mMinLeft/mMinTop and mMaxLeft/mMaxTop.
 */
package com.zenrivio.UkrCrosswords.View;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenrivio.UkrCrosswords.Data.CrossCell;
import com.zenrivio.UkrCrosswords.Data.CrossData;
import com.zenrivio.UkrCrosswords.Utils.Const;
import com.zenrivio.UkrCrosswords.Utils.Const.Size;

public class CrossDrawable33 {
	private CrossData mCrossData;
	private float mBorderWidth;
	private float mViewWidth;
	private float mViewHeight;
	private float mViewRightMargin;
	private float mViewBottomMargin;
	private float mViewPortWidth;
	private float mViewPortHeight;

	private Paint mBlackPaint;
	private Paint mCellPaint;
	/**
	 * Cells reporting isTrue use these colours, which take precedence over the current, selected
	 * and error colours.
	 */
	private Paint mCellTruePaint;
	private Paint mCellTrueCurrentPaint;
	private Paint mBorderPaint;
	private Paint mCellSelectedPaint;
	private Paint mCellCurrentPaint;
	private Paint mErrorPaint;
	private Paint mBgPaint;
	private Paint mNumPaint;
	private Paint mLetterPaint;
	
	private float mCellWidth;
	private float mCellHeight;
	private float mWidth;
	private float mHeight;
	

	private float mDefaultNumFontSize;
	private float mDefaultLetterFontSize;
	private float mDefaultBorderWidth;
	private float mDefaultCellWidth;
	private float mDefaultCellHeight;
	private float mScaleFactor;
	private float mMinScale;
	private float mMaxScale;
	private boolean errorMode;
	private BitmapDrawable mBackgroundDrawable;
	
	private float mLeft;
	private float mTop;
	private float mRight;
	private float mBottom;
	private View mView;
	private float mNumFontSize;
	private float mLetterFontSize;
	
	/**
	 * Scroll window. Zero keeps the grid's corner at the view corner, and the minimum lines the
	 * grid's far edge up with the viewport edge. updateSizeElements recomputes the minimum at each
	 * zoom.
	 */
	private float mMinLeft;
	private float mMinTop;
	private float mMaxLeft = 0;
	private float mMaxTop = 0;
	
	public CrossDrawable33(View view) {
		mView = view;
		mDefaultBorderWidth = 1f;
		mViewRightMargin = 5f;
		mViewBottomMargin = 5f;
		errorMode = false;
		createPaints();
	}
	
	public void zoom(boolean up){
		scaleView(up?1.1f:0.9f);
	}
	
	public boolean onScale(ScaleGestureDetector scaleGestureDetector){
		scaleView(scaleGestureDetector.getScaleFactor(),scaleGestureDetector.getFocusX(),scaleGestureDetector.getFocusY());
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scrollView(distanceX,distanceY);
		return true;
	}

	/**
	 * Truncates to a cell index as in the bitmap-less geometry: with mLeft -50.5, 31.7 px cells
	 * and x = 100, column is 150.5 / 31.7, about 4.7, so 4. No redraw is requested here.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		
		x = x - mLeft;
		y = y - mTop;
		x = x/mCellWidth;
		y = y/mCellHeight;

		mCrossData.tap((int)x, (int)y);
		return true;
	}
	
	public boolean onDoubleTapEvent(MotionEvent e){
		return true;
	}


	public CrossData getCrossData() {
		return mCrossData;
	}

	public void setCrossData(CrossData crossData) {
		mCrossData = crossData;
		initSizeElements();
	}
	
	/**
	 * The canvas shows the new letter on the next draw pass, since cells are read during draw.
	 */
	public void inputLetter(char letter){
		mCrossData.inputLetter(letter);
	}
	public void deleteLetter(){
		mCrossData.deleteLetter();
	}
	
	public BitmapDrawable getBackgroundDrawable() {
		return mBackgroundDrawable;
	}

	public void setBackgroundDrawable(BitmapDrawable backgroundDrawable) {
		mBackgroundDrawable = backgroundDrawable;
	}
	
	public void setBackgroundColor(String color){
		mBgPaint.setColor(Color.parseColor(color));
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(mBackgroundDrawable!=null){
			mBackgroundDrawable.setBounds(0, 0, w, h);
		}
		initSizeElements();
	}
	
	public boolean isShowError() {
		return errorMode;
	}

	/**
	 * Invalidating is enough, because cell colours are chosen inside draw.
	 */
	public void setShowError(boolean error) {
		this.errorMode = error;
		mView.postInvalidate();
	}
	
	public float getScaleFactor() {
		return mScaleFactor;
	}

	/**
	 * No range check. The scroll window is re-clamped through updateSizeElements, which uses the
	 * default sizes from initSizeElements.
	 */
	public void setScaleFactor(float scaleFactor) {
		this.mScaleFactor = scaleFactor;
		updateSizeElements();
		mView.postInvalidate();
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Only a new view size re-inits; other measure passes keep the zoom and scroll.
		if(mView.getWidth()!=mViewWidth||mView.getHeight()!=mViewHeight){
			initSizeElements();
		}
	}
	
	/**
	 * Each paint is built from a style and a colour by Const.createDrawablePaint; only the text
	 * paints get anti-aliasing.
	 */
	private void createPaints() {
		mBlackPaint = Const.createDrawablePaint(Style.FILL, Color.parseColor("#444444"));
		mCellPaint = Const.createDrawablePaint(Style.FILL, Color.parseColor("#eeeeee"));
		mBorderPaint = Const.createDrawablePaint(Style.STROKE, Color.parseColor("#444444"));
		mBgPaint = Const.createDrawablePaint(Style.FILL, Color.GRAY);		
		
		mCellSelectedPaint = Const.createDrawablePaint(Style.FILL, Color.parseColor("#BCDBFC"));
		mCellCurrentPaint = Const.createDrawablePaint(Style.FILL, Color.parseColor("#FFFF00"));
		mErrorPaint = Const.createDrawablePaint(Style.FILL, Color.RED);
		
		mCellTruePaint = Const.createDrawablePaint(Style.FILL, Color.MAGENTA);
		mCellTrueCurrentPaint = Const.createDrawablePaint(Style.FILL, Color.CYAN);

		mNumPaint = Const.createDrawablePaint(Style.FILL, Color.GRAY);
		mLetterPaint = Const.createDrawablePaint(Style.FILL, Color.parseColor("#333333"));
		
		mNumPaint.setAntiAlias(true);
		mLetterPaint.setAntiAlias(true);
		
	}
	
	/**
	 * Cell sizes are not rounded. A 315x475 viewport over a 10x15 grid gives cw 31.5 and ch about
	 * 31.67, so cells are 31.67 px square and the grid is about 316.7 px wide, slightly wider than
	 * the viewport.
	 */
	private void initSizeElements(){
		
			mViewWidth=mView.getWidth();
			mViewHeight=mView.getHeight();			
			mViewPortWidth = mViewWidth - mViewRightMargin;
			mViewPortHeight = mViewHeight - mViewBottomMargin;
			float cw = mViewPortWidth/mCrossData.mWidth;
			float ch = mViewPortHeight/mCrossData.mHeight;
			// square cells, sized so the grid covers the whole viewport
			if(cw>ch){
				ch = cw;
			}else{
				cw = ch;
			}
			mDefaultCellWidth = cw;
			mDefaultCellHeight = ch;
			
			mScaleFactor = 1;
			mMinScale = mScaleFactor;
			mMaxScale = 3*mScaleFactor;
			// Every re-init resets zoom to 1 and puts the grid at its top-left limit.
			mLeft = mMaxLeft;
			mTop = mMaxTop;
			// Font sizes follow the cell: a 40 px cell gives a 10 px number and a 29.6 px letter.
			mDefaultNumFontSize = mDefaultCellWidth/4;
			mDefaultLetterFontSize = mDefaultCellWidth * 0.74f;
			
			updateSizeElements();
		
		
	}
	
	
	private void updateSizeElements(){
		mCellWidth = mDefaultCellWidth*mScaleFactor;
		mCellHeight=mDefaultCellHeight*mScaleFactor;
		
		mNumFontSize = mDefaultNumFontSize*mScaleFactor;
		mLetterFontSize=mDefaultLetterFontSize*mScaleFactor;
		mBorderWidth = mDefaultBorderWidth;
		
		mBorderPaint.setStrokeWidth(mBorderWidth);
		
		mNumPaint.setTextSize(mDefaultNumFontSize*mScaleFactor);
		mLetterPaint.setTextSize(mDefaultLetterFontSize*mScaleFactor);
		
		if(mCrossData!=null){
			mWidth = mCrossData.mWidth*mCellWidth;
			mHeight = mCrossData.mHeight*mCellHeight;
			
			// At scale 1 with a 315 px viewport and a 316.7 px grid, mMinLeft is about -1.7, so
			// the grid barely slides. At scale 2 the grid is 633.3 px and mMinLeft is -318.3.
			mMinLeft = mViewPortWidth-mWidth;
			mMinTop = mViewPortHeight - mHeight;
			
			// The window has just changed, so the current offset is clamped into it again.
			fixRightBottom(mLeft, mTop);
			
		}
		
		
	}
	
	/**
	 * The distances are subtracted so the grid follows the finger, then the result is clamped to
	 * the scroll window.
	 */
	private void scrollView(float distanceX, float distanceY){
		float left = mLeft-distanceX;
				float top = mTop-distanceY;
		
		fixRightBottom(left,top);
		
		
		Log.d("SCROLL", " left="+mLeft+ " top="+mTop);
		mView.postInvalidate();
	}
	
	/**
	 * Clamps both coordinates into the window and stores them. A left of -400 with mMinLeft -318.3
	 * is stored as -318.3.
	 */
	private void fixRightBottom(float left, float top){
		if (left > mMaxLeft) {
			left = mMaxLeft;
		} else if (left < mMinLeft) {
			left = mMinLeft;
		}
		if (top > mMaxTop) {
			top = mMaxTop;
		} else if (top < mMinTop) {
			top = mMinTop;
		}
		
		mLeft =left;
		mTop = top;

	}
	
	/**
	 * Zooms about the focus point by scaling the offset's distance from it. With mLeft -100, focus
	 * x 150 and factor 1.1, left goes -250, -275, then -125, with no rounding.
	 */
	private void scaleView(float scaleFactor, float focusX, float focusY){
		float f = mScaleFactor*scaleFactor;
		if(f<mMinScale||f>mMaxScale){
			return;
		}
		float top = mTop-focusY;
		float left = mLeft-focusX;

		mScaleFactor*=scaleFactor;
		
		
		top = top*scaleFactor;
		left = left*scaleFactor;
		
		top = top+focusY;
		left = left+focusX;
		
		// Only the upper bound is applied here; updateSizeElements applies the lower bound once
		// the new grid size is known.
		top = top<0?top:0;
		left = left<0?left:0;
		
		mTop = top;
		mLeft=left;
		
		updateSizeElements();

		mView.postInvalidate();		
	}
	private void scaleView(float scaleFactor){
		scaleView(scaleFactor,mView.getWidth()/2,mView.getHeight()/2);
	}
	
	/**
	 * Fills the whole view, then draws every non-transparent cell at its scrolled position,
	 * including cells outside the view.
	 */
	public void draw(Canvas canvas){
		if(mCrossData!=null){
		canvas.drawRect(0, 0, mView.getWidth(), mView.getHeight(), mBgPaint);
		for (int y = 0; y < mCrossData.mHeight; y++) {
			for (int x = 0; x < mCrossData.mWidth; x++) {
				// getCell takes row first, while tap receives column first.
				CrossCell cell = mCrossData.getCell(y, x);
				if(cell.isTransparent()){
					continue;
				}
				float left = mLeft+x*mCellWidth;
				float top = mTop+y*mCellHeight;
				float right = left+mCellWidth;
				float bottom = top + mCellHeight;
				if(!cell.isValid()){
					canvas.drawRect(left, top, right, bottom, mBlackPaint);		
					continue;
				}
				Paint bgPaint = null;
				// Precedence is true, then current, then selected, then plain. The error colour
				// replaces only the selected or plain fill, and only when errorMode is on.
				if(cell.isTrue()){
					if(cell.isCurrent()){
						bgPaint = mCellTrueCurrentPaint;
					}else{
						bgPaint = mCellTruePaint;
					}
					
				}else if(cell.isCurrent()){
					bgPaint = mCellCurrentPaint;
				}else if(cell.isSelected()){
					bgPaint = errorMode && cell.isError()?mErrorPaint:
						mCellSelectedPaint;
				}else{
					bgPaint = errorMode && cell.isError()?mErrorPaint:
						mCellPaint;
				}
				canvas.drawRect(left, top, right, bottom, bgPaint);		
				canvas.drawRect(left, top, right, bottom, mBorderPaint);		
				if(cell.mNum!=null){
					String numStr =cell.mNum.toString();
					Size size = Const.getTextSize(numStr, mNumPaint);
					
					// The number sits 2 px in from the cell's top-left; its baseline is its text
					// height plus 2 px below the cell top.
					canvas.drawText(numStr, left+2, top + size.height+2, mNumPaint);
				}
				
				String letter = String.valueOf(cell.getViewLetter());
				Size size = Const.getTextSize(letter, mLetterPaint);
				// Centres the letter in the cell. drawText takes a baseline, so size.height is
				// added to place the text's bottom edge.
				float dx = mCellWidth/2 - size.width/2;
				float dy = mCellHeight/2 - size.height/2;
				
				canvas.drawText(letter, left+dx, top+dy+size.height, mLetterPaint);
			}
		}
		
		
		
		}
	}
	

}
