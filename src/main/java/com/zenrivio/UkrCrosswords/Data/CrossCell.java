/*
 * Models one grid square as a solution letter paired with the letter the player entered, plus the
 * selection flags the board reads. Each edit tells the across and down words through this cell to
 * re-check whether they are complete.
 */
package com.zenrivio.UkrCrosswords.Data;

public class CrossCell {
	
	public static char BLACK_SQUARE = '-';
	public static char BLANK_CELL = ' ';
	public static char TRANSPARENT_SQUARE = '.';
		
	public CrossWord mHWord;
	public CrossWord mVWord;
	public Integer mNum;	
	/**
	 * This is the solution letter. A black or transparent marker here makes the cell unplayable.
	 */
	private char mValueLetter;
	private char mViewLetter = BLANK_CELL;
	public boolean mIsSelected = false;
	public boolean mIsCurrent = false;
	/**
	 * The owning word sets this when it is solved, and while it is true setViewLetter ignores
	 * input, which locks the cell.
	 */
	public boolean mTrue = false;
	
	public boolean isValid()
	{
		return isValidChar(mValueLetter); 
	}
	
	public boolean isBlank()
	{
		return isBlankChar(mViewLetter);
	}
	
	public boolean isSelected()
	{
		return mIsSelected;		
	}
	
	public boolean isCurrent()
	{
		return mIsCurrent;		
	}
	
	public boolean isDone()
	{
		return mViewLetter == mValueLetter;
	}
	
	public boolean isTrue()
	{
		return mTrue;
	}
	
	public boolean isError()
	{
		// A cell counts as wrong only when something has been entered, so an empty cell is never
		// an error.
		return !isDone() && !isBlank();
	}
	
	public boolean isTransparent() {
		return mValueLetter == TRANSPARENT_SQUARE;
	}
	
	public void setValueLetter(char value)
	{
		// todo: other symbols
		if (value == 'ё')
			value = 'е';
		mValueLetter = value;
	}
	
	public char getValueLetter()
	{
		return mValueLetter;
	}
	
	public void setViewLetter(char value)
	{
		if (!mTrue) {
			// todo: other symbols
			if (value == 'ё')
				value = 'е';
			mViewLetter = value;
			checkWords();
		}
	}
	
	public char getViewLetter()
	{
		return mViewLetter;
	}
	
	public static boolean isValidChar(char c)
	{
		return ((c != BLACK_SQUARE) && (c != TRANSPARENT_SQUARE)); 
	}
	
	public static boolean isBlankChar(char c)
	{
		return c == BLANK_CELL;
	}
	
	private void checkWords() {
		if (mHWord != null)
			mHWord.checkDone();
		if (mVWord != null)
			mVWord.checkDone();
	}
}
