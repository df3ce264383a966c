/*
 * Binds cursor rows to a list layout. The icon and progress views go through a custom binder, and
 * every other mapped view is left to SimpleCursorAdapter's default binding.
 */
package com.zenrivio.UkrCrosswords.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;

import com.zenrivio.UkrCrosswords.R;

public class CrossListAdapter extends SimpleCursorAdapter  implements SimpleCursorAdapter.ViewBinder 
{
	Context mContext;
    public CrossListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to);
        mContext = context;
        // Because the adapter is its own binder, setViewValue runs for each mapped column before
        // any default binding.
        setViewBinder(this);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean result = false;

        switch (view.getId()) {
            case R.id.icon:
            	ImageView imageView = (ImageView) view;
            	String iconName = cursor.getString(columnIndex);
            	// The column holds the name of a drawable resource. getIdentifier returns 0 when
            	// no drawable has that name, and the generic icon is used instead.
            	int resId = this.mContext.getResources().getIdentifier(iconName, "drawable", this.mContext.getPackageName());
            	if (resId != 0)
            		imageView.setImageResource(resId);
            	else
            		imageView.setImageResource(R.drawable.icon);
                result = true;
                break;

            case R.id.progress:
            	ProgressBar progressBar = (ProgressBar)view;
            	int value = cursor.getInt(columnIndex);
            	progressBar.setProgress(value);
            	// bound here; the default binder cannot handle a ProgressBar
            	result = true;
            	break;
            	
            default:
                break;
        }
        // Returning false makes SimpleCursorAdapter bind the view itself.
        return result;
    }
}
