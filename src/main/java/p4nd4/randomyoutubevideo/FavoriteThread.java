/*
 * Saves a favorite off the UI thread by upserting the current time, the activity's channelTitle
 * and the listener's id and image URL into VidHelper's favorites list and file, passing -1.
 */
package p4nd4.randomyoutubevideo;

import app.history.VidHelper;

public class FavoriteThread extends Thread {

    public final FavoriteClickListener listener;

    public FavoriteThread(FavoriteClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        VidHelper.upsert(System.currentTimeMillis(), listener.video.channelTitle, listener.sourceId,
                listener.imageUrl, VidHelper.favoritesList, VidHelper.favoritesFile, -1);
    }
}
