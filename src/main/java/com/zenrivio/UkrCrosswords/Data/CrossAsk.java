/*
 * Holds one clue: its printed number, its text and the word it describes.
 */
package com.zenrivio.UkrCrosswords.Data;

public class CrossAsk {
	
	public Integer mNum;
	public String mAsk;
	public CrossWord mWord;

}
