// Stand-in for Google's ads SDK, which the reachable registries don't serve: an ad request that
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
