/*
 * Loads a crossword's XML data for the given file name by handing the request to XmlLoader.
 */
package com.zenrivio.UkrCrosswords.Database;

import android.content.Context;

import com.zenrivio.UkrCrosswords.XmlData.XmlCrossData;
import com.zenrivio.UkrCrosswords.XmlData.XmlLoader;

public class CrossDatabase {

	public static XmlCrossData getXmlCrossData(Context context, String filename) {
		return XmlLoader.load(filename, context);
	}

}
