// Stand-in for the Facebook Audience Network SDK (not rebuilt here): a banner is a plain view that
// names Facebook once filled. No ad server is reachable: a load reports no fill later on the main
// looper, unless a test sets fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    public static boolean fill = false;
    private AdListener listener;

    /**
     * Placement id and size are ignored here, unlike the real SDK.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (fill) setText("Facebook banner");
                if (listener == null) return;
                if (fill) listener.onAdLoaded(AdView.this);
                else listener.onError(AdView.this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
