/*
 * Feeds a vector of clues to an Android list, drawing each row as a padded dark-grey TextView that
 * reads "number. clue". The vector is held by reference, so changes to it appear when the list is
 * next refreshed. Any row that is not a clue shows its toString text and cannot be clicked.
 */
package com.zenrivio.UkrCrosswords.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.Data.CrossAsk;

import java.util.Vector;

public class CrossAskAdapter extends BaseAdapter {

	private Vector<CrossAsk> mAsks;
	private Context mContext;
	
	public CrossAskAdapter(Context c, Vector<CrossAsk> asks)
	{
		mContext = c;
		mAsks = asks;
	}
	
	@Override
	public int getCount() {
		return mAsks.size();
	}

	@Override
	public Object getItem(int position) {
		return mAsks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so an id follows the position and not the clue.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        TextView label;
        // если используется recycled view, переиспользуем его
        if(convertView == null){
            label=new TextView(mContext);
            label.setPadding(8, 8, 8, 8);
            label.setTextColor(Color.parseColor("#333333"));
            label.setBackgroundColor(Color.TRANSPARENT);
        }
        else{
            // A recycled view keeps the padding and colours it got when it was created, so only
            // the text needs to be set again.
            label=(TextView)convertView;
        }
        
		Object o = getItem(position);
		if (o instanceof CrossAsk)
		{
			CrossAsk ask = (CrossAsk)o;
			String text = ask.mNum.toString() + ". " + ask.mAsk;
			label.setText(text);
		}
		else
		{
			label.setText(o.toString());
		}

		return label;
	}

	@Override
	public boolean isEnabled(int position) {
		Object o = getItem(position);
		return (o instanceof CrossAsk);
	}
}
