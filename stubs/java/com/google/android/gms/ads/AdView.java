// Stand-in for the AdMob SDK (not rebuilt here): a banner is a plain view that names AdMob once filled.
// No ad server is reachable: a load reports no fill later on the main looper, unless a test sets fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView {
    public static boolean fill = false;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored: unlike AdMob, loadAd here needs no unit id or size set.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize size) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (fill) setText("AdMob banner");
                if (listener == null) return;
                if (fill) listener.onAdLoaded();
                else listener.onAdFailedToLoad(3);
            }
        });
    }
}
