// Stand-in for the AdMob SDK (not rebuilt here): a request carries nothing; see InterstitialAd and AdView.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
