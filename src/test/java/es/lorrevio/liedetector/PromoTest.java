/*
 * Checks how ACBads reads the cross-promotion config and shows the promoted apps. launchAgainst
 * serves a directory over local HTTP and runs the held background work until the config and images
 * have arrived, so every assertion sees the settled state. The fixture is either
 * stubs/promo-server or a crossx.txt written into a per-test temporary folder. nets() flattens the
 * chosen networks so that one assertion covers all seven.
 */
package es.lorrevio.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.appbrain.AppBrainBanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class PromoTest extends HostedTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Four interstitial then three banner names, as i1-i2-i3-i4/b1-b2-b3; with all names empty it
     * reads ---/--.
     */
    static String nets(ACBads ads) {
        return String.join("-", ads.int_net1, ads.int_net2, ads.int_net3, ads.int_net4) + "/"
                + String.join("-", ads.ban_net1, ads.ban_net2, ads.ban_net3);
    }

    @Test
    public void configTakesThisAppsGroupLineAndThePromo() throws Exception {
        LDGame game = launchAgainst(Paths.get("stubs/promo-server"));
        ACBads ads = game.acbads;
        assertEquals("facebook-appnext-admob-appbrain/facebook-appbrain-admob", nets(ads));
        assertTrue(ads.splashinter && ads.splashicons && ads.exiticons);
        assertEquals(List.of("es.example.promo1", "es.example.promo2", "es.example.promo3"),
                List.of(ads.app1_url, ads.app2_url, ads.app3_url));
        // Only the first extra child is compared, because the promo image views in rl_main count
        // as extra children too.
        assertEquals(List.of(AppBrainBanner.class), AdsTest.banners(game).subList(0, 1));
    }

    @Test
    public void configFallsBackToMasterLineOrDefaults() throws Exception {
        // Trace: line one is the master network line, and the other app's block is skipped. This
        // app's block has flags and apps but no network line, so the networks come from the master
        // line rather than the other block's admob line, and app1 is d.
        Path crossx = folder.getRoot().toPath().resolve("crossx.txt");
        Files.writeString(crossx, "appnext-appbrain-admob-facebook/appbrain-admob-facebook\n"
                + "crossx&other&app\nadmob-admob-admob-admob/admob-admob-admob\nCROSSXPROMO_PROMO\n"
                + "splashinter_true-splashicons_true-exiticons_true\na-b-c\n"
                + "crossx&lorrevio&liedetector\nsplashinter_false-splashicons_false-exiticons_true\nd-e-f\n");
        ACBads ads = launchAgainst(folder.getRoot().toPath()).acbads;
        assertEquals("appnext-appbrain-admob-facebook/appbrain-admob-facebook", nets(ads));
        assertFalse(ads.splashinter || ads.splashicons);
        assertTrue(ads.exiticons);
        assertEquals("d", ads.app1_url);

        // A file with no config, and then no file at all, which the server answers with 404, both
        // leave every name empty and every flag false.
        Files.writeString(crossx, "no config here\n");
        ads = launchAgainst(folder.getRoot().toPath()).acbads;
        assertEquals("---/--", nets(ads));
        assertFalse(ads.splashinter || ads.splashicons || ads.exiticons);

        Files.delete(crossx);
        ads = launchAgainst(folder.getRoot().toPath()).acbads;
        assertEquals("---/--", nets(ads));
        assertFalse(ads.splashinter || ads.splashicons || ads.exiticons);
    }

    @Test
    public void crossPromotionShowsImageIconsAndExitIcons() throws Exception {
        LDGame game = launchAgainst(Paths.get("stubs/promo-server"));
        ACBads ads = game.acbads;
        RelativeLayout main = game.findViewById(R.id.rl_main);
        // The promo image and its close button are the last two children, drawn over everything
        // else.
        assertEquals(ads.app1_interstitial_close, main.getChildAt(main.getChildCount() - 1));
        assertEquals(ads.app1_interstitial, main.getChildAt(main.getChildCount() - 2));
        assertNotNull(ads.app1_interstitial.getDrawable());
        assertEquals(main, ads.app3_icon.getParent());
        touch(ads.app2_icon, MotionEvent.ACTION_DOWN);
        assertEquals("market://details?id=es.example.promo2", shadowOf(game).getNextStartedActivity().getDataString());

        // Close acts on lift, not press: after ACTION_DOWN the image is still attached, and after
        // ACTION_UP both views are gone.
        touch(ads.app1_interstitial_close, MotionEvent.ACTION_DOWN);
        assertEquals(main, ads.app1_interstitial.getParent());
        touch(ads.app1_interstitial_close, MotionEvent.ACTION_UP);
        assertNull(ads.app1_interstitial.getParent());
        assertNull(ads.app1_interstitial_close.getParent());

        // Leaving the splash takes the icons off; four backs then reach the exit dialog, which now
        // carries icons.
        toGame(game);
        assertNull(ads.app1_icon.getParent());
        game.onBackPressed();
        game.onBackPressed();
        game.onBackPressed();
        game.onBackPressed();
        idle(0);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit.findViewById(R.id.img_icon1));
        touch(exit.findViewById(R.id.img_icon3), MotionEvent.ACTION_DOWN);
        assertEquals("market://details?id=es.example.promo3", shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(exit.isShowing());
    }

    @Test
    public void promoImageOpensFirstAppAndHoldsBackTheExitDialog() throws Exception {
        LDGame game = launchAgainst(Paths.get("stubs/promo-server"));
        toGame(game);
        game.onBackPressed();
        game.onBackPressed();
        game.onBackPressed();
        // Three backs reach the splash; while the promo image is still up, the fourth back opens
        // no dialog, so the latest one is unchanged.
        Dialog latest = ShadowDialog.getLatestDialog();
        game.onBackPressed();
        idle(0);
        assertEquals(latest, ShadowDialog.getLatestDialog());

        // Tapping the image opens the first app's store page and removes the image; back then
        // reaches the exit dialog.
        touch(game.acbads.app1_interstitial, MotionEvent.ACTION_DOWN);
        assertEquals("market://details?id=es.example.promo1", shadowOf(game).getNextStartedActivity().getDataString());
        assertNull(game.acbads.app1_interstitial.getParent());
        game.onBackPressed();
        idle(0);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes));
    }
}
