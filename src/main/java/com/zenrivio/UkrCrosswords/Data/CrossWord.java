/*
 * Represents one answer as an ordered run of cells and manages its selection and the cursor cell
 * within it. Typing writes the cursor cell and moves past locked cells, and deleting clears the
 * cell and steps back. Each change re-checks whether the word is full and, if so, whether it is
 * solved. The word locks its cells once every entered letter matches.
 */
package com.zenrivio.UkrCrosswords.Data;

import java.util.Vector;

public class CrossWord {
		
	private Vector<CrossCell> mCells = new Vector<CrossCell>();
	private boolean mSelected = false;
	private boolean mFull = false;
	private boolean mDone = false;
	private CrossAsk mAsk;
	
	public boolean getSelected()
	{
		return mSelected;
	}
	
	/**
	 * Selecting puts the cursor on the first blank cell, or on the first cell when none is blank.
	 * Deselecting removes the cursor.
	 */
	public boolean setSelected(boolean selected)
	{
		if (!setSelected(null, selected))
			return false;
		if (selected)
		{
			// current cell is the first blank one, or the first cell if none is blank
			mCells.get(0).mIsCurrent = true;
			for (int i = 0; i < mCells.size(); i++)
			{
				CrossCell c = mCells.get(i);
				if (c.isBlank())
				{
					mCells.get(0).mIsCurrent = false;
					c.mIsCurrent = true;
					break;
				}
			}
		}
		return true;
	}
	
	public boolean setSelected(CrossCell cell, boolean selected)
	{
		if (mCells.isEmpty())
			return false;
		mSelected = selected;
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell c = mCells.get(i);
			c.mIsSelected = mSelected;
			// Only the given cell becomes current, and passing null removes the cursor from every
			// cell.
			c.mIsCurrent = cell == c;
		}
		return true;
	}
	
	public void switchToCell(CrossCell cell)
	{
		if (!mSelected)
			return;
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell c = mCells.get(i);
			c.mIsCurrent = (cell == c);
		}
	}
	
	public Vector<CrossCell> getCells()
	{
		return mCells;
	}
	
	public void setCells(Vector<CrossCell> cells)
	{
		mCells = cells;
		checkMe();
	}
	
	public void addCell(CrossCell cell)
	{
		mCells.add(cell);
		checkMe();
	}
	
	public CrossCell getCell(int i)
	{
		return mCells.get(i);
	}
	
	public void inputLetter(char letter) 
	{		
		if (!mSelected)
			return;
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell cell = mCells.get(i);	
			if (cell.mIsCurrent)
			{
				cell.setViewLetter(letter);
				// Skips cells locked by a solved word. When every later cell is locked, the cursor
				// stays on the cell just written.
				for (int j = i + 1; j < mCells.size(); j++)
				{
					CrossCell nextCell = mCells.get(j);
					if (!nextCell.isTrue())
					{
						cell.mIsCurrent = false;
						nextCell.mIsCurrent = true;
						break;						
					}
				}
				break;
			}
		}
		checkMe();
	}
	
	public void deleteLetter() 
	{
		// A solved word ignores deletion, so its locked letters stay.
		if (!mSelected || mDone) {
			return;
		}
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell cell = mCells.get(i);	
			if (cell.mIsCurrent)
			{
				cell.setViewLetter(CrossCell.BLANK_CELL);
				if (i > 0)
				{
					// The cursor steps back one cell, and on the first cell it stays where it is.
					CrossCell nextCell = mCells.get(i - 1);
					cell.mIsCurrent = false;
					nextCell.mIsCurrent = true;
				}
				break;
			}
		}
		checkMe();
	}
	
	private void checkFull()
	{
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell cell = mCells.get(i);
			if (cell.isBlank())
			{
				mFull = false;
				return;
			}
		}
		mFull = true;
		return;
	}
	
	public void checkDone()
	{
		int i = 0;
		for (; i < mCells.size(); i++)
		{
			CrossCell cell = mCells.get(i);
			// A mismatch unlocks the cells only when the word was solved before.
			if (!cell.isDone())
			{
				if (mDone) {
					this.mDone = false;
					setCellsTrue(this.mDone);
				}
				return;
			}
		}
		mDone = true;
		setCellsTrue(this.mDone);
	}
	
	private void setCellsTrue(boolean value) {
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell cell = mCells.get(i);
			cell.mTrue = value;
		}
	}
	
	private void checkMe()
	{
		checkFull();
		if (mFull)
			checkDone();
	}
	
	public boolean isFull()
	{
		return mFull;
	}
	
	/**
	 * Each call recomputes the answer from the cells rather than reading mDone.
	 */
	public boolean isDone()
	{
		for (int i = 0; i < mCells.size(); i++)
		{
			CrossCell cell = mCells.get(i);
			if (!cell.isDone())
			{
				return false;
			}
		}
		return true;
	}
	
	public CrossAsk getAsk()
	{
		return mAsk;
	}
	
	public void setAsk(CrossAsk ask) {
		mAsk = ask;
	}
}
