// Stand-in for the AdMob SDK (not rebuilt here). No ad server is reachable: a load reports no fill
// later on the main looper, unless a test sets fill. A shown ad is a plain dialog naming AdMob.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static boolean fill = false;
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = fill;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded();
                else listener.onAdFailedToLoad(3);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a dialog even when not loaded, where AdMob shows nothing; onAdOpened never fires.
     */
    public void show() {
        loaded = false;
        new AlertDialog.Builder(context).setMessage("AdMob interstitial")
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) listener.onAdClosed();
                    }
                }).show();
    }
}
