/*
 * Checks which ad networks the app asks for interstitials and banners, in what order and when. The
 * ad classes report fill only when a test sets their static fill flag, which host() resets to
 * false before each test. A shown interstitial is an AlertDialog whose message names its network,
 * so interstitials() reads dialogs and banners() reads the extra children of rl_main. Each test
 * sets flags, launches, drives the screens, then lets the main looper or the held background tasks
 * run before asserting.
 */
package es.lorrevio.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.appnext.ads.interstitial.Interstitial;

import org.junit.Test;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class AdsTest extends HostedTest {

    /**
     * Networks whose interstitial dialog has shown, in this fixed order rather than the order
     * shown, each listed once however often it showed.
     */
    static List<String> interstitials() {
        List<String> shown = new ArrayList<>();
        for (String net : new String[] {"AdMob", "Facebook", "Appnext", "AppBrain"}) {
            if (!alerts(net + " interstitial").isEmpty()) shown.add(net);
        }
        return shown;
    }

    static List<Class<?>> banners(LDGame game) {
        RelativeLayout main = game.findViewById(R.id.rl_main);
        List<Class<?>> found = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (!(main.getChildAt(i) instanceof RelativeLayout)) found.add(main.getChildAt(i).getClass());
        }
        return found;
    }

    @Test
    public void leavingTheSplashAsksForAnInterstitial() throws Exception {
        com.facebook.ads.InterstitialAd.fill = true;
        LDGame game = launch();
        game.r_splash.performClick();
        idle(0);
        assertEquals(List.of("Facebook"), interstitials());
    }

    /**
     * Appnext and AppBrain both fill, yet only Appnext shows: the nets before it fail and pass on,
     * and its fill ends the chain before AppBrain is asked.
     */
    @Test
    public void failedNetsPassOnAndTheFirstFillEndsTheChain() throws Exception {
        Interstitial.fill = true;
        AppBrain.fill = true;
        LDGame game = launch();
        game.r_splash.performClick();
        idle(0);
        assertEquals(List.of("Appnext"), interstitials());
    }

    @Test
    public void configuredOrderIsFollowed() throws Exception {
        com.google.android.gms.ads.InterstitialAd.fill = true;
        com.facebook.ads.InterstitialAd.fill = true;
        // The served config orders interstitials facebook-appnext-admob-appbrain, as PromoTest
        // checks, so Facebook wins even though AdMob is already loaded.
        LDGame game = launchAgainst(Paths.get("stubs/promo-server"));
        assertTrue(game.acbads.interstitial_admob.isLoaded());
        game.r_splash.performClick();
        idle(0);
        assertEquals(List.of("Facebook"), interstitials());
    }

    @Test
    public void nothingShowsInTheBackground() throws Exception {
        com.google.android.gms.ads.InterstitialAd.fill = true;
        com.facebook.ads.InterstitialAd.fill = true;
        LDGame game = launch();
        // Marks the app's own process as background in the ActivityManager shadow; with two nets
        // filled, the test expects no dialog at all.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), 1, new String[0]);
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(app));
        game.r_splash.performClick();
        idle(0);
        assertEquals(Collections.emptyList(), interstitials());
    }

    @Test
    public void everySecondAnswerAndTheWayBackToTheSplashAsk() throws Exception {
        com.facebook.ads.InterstitialAd.fill = true;
        LDGame game = launch();
        toGame(game);
        idle(0);
        // Count trace: the splash tap in toGame shows one, the first answer leaves it at one and
        // the second reaches two, so only every second answer asks.
        for (int answers = 1; answers <= 2; answers++) {
            touch(game.detector, MotionEvent.ACTION_DOWN);
            idle(3500);
            assertEquals(answers, alerts("Facebook interstitial").size());
        }
        // Three backs go game, screen2, screen1, splash, and reaching the splash asks once more,
        // making three.
        game.onBackPressed();
        game.onBackPressed();
        game.onBackPressed();
        idle(0);
        assertEquals(3, alerts("Facebook interstitial").size());
    }

    @Test
    public void closedAdMobInterstitialIsRequestedAgain() throws Exception {
        com.google.android.gms.ads.InterstitialAd.fill = true;
        LDGame game = launch();
        game.r_splash.performClick();
        // The splash tap shows the dialog at once, with no idle needed; while it is up the ad
        // counts as used, and only its dismissal, run by idle(0), loads a new one.
        AlertDialog ad = alerts("AdMob interstitial").get(0);
        assertFalse(game.acbads.interstitial_admob.isLoaded());
        ad.dismiss();
        idle(0);
        assertTrue(game.acbads.interstitial_admob.isLoaded());
    }

    @Test
    public void bannerFallsThroughToAppBrainRemovingFailedViews() throws Exception {
        LDGame game = launch();
        // No net fills, so every banner fails; after the background work drains, only the AppBrain
        // view is left because failed views are taken out.
        runBackground();
        assertEquals(List.of(AppBrainBanner.class), banners(game));
    }

    @Test
    public void filledBannerStaysAndEndsTheChain() throws Exception {
        com.facebook.ads.AdView.fill = true;
        LDGame game = launch();
        runBackground();
        assertEquals(List.of(com.facebook.ads.AdView.class), banners(game));
    }

    @Test
    public void bannerConfigLeavesARunningInterstitialChainAlone() throws Exception {
        LDGame game = launch();
        game.r_splash.performClick();
        // The splash tap leaves int_cont at 2; setting banners up again must not reset it.
        assertEquals(2, game.acbads.int_cont);
        game.acbads.ads_banner();
        assertEquals(2, game.acbads.int_cont);
    }

    @Test
    public void olderHelperRunsItsChainsAndExitAlert() throws Exception {
        AppBrain.fill = true;
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        LDGame game = launch();
        com.google.android.gms.ads.AdView slot = new com.google.android.gms.ads.AdView(game);
        slot.setId(View.generateViewId());
        ((RelativeLayout) game.findViewById(R.id.rl_main)).addView(slot);
        ABCads ads = new ABCads(game, R.id.rl_main);
        idle(0);
        ads.ads_banner(slot.getId());
        idle(0);
        // The AdMob slot, the failed Facebook view and AppBrain's banner all stay, so this helper
        // does not take failed banners out.
        assertEquals(List.of(com.google.android.gms.ads.AdView.class, com.facebook.ads.AdView.class, AppBrainBanner.class),
                banners(game));
        ads.ads_interstitial(false, 0);
        idle(0);
        assertEquals(List.of("AppBrain"), interstitials());
        ads.showExitDialog(0);
        idle(0);
        alerts("Are you sure you want to exit?").get(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertEquals("market://details?id=es.lorrevio.liedetector", shadowOf(game).getNextStartedActivity().getDataString());
        assertTrue(ads.isRated());
        ads.showCookies();
        // One Cookies alert came with the launch in the Madrid time zone, and the second from
        // showCookies.
        assertEquals(2, alerts("Cookies").size());
    }

    @Test
    public void olderHelperAsksANewUserToRateOnce() throws Exception {
        LDGame game = launch();
        String message = game.getString(R.string.rate_message);
        ABCads ads = new ABCads(game, R.id.rl_main);
        // Two requests within the same 2000 ms give one prompt; after the positive button, a fresh
        // helper does not ask again, so the count stays one.
        ads.rateApp(2000);
        ads.rateApp(2000);
        idle(2000);
        assertEquals(1, alerts(message).size());
        alerts(message).get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        new ABCads(game, R.id.rl_main).rateApp(2000);
        idle(2000);
        assertEquals(1, alerts(message).size());
    }
}
