/*
 * Turns the parsed XML grid into cells, then walks each clue definition to gather its run of cells
 * into a word with a numbered clue attached. After that it keeps a current word and passes taps,
 * typed letters and deletions to it. After each letter it checks whether every word is solved and
 * tells the listener. The grid can be flattened to a row-major string, restored from one, and
 * measured as a percentage filled. A word must be selected, for example with selectFirstWord,
 * before tap, inputLetter or deleteLetter is used.
 */
package com.zenrivio.UkrCrosswords.Data;

import android.util.Log;

import com.zenrivio.UkrCrosswords.XmlData.XmlCrossData;
import com.zenrivio.UkrCrosswords.XmlData.XmlDef;

import java.util.Vector;

public class CrossData {
	
	/**
	 * onWin fires when every word is solved, and onCurrentWordChanged fires after the selection
	 * moves.
	 */
	public interface OnWinListener {
		public void onWin();
		public void onCurrentWordChanged(CrossWord word);
	}

	OnWinListener mOnWinListener;
	
	public String mName;
	public Vector<CrossWord> mHWords = new Vector<CrossWord>();
	public Vector<CrossWord> mVWords = new Vector<CrossWord>();
	public Vector<CrossAsk> mHAsks = new Vector<CrossAsk>();
	public Vector<CrossAsk> mVAsks = new Vector<CrossAsk>();
	/**
	 * The grid is indexed row first, as mCells.get(y).get(x).
	 */
	public Vector<Vector<CrossCell>> mCells = new Vector<Vector<CrossCell>>();
	public int mWidth = 0;
	public int mHeight = 0;
	public CrossWord mCurrentWord;
		
	public CrossData()
	{
	}
	
	public void calculateElements(XmlCrossData data)
	{
		Vector<XmlDef> hDef = data.mHDef;
		Vector<XmlDef> vDef = data.mVDef;
		Vector<Vector<Character>> cells = data.mCells;
		
		mHeight = cells.size();
		// The width comes from the first row, and every row must be at least that long.
		mWidth = cells.get(0).size();
		
		for (int i = 0; i < mHeight; i++)
		{
			Vector<CrossCell> row = new Vector<CrossCell>(); 
			for (int j = 0; j < mWidth; j++)
			{
				CrossCell cell = new CrossCell();
				cell.setValueLetter(cells.get(i).get(j).charValue());
				row.add(cell);
			}
			mCells.add(row);
		}
		
		// Horizontal words
		for (int i = 0; i < hDef.size(); i++)
		{
			XmlDef def = hDef.get(i);
			CrossWord word = new CrossWord();
			// Cells are collected rightwards from the start until a black or transparent square or
			// the grid edge ends the run. For example, a start at column 2 with a black square at
			// column 6 gives a four-cell word.
			for (int j = def.mX; j != mWidth; j++)
			{
				CrossCell cell = mCells.get(def.mY).get(j);
				if (cell.isValid())
				{
					word.addCell(cell);
					cell.mHWord = word;
				}
				else
					break;
			}
			word.getCell(0).mNum = def.mNum;

			CrossAsk ask = new CrossAsk();
			ask.mNum = def.mNum;
			ask.mAsk = def.mValue;
			ask.mWord = word;			
			word.setAsk(ask);
			
			this.mHWords.add(word);
			this.mHAsks.add(ask);
		}

		// Vertical words
		for (int i = 0; i < vDef.size(); i++)
		{
			XmlDef def = vDef.get(i);
			CrossWord word = new CrossWord();

			// The same run rule applies, walking down the definition's column.
			for (int j = def.mY; j != mHeight; j++)
			{
				CrossCell cell = mCells.get(j).get(def.mX);
				if (cell.isValid())
				{
					word.addCell(cell);
					cell.mVWord = word;
				}
				else
					break;
			}
			
			word.getCell(0).mNum = def.mNum;

			CrossAsk ask = new CrossAsk();
			ask.mNum = def.mNum;
			ask.mAsk = def.mValue;
			ask.mWord = word;
			word.setAsk(ask);
			
			this.mVWords.add(word);
			this.mVAsks.add(ask);
		}
	}

	public CrossCell getCell(int i, int j)
	{
		if (i >= 0 && i < mHeight && j >= 0 && j < mWidth)
			return mCells.get(i).get(j);
		return null;
	}
	
	/**
	 * The arguments are column then row, the reverse of getCell. Tapping the cursor cell switches
	 * to the crossing word if one exists. Tapping another cell of the current word moves the
	 * cursor there. Any other playable cell selects its across word, or its down word when it has
	 * no across word.
	 */
	public void tap(int x, int y)
	{
		if (x < 0 || x >= mWidth || y < 0 || y >= mHeight)
			return;
		CrossCell cell = this.getCell(y, x);
		if (!cell.isValid())
			return;
		if (cell.isCurrent())
		{
			if ((cell.mHWord == mCurrentWord) && (cell.mVWord != null))
			{
				setSelectedWord(cell.mVWord, cell);
			}
			else if ((cell.mVWord == mCurrentWord) && (cell.mHWord != null))
			{
				setSelectedWord(cell.mHWord, cell);
			}
			return;
		}
		if (cell.isSelected())
		{
			mCurrentWord.switchToCell(cell);
			return;
		}
		if (cell.mHWord != null)	
		{
			setSelectedWord(cell.mHWord, cell);
		}
		else
		{
			setSelectedWord(cell.mVWord, cell);
		}
		return;
	}
	
	/**
	 * The current word is deselected first, so one must already be set. A null word leaves the
	 * selection unchanged.
	 */
	private void setSelectedWord(CrossWord word, CrossCell cell)
	{
		if (word == null)
			return;
		mCurrentWord.setSelected(false);
		mCurrentWord = word;
		// Without a cell, the word places the cursor on its own first blank cell.
		if (cell == null)
			mCurrentWord.setSelected(true);
		else
			mCurrentWord.setSelected(cell, true);
		onCurrentWordChanged();
	}
	
	public void selectWord(CrossWord word)
	{
		if (mCurrentWord != null) 
		{
			mCurrentWord.setSelected(false);
		}
		mCurrentWord = word;
		mCurrentWord.setSelected(true);
		onCurrentWordChanged();
	}
	
	public void inputLetter(char c)
	{
		mCurrentWord.inputLetter(c);
		// The win check runs only after input, because deleting a letter cannot complete a word.
		checkWin();
	}
	
	public void clear()
	{
	}
	
	public void deleteLetter()
	{
		mCurrentWord.deleteLetter();
	}
	
	public void onTapAsk(CrossAsk ask)
	{
		selectWord(ask.mWord);
	}
	
	/**
	 * Returns at the first unsolved word. Passing both lists means every entered letter matches
	 * its solution.
	 */
	private void checkWin()
	{
		for (int i = 0; i < mHWords.size(); i++)
		{
			if (!mHWords.get(i).isDone())
				return;
		}
		for (int i = 0; i < mVWords.size(); i++)
		{
			if (!mVWords.get(i).isDone())
				return;
		}
		onWin();
	}

	public void setOnWinListener(OnWinListener l)
	{
		mOnWinListener = l;
	}

	private void onWin()
	{
		if (mOnWinListener != null)
		{
			mOnWinListener.onWin();
		}
	}

	private void onCurrentWordChanged()
	{
		if (mOnWinListener != null)
		{
			mOnWinListener.onCurrentWordChanged(mCurrentWord);
		}
	}
	
	/**
	 * Writes each cell's entered letter row by row, including cells outside any word, so a 2x3
	 * grid gives six characters. The result is null only for an empty grid.
	 */
	public String toValueString()
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < mHeight; i++)
		{
			for (int j = 0; j < mWidth; j++)
			{
				CrossCell c = this.mCells.get(i).get(j);
				result.append(c.getViewLetter());
			}
		}
		return (result.length() > 0) ? result.toString() : null;
	}
	
	public void applySave(String save)
	{
		if (save == null)
			return;
		int k = 0;
		for (int i = 0; i < mHeight; i++)
		{
			for (int j = 0; j < mWidth; j++)
			{
				if (k >= save.length())
					return;
				char c = save.charAt(k);
				// Black or transparent markers are skipped, but k still advances so string
				// positions stay aligned with the grid.
				if (CrossCell.isValidChar(c))
				{
					CrossCell cell = this.mCells.get(i).get(j); 
					cell.setViewLetter(c);
				}
				k++;
			}
		}
	}
	
	public CrossWord getCurrentWord()
	{
		return mCurrentWord;
	}
	
	public CrossAsk getCurrentAsk()
	{
		return mCurrentWord.getAsk();
	}
	
	public void selectFirstWord()
	{
		// Needs at least one across word.
		mHWords.get(0).setSelected(true);
		selectWord(mHWords.get(0));
	}
	
	public int getProgress()
	{
		int count = 0;
		int completed = 0;
		for (int i = 0; i < mHeight; i++)
		{
			for (int j = 0; j < mWidth; j++)
			{
				CrossCell cell = mCells.get(i).get(j);
				if (!cell.isValid())
					continue;
				count++;
				if (!cell.isBlank())
					completed++;
			}
		}

		// This is the percentage of playable cells that hold a letter, rounded up: 3 filled out of
		// 9 gives 33.3, which is reported as 34.
		float value = (float)completed / count * 100;
		return (int)Math.ceil(value);		
	}
	
	/**
	 * Computes a percentage from a saved string alone, without building a grid. Every character
	 * that is not a black or transparent marker counts as a cell, and a space counts as empty.
	 */
	public static int getSaveProgress(String save)
	{
		if (save == null || save.isEmpty())
			return 0;
		int count = 0;
		int completed = 0;
		for (int i = 0; i < save.length(); i++)
		{
			char c = save.charAt(i);
				if (!CrossCell.isValidChar(c))
					continue;
				count++;
				if (!CrossCell.isBlankChar(c))
					completed++;
		}

		float value = (float)completed / count * 100;
		return (int)Math.ceil(value);		
	}
	
	/**
	 * Scans every playable cell that starts a run of two or more cells across or down. It logs
	 * under CHECK_ASK when that direction has no word, or its word has no clue.
	 */
	private void checkAsk()
	{
		for (int i = 0; i < mHeight; i++)
		{
			for (int j = 0; j < mWidth; j++)
			{
				CrossCell c = getCell(i, j);
				if (!c.isValid())
					continue;
				
				boolean h = false;
				if (j == 0)
				{
					if (getCell(i, j + 1).isValid())
					{
						h = true;
					}
				}
				else if (j != mWidth - 1)
				{
					if (!getCell(i, j - 1).isValid() && (getCell(i, j + 1).isValid()))
					{
						h = true;
					}
				}				

				boolean v = false;
				if (i == 0)
				{
					if (getCell(i + 1, j).isValid())
					{
						v = true;
					}
				}
				else if (i != mHeight - 1)
				{
					if (!getCell(i - 1, j).isValid() && (getCell(i + 1, j).isValid()))
					{
						v = true;
					}
				}				
				
				if (h)
				{
					if (c.mHWord == null)
						Log.d("CHECK_ASK", mName + " h word is null i=" + String.valueOf(i) + " j=" + String.valueOf(j));
					if (c.mHWord != null && c.mHWord.getAsk() == null)
						Log.d("CHECK_ASK", mName + " h ask is null i=" + String.valueOf(i) + " j=" + String.valueOf(j));
				}
				if (v)
				{
					if (c.mVWord == null)
						Log.d("CHECK_ASK", mName + " v word is null i=" + String.valueOf(i) + " j=" + String.valueOf(j));
					if (c.mVWord != null && c.mVWord.getAsk() == null)
						Log.d("CHECK_ASK", mName + " v ask is null i=" + String.valueOf(i) + " j=" + String.valueOf(j));
				}
			}
		}
		
		Log.d("CHECK_ASK", "done");
		Log.d("CHECK_ASK", "done");
		Log.d("CHECK_ASK", "done");
		Log.d("CHECK_ASK", "done");
		Log.d("CHECK_ASK", "done");
		Log.d("CHECK_ASK", "done");

	}
}
