package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad service's banner view: loading a request marks it loaded; nothing is fetched
 * or drawn.
 */
public class AdView extends View {
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads a banner for the request.
     */
    public void loadAd(AdRequest request) {
        // This only keeps the request, while the real AdView fetches and shows a banner.
        this.request = request;
    }
}
