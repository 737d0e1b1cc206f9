// Stand-in for the Appnext SDK (not rebuilt here): called when an interstitial loads.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded();
}
