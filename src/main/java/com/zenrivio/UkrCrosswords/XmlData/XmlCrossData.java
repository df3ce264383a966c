/*
 * Holds a loaded puzzle: rows of cell characters plus the def_h and def_v entries that XmlLoader
 * fills in.
 */
package com.zenrivio.UkrCrosswords.XmlData;

import java.util.Vector;

public class XmlCrossData {
	public Vector<Vector<Character>> mCells = new Vector<Vector<Character>>();
	public Vector<XmlDef> mHDef = new Vector<XmlDef>();
	public Vector<XmlDef> mVDef = new Vector<XmlDef>();
}
