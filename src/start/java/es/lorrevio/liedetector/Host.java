package es.lorrevio.liedetector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * What the device does around the app under Robolectric: serves the promo server's files on this
 * machine, tells the host the app's sound, and opens the manifest's launcher activity.
 */
public final class Host {

    /** Serves the files of root on 127.0.0.1 with the JDK's HTTP server and points url_server at it. */
    public static HttpServer startPromoServer(final Path root) throws IOException {
        // Port 0 lets the OS pick a free port, so parallel runs don't collide; the chosen port
        // goes into url_server below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash so the path resolves under root, e.g.
            // "/crossx.txt" gives root/crossx.txt.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            // A length of -1 tells the JDK server no body follows, which a 404 with nothing to
            // write needs.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("liedetector.url_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Opens the launcher activity of the manifest, as the device's launcher does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer throws on a data source it has no info for; this registers the sound
        // as 500 ms long and prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.lie_detector_false),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher intent rather than being named here, so it
        // follows the manifest.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, as a real launch would.
        return Robolectric.buildActivity(type, intent).setup();
    }
}
