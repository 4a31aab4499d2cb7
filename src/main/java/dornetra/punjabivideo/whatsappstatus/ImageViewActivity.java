/*
 * Shows one remote image with pinch zoom and lets the user save or share it. Both buttons store a
 * purpose in downloadPurpose and then call downloadImage, which queues a DownloadManager request
 * into the public Downloads folder, keeping the destination in path and the returned id in
 * downloadId. When the system broadcasts a finished download, downloadReceiver compares ids and,
 * for a share, sends an ACTION_SEND with a FileProvider URI built from path. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it reacts only while this screen
 * exists.
 */
package dornetra.punjabivideo.whatsappstatus;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import gopi.ahem.ki.photo.R;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

@Keep
public class ImageViewActivity extends AppCompatActivity {

    ImageView mImageView;
    FloatingActionButton button_dwn;
    FloatingActionButton button_share;


    /**
     * Id returned by the latest enqueue; 0 until a download has been queued.
     */
    private long downloadId;
    /**
     * Holds "download" or "share" once a button has been pressed.
     */
    private String downloadPurpose;
    private PhotoViewAttacher mAttacher;
    String imageUrl;
    int totalSize;
    Bitmap bmp;
    boolean stBoolean = true;

    /**
     * Matches completions by download id, so only the download most recently queued here triggers
     * anything. path and downloadPurpose are read when the broadcast arrives, not when the download
     * starts.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the broadcast carries no id extra.
            long completedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completedId == ImageViewActivity.this.downloadId) {
                // A "download" purpose does nothing more here; the file and the system
                // notification are all the user gets.
                if (ImageViewActivity.this.downloadPurpose.contains("share")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // Lets the receiving app read the content URI without holding a storage
                    // permission of its own.
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority has to match the provider this app declares, and path has to
                    // lie under one of that provider's configured roots, or getUriForFile throws
                    // IllegalArgumentException.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "gopi.ahem.ki.photo.fileprovider", new File(path)));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    ImageViewActivity.this.startActivity(shareIntent);
                }
            }
        }
    };

    boolean doubleBackToExitPressedOnce = false;



    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Initialised here as well as in MainActivity, before any ad call on this screen.
        StartAppSDK.init(this, getString(R.string.start_app_aduint), true);

        setContentView(R.layout.image_view_activity);

        button_dwn = (FloatingActionButton) findViewById(R.id.videoDownload);
        button_share = (FloatingActionButton) findViewById(R.id.videoShare);
        // Registered once for this screen, until onDestroy: the receiver shares the file once the
        // latest download has completed.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Uses the same host prefix as DpAdapter, so the image loaded here is the one tapped
            // in the grid.
            imageUrl = "http://media-host.example/"+b.getString("path");
        }

        if (ContextCompat.checkSelfPermission(ImageViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE )
                != PackageManager.PERMISSION_GRANTED) {

            // Asked on every visit until granted, also after a denial, as the download needs it.
            ActivityCompat.requestPermissions(ImageViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
        }

        button_dwn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Set before downloadImage, since the receiver checks downloadPurpose to decide
                // whether to share.
                downloadPurpose = "download";
                StartAppAd.showAd(getApplicationContext());
                downloadImage();
            }
        });

        button_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                downloadPurpose = "share";
                StartAppAd.showAd(getApplicationContext());
                downloadImage();
            }
        });

        mImageView = (ImageView) findViewById(R.id.iv_photo);

        Glide.with(this).load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(mImageView);
        // Wraps the ImageView to add pinch and double-tap zoom.
        mAttacher = new PhotoViewAttacher(mImageView);

    }

    /**
     * Destination of the latest download; empty until downloadImage runs, and read later by the
     * receiver when the completion arrives.
     */
    private String path = "";
    void downloadImage() {
        String fname = "";
        // Only spaces are escaped, for example "a b.jpg" becomes "a%20b.jpg"; any other character
        // reaches Uri.parse unchanged.
        String imageurl = imageUrl.replaceAll(" ", "%20");
        DownloadManager dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageurl));
         if ( imageurl.contains(".png") || imageurl.contains(".jpg") ) {
            request.setMimeType("image/*");
            fname = "img" + System.currentTimeMillis() +".jpg";
        }

        if ( !imageurl.contains(".png") || !imageurl.contains(".jpg") ) {
            request.setMimeType("image/*");
            fname = "img" + System.currentTimeMillis() +".jpg";
        }

        // The name is "img" plus the current time in milliseconds plus ".jpg", so downloads
        // started in different milliseconds get different files.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fname);
        path = file.getPath();

        request.setDescription("Downloading via " + getString(R.string.app_name));
        // The notification shows progress and stays after completion so the user can open the file
        // from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));
        // Each call overwrites downloadId, so earlier downloads no longer match in the receiver.
        downloadId = dm.enqueue(request);
        // Shown once the request is queued, before any bytes are written.
        Toast.makeText(getApplicationContext(), "Download Started", Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; a download finishing after this point triggers
        // no share.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A second back press within two seconds leaves the screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        // The ad SDK hook runs only on the first press of each pair.
        StartAppAd.onBackPressed(this);

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

        // After 2000 ms the flag clears: a second press at 1.5 s leaves, one at 2.5 s counts as a
        // first press again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    /**
     * Passes the file at wallpaperPath to a chooser of apps that accept an image through
     * ACTION_ATTACH_DATA, such as wallpaper or contact photo setters, using request code 2.
     */
    public void setAsWallpaper(String wallpaperPath){
        File wallpaperFile = new File(wallpaperPath);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType( Uri.fromFile( new File(  wallpaperFile.getAbsolutePath())) , "image/*");
        intent.putExtra( "jpg", "image/*");
        startActivityForResult( Intent.createChooser(intent, getString(R.string.app_name) ), 2) ;
    }



}
