/*
 * Tests RandomVideo against the AppRun API server. It checks how many videos a load collects, how
 * a pick shows with its duration and opens, and stopping a load with Back. It also covers the
 * quota and offline cases and the ad rules. Loads go through VidHelper's static state (videos,
 * loading, stopRequested, clickCount), which the tests read and wait on. Every RandomVideo is
 * reached from MainActivity by following the intent it started.
 */
package p4nd4.randomyoutubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static p4nd4.randomyoutubevideo.AppRun.waitFor;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import app.history.VidHelper;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RandomVideoTest {

    /** Taps the first channel found for the name; the caller builds the RandomVideo it starts. */
    private static void tapChannel(MainActivity main, String name) throws Exception {
        // The channel button is tapped, but RandomVideo is not built yet. A test can change the
        // server between the tap and the build.
        AppRun.channels(main, name);
        ((LinearLayout) main.resultsLayout.getChildAt(0)).getChildAt(1).performClick();
    }

    private static RandomVideo channel(MainActivity main, String name) throws Exception {
        tapChannel(main, name);
        return AppRun.follow(main, RandomVideo.class);
    }

    /**
     * Finds a video's position in VidHelper.videos by id, failing with the id when it is absent.
     */
    private static int indexOf(String videoId) {
        for (int i = 0; i < VidHelper.videos.size(); i++) {
            if (VidHelper.videos.get(i).videoId.equals(videoId)) {
                return i;
            }
        }
        throw new AssertionError(videoId);
    }

    @Test
    public void searchModeStopsAt100VideosAndToastsFewer() throws Exception {
        MainActivity main = AppRun.main();
        AppRun.search(main, "video");
        // A broad query stops at 100 videos and shows no count toast.
        assertEquals(100, VidHelper.videos.size());
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());

        RandomVideo few = AppRun.search(main, "garden");
        // A query with fewer matches toasts its count, and the current pick is one of those
        // videos.
        assertEquals("Found 25 videos", ShadowToast.getTextOfLatestToast());
        assertTrue(VidHelper.videos.get(few.currentIndex).videoId.startsWith("garden"));
    }

    @Test
    public void nextShowsThePickWithItsDurationAndTheTitleOpensIt() throws Exception {
        MainActivity main = AppRun.main();
        RandomVideo video = AppRun.loaded(channel(main, "Cooking Corner"));
        // Each pair is a video number and the duration text it must show. One hour or more gives a
        // leading space and an hours field, as in " 01:02:03"; shorter videos show minutes and
        // seconds.
        String[][] cases = {{"07", " 01:02:03"}, {"01", "04:05"}, {"02", "00:30"}, {"03", "12:00"}, {"04", " 02:00:00"}};
        for (String[] c : cases) {
            int index = indexOf("cooking" + c[0]);
            // nextInt returns the chosen index whatever its bound, so Next lands on that video.
            video.random = new Random() {
                @Override
                public int nextInt(int bound) {
                    return index;
                }
            };
            video.nextButton.performClick();
            // Titles show the number without its leading zero, hence parseInt: "07" becomes
            // "Cooking lesson 7".
            waitFor(() -> video.videoTitleView.getText().toString().equals("Cooking lesson " + Integer.parseInt(c[0])));
            assertEquals(c[1], VidHelper.durationText);
            // The thumbnail view's last loaded HTML must contain the duration as an element's
            // text.
            assertTrue(shadowOf(video.videoThumbView).getLastLoadData().data.contains(">" + c[1] + "<"));
        }

        // The last pick was cooking04, so tapping the title opens its watch URL as a view intent
        // with force_fullscreen set.
        video.videoTitleView.performClick();
        Intent view = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.youtube.com/watch?v=cooking04", view.getDataString());
        assertTrue(view.getBooleanExtra("force_fullscreen", false));

        main.modes[4].performClick();
        // The first settings row turns runFS off, after which the intent carries no
        // force_fullscreen extra at all.
        main.resultsLayout.getChildAt(0).performClick();
        assertFalse(main.prefs.getBoolean("runFS", true));
        video.videoTitleView.performClick();
        assertFalse(shadowOf(video).getNextStartedActivity().hasExtra("force_fullscreen"));
    }

    @Test
    public void backWhileLoadingStopsTheLoader() throws Exception {
        MainActivity main = AppRun.main();
        tapChannel(main, "Cooking Corner");
        // The delay is set after the tap but before RandomVideo is built, so its load is slow
        // enough to be cut off.
        AppRun.api.delay = 300;
        RandomVideo video = AppRun.follow(main, RandomVideo.class);
        waitFor(() -> VidHelper.loading);
        video.onBackPressed();
        // Back finishes the screen and ends the load early. stopRequested is cleared again, fewer
        // than all 60 videos are kept, and no toast appears.
        waitFor(() -> video.isFinishing() && !VidHelper.loading);
        assertFalse(VidHelper.stopRequested);
        assertTrue(VidHelper.videos.size() < 60);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void noNetworkClosesTheScreenAndQuotaFindsNoVideos() throws Exception {
        MainActivity main = AppRun.main();
        tapChannel(main, "Garden");
        // With a quota of 0, the load finds nothing: the title reads "No videos found! :(" and a
        // quota toast follows.
        AppRun.api.quota = 0;
        RandomVideo quota = AppRun.loaded(AppRun.follow(main, RandomVideo.class));
        assertEquals("No videos found! :(", quota.videoTitleView.getText().toString());
        waitFor(() -> ShadowToast.showedToast("Service API quota reached for today :("));
        // The quota ends after the channel and the total are read, before the first page.
        ((LinearLayout) main.resultsLayout.getChildAt(0)).getChildAt(1).performClick();
        AppRun.api.spent.set(0);
        // The spent count is reset, so the quota of 2 counts from zero. With no page loaded, the
        // Next button stays invisible.
        AppRun.api.quota = 2;
        RandomVideo noPage = AppRun.loaded(AppRun.follow(main, RandomVideo.class));
        assertEquals("No videos found! :(", noPage.videoTitleView.getText().toString());
        assertEquals(View.INVISIBLE, noPage.nextButton.getVisibility());

        AppRun.api.quota = -1;
        main.modes[1].performClick();
        main.searchField.setText("space");
        main.resultsLayout.getChildAt(0).performClick();
        // The active network is removed after the Search row is tapped but before RandomVideo is
        // built. The new screen toasts and finishes.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RandomVideo offline = AppRun.follow(main, RandomVideo.class);
        shadowOf(Looper.getMainLooper()).idle();
        // A late quota toast of the load before may come after this one.
        assertTrue(ShadowToast.showedToast("No network connection."));
        assertTrue(offline.isFinishing());
    }

    @Test
    public void bannerOnEveryOtherSourceAndInterstitialAtTenClicks() throws Exception {
        // clickCount is static and carries over from earlier tests, so it is reset first.
        VidHelper.clickCount = 0;
        MainActivity main = AppRun.main();
        RandomVideo first = AppRun.search(main, "space");
        // Whether the first source gets a banner depends on the count. The test only needs the
        // banner attached exactly when a request was made, and the next source to do the opposite.
        boolean banner = first.adView.getParent() != null;
        assertEquals(banner, first.adView.request != null);
        RandomVideo second = AppRun.search(main, "garden");
        assertNotEquals(banner, second.adView.getParent() != null);

        InterstitialAd interstitial = second.interstitialAd;
        // Each opened source counts one click, so two searches give 2.
        assertEquals(2, (int) VidHelper.clickCount);
        for (int click = 3; click < 10; click++) {
            second.nextButton.performClick();
        }
        assertEquals(0, interstitial.shown);
        // Clicks 3 to 9 show nothing. The tenth shows the interstitial once and resets the count
        // to 0.
        second.nextButton.performClick();
        assertEquals(1, interstitial.shown);
        assertEquals(0, (int) VidHelper.clickCount);
        // The next click counts as 1, and the interstitial reports loaded.
        second.nextButton.performClick();
        assertTrue(interstitial.isLoaded());
        assertEquals(1, (int) VidHelper.clickCount);
        // The pause and idle let pending work from the ads end before the next screen is opened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        // For the "demo" channel, neither the banner nor the interstitial is set up.
        RandomVideo demo = AppRun.loaded(channel(main, "demo"));
        assertNull(demo.adView.getParent());
        assertNull(demo.interstitialAd);
    }
}
