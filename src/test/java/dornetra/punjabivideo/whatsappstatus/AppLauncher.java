/*
 * Drives the whole app under Robolectric. It starts MediaServer on the image folder and routes
 * HTTP through it as a proxy, then builds the splash screen and follows its recorded intent into
 * MainActivity. It waits until every grid tile has a drawable, prints the tile names, and opens
 * the viewer with the intent that a tap starts. The helpers serve, await, forgetGlide and
 * tileNames are shared with the tests in this package.
 */
package dornetra.punjabivideo.whatsappstatus;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import gopi.ahem.ki.photo.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.MediaServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (mvn -q test-compile exec:exec), not a test: launches the app the way Android does, with
 * Robolectric as the host and the media-server stand-in serving stubs/images, and prints the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    public static void main(String[] args) {
        // JUnitCore runs the class under its RobolectricTestRunner, which gives start the Android
        // environment; calling start directly would not.
        JUnitCore.main(AppLauncher.class.getName());
    }

    @Test
    public void start() throws Exception {
        HttpServer server = serve(new File("stubs/images"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric only records a started intent and does not launch the activity, so the next
        // screen is built from that intent by hand.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        // Tiles appear only once the login callback, posted to the main looper, has run, which
        // await's idling allows.
        await(() -> grid.getChildCount() > 0);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView tile = grid.getChildAt(i).findViewById(R.id.iv_photo);
            // A tile whose image never loads costs the full 10 s, and then the loop goes on to the
            // next tile.
            await(() -> tile.getDrawable() != null);
        }
        System.out.println("grid: " + tileNames(main));
        // tileNames has already taken the intents its taps started, so the next started intent
        // comes from this tap.
        grid.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        ImageView image = viewer.findViewById(R.id.iv_photo);
        await(() -> image.getDrawable() != null);
        // await does not fail on timeout, so a missing image is reported here as not shown instead
        // of throwing.
        System.out.println("viewer: " + open.getStringExtra("path") + (image.getDrawable() != null ? " shown" : " not shown"));
        server.stop(0);
    }

    /** Starts the media-server stand-in on folder and points the app's HTTP requests at it. */
    static HttpServer serve(File folder) throws IOException {
        HttpServer server = MediaServer.start(folder, 0);
        // These system-wide proxy settings for plain http keep requests addressed to
        // media-host.example while they travel to the local server; port 0 was bound to a free
        // port, which is read back from the address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    /** Runs the main looper until condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, 10 s in all. Each round sleeps in real time so that
        // network and decoding threads can progress, then runs the main-looper tasks that are due;
        // a timeout returns quietly.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Gives the next test a fresh Glide: Robolectric drops the main looper's messages between tests,
     * which leaves Glide's loads still in flight unfinished for good, and later loads wait on them.
     */
    static void forgetGlide() throws ReflectiveOperationException {
        // Glide's tearDown is not public, so it is reached by reflection, and getDeclaredMethod
        // throws if the method is absent.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** The image name behind each tile that the grid shows, read by tapping it. */
    static List<String> tileNames(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only attached children are tapped, so tiles scrolled off screen are missed; each
            // tap's intent is read at once to pair it with its tile.
            grid.getChildAt(i).findViewById(R.id.iv_photo).performClick();
            names.add(shadowOf(main).getNextStartedActivity().getStringExtra("path"));
        }
        return names;
    }
}
