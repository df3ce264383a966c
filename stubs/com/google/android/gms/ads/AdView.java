// Stand-in for the ad service's banner view, which no registry here serves. It is not the ad
// service: it loads no ad and reports each load as failed, so the banner stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener mAdListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Answered later, as a real load is, so a listener set after this call still hears it.
		post(new Runnable() {

			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(3); // no fill
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * Empty here; the real banner's destroy releases its ad and resources.
	 */
	public void destroy() {
	}
}
