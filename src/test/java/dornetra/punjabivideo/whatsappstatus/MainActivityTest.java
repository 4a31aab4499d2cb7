/*
 * Tests MainActivity against the media server, which serves a fresh copy of the images for each
 * test. The grid should list every name that login returns in two staggered columns, and search
 * should replace it with a new adapter. A bodiless 404 must leave the grid, while an unreachable
 * server brings a toast. A tap plays the like animation and opens the viewer, and back finishes
 * only when pressed twice within two seconds.
 */
package dornetra.punjabivideo.whatsappstatus;

import static android.os.Looper.getMainLooper;
import static dornetra.punjabivideo.whatsappstatus.AppLauncher.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import gopi.ahem.ki.photo.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder images = new TemporaryFolder();

    private HttpServer server;

    @Before
    public void serveImages() throws Exception {
        for (File image : new File("stubs/images").listFiles()) {
            Files.copy(image.toPath(), new File(images.getRoot(), image.getName()).toPath());
        }
        // serve sets the proxy port again before each test, so the port a test moves does not
        // carry over to the next.
        server = AppLauncher.serve(images.getRoot());
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        AppLauncher.forgetGlide();
    }

    private MainActivity startWithGrid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits only for tiles to exist; their images may still be loading.
        await(() -> grid(main).getChildCount() > 0);
        return main;
    }

    private static RecyclerView grid(MainActivity main) {
        return main.findViewById(R.id.recycler_view);
    }

    private List<String> sorted(List<String> names) {
        // Sorts in place by natural order, because neither File.list nor the order of the tiles is
        // fixed.
        names.sort(null);
        return names;
    }

    @Test
    public void gridShowsEachImageOfTheServerInTwoColumns() throws Exception {
        MainActivity main = startWithGrid();
        assertEquals(2, ((StaggeredGridLayoutManager) grid(main).getLayoutManager()).getSpanCount());
        // Relies on every tile being on screen, since tileNames reads only attached children; a
        // missing or duplicated tile makes the lists differ.
        assertEquals(sorted(Arrays.asList(images.getRoot().list())), sorted(AppLauncher.tileNames(main)));
        ImageView tile = grid(main).getChildAt(0).findViewById(R.id.iv_photo);
        await(() -> tile.getDrawable() != null);
        assertNotNull(tile.getDrawable());
    }

    @Test
    public void searchReloadsTheGrid() throws Exception {
        MainActivity main = startWithGrid();
        RecyclerView.Adapter<?> shown = grid(main).getAdapter();
        File[] files = images.getRoot().listFiles();
        // The server lists the folder again on each request, so the next login answers with one
        // name more.
        Files.copy(files[0].toPath(), new File(images.getRoot(), "added.png").toPath());

        main.findViewById(R.id.fabSearch).performClick();
        // The end of the search shows as a replaced adapter rather than an updated one.
        await(() -> grid(main).getAdapter() != shown);
        // For example, three served files give four items.
        assertEquals(files.length + 1, grid(main).getAdapter().getItemCount());
    }

    @Test
    public void noBodyLeavesTheGridAndNoServerShowsAToast() throws Exception {
        MainActivity main = startWithGrid();
        RecyclerView.Adapter<?> shown = grid(main).getAdapter();
        int tiles = shown.getItemCount();
        HttpServer noBody = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        CountDownLatch asked = new CountDownLatch(1);
        noBody.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            asked.countDown();
        });
        noBody.start();
        System.setProperty("http.proxyPort", String.valueOf(noBody.getAddress().getPort()));

        main.findViewById(R.id.fabSearch).performClick();
        // The latch proves that the request reached this server; the sleep then lets the response
        // reach the main looper before idle runs the callback.
        assertTrue(asked.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertSame(shown, grid(main).getAdapter());
        assertEquals(tiles, shown.getItemCount());
        // A 404 leaves the grid as it was and shows no toast; the toast below appears only once
        // the connection itself fails.
        assertNull(ShadowToast.getLatestToast());

        noBody.stop(0);
        // The proxy port still names the stopped server, so this request cannot connect.
        main.findViewById(R.id.fabSearch).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Something went to wrong!!", ShadowToast.getTextOfLatestToast());
        assertSame(shown, grid(main).getAdapter());
    }

    @Test
    public void tapPlaysTheLikeAndOpensTheViewer() throws Exception {
        MainActivity main = startWithGrid();
        View tile = grid(main).getChildAt(0);
        View likeBackground = tile.findViewById(R.id.vBgLike);
        View likeIcon = tile.findViewById(R.id.ivLike);

        tile.findViewById(R.id.iv_photo).performClick();
        assertEquals(View.VISIBLE, likeBackground.getVisibility());
        assertEquals(View.VISIBLE, likeIcon.getVisibility());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(Arrays.asList(images.getRoot().list()).contains(open.getStringExtra("path")));

        // The like views show at once on a tap and are GONE once 700 ms of looper time has passed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, likeBackground.getVisibility());
        assertEquals(View.GONE, likeIcon.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        Intent viewImage = new Intent().putExtra("path", "a.jpg");
        // Both screens follow the same rule. The first press shows the toast, and a second press
        // 2000 ms later only arms the rule again. A third press right after that finishes the
        // screen.
        for (Activity screen : new Activity[] {startWithGrid(),
                Robolectric.buildActivity(ImageViewActivity.class, viewImage).setup().get()}) {
            ShadowToast.reset();
            screen.onBackPressed();
            assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
            screen.onBackPressed();
            assertFalse(screen.isFinishing());
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
        }
    }
}
