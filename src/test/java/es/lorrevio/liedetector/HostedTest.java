package es.lorrevio.liedetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.appbrain.AppBrain;
import com.appnext.ads.interstitial.Interstitial;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Runs the app under Robolectric with its background tasks held until runBackground(). */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
    /**
     * Holds every AsyncTask until runBackground, so a test decides when the config fetch and image
     * downloads run.
     */
    final PausedExecutorService background = new PausedExecutorService();
    /**
     * Taken when the test object is built, so time zones set by tests are undone afterwards.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void host() {
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Nothing listens on port 1, so fetches fail unless a test starts the promo server and
        // overrides this.
        System.setProperty("liedetector.url_server", "http://127.0.0.1:1/");
        // The fill flags are static and outlive a test, so each one is reset here.
        com.google.android.gms.ads.InterstitialAd.fill = false;
        com.google.android.gms.ads.AdView.fill = false;
        com.facebook.ads.InterstitialAd.fill = false;
        com.facebook.ads.AdView.fill = false;
        Interstitial.fill = false;
        AppBrain.fill = false;
    }

    @After
    public void unhost() {
        // Drops tasks still held, so they never run into the next test.
        background.shutdownNow();
        TimeZone.setDefault(zone);
    }

    LDGame launch() throws Exception {
        return (LDGame) Host.launch().get();
    }

    /** Launches against the promo files of root, served until the config and images have arrived. */
    LDGame launchAgainst(Path root) throws Exception {
        // The server stops in finally even if launch throws; by then runBackground has let the
        // config and images arrive.
        HttpServer server = Host.startPromoServer(root);
        try {
            LDGame game = launch();
            runBackground();
            return game;
        } finally {
            server.stop(0);
        }
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the config fetch and the image downloads run, and their results reach the main looper. */
    void runBackground() {
        // Idling posts work that queues tasks, and tasks post results back; the loop repeats until
        // a round runs no task.
        do idle(0); while (background.runAll() > 0);
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A touch at (1, 1) with no meta keys, starting and ending at the same instant.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The alert dialogs shown so far whose title or message is text. */
    static List<AlertDialog> alerts(String text) {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null title or message into "null", so dialogs without one
            // never throw here.
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                found.add((AlertDialog) dialog);
            }
        }
        return found;
    }

    /** Taps from the splash through both screens to the game. */
    static void toGame(LDGame game) {
        // No idle between taps: each click switches screens synchronously.
        game.r_splash.performClick();
        game.r_screen1.performClick();
        game.r_screen2.performClick();
    }
}
