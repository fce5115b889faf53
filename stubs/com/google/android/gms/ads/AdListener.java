// Stand-in for Google's ads SDK: the listener that an interstitial tells when it closes.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}
