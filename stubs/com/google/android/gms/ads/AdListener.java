// Stand-in for the ad service's listener, which no registry here serves: the callbacks the game
// overrides, doing nothing here.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
