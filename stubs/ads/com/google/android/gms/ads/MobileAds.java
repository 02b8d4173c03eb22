package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's initialisation, which has nothing to start here.
 */
public class MobileAds {
    /**
     * This does nothing, while the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
