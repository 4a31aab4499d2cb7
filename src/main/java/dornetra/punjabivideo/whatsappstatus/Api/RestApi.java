/*
 * Declares the single GET call, login, which sends a username query and lets Retrofit decode the
 * JSON answer into MyDp.
 */
package dornetra.punjabivideo.whatsappstatus.Api;

import dornetra.punjabivideo.whatsappstatus.Model.MyDp;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The media server's API: login answers with the names of the images to show.
 */
public interface RestApi {

    @GET("login")
    Call<MyDp> login(@Query("username") String username);
}
