/*
 * Loads a list of image names from the web API and shows them in a two-column staggered grid
 * through DpAdapter. loadImages runs once in onCreate and again on each press of the FAB; each
 * successful response builds a new layout manager and adapter and swaps them in, replacing
 * whatever was shown. A StartApp ad follows every response that has a body and every failure, and
 * back needs two presses within two seconds to leave.
 */
package dornetra.punjabivideo.whatsappstatus;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import gopi.ahem.ki.photo.R;

import java.util.ArrayList;
import java.util.Collections;

import dornetra.punjabivideo.whatsappstatus.Adapter.DpAdapter;
import dornetra.punjabivideo.whatsappstatus.Api.RestApi;
import dornetra.punjabivideo.whatsappstatus.Model.MyDp;
import dornetra.punjabivideo.whatsappstatus.Utils.ApiClientFactory;

public class MainActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * Replaced, not appended to, by each successful load.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    private FloatingActionButton searchFab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, getString(R.string.start_app_aduint), true);

        setContentView(R.layout.activity_main);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);


        loadImages();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        searchFab = (FloatingActionButton) findViewById(R.id.fabSearch);
        searchFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    loadImages();
                } catch (Exception e) {
                }
            }
        });



    }

    private void loadImages() {
        RestApi apiService = ApiClientFactory.createApi();
        // enqueue runs the call off the main thread and Retrofit delivers both callbacks on the
        // main thread, so views can be touched inside them.
        apiService.login("demo_user").enqueue(new Callback<MyDp>() {

            @Override
            public void onResponse(Call<MyDp> call, Response<MyDp> response) {
                // A response without a body, as Retrofit gives for error status codes, leaves the
                // current grid unchanged and shows no message or ad.
                if (response.body() != null) {
                    imageList = response.body().getData();
                    // Shuffles the received list in place before it reaches the adapter.
                    Collections.shuffle(imageList);
                    // Two columns.
                    StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // The adapter keeps this same list object, not a copy.
                    DpAdapter adapter = new DpAdapter(MainActivity.this, imageList);
                    recyclerView.setAdapter(adapter);

                    StartAppAd.showAd(getApplicationContext());

                }
            }

            @Override
            public void onFailure(Call<MyDp> call, Throwable e) {
                // Reached on network or conversion errors; the grid keeps whatever it showed
                // before.
                ApiClientFactory.showToast(MainActivity.this, "Something went to wrong!!");
                StartAppAd.showAd(getApplicationContext());
            }

        });
    }

    boolean backPressed = false;
    @Override
    public void onBackPressed() {
        // A second back press within two seconds leaves the app.
        if (backPressed) {
            super.onBackPressed();
            return;
        }
        // The ad SDK hook runs only on the first press of each pair.
        StartAppAd.onBackPressed(this);

        this.backPressed = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

        // After 2000 ms the flag clears: a second press at 1.5 s leaves, one at 2.5 s counts as a
        // first press again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressed=false;
            }
        }, 2000);
    }
}
