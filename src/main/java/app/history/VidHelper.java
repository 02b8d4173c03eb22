package app.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Keeps recent and favorite history in memory and in pipe-separated files; init must run before
 * any load or save because file access uses appContext.
 */
public class VidHelper {

    public static Context appContext;

    public static Integer clickCount = 0;
    public static Integer sourceCount = 1;

    /**
     * The index of the video last shown, so a reopened screen shows it again.
     */
    public static int lastIndex = -1;

    public static Boolean adsEnabled = true;

    public static boolean searchMode = false;


    public static String recentFile = "recent.psv";
    public static String favoritesFile = "favorites.psv";


    public static Boolean loading = false;
    public static Boolean stopRequested = false;

    public static int maxEntries = 25;

    public static Boolean fullScreen;
    public static String sourceId;
    public static String durationText;

    public static ArrayList<HistoryEntry> recentList;
    public static ArrayList<HistoryEntry> favoritesList;
    public static ArrayList<VideoEntry> videos;

    // The thread of init that reads the files; upsert waits for it.
    public static Thread loader = new Thread();

    // Reads "timestamp|name|id|imageUrl" lines from the given file in the app's files directory.
    public static ArrayList<HistoryEntry> loadHistory(String fileName) {
        String content = "";
        ArrayList<HistoryEntry> list = new ArrayList<>();
        File file = new File(appContext.getFilesDir(), fileName);
        try {
            // A missing or unreadable file is logged and yields an empty list.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            boolean first = true;
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (!first) {
                    content = content + "\n";
                } else {
                    first = false;
                }
                content = content + line;
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!content.equals("")) {
            String[] lines = content.split("\n");
            for (int i = 0; i < lines.length; i++) {
                HistoryEntry historyEntry = new HistoryEntry();
                // The id and image URL are the last two fields, so any further pipes stay inside
                // the name, which holds the channel name or query; lines with fewer fields are
                // skipped.
                String[] parts = lines[i].split("\\|", -1);
                if (parts.length >= 4) {
                    // A non-numeric timestamp throws NumberFormatException, which is not caught
                    // here.
                    historyEntry.timestamp = Long.parseLong(parts[0]);
                    historyEntry.name = TextUtils.join("|", Arrays.copyOfRange(parts, 1, parts.length - 2));
                    historyEntry.id = parts[parts.length - 2];
                    historyEntry.imageUrl = parts[parts.length - 1];
                    list.add(historyEntry);
                }
            }
        }
        return list;
    }

    public static class HistoryEntry {
        public String imageUrl;
        public Long timestamp;
        public String id;
        public String name;
    }

    public static class VideoEntry {
        public String videoId;
        public Date publishedAt;
        public String description;
        public String title;
        public String thumbnailUrl;
    }

    // Replaces a matching entry (same name and imageUrl for searches, same name and id otherwise) or appends a new one,
    // then sorts newest first, trims and saves the list.
    public static ArrayList<HistoryEntry> upsert(Long timestamp, String name, String id, String imageUrl, ArrayList<HistoryEntry> list, String fileName, int maxSize) {
        try {
            loader.join();
        } catch (InterruptedException e) {
        }
        int index = 0;
        boolean notFound = true;
        int position = 0;
        // Searches match on name and imageUrl; others match on name and id, so the same name with
        // a new id adds a second entry.
        if (imageUrl.equals("search")) {
            while (true) {
                if (position >= list.size()) {
                    break;
                } else if (list.get(position).name.equals(name) && list.get(position).imageUrl.equals(imageUrl)) {
                    notFound = false;
                    index = position;
                    break;
                } else {
                    position++;
                }
            }
        } else {
            while (true) {
                if (position >= list.size()) {
                    break;
                } else if (list.get(position).name.equals(name) && list.get(position).id.equals(id)) {
                    notFound = false;
                    index = position;
                    break;
                } else {
                    position++;
                }
            }
        }
        HistoryEntry historyEntry = new HistoryEntry();
        historyEntry.timestamp = timestamp;
        historyEntry.name = name;
        historyEntry.id = id;
        historyEntry.imageUrl = imageUrl;
        if (notFound) {
            list.add(historyEntry);
        } else {
            // The match is replaced in place, so the list keeps one entry per key and the new
            // timestamp reorders it.
            list.set(index, historyEntry);
        }
        // Sorted descending by timestamp so trimming drops the oldest; e.g. stamps 5, 9, 7 become
        // 9, 7, 5.
        Collections.sort(list, new Comparator<HistoryEntry>() {
            @Override
            public int compare(HistoryEntry first, HistoryEntry second) {
                return second.timestamp.compareTo(first.timestamp);
            }
        });
        // With maxSize 2 the list above keeps 9 and 7 before it is saved.
        trimToSize(list, maxSize);
        save(list, fileName);
        return list;
    }

    public static ArrayList<HistoryEntry> trimToSize(ArrayList<HistoryEntry> list, int maxSize) {
        if (list.size() > maxSize && maxSize != -1) {
            // Removes from the end, which after sorting holds the oldest entries.
            for (int size = list.size(); size > maxSize; size--) {
                list.remove(size - 1);
            }
        }
        return list;
    }

    public static void reset() {
        loading = true;
        videos = new ArrayList<>();
    }

    public static void init(Context context) {
        Log.e("VidHlp", "VidHelp initiated");
        videos = new ArrayList<>();
        recentList = new ArrayList<>();
        favoritesList = new ArrayList<>();
        appContext = context;
        // Files are read off the calling thread into the lists above, which callers already hold.
        (loader = new Thread() {
            @Override
            public void run() {
                recentList.addAll(loadHistory(recentFile));
                favoritesList.addAll(loadHistory(favoritesFile));
            }
        }).start();
    }

    public static void writeFile(String content, String fileName) {
        try {
            // Private mode replaces the whole file each save.
            FileOutputStream openFileOutput = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            openFileOutput.write(content.getBytes());
            openFileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void save(ArrayList<HistoryEntry> list, String fileName) {
        String content = "";
        // Fields are not escaped: a pipe in name is read back into name, but one in id or imageUrl
        // shifts fields on reload, and a newline splits the entry into separate lines.
        for (int i = 0; i < list.size(); i++) {
            StringBuilder builder = new StringBuilder(content);
            builder.append(list.get(i).timestamp);
            builder.append("|");
            builder.append(list.get(i).name);
            builder.append("|");
            builder.append(list.get(i).id);
            builder.append("|");
            builder.append(list.get(i).imageUrl);
            builder.append("\n");
            content = builder.toString();
        }
        writeFile(content, fileName);
    }
}
