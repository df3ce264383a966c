/*
 * Builds an XmlCrossData from a compiled XML resource, looked up by name, in one pull-parser pass.
 * The last start tag's name is kept across events: a row's text becomes one grid row, one cell per
 * character, and a def_h or def_v gets its attributes and text. Each item is appended to its list
 * when its end tag arrives.
 */
package com.zenrivio.UkrCrosswords.XmlData;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class XmlLoader {

	final static String TAG_ROW = "row";
	final static String TAG_DEF_H = "def_h";
	final static String TAG_DEF_V = "def_v";

	final static String ATTR_X = "x";
	final static String ATTR_Y = "y";
	final static String ATTR_NUM = "num";

	final static char BLACK_SQUARE = '-';

	public static XmlCrossData load(String fname, Context ctx) {
		XmlCrossData cross_data = null;
		XmlResourceParser parser = null;

		try {
			// getIdentifier gives 0 for an unknown name, and getXml then throws, so load returns
			// null.
			int resId = ctx.getResources().getIdentifier(fname, "xml",
					ctx.getPackageName());

			cross_data = new XmlCrossData();

			parser = ctx.getResources().getXml(resId);

			String tag_name = null;
			Vector<Character> row = null;
			XmlDef def_el = null;

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					tag_name = parser.getName();

					if (parser.getName().equals(TAG_ROW)) {
						row = new Vector<Character>();
					} else if (parser.getName().equals(TAG_DEF_H)
							|| parser.getName().equals(TAG_DEF_V)) {
						def_el = new XmlDef();

						// parseInt throws on a missing or non-numeric attribute, and the catch
						// below turns that into a null result.
						def_el.mX = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_X));
						def_el.mY = Integer.parseInt(parser.getAttributeValue(
								null, ATTR_Y));
						def_el.mNum = Integer.parseInt(parser
								.getAttributeValue(null, ATTR_NUM));
					}

				} else if (parser.getEventType() == XmlPullParser.TEXT) {
					String str = parser.getText();

					if (tag_name.equals(TAG_ROW)) {
						for (int i = 0; i < str.length(); ++i) {
							char c = str.charAt(i);
							row.add(c);
						}
					} else if (tag_name.equals(TAG_DEF_H)
							|| tag_name.equals(TAG_DEF_V)) {
						def_el.mValue = str;
					}

				} else if (tag_name != null
						&& parser.getEventType() == XmlPullParser.END_TAG) {
					if (tag_name.equals(TAG_ROW)) {
						cross_data.mCells.add(row);
						row = null;
					} else if (tag_name.equals(TAG_DEF_H)) {
						cross_data.mHDef.add(def_el);
						def_el = null;
					} else if (tag_name.equals(TAG_DEF_V)) {
						cross_data.mVDef.add(def_el);
						def_el = null;
					}

					// Cleared so that later text is not credited to an element that has already
					// closed.
					tag_name = null;
				}

				parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Partial data is discarded, so callers get either a fully parsed puzzle or null.
			cross_data = null;
		} finally {
			if (parser != null) {
				// The parser is closed on both the success and the failure path.
				parser.close();
			}
		}

		return cross_data;
	}
}
