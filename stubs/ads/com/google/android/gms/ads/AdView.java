package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import b.b.b.a.a.d;

/**
 * Stand-in for the ad service's banner view: loading a request marks it loaded; nothing is fetched
 * or drawn.
 */
public class AdView extends View {
    public d request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads a banner for the request.
     */
    public void a(d request) {
        this.request = request;
    }
}
