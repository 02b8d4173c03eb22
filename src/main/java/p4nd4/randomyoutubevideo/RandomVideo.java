/*
 * Shows one random video from a channel's uploads or from a search, fetched through the YouTube
 * Data API. onCreate sets up the views, ads and buttons. It then either reuses the list kept in
 * VidHelper for the same source or calls loadVideos, which pages through results on a background
 * thread into VidHelper.videos. pickRandomVideo then picks an index, fetches that video's duration
 * and calls showVideo on the UI thread. The loader, the back handler and the network check
 * coordinate through VidHelper's static fields (videos, lastIndex, durationText, sourceId,
 * stopRequested and loading) to stop and finish in order.
 */
package p4nd4.randomyoutubevideo;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.history.VidHelper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class RandomVideo extends AppCompatActivity {

    /**
     * response and jsonResponse hold the last HTTP body and its parsed object and are overwritten
     * by both the loader thread and the pick thread. duration is built by pickRandomVideo before
     * it is copied to VidHelper.durationText.
     */
    public String response,channelTitle,duration;
    public JSONObject jsonResponse;
    /**
     * pageSize is read into the maxResults parameter of the playlist and search URLs when those
     * fields initialize, so changing it later does not change the requests. maxVideos and maxParts
     * cap search mode only. partIndex, totalParts and totalVideos are written by the loader
     * thread.
     */
    public int partIndex,pageSize=50,maxVideos=100,maxParts=2,totalParts=0,totalVideos=0,currentIndex=0;
    /**
     * Appended after the query parameters of every request this class makes.
     */
    public String apiKeySuffix="&key=YOUR_API_KEY";
    /**
     * Base URLs: callers append &id, &playlistId, &q and &pageToken parts. The channels request
     * asks for contentDetails, which holds the uploads playlist id.
     */
    public String channelsUrl ="https://www.googleapis.com/youtube/v3/channels?&part=contentDetails";
    public String playlistItemsUrl="https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults="+Integer.toString(pageSize);
    public String searchUrl="https://www.googleapis.com/youtube/v3/search?part=snippet&order=date&type=video&maxResults="+Integer.toString(pageSize);
    public String videosUrl="https://www.googleapis.com/youtube/v3/videos?part=contentDetails";
    public ProgressBar loadingBar;
    public TextView channelNameView,videoTitleView;
    public WebView channelThumbView,videoThumbView;
    public ImageButton nextButton,favoriteButton;
    public RotateAnimation rotateAnimation;
    public ScaleAnimation scaleAnimation;
    /**
     * Created in onCreate; pickRandomVideo draws every index from this one generator.
     */
    public Random random;
    public Boolean skipAds=false;
    public AdView adView;
    public InterstitialAd interstitialAd;
    /**
     * Where the last ACTION_DOWN on the video view landed; the ACTION_UP check measures movement
     * against it to tell a tap from a scroll.
     */
    public float touchDownX,touchDownY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network nothing below runs, so the view fields stay unset, and
        // isNetworkAvailable has already posted finish().
        if(isNetworkAvailable()) {
            random = new Random();
            setContentView(R.layout.activity_random_video);
            // rotateAnimation spins the next button once around its centre in 300 ms.
            // scaleAnimation grows a button from 75% to full size in 250 ms and is also used by
            // FavoriteClickListener.
            rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(300);
            scaleAnimation = new ScaleAnimation(0.75F, 1F, 0.75F, 1F, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(250);
            // Opening the screen counts toward the same interstitial threshold as presses of the
            // next button.
            VidHelper.clickCount++;
            loadingBar = findViewById(R.id.wait);
            Intent intent = getIntent();
            // In search mode name holds the search text, which loadVideos sends as the q
            // parameter, and imgUrl holds the marker "search" checked just below.
            final String id=intent.getStringExtra("id"),imgUrl=intent.getStringExtra("imgUrl");
            channelTitle=intent.getStringExtra("name");
            if (imgUrl.equals("search")){
                VidHelper.searchMode=true;
            }else{
                VidHelper.searchMode=false;
            }
            channelNameView = findViewById(R.id.channelName);
            channelNameView.setText(channelTitle);
            // These two titles turn off both the banner and the interstitial for this screen.
            if(channelTitle.equals("sample_viewer") || channelTitle.equals("DemoChannel")){
                skipAds = true;
            }
            // The banner view is removed from its parent so it takes no space. interstitialAd is
            // then left null, and the next button handler reads it only under the opposite
            // condition.
            if(!VidHelper.adsEnabled || skipAds){
                this.adView = this.findViewById(R.id.adView);
                ((ViewGroup)this.adView.getParent()).removeView(this.adView);
            }else {
                String myApp = getString(R.string.MobileAdsAppID);
                MobileAds.initialize(this, myApp);
                // sourceCount grows by one for each newly loaded source (see the else branch
                // below). The banner therefore appears for every other source.
                if (VidHelper.sourceCount % 2 == 0) {
                    this.adView = this.findViewById(R.id.adView);
                    this.adView.loadAd(new AdRequest.Builder().build());
                } else {
                    this.adView = this.findViewById(R.id.adView);
                    ((ViewGroup) this.adView.getParent()).removeView(this.adView);
                }
                // The interstitial is requested up front so it can be ready by the time the click
                // threshold is reached.
                this.interstitialAd = new InterstitialAd(this);
                this.interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                this.interstitialAd.loadAd(new AdRequest.Builder().build());
            }
            videoTitleView = findViewById(R.id.randomVideoName);
            favoriteButton = findViewById(R.id.favButton);
            // In search mode imgUrl is the marker string, so a favorite saved from here carries it
            // as its image.
            favoriteButton.setOnClickListener(new FavoriteClickListener(RandomVideo.this,id,imgUrl));
            nextButton = findViewById(R.id.nextRandom);
            nextButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.startAnimation(rotateAnimation);
                            // Disabled until the pick shows, so picks don't share the fields.
                            v.setEnabled(false);
                            if(!VidHelper.adsEnabled || skipAds) {

                            }else {
                                // clickCount is 0 only right after an interstitial was shown, so
                                // a fresh ad is requested for the next round.
                                if (VidHelper.clickCount == 0) {
                                    RandomVideo.this.interstitialAd.loadAd(new AdRequest.Builder().build());
                                }
                                VidHelper.clickCount++;
                                // Example: right after a show clickCount is 0. The next press
                                // requests a new ad and raises the count to 1, and the ad shows
                                // again on the press that brings it to 10. If the ad has not
                                // loaded, the count keeps rising and each later press tries again.
                                if (VidHelper.clickCount >= 10) {//interstitial after 10 clicks
                                    if (RandomVideo.this.interstitialAd.isLoaded()) {
                                        RandomVideo.this.interstitialAd.show();
                                        VidHelper.clickCount = 0;
                                    } else {
                                        Log.e("InterStatAd", "Ad not loaded " + Integer.toString(VidHelper.clickCount));
                                    }
                                }
                            }
                            // When offline or stopping, pickRandomVideo starts nothing, so the
                            // button stays disabled.
                            pickRandomVideo();
                        }
                    }
            );
            // Hidden until a list is ready; showNextButton reveals it on both the reuse path and
            // after a successful load.
            nextButton.setVisibility(View.INVISIBLE);
            videoThumbView=findViewById(R.id.randomVideoThumb);
            channelThumbView=findViewById(R.id.channelThumb);
            if(VidHelper.searchMode) {
                // Search mode draws a fixed inline graphic in place of a channel image.
                channelThumbView.loadData("<html><body style=\"margin:0px\"><svg width=\"100%\" height=\"100%\" version=\"1.1\" viewBox=\"0 0 26.458 26.458\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:cc=\"http://creativecommons.org/ns#\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"> <metadata> <rdf:RDF> <cc:Work rdf:about=\"\"> <dc:format>image/svg+xml</dc:format> <dc:type rdf:resource=\"http://purl.org/dc/dcmitype/StillImage\"/> <dc:title/> </cc:Work> </rdf:RDF> </metadata> <g transform=\"translate(0 -270.54)\"> <path transform=\"matrix(.26458 0 0 .26458 0 270.54)\" d=\"m11.176 9c-1.0469 0-1.8906 0.84174-1.8906 1.8887v6.2207c0 1.0469 0.8437 1.8906 1.8906 1.8906h5.2773a24.081 24.191 0 0 1 17.475-7.5664 24.081 24.191 0 0 1 17.455 7.5664h37.441c1.0469 0 1.8906-0.8437 1.8906-1.8906v-6.2207c0-1.0469-0.8437-1.8887-1.8906-1.8887h-77.648zm0 18c-1.0469 0-1.8906 0.84174-1.8906 1.8887v6.2207c0 0.54805 0.23494 1.0361 0.60547 1.3809a24.081 24.191 0 0 1-0.042969-0.86523 24.081 24.191 0 0 1 1.5898-8.625h-0.26172zm45.223 0a24.081 24.191 0 0 1 1.6113 8.625 24.081 24.191 0 0 1-0.06836 1.375h30.883c1.0469 0 1.8906-0.8437 1.8906-1.8906v-6.2207c0-1.0469-0.8437-1.8887-1.8906-1.8887h-32.426zm-45.223 18c-1.0469 0-1.8906 0.8437-1.8906 1.8906v6.2188c0 1.0469 0.8437 1.8906 1.8906 1.8906h8.377a24.081 24.191 0 0 1-7.8203-10h-0.55664zm44.889 0a24.081 24.191 0 0 1-0.2832 0.70703l9.293 9.293h23.75c1.0469 0 1.8906-0.8437 1.8906-1.8906v-6.2188c0-1.0469-0.8437-1.8906-1.8906-1.8906h-32.76zm-44.889 18c-1.0469 0-1.8906 0.8437-1.8906 1.8906v6.2207c0 1.0469 0.8437 1.8887 1.8906 1.8887h46.645l-10-10h-36.645zm61.898 0 10 10h5.75c1.0469 0 1.8906-0.84174 1.8906-1.8887v-6.2207c0-1.0469-0.8437-1.8906-1.8906-1.8906h-15.75zm-61.898 18c-1.0469 0-1.8906 0.8437-1.8906 1.8906v6.2207c0 1.0469 0.8437 1.8887 1.8906 1.8887h77.648c1.0469 0 1.8906-0.84174 1.8906-1.8887v-6.2207c0-1.0469-0.8437-1.8906-1.8906-1.8906h-6.0293l-6.8965 6.8965c-0.8813 0.8813-2.1874 0.9942-2.9277 0.25391l-7.1504-7.1504h-54.645z\" opacity=\".987\" style=\"paint-order:normal\"/> <path transform=\"matrix(.26458 0 0 .26458 0 270.54)\" d=\"m33.928 15.893a19.643 19.732 0 0 0-19.643 19.732 19.643 19.732 0 0 0 19.643 19.732 19.643 19.732 0 0 0 9.3809-2.418l30.047 30.045c0.74029 0.74029 1.9316 0.74029 2.6719 0l4.9043-4.9023c0.74029-0.74029 0.74029-1.9335 0-2.6738l-29.977-29.975a19.643 19.732 0 0 0 2.6172-9.8086 19.643 19.732 0 0 0-19.645-19.732zm0 5.7148a13.954 14.018 0 0 1 13.955 14.018 13.954 14.018 0 0 1-13.955 14.018 13.954 14.018 0 0 1-13.953-14.018 13.954 14.018 0 0 1 13.953-14.018z\" fill=\"#120000\" opacity=\".987\" style=\"paint-order:normal\"/> </g> </svg></body></html>", "text/html", "utf-8");
            }else {
                // htmlEncode keeps quotes or angle brackets in the URL from breaking out of the
                // src attribute.
                channelThumbView.loadData("<html><head><meta charset=\"UTF-8\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body style=\"margin:0px\"><img src=\"" + TextUtils.htmlEncode(imgUrl) + "\" width=\"100%\" /></body></html>", "text/html", "utf-8");
            }
            channelThumbView.setVerticalScrollBarEnabled(false);
            channelThumbView.setHorizontalScrollBarEnabled(false);
            // Returning to the same source with a non-empty list skips all requests. It restores
            // the last shown index from lastIndex.
            if(!VidHelper.videos.isEmpty() && VidHelper.sourceId.equals(id)){
                showNextButton();
                currentIndex=VidHelper.lastIndex;
                // No duration request is made on this path, so the overlay shows
                // VidHelper.durationText as the earlier pick left it.
                showVideo();
            }else{
                // A newly loaded source raises sourceCount and becomes VidHelper.sourceId, the key
                // the reuse check above compares. It is also upserted into the recent list with
                // VidHelper.maxEntries, where the favorites save passes -1.
                VidHelper.sourceCount++;
                VidHelper.sourceId = id;
                VidHelper.upsert(System.currentTimeMillis(),channelTitle,id,imgUrl,VidHelper.recentList, VidHelper.recentFile, VidHelper.maxEntries);
                loadVideos(id);
            }
        }
    }

    /**
     * Shows the loading bar and then fetches the list for id on a new thread. Channel mode first
     * asks for the uploads playlist id and then pages through the playlist's items. Search mode
     * pages through search results for channelTitle. Network calls stay off the UI thread and view
     * changes are posted back with runOnUiThread. A successful load ends by starting the first
     * pick.
     */
    public void loadVideos(final String id){
        this.loadingBar.setVisibility(View.VISIBLE);
        new Thread() {//first load the main info (for playlist ID) for the selected source
            public void run() {
                VidHelper.reset();
                String playlistId="";
                if(VidHelper.searchMode){
                    //don't need playlistID in search mode
                }else{
                    try {
                        response = NetworkHelper.httpGet(channelsUrl + "&id="+id+apiKeySuffix);
                        // A body of "Status:403" is treated as an exhausted quota. The body
                        // becomes "" before parsing, and a quota toast is posted to the UI thread.
                        // Every request in this class follows it with the same handling.
                        if(response.equals("Status:403")){
                            response="";
                            new Thread() {
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }.start();
                        }
                        jsonResponse = NetworkHelper.parseJson(response);
                        // The uploads playlist id comes from
                        // items[0].contentDetails.relatedPlaylists.uploads. Any failure leaves
                        // playlistId as "", so channel mode skips loading and ends with "No videos
                        // found".
                        playlistId = jsonResponse.getJSONArray("items").getJSONObject(0).getJSONObject("contentDetails").getJSONObject("relatedPlaylists").getString("uploads");
                    } catch (Exception e) {
                        Log.e("JSON Playlist get", e.getMessage());
                    }
                }
                // Search mode goes on without a playlist id; channel mode needs the id read above.
                if(!playlistId.equals("") || VidHelper.searchMode){//load the videos from the fetched playlist ID
                    try {
                        // This first request is read only for pageInfo.totalResults. The paging
                        // loop below starts again from the first page with no token.
                        if (VidHelper.searchMode){
                            response = NetworkHelper.httpGet(searchUrl + "&q="+Uri.encode(channelTitle)+apiKeySuffix);
                            if(response.equals("Status:403")){
                                response="";
                                new Thread() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }.start();
                            }
                            jsonResponse = NetworkHelper.parseJson(response);
                        }else {
                            response = NetworkHelper.httpGet(playlistItemsUrl + "&playlistId=" + playlistId + apiKeySuffix);
                            if(response.equals("Status:403")){
                                response="";
                                new Thread() {
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }.start();
                            }
                            jsonResponse = NetworkHelper.parseJson(response);
                        }
                    } catch (Exception e) {}
                    try {
                        // A missing pageInfo leaves totalVideos at its earlier value, which is 0
                        // on a fresh screen.
                        totalVideos = jsonResponse.getJSONObject("pageInfo").getInt("totalResults");
                    } catch (Exception e) {}


                    Log.e("TotalVideos", Integer.toString(totalVideos) + "/" + Integer.toString(pageSize));
                    // Example: a totalResults of 120 with a pageSize of 50 gives ceil(2.4) = 3
                    // parts. A total of 0 gives 0 parts, so the loop never runs and the screen
                    // shows "No videos found! :(".
                    totalParts = (int) Math.ceil((double) totalVideos / (double) pageSize);
                    Log.e("Parts",Integer.toString(totalParts));
                    String pageToken = "";
                    // totalVideos is reset so that from here it counts the items actually
                    // collected in this load. The search-mode cap below reads that count.
                    totalVideos =0;
                    try {
                        partIndex = 0;
                        while (partIndex < totalParts) {
                            Log.e("Part", Integer.toString(partIndex));
                            if(VidHelper.searchMode){
                                // pageToken is "" for the first part and "&pageToken=..." after
                                // that, appended after the key.
                                response = NetworkHelper.httpGet(searchUrl + "&q="+Uri.encode(channelTitle) + apiKeySuffix + pageToken);
                                if(response.equals("Status:403")){
                                    response="";
                                    new Thread() {
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }.start();
                                }
                                jsonResponse = NetworkHelper.parseJson(response);
                            }else {
                                response = NetworkHelper.httpGet(playlistItemsUrl + "&playlistId=" + playlistId + apiKeySuffix + pageToken);
                                if(response.equals("Status:403")){
                                    response="";
                                    new Thread() {
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }.start();
                                }
                                jsonResponse = NetworkHelper.parseJson(response);
                            }
                            try {
                                // Scans the top-level keys for nextPageToken and turns its value
                                // into the query suffix for the next part. The loop ends by part
                                // count, so the last page needs no token.
                                Iterator<String> keys = jsonResponse.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    if (key.equals("nextPageToken")) {
                                        pageToken = "&pageToken=" + jsonResponse.get(key).toString();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("JSON fail", e.getMessage());
                            }
                            Log.e("nextPageToken", pageToken);
                            // A response without items throws here. The outer catch then ends the
                            // loop, and entries already added stay in VidHelper.videos.
                            JSONArray items = jsonResponse.getJSONArray("items");
                            // Each item becomes a VideoEntry that goes straight into the shared
                            // list. Any missing field throws and ends the whole load through the
                            // same outer catch.
                            for (int i = 0; i < items.length(); i++) {
                                totalVideos++;
                                VidHelper.VideoEntry vid = new VidHelper.VideoEntry();
                                vid.title = items.getJSONObject(i).getJSONObject("snippet").getString("title");
                                // showVideo prints the description as the body text.
                                vid.description = items.getJSONObject(i).getJSONObject("snippet").getString("description");
                                String dateString = items.getJSONObject(i).getJSONObject("snippet").getString("publishedAt");
                                // The pattern covers only up to the minutes.
                                // DateFormat.parse(String) ignores trailing text, so
                                // "2020-01-02T03:04:05Z" parses as 03:04 UTC, the zone the API
                                // gives. If parsing fails, publishedAt stays null.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = null;
                                try {
                                    date = sdf.parse(dateString);
                                } catch (ParseException e) {
                                }
                                // A null date is stored as is when parsing failed.
                                vid.publishedAt = date;
                                // The "medium" thumbnail is the image shown.
                                vid.thumbnailUrl = items.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                                // Search results carry the video id under id.videoId; playlist
                                // items carry it under snippet.resourceId.videoId.
                                if(VidHelper.searchMode){
                                    vid.videoId = items.getJSONObject(i).getJSONObject("id").getString("videoId");
                                }else {
                                    vid.videoId = items.getJSONObject(i).getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
                                }
                                VidHelper.videos.add(vid);
                                // stopRequested is checked after every item so a back press or lost
                                // network stops within one item.
                                if(VidHelper.stopRequested){
                                    break;
                                }
                            }
                            // Search mode stops once maxVideos items are collected or after part
                            // index maxParts. Example with full 50-item pages: part 0 gives 50 and
                            // part 1 gives 100, which meets maxVideos, so 100 are loaded. Channel
                            // mode has no cap here. The network check also posts finish() when
                            // offline.
                            if(VidHelper.stopRequested || !isNetworkAvailable() ||
                                    (VidHelper.searchMode && totalVideos>=maxVideos) || (VidHelper.searchMode && partIndex>=maxParts)){
                                break;
                            }
                            partIndex++;
                        }
                        Log.e("InitialLoad", "Videos loaded.");
                    } catch (Exception e) {
                        Log.e("InitialLoad", "Failed loading.");
                    }
                }

                // Success needs a non-zero part count, at least one collected video, no
                // cancellation and a network. pickRandomVideo starts its own thread, so calling it
                // here is fine.
                if(totalParts != 0 && !VidHelper.videos.isEmpty() && !VidHelper.stopRequested && isNetworkAvailable()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(VidHelper.searchMode){
                                // A search that reached maxVideos gets no toast; smaller searches
                                // and every channel load show the count.
                                if(VidHelper.videos.size()>=maxVideos){

                                }else {
                                    Toast.makeText(getApplicationContext(), "Found " + Integer.toString(VidHelper.videos.size()) + " videos", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getApplicationContext(), "Found " + Integer.toString(VidHelper.videos.size()) + " videos", Toast.LENGTH_LONG).show();
                            }
                            showNextButton();
                        }
                    });
                    pickRandomVideo();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoTitleView.setText("No videos found! :(");
                        }
                    });
                }
                // The loading bar is hidden on both outcomes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingBar.setVisibility(View.INVISIBLE);
                    }
                });
                // Clearing stopRequested releases the wait loop in onBackPressed.
                VidHelper.stopRequested = VidHelper.loading = false;
            }
        }.start();
    }

    /**
     * Returns false at once. The toast, the sourceId change and finish() happen later on the UI
     * thread. Setting stopRequested stops any running loader.
     */
    public Boolean isNetworkAvailable(){
        // NetworkHelper.isConnected decides. On failure the stop flag is raised on the calling
        // thread right away, so a loader checking it sees it before the posted finish runs.
        if(!NetworkHelper.isConnected(RandomVideo.this)){
            VidHelper.stopRequested = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "No network connection.", Toast.LENGTH_SHORT).show();
                    // A time-based sourceId never equals a source id, so the list is not reused
                    // on the next open.
                    VidHelper.sourceId = Long.toString(System.currentTimeMillis());
                    finish();
                    // Both flags are cleared after finish(), so a later load or back press starts
                    // with them false.
                    VidHelper.stopRequested = VidHelper.loading = false;
                }
            });
            return false;
        }else{
            return true;
        }
    }

    /**
     * Picks a uniformly random entry. VidHelper.videos must be non-empty, because nextInt(0)
     * throws. lastIndex lets a reopened screen show the same video.
     */
    public void pickRandomVideo(){
        if(isNetworkAvailable() && !VidHelper.stopRequested) {
            // The pick and the duration request run on a new thread. Only showVideo and
            // re-enabling the button go back to the UI thread.
            new Thread() {
                public void run() {
                    currentIndex = random.nextInt(VidHelper.videos.size());
                    VidHelper.lastIndex=currentIndex;
                    duration="Unknown duration";
                    // Asks the videos endpoint for the picked id's contentDetails, where the
                    // duration is found.
                    response = NetworkHelper.httpGet(videosUrl + "&id=" + VidHelper.videos.get(currentIndex).videoId + apiKeySuffix);
                    if(response.equals("Status:403")){
                        response="";
                        new Thread() {
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }.start();
                    }
                    jsonResponse = NetworkHelper.parseJson(response);
                    try{
                        duration="";
                        // Parses an ISO 8601 duration such as PT1H2M3S. Splitting on P and then on
                        // T keeps the date part (years, months, weeks, days) apart from the time
                        // part, because M means months before T and minutes after it.
                        String durationString = jsonResponse.getJSONArray("items").getJSONObject(0).getJSONObject("contentDetails").getString("duration").split("P")[1];
                        // A duration with no T, such as P1D, yields one piece, so reading
                        // durationParts[1] below throws and the catch sets "Unknown duration".
                        String[] durationParts = durationString.split("T");
                        if(durationParts[0].split("Y").length==2){
                            duration+=durationParts[0].split("Y")[0]+" years ";
                            durationParts[0]=durationParts[0].split("Y")[1];
                        }
                        if(durationParts[0].split("M").length==2){
                            duration+=durationParts[0].split("M")[0]+" months ";
                            durationParts[0]=durationParts[0].split("M")[1];
                        }
                        if(durationParts[0].split("W").length==2){
                            duration+=durationParts[0].split("W")[0]+" weeks ";
                            durationParts[0]=durationParts[0].split("W")[1];
                        }
                        // Days are found with contains, and the date remainder is updated only
                        // when text follows D.
                        if(durationParts[0].contains("D")){
                            duration+=durationParts[0].split("D")[0]+" days ";
                            if(durationParts[0].split("D").length==2){
                                durationParts[0]=durationParts[0].split("D")[1];
                            }
                        }
                        // The limit -1 keeps a trailing empty piece, so "2H" splits into two parts
                        // and the hours are counted. Hours, minutes and seconds below ten get a
                        // leading 0, and a missing minute or second becomes 00. Example: PT1H2M3S
                        // gives " 01:02:03", PT4M13S gives "04:13" and PT45S gives "00:45".
                        if(durationParts[1].split("H",-1).length==2){
                            if(Integer.parseInt(durationParts[1].split("H")[0])<10){
                                duration+=" 0";
                            }else{
                                duration+=" ";
                            }
                            duration+=durationParts[1].split("H")[0]+":";
                            durationParts[1]=durationParts[1].split("H",-1)[1];
                        }
                        if(durationParts[1].split("M",-1).length==2){
                            if(Integer.parseInt(durationParts[1].split("M")[0])<10){
                                duration+= "0";
                            }
                            duration+=durationParts[1].split("M")[0]+":";
                            durationParts[1]=durationParts[1].split("M",-1)[1];
                        }else{
                            duration+= "00:";
                        }
                        if(durationParts[1].contains("S")){
                            if(Integer.parseInt(durationParts[1].split("S")[0])<10){
                                duration+="0";
                            }
                            duration+=durationParts[1].split("S")[0];
                        }else{
                            duration+="00";
                        }
                        // A full parse sets VidHelper.durationText, which is the text the overlay
                        // displays; a failed one sets "Unknown duration".
                        VidHelper.durationText=duration;
                    }catch (Exception e){
                        VidHelper.durationText="Unknown duration";
                    }
                    // Runs whether or not the duration parsed, so the button always comes back
                    // once a pick has started.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showVideo();
                            nextButton.setEnabled(true);
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("RandomVideo","Back pressed when loading list: "+Boolean.toString(VidHelper.loading));
        // loading decides whether a load is running. If it is, the screen closes only after
        // the loader clears stopRequested, checked every 100 ms.
        if(VidHelper.loading == false){
            super.onBackPressed();
        }else{
            VidHelper.stopRequested=true;
            // The wait runs on its own thread so the UI thread stays free, and the loader's last
            // runOnUiThread posts can still run before finish().
            new Thread() {
                public void run() {
                    while(VidHelper.stopRequested){
                        Log.e("RandomVid","NetworkStop");
                        try {
                            Thread.sleep(100);
                        }catch (Exception e){}
                    }
                    Log.e("RandomVid","Stopped, exiting");
                    // Changing sourceId keeps a partly loaded list from being reused.
                    VidHelper.sourceId = Long.toString(System.currentTimeMillis());
                    finish();
                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks connectivity on every return to the screen. The result is ignored because an
        // offline check already posts finish().
        isNetworkAvailable();
    }

    /**
     * Renders the entry at currentIndex. The title goes in the text view. The web view shows the
     * thumbnail with VidHelper.durationText overlaid, the publish date in the device's default
     * format, and the HTML-escaped description with newlines turned into line breaks. The touch
     * and click listeners are replaced on each call and read currentIndex when fired, so they open
     * whatever video is shown at that moment.
     */
    public void showVideo(){
        videoTitleView.setText(VidHelper.videos.get(currentIndex).title);
        videoThumbView.loadData("" +
                "<html><head><meta charset=\"UTF-8\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>" +
                "<body style=\"margin:0px\">" +
                "<div style=\"position:relative\">" +
                "<img src=\""+TextUtils.htmlEncode(VidHelper.videos.get(currentIndex).thumbnailUrl)+"\" width=\"100%\"  />" +
                "<div id=\"txt\" style=\"text-align:right;color:white;position:absolute;right:5px;bottom:5px;background:rgba(0,0,0,0.7);padding: 5px;border-radius: 5px;\">"+VidHelper.durationText+"</div>" +
                "</div>" +
                "<div style=\"text-align:right;background:#666666;color:white;font-size:0.7em;\">Published on "+
                DateFormat.getDateTimeInstance().format(VidHelper.videos.get(currentIndex).publishedAt)+
                "</div><BR/>"+TextUtils.htmlEncode(VidHelper.videos.get(currentIndex).description).replaceAll("\n","<BR/>")+
                "<BR/><BR/><BR/><BR/><BR/><BR/><BR/><BR/>" +
                "</body></html>", "text/html", "utf-8");
        videoThumbView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // performClick runs on every release, whether or not the tap test below
                    // passes.
                    v.performClick();
                    // A tap is a release within 200 ms of the press that moved under 20 px on each
                    // axis. Example: a press at (100,100) released at (110,95) after 150 ms opens
                    // the video, while the same release after 250 ms, or 30 px away, does not.
                    // Returning false leaves the event to the web view, so scrolling still works.
                    if(event.getEventTime() - event.getDownTime() < 200 && Math.abs(event.getX()-touchDownX)<20 && Math.abs(event.getY()-touchDownY)<20){
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + VidHelper.videos.get(currentIndex).videoId));
                        // The extra is added only when VidHelper.fullScreen is set.
                        if(VidHelper.fullScreen) {
                            browserIntent.putExtra("force_fullscreen", true);
                        }
                        startActivity(browserIntent);
                    }
                }
                return false;
            }
        });

        // A click on the title opens the same watch URL with no tap test.
        videoTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.youtube.com/watch?v="+VidHelper.videos.get(currentIndex).videoId));
                if(VidHelper.fullScreen) {
                    browserIntent.putExtra("force_fullscreen", true);
                }
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Enabling here also undoes the disable left by an earlier press of the button.
     */
    public void showNextButton(){
        nextButton.setEnabled(true);
        nextButton.setVisibility(View.VISIBLE);
    }

}
