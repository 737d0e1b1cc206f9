/*
 * Checks the game's own flow on LDGame: the splash, two screens and the detector screen with their
 * back steps, the hold-to-scan answer, the rate and cookie prompts, EU detection by time zone,
 * app-event logging and the countdown button. Screens are read from the visibility of four
 * layouts, and prompts from the dialogs shown so far. Choices the app saves in shared preferences
 * outlast a relaunch within one test, which is how the once-only prompts are checked.
 */
package es.lorrevio.liedetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.TimeZone;

public class GameTest extends HostedTest {

    /**
     * Name of the first visible layout of the four, in flow order, or null when none is visible.
     */
    static String screen(LDGame game) {
        for (View v : new View[] {game.r_splash, game.r_screen1, game.r_screen2, game.r_game}) {
            if (v.getVisibility() == View.VISIBLE) return game.getResources().getResourceEntryName(v.getId());
        }
        return null;
    }

    /** Holds the detector until the answer comes, then lifts the finger. */
    void scan(LDGame game) {
        touch(game.detector, MotionEvent.ACTION_DOWN);
        idle(3500);
        touch(game.detector, MotionEvent.ACTION_UP);
    }

    @Test
    public void startRunsApplicationAndOpensSplash() throws Exception {
        LDGame game = launch();
        assertTrue(game.getApplication() instanceof Application);
        // A OneSignal log line shows that the Application's setup ran.
        assertFalse(ShadowLog.getLogsForTag("OneSignal").isEmpty());
        assertEquals("rl_splash", screen(game));
        boolean progressClosed = false;
        // Only the last ProgressDialog counts, and the check fails if none was ever shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progressClosed = !dialog.isShowing();
        }
        assertTrue(progressClosed);
    }

    @Test
    public void tapsLeadToGameAndBackLeadsToExitDialog() throws Exception {
        LDGame game = launch();
        game.onBackPressed();
        assertEquals("rl_splash", screen(game));
        game.r_splash.performClick();
        assertEquals("rl_screen1", screen(game));
        game.onBackPressed();
        assertEquals("rl_screen1", screen(game));
        game.r_screen1.performClick();
        assertEquals("rl_screen2", screen(game));
        game.r_screen2.performClick();
        assertEquals("rl_game", screen(game));
        game.onBackPressed();
        assertEquals("rl_screen2", screen(game));
        game.onBackPressed();
        assertEquals("rl_screen1", screen(game));
        game.onBackPressed();
        assertEquals("rl_splash", screen(game));
        // A back on the splash after the walk opens the exit dialog once the looper runs; without
        // promo config it has no icons.
        game.onBackPressed();
        idle(0);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNull(exit.findViewById(R.id.img_icon1));
        // The no button answers a raw ACTION_UP touch, not a click.
        touch(exit.findViewById(R.id.button_no), MotionEvent.ACTION_UP);
        assertFalse(exit.isShowing());
    }

    @Test
    public void holdingTheDetectorGivesAnAnswerAndLiftingStopsIt() throws Exception {
        LDGame game = launch();
        toGame(game);
        touch(game.detector, MotionEvent.ACTION_DOWN);
        // After 1000 ms held, the x-ray shows, the background turns to lie_background and a 25 ms
        // vibration has run; lifting then and waiting 3000 ms leaves neither x-ray nor answer.
        idle(1000);
        assertEquals(View.VISIBLE, game.xray.getVisibility());
        assertEquals(R.drawable.lie_background, shadowOf(game.rl.getBackground()).getCreatedFromResId());
        assertEquals(25, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        touch(game.detector, MotionEvent.ACTION_UP);
        idle(3000);
        assertEquals(View.INVISIBLE, game.xray.getVisibility());
        assertEquals(View.INVISIBLE, game.answer.getVisibility());

        scan(game);
        assertEquals(View.VISIBLE, game.answer.getVisibility());
        // Host.launch registered media info for the sound so the player can prepare; a state other
        // than PREPARED means it has moved past preparing.
        assertNotEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.mp).getState());
        idle(1000);
        String answer = game.answer.getText().toString();
        int background = shadowOf(game.rl.getBackground()).getCreatedFromResId();
        // The answer may be either; the test only pairs each text with its background.
        if (answer.equals(game.getString(R.string.liedetector_true))) assertEquals(R.drawable.lie_true, background);
        else {
            assertEquals(game.getString(R.string.liedetector_false), answer);
            assertEquals(R.drawable.lie_false, background);
        }
    }

    @Test
    public void ratePromptComesOncePerRunUntilRated() throws Exception {
        String message = "Do you like it? Please rate with 5 stars!";
        LDGame game = launch();
        toGame(game);
        // First run: the prompt comes 2000 ms after an answer; saying no closes it, and a second
        // answer in the same run brings none.
        scan(game);
        idle(2000);
        alerts(message).get(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(alerts(message).get(0).isShowing());
        scan(game);
        idle(2000);
        assertEquals(1, alerts(message).size());

        // The second launch asks again; yes opens the store page and stores rate as false in
        // MisPreferencias.
        game = launch();
        toGame(game);
        scan(game);
        idle(2000);
        alerts(message).get(1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("market://details?id=es.lorrevio.liedetector",
                shadowOf(game).getNextStartedActivity().getDataString());
        assertFalse(game.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getBoolean("rate", true));

        // Third launch: the count stays at two, so a rated app is not asked again.
        game = launch();
        toGame(game);
        scan(game);
        idle(2000);
        assertEquals(2, alerts(message).size());
    }

    @Test
    public void cookieNoticeOnFirstRunInTheEuUntilOk() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        LDGame game = launch();
        // OK saves isFirstRun as false in localPreferences, so the relaunch shows no second
        // notice.
        alerts("Cookies").get(0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        assertFalse(game.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
        launch();
        assertEquals(1, alerts("Cookies").size());
    }

    @Test
    public void euIsToldByTimeZoneWhenSimAndNetworkSayNothing() throws Exception {
        // As the name says, with no SIM or network country the time zone decides: New York is
        // outside, Madrid inside, and so is UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        LDGame game = launch();
        assertTrue(alerts("Cookies").isEmpty());
        assertFalse(game.acbads.isEU(game));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        assertTrue(game.acbads.isEU(game));
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
        assertTrue(game.acbads.isEU(game));
    }

    @Test
    public void appEventsFollowResumeAndPause() throws Exception {
        // Calls Host.launch directly to keep the controller for pause().
        ActivityController<?> controller = Host.launch();
        assertEquals("activateApp", last(ShadowLog.getLogsForTag("AppEventsLogger")));
        controller.pause();
        assertEquals("deactivateApp", last(ShadowLog.getLogsForTag("AppEventsLogger")));
    }

    /**
     * Message of the newest log item; throws if the list is empty.
     */
    static String last(java.util.List<ShadowLog.LogItem> logs) {
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void countDownButtonCountsThenStarts() throws Exception {
        LDGame game = launch();
        Button button = new Button(game);
        // Count of 3: the button goes grey and disabled at once, shows (3) on the first tick and
        // (2) after 1000 ms, and after 3000 ms in all is enabled with START in the given colour.
        game.acbads.countDownButton(button, 3, "#00FF00");
        assertFalse(button.isEnabled());
        assertEquals(Color.GRAY, button.getCurrentTextColor());
        idle(0);
        assertEquals("(3)", button.getText().toString());
        idle(1000);
        assertEquals("(2)", button.getText().toString());
        idle(2000);
        assertTrue(button.isEnabled());
        assertEquals("START", button.getText().toString());
        assertEquals(Color.GREEN, button.getCurrentTextColor());
    }
}
