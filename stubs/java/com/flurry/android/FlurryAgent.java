// Stand-in for the Flurry analytics SDK (not rebuilt here): initialising only logs.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    public static void init(Context context, String apiKey) {
        Log.i("FlurryAgent", "init");
    }
}
