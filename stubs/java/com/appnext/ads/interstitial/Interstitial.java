// Stand-in for the Appnext SDK (not rebuilt here). No ad server is reachable: a load reports no fill
// later on the main looper, to the callbacks set by then, unless a test sets fill. A shown ad is a
// plain dialog naming Appnext.
package com.appnext.ads.interstitial;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    public static boolean fill = false;
    private final Context context;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;

    public Interstitial(Context context, String placementId) {
        this.context = context;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        onAdLoaded = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (fill && onAdLoaded != null) onAdLoaded.adLoaded();
                else if (!fill && onAdError != null) onAdError.adError("No Ads");
            }
        });
    }

    public void showAd() {
        new AlertDialog.Builder(context).setMessage("Appnext interstitial").show();
    }
}
