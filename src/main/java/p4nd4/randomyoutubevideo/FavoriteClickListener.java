/*
 * Handles a press on the favorite button. It plays the activity's shared scale animation, shows a
 * toast on the UI thread, and hands the stored source id and image URL to a FavoriteThread.
 */
package p4nd4.randomyoutubevideo;

import android.view.View;
import android.widget.Toast;

/**
 * On press, save the collection and animate the button.
 */
public class FavoriteClickListener implements View.OnClickListener {

    public final RandomVideo video;
    public final String sourceId, imageUrl;

    public FavoriteClickListener(RandomVideo video, String sourceId, String imageUrl)
    {
        this.video = video;
        this.sourceId = sourceId;
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v)
    {
        v.startAnimation(video.scaleAnimation);
        Toast.makeText(video.getApplicationContext(), "Random collection to favorites", Toast.LENGTH_SHORT).show();
        // The save runs on its own thread, so the click returns at once.
        new FavoriteThread(this).start();
    }
}
