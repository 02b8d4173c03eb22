/*
 * Runs the app's main screen, which has five modes picked from a row of bottom buttons: channel
 * search, free-text search, history, favourites and settings. selectMode stores the mode and calls
 * refreshForMode, which rebuilds the search field and the results area for that mode. Network
 * calls and file loads run on background threads and post their UI work back with runOnUiThread,
 * often as one ChannelResultRow per result. Typing fetches suggestions into the field's dropdown,
 * and the selectedFromList flag stops that after a pick until onResume or the end of a channel
 * search. The shared lists, files and settings live in static VidHelper fields that the rows and
 * settings read and change, and every chosen channel or query opens RandomVideo with the extras
 * "id", "name" and "imgUrl".
 */
package p4nd4.randomyoutubevideo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.history.VidHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Default shared preferences, read once in onCreate under the keys "runFS", "RecentSize" and
     * "tosOK".
     */
    public SharedPreferences prefs;
    /**
     * A single editor, created in onCreate and reused by both settings listeners, each of which
     * calls apply() after its put.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * searchChannels appends "type=channel", the encoded query, maxResults and apiKeySuffix to
     * this base. That is why it ends in "&" and the suffix begins with "&".
     */
    public String urlBase = "https://www.googleapis.com/youtube/v3/search?part=snippet&";
    public String apiKeySuffix = "&key=YOUR_API_KEY";
    /**
     * Kept as a String because it is only ever concatenated into the request URL.
     */
    public String maxResults = "25";
    /**
     * Current mode, from 0 to 4: channel search, query search, history, favourites, settings. It
     * is the same index as in modes[].
     */
    public int mode;
    public LinearLayout resultsLayout;
    public ArrayAdapter<String> adapter;
    public AutoCompleteTextView searchField;
    public ProgressBar progressBar;
    /**
     * Body of the latest channel search. The suggestion thread keeps its own local response, so
     * the two requests don't overwrite each other.
     */
    public String response;
    /**
     * Set to each channel title in turn while results are parsed, so after a search it holds the
     * title of the last parsed item.
     */
    public String lastTitle;
    /**
     * Set to true when a dropdown item is picked. While it is true, text changes fetch no
     * suggestions, and suggestions that arrive late are not shown.
     */
    public Boolean selectedFromList = false;
    /**
     * Starts empty for the first adapter. The suggestion thread replaces the whole array on each
     * successful fetch.
     */
    public String[] suggestions = new String[] {};
    /**
     * The five bottom mode buttons. Index i selects mode i.
     */
    public Button[] modes = new Button[5];
    public boolean agree;

    /**
     * Sets up the screen and the shared VidHelper state, then wires the mode buttons, the search
     * field's suggestions and its Enter key, and starts in mode 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // VidHelper gets the application context before any of its files or lists are used below.
        VidHelper.init(this.getApplicationContext());

        modes[0] = findViewById(R.id.menu0);
        modes[1] = findViewById(R.id.menu1);
        modes[2] = findViewById(R.id.menu2);
        modes[3] = findViewById(R.id.menu3);
        modes[4] = findViewById(R.id.menu4);

        // Each button's listener passes its own index, so modes[i] always selects mode i.
        modes[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(0);
            }
        });
        modes[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(1);
            }
        });
        modes[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(2);
            }
        });
        modes[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(3);
            }
        });
        modes[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMode(4);
            }
        });

        // Defaults on first run: full screen is on and 25 recent entries are kept. These values
        // feed the static VidHelper fields used by the rows and the settings.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        VidHelper.fullScreen = prefs.getBoolean("runFS", true);
        VidHelper.maxEntries = prefs.getInt("RecentSize", 25);
        agree = prefs.getBoolean("tosOK", false);
        // Without a stored agreement, the terms screen opens and this activity finishes. finish()
        // returns normally, so the rest of onCreate still runs and the views are still set up.
        if (!agree) {
            Intent intent = new Intent(getApplicationContext(), ToSActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            finish();
        }
        prefsEditor = prefs.edit();

        progressBar = findViewById(R.id.wait);
        resultsLayout = findViewById(R.id.channelListLayout);
        searchField = findViewById(R.id.searchYT);

        // The first adapter uses a platform layout over the empty array. The suggestion thread
        // later swaps in a new adapter with the app's dropdown layout.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_selectable_list_item, suggestions);

        // A threshold of 1 lets the dropdown filter from the first typed character.
        searchField.setThreshold(1);
        searchField.setAdapter(adapter);
        // A pick counts as an explicit start: in mode 0 it runs a channel search, and in mode 1 it
        // opens RandomVideo with the picked text.
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedFromList = true;
                refreshForMode(true);
            }
        });

        // Only afterTextChanged does any work; the other two callbacks are left empty as the
        // interface requires.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions are fetched only for non-empty text, when NetworkHelper.isConnected
                // passes, and not right after a dropdown item was chosen.
                if (searchField.getText().length() != 0 && NetworkHelper.isConnected(getApplicationContext()) && !selectedFromList)
                    new Thread() {
                        @Override
                        public void run() {
                            // The text is URL-encoded for the query string, e.g. "cat & dog"
                            // becomes "cat%20%26%20dog". The answer is kept apart from a channel
                            // search's.
                            String response = NetworkHelper.httpGet("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&q=" + Uri.encode(searchField.getText().toString()));
                            // The exact text "Status:403" from NetworkHelper.httpGet is treated as
                            // quota exhaustion. Emptying the response makes the JSON parse below
                            // throw, so no suggestions are shown.
                            if (response.equals("Status:403")) {
                                response = "";
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Service API quota reached for today :(", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            try {
                                // Parse search suggestions
                                JSONArray items = new JSONArray(response).getJSONArray(1);
                                // The array is built on this background thread and read by the UI
                                // runnable below through the field.
                                suggestions = new String[items.length()];
                                for (int i=0; i<items.length(); i++) {
                                    suggestions[i] = items.getString(i);
                                    Log.e("Suggestions", suggestions[i]);
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flag is checked again on the UI thread because an
                                        // item may have been picked while the request was in
                                        // flight.
                                        if (!selectedFromList) {
                                            // A new adapter is made from the new array and set on
                                            // the field, then the dropdown is opened to show it.
                                            adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_dropdown_item, suggestions);
                                            searchField.setAdapter(adapter);
                                            searchField.setFilters(new InputFilter[]{});
                                            searchField.showDropDown();
                                        }
                                    }
                                });
                            } catch (Exception ignored) {}
                        }
                    }.start();
            }
        });

        // Only the key-down of Enter starts the current mode and consumes the event. All other
        // keys return false so the field handles them as usual.
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    refreshForMode(true);
                    return true;
                }
                return false;
            }
        });

        //Run default mode
        selectMode(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the screen that a picked suggestion opened, typing fetches suggestions again.
        selectedFromList = false;
    }

    //Check if device can connect to network
    public Boolean checkNetwork() {
        if (!NetworkHelper.isConnected(this)) {
            Toast.makeText(this, "No network connection.", Toast.LENGTH_SHORT).show();
            return false;
        }
        else {
            return true;
        }
    }

    //Reset state of the activity
    public void refreshForMode(Boolean start) {
        // Modes 2 to 4 disable the field, so any mode begins by enabling it again.
        searchField.setEnabled(true);
        switch(mode) {
            case 0:
                searchField.setHint("Enter channel name");
                searchField.setVisibility(View.VISIBLE);
                if (resultsLayout.getChildCount() > 0)
                    resultsLayout.removeAllViews();
                break;

            case 1:
                searchField.setVisibility(View.VISIBLE);
                searchField.setHint("Enter query here");
                if (resultsLayout.getChildCount() > 0)
                    resultsLayout.removeAllViews();
                // Mode 1 shows one "Search" button. It opens RandomVideo with the typed text as
                // "name", the current time in milliseconds as "id", and "search" as "imgUrl".
                // ChannelResultRow checks that same "search" value to draw a built-in icon instead
                // of loading an image.
                final Button searchResult = new Button(getApplicationContext());
                searchResult.setText("Search");
                searchResult.setAllCaps(false);
                searchResult.setTextSize(dp(20));
                searchResult.setGravity(Gravity.START);
                Drawable searchIcon = ContextCompat.getDrawable(this, R.drawable.ic_search_list).mutate();
                searchIcon.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                searchResult.setCompoundDrawablesWithIntrinsicBounds(null, null, searchIcon, null);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                rowParams.setMargins(dp(10), dp(10), dp(10), dp(10));
                searchResult.setLayoutParams(rowParams);
                // setElevation only exists from API 21 (Lollipop), so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    searchResult.setElevation(dp(100));
                }
                searchResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!searchField.getText().toString().isEmpty()) {
                            Intent intent = new Intent(getApplicationContext(), RandomVideo.class);
                            intent.putExtra("id", Long.toString(System.currentTimeMillis()));
                            intent.putExtra("name", searchField.getText().toString());
                            intent.putExtra("imgUrl", "search");
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Empty search query!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                resultsLayout.addView(searchResult);
                break;
            case 2:
                searchField.setHint(null);
                searchField.setEnabled(false);
                searchField.setVisibility(View.GONE);
                showHistory();
                break;
            case 3:
                searchField.setHint(null);
                searchField.setEnabled(false);
                searchField.setVisibility(View.GONE);
                showFavorites();
                break;
            case 4:
                searchField.setHint(null);
                searchField.setEnabled(false);
                searchField.setVisibility(View.GONE);
                showSettings();
                break;
            // Only modes 0 to 4 are ever set, so the default branch only clears the hint.
            default:
                searchField.setHint(null);
        }
        // Modes 2 to 4 hide the field but keep its text, and this switch has no case for them, so
        // that text is ignored there.
        if (!searchField.getText().toString().isEmpty())
            switch (mode) {
                case 0:
                    if (checkNetwork())
                        searchChannels(searchField.getText().toString());
                    break;
                case 1:
                    if (start) {
                        Intent intent = new Intent(getApplicationContext(), RandomVideo.class);
                        intent.putExtra("id", Long.toString(System.currentTimeMillis()));
                        intent.putExtra("name", searchField.getText().toString());
                        intent.putExtra("imgUrl", "search");
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                    break;
            }
    }

    /**
     * Applies mode m, then recolours all five buttons: the selected one gets colorRed and the
     * others colorPrimary, on both text and icon.
     */
    public void selectMode(int m) {
        mode = m;
        refreshForMode(false);
        int activeCol = getResources().getColor(R.color.colorRed);
        int bCol = getResources().getColor(R.color.colorPrimary);
        // This first value is always replaced, because the switch sets ico for each i from 0 to 4.
        int ico = R.drawable.ic_delete;
        int c;
        for (int i=0; i<5; i++) {
            switch (i) {
                case 0:
                    ico = R.drawable.ic_menu_channel;
                    break;
                case 1:
                    ico = R.drawable.ic_search_list_24dp;
                    break;
                case 2:
                    ico = R.drawable.ic_history;
                    break;
                case 3:
                    ico = R.drawable.ic_star_border;
                    break;
                case 4:
                    ico = R.drawable.ic_settings;
                    break;
            }
            c = bCol;
            if (i == mode)
                c = activeCol;
            modes[i].setTextColor(c);
            // mutate() gives this button its own drawable state, so the colour filter doesn't tint
            // other users of the same icon resource.
            Drawable drawable = ContextCompat.getDrawable(this, ico).mutate();
            drawable.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
            modes[i].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * Clears the results area and shows the progress bar, then reloads history on a background
     * thread and posts one row per entry. The runnables run on the main thread in the order they
     * are posted, so rows keep the list's order and the bar hides after the last row. It is also
     * called from the delete thread, so the clearing step is posted rather than run directly.
     */
    public void showHistory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                if (resultsLayout.getChildCount() > 0)
                    resultsLayout.removeAllViews();
            }
        });
        new Thread() {
            @Override
            public void run() {
                // History is read from its file each time, so the rows show what is on disk rather
                // than any earlier in-memory list.
                VidHelper.recentList = VidHelper.loadHistory(VidHelper.recentFile);
                ArrayList<VidHelper.HistoryEntry> array = VidHelper.recentList;
                // The list is trimmed with the current maxEntries, so a lowered "Keep last"
                // setting takes effect the next time history is shown. array and recentList are
                // the same object.
                VidHelper.trimToSize(array, VidHelper.maxEntries);
                VidHelper.recentList = array;
                for (int i=0; i<VidHelper.recentList.size(); i++)
                    runOnUiThread(new ChannelResultRow(VidHelper.recentList.get(i).name, VidHelper.recentList.get(i).imageUrl, VidHelper.recentList.get(i).id, 1, i));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }.start();
    }

    /**
     * Works like showHistory for the favourites file, but does not trim by size, and its rows get
     * kind 2.
     */
    public void showFavorites() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                if (resultsLayout.getChildCount() > 0)
                    resultsLayout.removeAllViews();
            }
        });
        new Thread() {
            @Override
            public void run() {
                VidHelper.favoritesList = VidHelper.loadHistory(VidHelper.favoritesFile);
                for (int i=0; i<VidHelper.favoritesList.size(); i++)
                    runOnUiThread(new ChannelResultRow(VidHelper.favoritesList.get(i).name, VidHelper.favoritesList.get(i).imageUrl, VidHelper.favoritesList.get(i).id, 2, i));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }.start();
    }

    //Show settings screen
    public void showSettings() {
        if (resultsLayout.getChildCount() > 0)
            resultsLayout.removeAllViews();
        Switch fullScreenSwitch = new Switch(this);
        fullScreenSwitch.setText("Videos in full screen");
        fullScreenSwitch.setChecked(VidHelper.fullScreen);
        fullScreenSwitch.setTextSize(dp(15));
        fullScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Flips the static flag instead of reading isChecked, then saves it under "runFS",
                // which onCreate reads back on the next launch.
                VidHelper.fullScreen = !VidHelper.fullScreen;
                prefsEditor.putBoolean("runFS", VidHelper.fullScreen);
                prefsEditor.apply();
            }
        });
        fullScreenSwitch.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        fullScreenSwitch.setPadding(dp(10),dp(10),dp(10),0);
        resultsLayout.addView(fullScreenSwitch);
        TextView note = new TextView(this);
        note.setText("Disable full screen if you want to see comments or when you use Chromecast.");
        note.setTextSize(dp(5));
        note.setPadding(dp(10),0,dp(10),dp(20));
        note.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        resultsLayout.addView(note);
        LinearLayout sizeRow = new LinearLayout(this);
        sizeRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sizeRow.setOrientation(LinearLayout.HORIZONTAL);
        sizeRow.setPadding(dp(10),dp(10),dp(10),dp(10));
        resultsLayout.addView(sizeRow);
        TextView sizeLabel = new TextView(this);
        sizeLabel.setText("Keep last: ");
        sizeLabel.setTextSize(dp(15));
        sizeRow.addView(sizeLabel);
        final EditText sizeField = new EditText(this);
        sizeField.setText(Integer.toString(VidHelper.maxEntries));
        sizeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        sizeField.setTextSize(dp(15));
        sizeField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field keeps the previous maxEntries. Any value above 1000, even one
                // too long for an int, is capped, and the field is reset to "1000".
                if (s.length()!=0)
                    try {
                        // Example: typing "1500" gives maxEntries 1, 15, 150 and then 1500, which
                        // is capped to 1000. Setting the text to "1000" runs this callback again
                        // with 1000, which is not above the cap, so it stops there. Each value is
                        // saved under "RecentSize".
                        VidHelper.maxEntries = Integer.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        VidHelper.maxEntries = Integer.MAX_VALUE;
                    }
                if (VidHelper.maxEntries>1000) {
                    VidHelper.maxEntries = 1000;
                    sizeField.setText("1000");
                }
                prefsEditor.putInt("RecentSize", VidHelper.maxEntries);
                prefsEditor.apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sizeRow.addView(sizeField);
        Button clearHistory = new Button(this);
        clearHistory.setText("Clear History");
        clearHistory.setTextSize(dp(15));
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the history file and the in-memory list. The screen is not redrawn here,
                // and the next showHistory reads the empty file.
                VidHelper.writeFile("", VidHelper.recentFile);
                VidHelper.recentList = new ArrayList<>();
            }
        });

        resultsLayout.addView(clearHistory);
    }

    //Scale value according to screen density (for UI elements)
    public Integer dp(Integer x) {
        return Math.round(x * getResources().getDisplayMetrics().density);
    }

    /** Channels result info **/
    public class ChannelResultRow implements Runnable {
        public String title;
        public String imageUrl;
        public String channelId;
        public Integer kind;
        /**
         * The entry's index in the list when the row was built. Deletes find their entry through
         * entryIn instead.
         */
        public Integer position;

        public ChannelResultRow(String title, String imageUrl, String channelId, Integer kind, Integer position) {
            super();
            this.title = title;
            this.imageUrl = imageUrl;
            this.channelId = channelId;
            this.kind = kind; //1 - history, 0 - search, 2 - favorites
            this.position = position;
        }

        // The history or favourite entry that this row shows, or null once it is deleted.
        public VidHelper.HistoryEntry entryIn(ArrayList<VidHelper.HistoryEntry> array) {
            // Returns the first entry whose name, image URL and id all equal this row's fields.
            // When no entry matches, remove(null) in the delete code leaves the list without that
            // entry unchanged.
            for (VidHelper.HistoryEntry entry : array)
                if (entry.name.equals(title) && entry.imageUrl.equals(imageUrl) && entry.id.equals(channelId))
                    return entry;
            return null;
        }

        @Override
        public void run() {
            //Add channel result to layout
            LinearLayout row = new LinearLayout(getApplicationContext());
            ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fixed 100dp height, matching the 100dp image and the 100dp delete button.
            rowParams.height = dp(100);
            row.setLayoutParams(rowParams);
            row.setPadding(dp(10),dp(5),dp(10),dp(5));
            row.setOrientation(LinearLayout.HORIZONTAL);
            WebView profile = new WebView(getApplicationContext());
            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(dp(100), dp(100),0);
            profile.setLayoutParams(photoParams);
            // For the "search" marker, inline SVG markup draws a built-in search icon. Any other
            // value is placed as an img source at 90% of the view's height.
            profile.loadData(((imageUrl.equals("search"))?("<html><body style=\"margin:0px\"><svg width=\"100%\" height=\"100%\" version=\"1.1\" viewBox=\"0 0 26.458 26.458\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:cc=\"http://creativecommons.org/ns#\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
                    " <metadata>" +
                    " <rdf:RDF>" +
                    " <cc:Work rdf:about=\"\">" +
                    " <dc:format>image/svg+xml</dc:format>" +
                    " <dc:type rdf:resource=\"http://purl.org/dc/dcmitype/StillImage\"/>" +
                    " <dc:title/>" +
                    " </cc:Work>" +
                    " </rdf:RDF>" +
                    " </metadata>" +
                    " <g transform=\"translate(0 -270.54)\">" +
                    " <path transform=\"matrix(.26458 0 0 .26458 0 270.54)\" d=\"m11.176 9c-1.0469 0-1.8906 0.84174-1.8906 1.8887v6.2207c0 1.0469 0.8437 1.8906 1.8906 1.8906h5.2773a24.081 24.191 0 0 1 17.475-7.5664 24.081 24.191 0 0 1 17.455 7.5664h37.441c1.0469 0 1.8906-0.8437 1.8906-1.8906v-6.2207c0-1.0469-0.8437-1.8887-1.8906-1.8887h-77.648zm0 18c-1.0469 0-1.8906 0.84174-1.8906 1.8887v6.2207c0 0.54805 0.23494 1.0361 0.60547 1.3809a24.081 24.191 0 0 1-0.042969-0.86523 24.081 24.191 0 0 1 1.5898-8.625h-0.26172zm45.223 0a24.081 24.191 0 0 1 1.6113 8.625 24.081 24.191 0 0 1-0.06836 1.375h30.883c1.0469 0 1.8906-0.8437 1.8906-1.8906v-6.2207c0-1.0469-0.8437-1.8887-1.8906-1.8887h-32.426zm-45.223 18c-1.0469 0-1.8906 0.8437-1.8906 1.8906v6.2188c0 1.0469 0.8437 1.8906 1.8906 1.8906h8.377a24.081 24.191 0 0 1-7.8203-10h-0.55664zm44.889 0a24.081 24.191 0 0 1-0.2832 0.70703l9.293 9.293h23.75c1.0469 0 1.8906-0.8437 1.8906-1.8906v-6.2188c0-1.0469-0.8437-1.8906-1.8906-1.8906h-32.76zm-44.889 18c-1.0469 0-1.8906 0.8437-1.8906 1.8906v6.2207c0 1.0469 0.8437 1.8887 1.8906 1.8887h46.645l-10-10h-36.645zm61.898 0 10 10h5.75c1.0469 0 1.8906-0.84174 1.8906-1.8887v-6.2207c0-1.0469-0.8437-1.8906-1.8906-1.8906h-15.75zm-61.898 18c-1.0469 0-1.8906 0.8437-1.8906 1.8906v6.2207c0 1.0469 0.8437 1.8887 1.8906 1.8887h77.648c1.0469 0 1.8906-0.84174 1.8906-1.8887v-6.2207c0-1.0469-0.8437-1.8906-1.8906-1.8906h-6.0293l-6.8965 6.8965c-0.8813 0.8813-2.1874 0.9942-2.9277 0.25391l-7.1504-7.1504h-54.645z\" opacity=\".987\" style=\"paint-order:normal\"/>" +
                    " <path transform=\"matrix(.26458 0 0 .26458 0 270.54)\" d=\"m33.928 15.893a19.643 19.732 0 0 0-19.643 19.732 19.643 19.732 0 0 0 19.643 19.732 19.643 19.732 0 0 0 9.3809-2.418l30.047 30.045c0.74029 0.74029 1.9316 0.74029 2.6719 0l4.9043-4.9023c0.74029-0.74029 0.74029-1.9335 0-2.6738l-29.977-29.975a19.643 19.732 0 0 0 2.6172-9.8086 19.643 19.732 0 0 0-19.645-19.732zm0 5.7148a13.954 14.018 0 0 1 13.955 14.018 13.954 14.018 0 0 1-13.955 14.018 13.954 14.018 0 0 1-13.953-14.018 13.954 14.018 0 0 1 13.953-14.018z\" fill=\"#120000\" opacity=\".987\" style=\"paint-order:normal\"/>" +
                    " </g>" +
                    " </svg></body></html>"):("<html>" +
                    "<head>" +
                    "<meta charset=\"UTF-8\">" +
                    "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                    "</head>" +
                    "<body style=\"top: 0; bottom: 0; left: 0; right: 0; margin: auto;\">" +
                    "<img src=\"" + imageUrl + "\" height=\"90%\" />" +
                    "</body></html>"
            )), "text/html", "utf-8");
            profile.setVerticalScrollBarEnabled(false);
            profile.setHorizontalScrollBarEnabled(false);
            profile.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger-up event opens the video. Returning false leaves the touch
                    // to the WebView as well.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(getApplicationContext(), RandomVideo.class);
                        intent.putExtra("id", channelId);
                        intent.putExtra("name", title);
                        intent.putExtra("imgUrl", imageUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                    return false;
                }
            });
            row.addView(profile);

            final Button name = new Button(getApplicationContext());
            name.setText(title);
            name.setAllCaps(false);
            // Titles shorter than 15 characters get size 15, and longer ones size 7. For example,
            // "Music" (5 characters) gets 15, and "Science Channel Daily" (21) gets 7.
            name.setTextSize(dp((title.length() < 15)?15:7));
            name.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            name.setTextColor(getResources().getColor(R.color.colorPrimary));
            // A weight of 500 against the image's weight of 0 makes the title take the width left
            // over in the row.
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 500);
            nameParams.setMargins(dp(1),0,0,0);
            name.setLayoutParams(nameParams);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), RandomVideo.class);
                    intent.putExtra("id", channelId);
                    intent.putExtra("name", title);
                    intent.putExtra("imgUrl", imageUrl);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            });

            row.addView(name);
            // Only history (1) and favourites (2) rows get a delete button. Search results (0)
            // have none.
            if (kind!=0) {
                ImageButton del = new ImageButton(getApplicationContext());
                del.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                del.setImageResource(R.drawable.ic_delete);
                LinearLayout.LayoutParams delParams = new LinearLayout.LayoutParams(dp(50), dp(100), 0);
                delParams.setMargins(dp(1),0,0,0);
                del.setLayoutParams(delParams);
                del.setSoundEffectsEnabled(false);
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new Thread() {
                            @Override
                            public void run() {
                                // Deletes run one at a time, and each looks up its row's
                                // entry by its fields: a second tap can come before the rows
                                // are redrawn, when position no longer matches the list.
                                synchronized (VidHelper.class) {
                                    // History is trimmed to the current maxEntries and saved
                                    // before it is reloaded. showHistory is called from this
                                    // background thread, so it posts its own clearing and rows.
                                    if (kind == 1) {
                                        ArrayList<VidHelper.HistoryEntry> array = VidHelper.recentList;
                                        String file = VidHelper.recentFile;
                                        int maxSize = VidHelper.maxEntries;
                                        array.remove(entryIn(array));
                                        VidHelper.trimToSize(array, maxSize);
                                        VidHelper.save(array, file);
                                        VidHelper.recentList = array;
                                        showHistory();
                                    }
                                    else {
                                        ArrayList<VidHelper.HistoryEntry> array = VidHelper.favoritesList;
                                        String file = VidHelper.favoritesFile;
                                        array.remove(entryIn(array));
                                        // Favourites are trimmed with -1 before being saved and
                                        // redrawn by showFavorites.
                                        VidHelper.trimToSize(array, -1);
                                        VidHelper.save(array, file);
                                        VidHelper.favoritesList = array;
                                        showFavorites();
                                    }
                                }
                            }
                        }.start();
                    }
                });

                row.addView(del);
            }
            // The row starts almost transparent and fades to full opacity over 500 ms after it is
            // added.
            row.setAlpha(0.1f);
            resultsLayout.addView(row);
            row.animate().alpha(1.0f).setDuration(500);
        }
    }

    //Search for channels
    public void searchChannels(final String q) {
        searchField.dismissDropDown();
        searchField.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        if (resultsLayout.getChildCount() > 0)
            resultsLayout.removeAllViews();
        new Thread() {
            @Override
            public void run() {
                // The request asks for maxResults (25) channel results matching the query,
                // URL-encoded.
                response = NetworkHelper.httpGet(urlBase + "type=channel" + "&q=" + Uri.encode(q) + "&maxResults=" + maxResults + apiKeySuffix);
                // A 403 response shows the quota toast on the UI thread and empties the response,
                // so no items are found below.
                if (response.equals("Status:403")) {
                    response = "";
                    new Thread() {
                        @Override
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

                JSONObject results = NetworkHelper.parseJson(response);
                try {
                    // Parse channel data
                    JSONArray items = results.getJSONArray("items");
                    // Each item gives a title (snippet.title), a thumbnail
                    // (snippet.thumbnails.default.url) and a channel id (id.channelId), which
                    // become a kind-0 row at position i. If any of these fields is missing, the
                    // loop stops there, and rows already posted stay on screen.
                    for (int i=0; i<items.length(); i++) {
                        lastTitle = items.getJSONObject(i).getJSONObject("snippet").getString("title");
                        runOnUiThread(new ChannelResultRow(items.getJSONObject(i).getJSONObject("snippet").getString("title"), items.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url"), items.getJSONObject(i).getJSONObject("id").getString("channelId"), 0, i));
                    }
                } catch (Exception ignored) {}
                // Posted after every row, so it runs last. It enables the field again, hides the
                // progress bar and clears selectedFromList so typing fetches suggestions again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchField.setEnabled(true);
                        progressBar.setVisibility(View.INVISIBLE);
                        selectedFromList = false;
                    }
                });
            }
        }.start();
    }
}
