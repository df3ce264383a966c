/*
 * One def_h or def_v entry: its x, y and num attributes and its text.
 */
package com.zenrivio.UkrCrosswords.XmlData;

public class XmlDef {
	public Integer mX;
	public Integer mY;
	public Integer mNum;
	public String mValue;
}
