// Stand-in for the StartApp ad SDK, which can't be had here: it lets the app run and shows no ads.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    /**
     * Ignores appId and returnAds, which the SDK uses at start-up.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
