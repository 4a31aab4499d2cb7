/*
 * Builds the RestApi client for the media host, with Gson decoding and callbacks queued on the
 * main looper, and shows short toasts. Callers get a new Retrofit on every createApi call, because
 * nothing is cached.
 */
package dornetra.punjabivideo.whatsappstatus.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.Executor;

import dornetra.punjabivideo.whatsappstatus.Api.RestApi;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientFactory {

    /** The media server, the same host the grid and the viewer load images from. */
    private static final String BASE_URL = "http://media-host.example/";

    public static RestApi createApi() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views: they run on the main thread, which Retrofit picks by itself
                // only on a device's VM.
                .callbackExecutor(new Executor() {
                    public void execute(Runnable command) {
                        // Each callback is posted to the main looper, so under Robolectric it runs
                        // only when a test idles or advances that looper.
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build()
                .create(RestApi.class);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
