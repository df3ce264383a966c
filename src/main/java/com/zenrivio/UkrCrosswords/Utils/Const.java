/*
 * Static helpers for the drawables: one builds a Paint from a style and a colour, the other
 * measures a string's pixel bounds into a Size.
 */
package com.zenrivio.UkrCrosswords.Utils;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Paint and text measuring helpers shared by the crossword drawables.
 */
public class Const {

	/**
	 * Bounds of a measured text, in pixels.
	 */
	public static class Size {
		public int width;
		public int height;
	}

	public static Paint createDrawablePaint(Paint.Style style, int color) {
		Paint paint = new Paint();
		paint.setStyle(style);
		paint.setColor(color);
		return paint;
	}

	public static Size getTextSize(String text, Paint paint) {
		Rect bounds = new Rect();
		// These are the bounds of the glyphs of the whole string as drawn, not its advance width.
		paint.getTextBounds(text, 0, text.length(), bounds);
		Size size = new Size();
		size.width = bounds.width();
		size.height = bounds.height();
		return size;
	}
}
