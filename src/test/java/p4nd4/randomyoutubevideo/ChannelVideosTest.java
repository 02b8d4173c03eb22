/*
 * Runs a channel search for "cooking" against the AppRun API server and follows the first row into
 * RandomVideo. It checks the intent extras and the channel name shown. It also checks the "Found
 * 60 videos" toast and that VidHelper.videos ends with all 60 uploads.
 */
package p4nd4.randomyoutubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;

import app.history.VidHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelVideosTest {

    @Test
    public void channelSearchOpensRandomVideoFromAllUploads() throws Exception {
        MainActivity main = AppRun.main();
        AppRun.channels(main, "cooking");
        assertEquals(2, main.resultsLayout.getChildCount());
        // Each result row is a LinearLayout whose second child is the button with the channel's
        // name.
        Button first = (Button) ((LinearLayout) main.resultsLayout.getChildAt(0)).getChildAt(1);
        assertEquals("Cooking Corner", first.getText().toString());

        first.performClick();
        RandomVideo video = AppRun.follow(main, RandomVideo.class);
        // RandomVideo receives the channel id as the "id" extra and its image URL as "imgUrl".
        assertEquals("UCcookingcorner", video.getIntent().getStringExtra("id"));
        assertEquals("https://img.example/UCcookingcorner.png", video.getIntent().getStringExtra("imgUrl"));
        assertEquals("Cooking Corner", video.channelNameView.getText().toString());
        AppRun.loaded(video);
        assertEquals("Found 60 videos", ShadowToast.getTextOfLatestToast());
        assertEquals(60, VidHelper.videos.size());
        assertTrue(video.videoTitleView.getText().toString().startsWith("Cooking lesson "));
    }
}
