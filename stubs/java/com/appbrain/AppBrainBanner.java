// Stand-in for the AppBrain SDK (not rebuilt here): a banner is a plain view that names AppBrain when
// a test sets AppBrain.fill, and stays empty otherwise.
package com.appbrain;

import android.content.Context;
import android.widget.TextView;

public class AppBrainBanner extends TextView {
    public AppBrainBanner(Context context) {
        super(context);
        if (AppBrain.fill) setText("AppBrain banner");
    }
}
