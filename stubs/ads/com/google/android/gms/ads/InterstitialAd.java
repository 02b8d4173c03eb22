package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial: loading marks it loaded, showing clears it; nothing
 * is fetched or drawn.
 */
public class InterstitialAd {
    public final Context context;
    public String adUnitId;
    public boolean loaded;
    public int shown;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // This marks the ad loaded at once, while the real InterstitialAd loads in the background
        // and isLoaded stays false until the ad arrives.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        shown++;
    }
}
