/*
 * Helpers for view sizing. getMeasurement resolves a measure spec against a preferred size, and
 * getScreenCategory reads the size bits of the current configuration, shows a toast naming that
 * category and returns it.
 */
package com.zenrivio.UkrCrosswords.View;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Toast;

public class MeasureUtils {
	/**
	 * Resolves one dimension for onMeasure. For example, with a spec size of 300 and a preferred
	 * 400, AT_MOST yields 300, UNSPECIFIED yields 400 and EXACTLY yields 300.
	 */
	public static int getMeasurement(int measureSpec, int preferred) {
		// Decode the measurement specifications.
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		int measurement = 0;

		switch (specMode) {
		case View.MeasureSpec.UNSPECIFIED:
			// Return the preferred size.
			measurement = preferred;
			break;
		case View.MeasureSpec.AT_MOST:
			// Return the smallest of the preferred size and the 
			// maximum specified size.
			measurement = Math.min(preferred, specSize);
			break;
		case View.MeasureSpec.EXACTLY:
			// Return the size specified.
			measurement = specSize;
			break;
		}
		return measurement;
	}
	
	public static int getScreenCategory(Context context)
	{
		int result;
		// screenLayout also packs other layout flags, so it is masked down to its size bits before
		// each comparison; every branch shows a long toast on the given context.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				 Configuration.SCREENLAYOUT_SIZE_LARGE) {
				 Toast.makeText(context, "Large screen", Toast.LENGTH_LONG).show();
				 result =  Configuration.SCREENLAYOUT_SIZE_LARGE; 
				 }
				else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				 Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				 Toast.makeText(context, "Normal sized screen", Toast.LENGTH_LONG).show();
				 result =  Configuration.SCREENLAYOUT_SIZE_NORMAL; 
				 }
				else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				 Configuration.SCREENLAYOUT_SIZE_SMALL) {
				 Toast.makeText(context, "Small sized screen", Toast.LENGTH_LONG).show();
				 result =  Configuration.SCREENLAYOUT_SIZE_SMALL; 
				}
				else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
				 Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				 Toast.makeText(context, "Xlarge sized screen", Toast.LENGTH_LONG).show();
				 result =  Configuration.SCREENLAYOUT_SIZE_XLARGE; 
				 }
				else {
				 Toast.makeText(context, "Screen size is neither large, normal or small", Toast.LENGTH_LONG).show();
				 result = Configuration.SCREENLAYOUT_SIZE_NORMAL;
				 }
		
		return result;		
	}
}
