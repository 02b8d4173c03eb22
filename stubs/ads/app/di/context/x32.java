package app.di.context;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the ad service's initialisation: remembers the app id it was started with.
 */
public class x32 {
    private static final x32 INSTANCE = new x32();
    public String appId;

    public static x32 a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, Bundle settings) {
        this.appId = appId;
    }
}
