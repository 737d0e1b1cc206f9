// Stand-in for the AppBrain SDK (not rebuilt here). No ad server is reachable: an interstitial shows
// only when a test sets fill, as a plain dialog naming AppBrain.
package com.appbrain;

import android.app.AlertDialog;
import android.content.Context;

public class AppBrain {
    public static boolean fill = false;

    public static void init(Context context) {}

    public static Ads getAds() {
        return new Ads();
    }

    public static class Ads {
        public boolean showInterstitial(Context context) {
            if (fill) new AlertDialog.Builder(context).setMessage("AppBrain interstitial").show();
            return fill;
        }
    }
}
