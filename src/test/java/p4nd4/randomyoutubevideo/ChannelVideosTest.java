package p4nd4.randomyoutubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p4nd4.randomyoutubevideo.AppRun.waitFor;

import android.view.KeyEvent;
import android.view.View;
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
        main.searchField.setText("cooking");
        main.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> main.resultsLayout.getChildCount() == 2 && main.progressBar.getVisibility() != View.VISIBLE);
        Button first = (Button) ((LinearLayout) main.resultsLayout.getChildAt(0)).getChildAt(1);
        assertEquals("Cooking Corner", first.getText().toString());

        first.performClick();
        RandomVideo video = AppRun.follow(main, RandomVideo.class);
        assertEquals("UCcookingcorner", video.getIntent().getStringExtra("id"));
        assertEquals("https://img.example/UCcookingcorner.png", video.getIntent().getStringExtra("imgUrl"));
        assertEquals("Cooking Corner", video.channelNameView.getText().toString());
        waitFor(() -> video.videoTitleView.getText().length() > 0);
        assertEquals("Found 60 videos", ShadowToast.getTextOfLatestToast());
        assertEquals(60, VidHelper.videos.size());
        assertTrue(video.videoTitleView.getText().toString().startsWith("Cooking lesson "));
    }
}
