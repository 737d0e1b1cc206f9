/*
 * Launches the app once the way a device would and reports what it ends up showing.
 * Host.startPromoServer serves stubs/promo-server on a free local port and sets
 * liedetector.url_server, and Host.launch then sets up the manifest's launcher activity. The main
 * looper is advanced while real time passes, so work off the main thread can finish and post back.
 * After the server stops, it prints the application and activity classes, the visible screens,
 * every dialog shown and the views laid over the screens, then writes a PNG of the window.
 */
package es.lorrevio.liedetector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The start (not a test): Robolectric hosts the app as a device would, against the promo server's
 * stand-in, runs the main looper for a few seconds, prints what shows and saves target/start.png.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    @Test
    public void start() throws Exception {
        // Started before launch so that the url_server property already names the server's port
        // when the activity is set up.
        HttpServer server = Host.startPromoServer(Paths.get("stubs/promo-server"));
        Activity activity = Host.launch().get();
        // Forty rounds of a 100 ms sleep plus 100 ms of looper time give about 4 s of each: the
        // sleep lets other threads run in real time, and idleFor then runs what they posted and
        // any delayed messages now due.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        server.stop(0);

        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        for (int id : new int[] {R.id.rl_splash, R.id.rl_screen1, R.id.rl_screen2, R.id.rl_game}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                System.out.println("screen: " + activity.getResources().getResourceEntryName(id));
            }
        }
        // getShownDialogs also keeps dialogs dismissed since, hence the showing or closed mark.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            String text = dialog instanceof AlertDialog
                    ? shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage() : "";
            System.out.println("dialog: " + dialog.getClass().getSimpleName() + " " + text
                    + (dialog.isShowing() ? " (showing)" : " (closed)"));
        }
        // The four screens are RelativeLayouts, so any other child of rl_main was laid over them,
        // such as a banner.
        RelativeLayout main = activity.findViewById(R.id.rl_main);
        for (int i = 0; i < main.getChildCount(); i++) {
            if (!(main.getChildAt(i) instanceof RelativeLayout)) {
                System.out.println("over the screens: " + main.getChildAt(i).getClass().getSimpleName());
            }
        }
        screenshot(activity, "target/start.png");
    }

    static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
