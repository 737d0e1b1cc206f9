// Stand-in for the OneSignal push SDK (not rebuilt here): initialising only logs.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public final class OneSignal {
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
            Log.i("OneSignal", "init");
        }
    }
}
