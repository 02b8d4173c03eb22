package p4nd4.randomyoutubevideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import app.history.VidHelper;

import apistub.ApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as the host would, against the API replacement of stubs/api.
 */
public final class AppRun {
    public static ApiServer api;

    /** Starts the replacement once, points the app at it and lifts any quota. */
    public static ApiServer api() throws Exception {
        // One ApiServer per JVM. api.host is read on every request by NetworkHelper.httpGet.
        if (api == null) {
            api = new ApiServer(new File("stubs/api/catalogue.json"));
            System.setProperty("api.host", api.host());
        }
        // The shared server keeps settings between tests, so quota and delay are reset on every
        // call.
        api.quota = -1;
        api.delay = 0;
        return api;
    }

    /** MainActivity after the terms were accepted. */
    public static MainActivity main() throws Exception {
        api();
        // commit, not apply, so the value is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("tosOK", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs a channel search from MainActivity (name plus Enter) and waits for its rows. */
    public static void channels(MainActivity main, String name) throws InterruptedException {
        // Cleared first, so no text left from the previous mode is present when mode 0 is chosen.
        main.searchField.setText("");
        main.modes[0].performClick();
        main.searchField.setText(name);
        // Only an ACTION_DOWN Enter is sent, and that alone starts the search.
        main.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The field is enabled again once the search has finished.
        waitFor(() -> main.searchField.isEnabled());
    }

    /** Runs a video search from MainActivity's Search row and waits until RandomVideo has loaded. */
    public static RandomVideo search(MainActivity main, String query) throws Exception {
        main.modes[1].performClick();
        main.searchField.setText(query);
        // In Search mode, row 0 starts the search for the field's text.
        main.resultsLayout.getChildAt(0).performClick();
        return loaded(follow(main, RandomVideo.class));
    }

    /** Waits until the loader of the screen has ended and a title (or its failure) shows. */
    public static RandomVideo loaded(RandomVideo video) throws InterruptedException {
        // Both conditions are needed: a title can already show while the loader is still running.
        waitFor(() -> video.videoTitleView.getText().length() > 0 && !VidHelper.loading);
        return video;
    }

    /** Builds the activity that the given one started last, from its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent, so each call sees the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, because background work keeps running while the main looper is
        // idled.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Work posted from background threads reaches the views only when the main looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
