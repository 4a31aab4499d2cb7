/*
 * Checks ImageViewActivity opened with a path extra. It loads and zooms the image from the media
 * host, asks for storage permission and queues downloads into the public Downloads folder. It
 * shares a file only when that file's own download finishes, and it offers the wallpaper chooser.
 * The helpers build the viewer, reach the shadow DownloadManager and send the completion broadcast
 * that a finished download would bring.
 */
package dornetra.punjabivideo.whatsappstatus;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static dornetra.punjabivideo.whatsappstatus.AppLauncher.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import gopi.ahem.ki.photo.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @After
    public void forgetGlide() throws Exception {
        AppLauncher.forgetGlide();
    }

    private static ImageViewActivity open(String path) {
        // setup runs create, start and resume, so the permission request and the image load are
        // already issued when this returns.
        return Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("path", path)).setup().get();
    }

    private static ShadowDownloadManager downloads(ImageViewActivity viewer) {
        return shadowOf((DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The latest download queued, which DownloadManager numbers from 0. */
    private static long latestDownload(ImageViewActivity viewer) {
        // One queued request gives 0 and two give 1, so this is right only while ids follow the
        // order of the queue.
        return downloads(viewer).getRequestCount() - 1;
    }

    private static Intent sharedOnCompletion(ImageViewActivity viewer, long downloadId) {
        // Sends the completion broadcast by hand, then idles so the receiver runs. The result is
        // the activity that the receiver started, or null.
        viewer.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(getMainLooper()).idle();
        return shadowOf(viewer).getNextStartedActivity();
    }

    @Test
    public void viewerShowsTheImageZoomableAndAsksForStorage() throws Exception {
        File images = new File("stubs/images");
        HttpServer server = AppLauncher.serve(images);
        // File.list gives no fixed order, so the first entry is any file that the server holds.
        ImageViewActivity viewer = open(images.list()[0]);
        ImageView image = viewer.findViewById(R.id.iv_photo);
        await(() -> image.getDrawable() != null);
        // The server is stopped before the asserts, so a failed assertion cannot leave it bound to
        // its port.
        server.stop(0);
        assertNotNull(image.getDrawable());
        // PhotoViewAttacher zooms through the image matrix.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        PermissionsRequest asked = shadowOf(viewer).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(0, asked.requestCode);

        // Denied once: a rationale is due, and the permission is asked for again.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        // Each open builds a new viewer, so the request seen reflects only that viewer's own
        // onCreate, with the permission state as set just before it.
        assertNotNull(shadowOf(open("a.jpg")).getLastRequestedPermission());
        shadowOf(viewer.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        assertNull(shadowOf(open("a.jpg")).getLastRequestedPermission());
    }

    @Test
    public void downloadQueuesTheImageIntoDownloads() {
        // The space in the name has to reach the download URL percent-encoded as %20.
        ImageViewActivity viewer = open("sea view.jpg");
        viewer.findViewById(R.id.videoDownload).performClick();

        ShadowRequest request = shadowOf(downloads(viewer).getRequest(latestDownload(viewer)));
        assertEquals(Uri.parse("http://media-host.example/sea%20view.jpg"), request.getUri());
        File saved = new File(request.getDestination().getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saved.getParentFile());
        // Only the count of digits is checked, so the test passes whatever the digits are.
        assertTrue(saved.getName(), saved.getName().matches("img\\d{13}\\.jpg"));
        assertEquals("Downloading via " + viewer.getString(R.string.app_name), request.getDescription());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertEquals("Download Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFileOnlyWhenItsOwnDownloadCompletes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // As on a device, Download lies in the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ActivityController<ImageViewActivity> screen = Robolectric.buildActivity(ImageViewActivity.class, new Intent().putExtra("path", "a.jpg")).setup();
        ImageViewActivity viewer = screen.get();
        viewer.findViewById(R.id.videoDownload).performClick();
        long downloaded = latestDownload(viewer);
        // Finishing a plain download must start nothing.
        assertNull(sharedOnCompletion(viewer, downloaded));

        viewer.findViewById(R.id.videoShare).performClick();
        long shared = latestDownload(viewer);
        // The earlier id still starts nothing after share is tapped: the receiver acts only on the
        // id of the share's own download.
        assertNull(sharedOnCompletion(viewer, downloaded));
        Intent send = sharedOnCompletion(viewer, shared);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Sent once, though the download button was tapped before.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        // The receiving app reads the saved file through the stream.
        File saved = new File(shadowOf(downloads(viewer).getRequest(shared)).getDestination().getPath());
        // The shadow never writes the file, so three known bytes are put there before the stream
        // is read.
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[] {1, 2, 3});
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }

        screen.destroy();
        // Destroying the viewer must unregister its completion receiver; a registration left
        // behind would keep the destroyed activity reachable.
        assertTrue(shadowOf(viewer.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void setAsWallpaperOffersTheFileThroughAChooser() {
        ImageViewActivity viewer = open("a.jpg");
        // The path is made up and the file need not exist, because only the intents are checked.
        viewer.setAsWallpaper("/sdcard/Download/img1.jpg");

        IntentForResult chooser = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data is a file Uri built from the path, so the path arrives unchanged.
        assertEquals(Uri.fromFile(new File("/sdcard/Download/img1.jpg")), attach.getData());
    }
}
