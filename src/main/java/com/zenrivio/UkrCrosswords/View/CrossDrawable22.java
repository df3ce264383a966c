/*
 * Draws a crossword grid for a host View by painting the cells into an offscreen bitmap and
 * copying that bitmap onto the view canvas at the scroll offset (mLeft, mTop). The host forwards
 * its scale, scroll and tap gestures, its measure and size-change callbacks and key input here.
 * Each handler changes the zoom, the offset or the CrossData, then repaints the bitmap or
 * invalidates the view. Sizing waits until the view has a width and data is set; zoom then
 * multiplies the default cell size within 1 to 3, and offsets are kept at or below zero and pushed
 * so the grid's right and bottom edges reach the viewport.
 */
package com.zenrivio.UkrCrosswords.View;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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

public class CrossDrawable22 {
	private CrossData mCrossData;
	private int mBorderWidth;
	private int mViewWidth;
	private int mViewHeight;
	/**
	 * Pixels left free at the right and bottom; the viewport is the view size minus these.
	 */
	private int mViewRightMargin;
	private int mViewBottomMargin;
	private int mViewPortWidth;
	private int mViewPortHeight;

	private Paint mBlackPaint;
	private Paint mCellPaint;
	private Paint mBorderPaint;
	private Paint mCellSelectedPaint;
	private Paint mCellCurrentPaint;
	private Paint mErrorPaint;
	private Paint mBgPaint;
	private Paint mNumPaint;
	private Paint mLetterPaint;
	
	private int mCellWidth;
	private int mCellHeight;
	/**
	 * Full grid size in pixels at the current zoom.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Sized in initSizeElements for the largest zoom, so zooming in later never needs a new
	 * bitmap.
	 */
	private Bitmap mBitmap;
	private Canvas mBitmapCanvas;
	

	private int mDefaultNumFontSize;
	private int mDefaultLetterFontSize;
	private int mDefaultBorderWidth;
	private int mDefaultCellWidth;
	private int mDefaultCellHeight;
	private float mScaleFactor;
	private float mMinScale;
	private float mMaxScale;
	private boolean errorMode;
	private BitmapDrawable mBackgroundDrawable;
	
	/**
	 * Screen position of the grid's top-left corner; it is zero or negative once scrolled.
	 */
	private int mLeft;
	private int mTop;
	private int mRight;
	private int mBottom;
	private View mView;
	private int mNumFontSize;
	private int mLetterFontSize;
	public CrossDrawable22(View view) {
		mView = view;
		mDefaultBorderWidth = 1;
		mViewRightMargin = 5;
		mViewBottomMargin = 5;
		errorMode = false;
		createPaints();
	}
	
	/**
	 * Steps the zoom by 10% around the view centre. A step past the 1 to 3 range is dropped whole:
	 * at scale 2.8, zooming in gives 3.08 and nothing changes.
	 */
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
	 * Maps the touch to a cell by removing the grid offset, dividing by the cell size and
	 * truncating. With mLeft = -64, 32 px cells and a tap at x = 100, x becomes 164 / 32 = 5.125,
	 * so column 5.
	 */
	public boolean onSingleTapConfirmed(MotionEvent e){
		float x = e.getX();
		float y = e.getY();
		
		x = x - mLeft;
		y = y - mTop;
		x = x/mCellWidth;
		y = y/mCellHeight;

		// tap receives column then row, while getCell in updateBitmap takes row first.
		mCrossData.tap((int)x, (int)y);
		updateBitmap();
		return true;
	}
	
	public boolean onDoubleTapEvent(MotionEvent e){
		return true;
	}


	public CrossData getCrossData() {
		return mCrossData;
	}

	/**
	 * Sizes the grid at once if the view already has a width; otherwise sizing waits for
	 * onSizeChanged or onMeasure.
	 */
	public void setCrossData(CrossData crossData) {
		mCrossData = crossData;
		initSizeElements();
	}
	
	/**
	 * Letters live in the cached bitmap, so it is repainted after the data changes.
	 */
	public void inputLetter(char letter){
		mCrossData.inputLetter(letter);
		updateBitmap();
		
	}
	public void deleteLetter(){
		mCrossData.deleteLetter();
		updateBitmap();
	}
	
	public BitmapDrawable getBackgroundDrawable() {
		return mBackgroundDrawable;
	}

	public void setBackgroundDrawable(BitmapDrawable backgroundDrawable) {
		mBackgroundDrawable = backgroundDrawable;
	}
	
	/**
	 * mBgPaint both clears the bitmap and paints it onto the view. The new colour shows in the
	 * bitmap only after its next repaint.
	 */
	public void setBackgroundColor(String color){
		mBgPaint.setColor(Color.parseColor(color));
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Layout is rebuilt for the new size; a background drawable is stretched to it.
		if(mBackgroundDrawable!=null){
			mBackgroundDrawable.setBounds(0, 0, w, h);
		}
		initSizeElements();
	}
	
	public boolean isShowError() {
		return errorMode;
	}

	public void setShowError(boolean error) {
		this.errorMode = error;
		// The cached bitmap holds the cell colours, so it is redrawn once the grid is sized.
		if(isViewInit()){
			updateBitmap();
		}
		mView.postInvalidate();
	}
	
	public float getScaleFactor() {
		return mScaleFactor;
	}

	/**
	 * Sets the zoom without the min and max check that scaleView applies.
	 */
	public void setScaleFactor(float scaleFactor) {
		this.mScaleFactor = scaleFactor;
		if(isViewInit()){
			updateSizeElements();
		}
		mView.postInvalidate();
	}
	
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// Only a new view size re-inits; other measure passes keep the bitmap, zoom and scroll.
		if(mView.getWidth()!=mViewWidth||mView.getHeight()!=mViewHeight){
			initSizeElements();
		}
	}
	
	/**
	 * Fixed colours per cell state; the border paint strokes, the cell paints fill.
	 */
	private void createPaints() {
		mBlackPaint = new Paint();
		mBlackPaint.setStyle(Style.FILL);
		mBlackPaint.setColor(Color.parseColor("#444444"));
		
		mCellPaint = new Paint();
		mCellPaint.setStyle(Style.FILL);
		mCellPaint.setColor(Color.parseColor("#eeeeee"));
		
		mBorderPaint = new Paint();
		mBorderPaint.setStyle(Style.STROKE);
		mBorderPaint.setColor(Color.parseColor("#444444"));

		mBgPaint = new Paint();
		mBgPaint.setStyle(Style.FILL);
		mBgPaint.setColor(Color.GRAY);
		
		mCellSelectedPaint = new Paint();
		mCellSelectedPaint.setStyle(Style.FILL);
		mCellSelectedPaint.setColor(Color.parseColor("#FFFF00"));

		mCellCurrentPaint = new Paint();
		mCellCurrentPaint.setStyle(Style.FILL);
		mCellCurrentPaint.setColor(Color.parseColor("#BCDBFC"));

		mErrorPaint = new Paint();
		mErrorPaint.setStyle(Style.FILL);
		mErrorPaint.setColor(Color.RED);
		
		mNumPaint = new Paint();
		mNumPaint.setColor(Color.GRAY);
		mNumPaint.setAntiAlias(true);

		mLetterPaint = new Paint();
		mLetterPaint.setColor(Color.parseColor("#333333"));
		mLetterPaint.setAntiAlias(true);
		
	}
	
	private void initSizeElements(){
		if(isViewInit()){
			mViewWidth=mView.getWidth();
			mViewHeight=mView.getHeight();			
			mViewPortWidth = mViewWidth - mViewRightMargin;
			mViewPortHeight = mViewHeight - mViewBottomMargin;
			// With a 315x475 viewport and a 10x15 grid, cw = 31.5 and ch is about 31.67. The
			// larger wins and rounds up to 32, so the grid at least fills the viewport.
			float cw = (float)mViewPortWidth/mCrossData.mWidth;
			float ch = (float)mViewPortHeight/mCrossData.mHeight;
			// square cells, sized so the grid covers the whole viewport
			if(cw>ch){
				ch = cw;
			}else{
				cw = ch;
			}
			mDefaultCellWidth = (int)Math.ceil(cw);
			mDefaultCellHeight =(int)Math.ceil(ch);
			// Font sizes follow the cell: a 40 px cell gives a 10 px number and a 29 px letter.
			mDefaultNumFontSize = mDefaultCellWidth/4;
			mDefaultLetterFontSize = (int)(mDefaultCellWidth*0.74f);
			
			// Every re-init resets zoom to 1 and scroll to the top-left corner.
			mScaleFactor = 1;
			mMinScale = mScaleFactor;
			mMaxScale = 3*mScaleFactor;
			mLeft = 0;
			mTop = 0;
			// At a 10x15 grid with 32 px cells and a maximum scale of 3, the bitmap is 960 x 1440
			// px.
			int bw = mCrossData.mWidth*mDefaultCellWidth*(int)mMaxScale;
			int bh = mCrossData.mHeight*mDefaultCellHeight*(int)mMaxScale;
			mBitmap = Bitmap.createBitmap(bw, bh, Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mBitmap);
			updateSizeElements();
		}
		
	}
	
	
	/**
	 * Derives zoomed sizes from the defaults, truncating to whole pixels: a 32 px cell at scale
	 * 1.1 becomes 35 px. The border stays 1 px at every zoom.
	 */
	private void updateSizeElements(){
		mCellWidth = (int)(mDefaultCellWidth*mScaleFactor);
		mCellHeight=(int)(mDefaultCellHeight*mScaleFactor);
		
		mNumFontSize = (int)(mDefaultNumFontSize*mScaleFactor);
		mLetterFontSize=(int)(mDefaultLetterFontSize*mScaleFactor);
		mBorderWidth = mDefaultBorderWidth;
		
		mBorderPaint.setStrokeWidth(mBorderWidth);
		
		mNumPaint.setTextSize(mNumFontSize);
		mLetterPaint.setTextSize(mLetterFontSize);
		
		if(mCrossData!=null){
			mWidth = mCrossData.mWidth*mCellWidth;
			mHeight = mCrossData.mHeight*mCellHeight;
			// Edges are recomputed from the current offset, then fixRightBottom may move the
			// offset.
			mRight = mLeft+mWidth;
			mBottom = mTop+mHeight;
			
			fixRightBottom();
			
			// Cells are painted at the new size because the bitmap holds pixel geometry, not a
			// scaled copy.
			updateBitmap();
		}
		
		
	}
	
	/**
	 * The distances are subtracted, so the grid follows the finger.
	 */
	private void scrollView(float distanceX, float distanceY){
		mLeft = (int) (mLeft-distanceX);
		mTop = (int) (mTop-distanceY);
		
		// Capping at zero stops the grid's top-left corner from moving right of or below the view
		// corner.
		mTop = mTop<0?mTop:0;
		mLeft = mLeft<0?mLeft:0;
		
		mRight = mLeft + mWidth;
		mBottom = mTop + mHeight;
		Log.d("S CROLL", "right ="+mRight+ " bottom="+mBottom + " vw=" +mView.getWidth()+" vh="+ mView.getHeight());
		fixRightBottom();
		
		mView.postInvalidate();
	}
	
	/**
	 * Pins a right or bottom edge that falls inside the viewport to the viewport edge and shifts
	 * the offset to match. Viewport 315, grid 350 wide, left -60 gives right 290, so right becomes
	 * 315 and left -35.
	 */
	private void fixRightBottom(){
		if(mRight< mViewPortWidth){
			mRight = mViewPortWidth;
			mLeft = mRight - mWidth;
		}

		if(mBottom< (mViewPortHeight)){
			mBottom =(mViewPortHeight);
			mTop = mBottom - mHeight;
		}

	}
	
	/**
	 * Zooms about the focus point by scaling the offset's distance from it, which keeps the grid
	 * point under the focus in place. With mLeft -100, focus x 150 and factor 1.1, left goes -250,
	 * -275, then -125.
	 */
	private void scaleView(float scaleFactor, float focusX, float focusY){
		float f = mScaleFactor*scaleFactor;
		if(f<mMinScale||f>mMaxScale){
			return;
		}
		int top = mTop-(int)focusY;
		int left = mLeft-(int)focusX;

		mScaleFactor*=scaleFactor;
		
		
		top = (int)(top*scaleFactor);
		left = (int)( left*scaleFactor);
		
		top = (int)(top+focusY);
		left = (int)(left+focusX);
		
		top = top<0?top:0;
		left = left<0?left:0;
		
		mTop = top;
		mLeft=left;
		
		// Recomputes cell sizes and edges, which may pull the offset back so the grid still fills
		// the viewport, and repaints the bitmap.
		updateSizeElements();

		mView.postInvalidate();		
	}
	private void scaleView(float scaleFactor){
		scaleView(scaleFactor,mView.getWidth()/2,mView.getHeight()/2);
	}
	/**
	 * Repaints the whole bitmap: clears it, then places each cell at an unscrolled position of x
	 * times the cell width. Transparent cells are skipped, invalid cells become dark blocks, and
	 * the rest get a state fill, a 1 px outline, an optional number at the top-left and the letter
	 * centred.
	 */
	private void updateBitmap(){
		mBitmapCanvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mBgPaint);
		if(mCrossData!=null){
			for (int y = 0; y < mCrossData.mHeight; y++) {
				for (int x = 0; x < mCrossData.mWidth; x++) {
					CrossCell cell = mCrossData.getCell(y, x);
					if(cell.isTransparent()){
						continue;
					}
					int left = x*mCellWidth;
					int top = y*mCellHeight;
					int right = left+mCellWidth;
					int bottom = top + mCellHeight;
					if(!cell.isValid()){
						mBitmapCanvas.drawRect(left, top, right, bottom, mBlackPaint);		
						continue;
					}
					Paint bgPaint = null;
					// Current wins over selected. The error colour is used only when errorMode is
					// on and the cell is not current.
					if(cell.isCurrent()){
						bgPaint = mCellCurrentPaint;
					}else if(cell.isSelected()){
						bgPaint = errorMode && cell.isError()?mErrorPaint:
							mCellSelectedPaint;
					}else{
						bgPaint = errorMode && cell.isError()?mErrorPaint:
							mCellPaint;
					}
					mBitmapCanvas.drawRect(left, top, right, bottom, bgPaint);		
					mBitmapCanvas.drawRect(left, top, right, bottom, mBorderPaint);		
					if(cell.mNum!=null){
						String numStr =cell.mNum.toString();
						Size size = Const.getTextSize(numStr, mNumPaint);
						
						mBitmapCanvas.drawText(numStr, left+2, top + size.height+2, mNumPaint);
					}
					
					String letter = String.valueOf(cell.getViewLetter());
					Size size = Const.getTextSize(letter, mLetterPaint);
					// Centres the letter. drawText takes a baseline, so size.height is added to
					// place the text's bottom edge.
					float dx = mCellWidth/2 - size.width/2;
					float dy = mCellHeight/2 - size.height/2;
					
					mBitmapCanvas.drawText(letter, left+dx, top+dy+size.height, mLetterPaint);
				}
			}
			
			
			
		}
		
	}
	/**
	 * Only a nonzero width is checked; height is not.
	 */
	private boolean isViewInit(){
		return mView.getWidth()>0;
	}
	
	/**
	 * The offset is applied here, at copy time, so scrolling needs no repaint of the bitmap.
	 */
	public void draw(Canvas canvas){
		canvas.drawBitmap(mBitmap, mLeft, mTop, mBgPaint);
	}
	

}
