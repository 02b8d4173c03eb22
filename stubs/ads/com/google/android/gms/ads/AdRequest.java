package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request, built by AdRequest.Builder.
 */
public class AdRequest {

    /**
     * Builds a request.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
