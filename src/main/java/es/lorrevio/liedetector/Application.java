/*
 * Starts the Flurry analytics agent and the OneSignal SDK once, when the application process is
 * created.
 */
package es.lorrevio.liedetector;

import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();

        FlurryAgent.init(this, "FLURRY_API_KEY");
        OneSignal.startInit(this).init();
    }
}
