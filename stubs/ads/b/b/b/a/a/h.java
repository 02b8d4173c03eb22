package b.b.b.a.a;

import android.content.Context;

/**
 * Stand-in for the ad service's interstitial: loading marks it loaded, showing clears it; nothing
 * is fetched or drawn.
 */
public class h {
    public final Context context;
    public String adUnitId;
    public final Ad a_5 = new Ad();

    public h(Context context) {
        this.context = context;
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The interstitial itself.
     */
    public static class Ad {
        public boolean loaded;
        public int shown;

        public void a(Object request) {
            loaded = true;
        }

        public boolean b() {
            return loaded;
        }

        public void c() {
            loaded = false;
            shown++;
        }
    }
}
