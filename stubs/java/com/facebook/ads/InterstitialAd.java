// Stand-in for the Facebook Audience Network SDK (not rebuilt here). No ad server is reachable: a load
// reports no fill later on the main looper, unless a test sets fill. A shown ad is a plain dialog
// naming Facebook.
package com.facebook.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public static boolean fill = false;
    private final Context context;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) return;
                if (fill) listener.onAdLoaded(InterstitialAd.this);
                else listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    /**
     * Always shows and returns true, even unloaded, unlike the SDK; displayed/dismissed callbacks
     * never fire.
     */
    public boolean show() {
        new AlertDialog.Builder(context).setMessage("Facebook interstitial").show();
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
