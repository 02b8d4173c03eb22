/*
 * Drives MainActivity under Robolectric against the AppRun API server. It covers suggestions while
 * typing, the Search row's empty-query check, the capped keep-last setting, the recent history
 * list and the favourites list. Modes are picked through buttons in main.modes by index. In the
 * history and favourite lists, a row's second child reopens the entry and its third child deletes
 * it. Files are checked by reading them back with VidHelper.loadHistory.
 */
package p4nd4.randomyoutubevideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static p4nd4.randomyoutubevideo.AppRun.waitFor;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import app.history.VidHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads each row's button text from child index 1 of the row.
     */
    private static List<String> rowTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.resultsLayout.getChildCount(); i++) {
            titles.add(((Button) ((LinearLayout) main.resultsLayout.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    /**
     * Gives the entry names of a history file, comma-joined in file order, or "" when it holds
     * none.
     */
    private static String file(String name) {
        List<String> urls = new ArrayList<>();
        for (VidHelper.HistoryEntry entry : VidHelper.loadHistory(name)) {
            urls.add(entry.name);
        }
        return String.join(",", urls);
    }

    @Test
    public void typedTextFillsSuggestionsAndAPickRunsTheSearch() throws Exception {
        MainActivity main = AppRun.main();
        main.modes[1].performClick();
        main.searchField.setText("gar");
        // The adapter may fill after setText returns, so the looper is idled until it does.
        waitFor(() -> main.searchField.getAdapter().getCount() > 0);
        // For "gar" the suggestions start with "Garden Tales" and then the video title "Garden
        // lesson 25".
        assertEquals("Garden Tales", main.searchField.getAdapter().getItem(0));
        assertEquals("Garden lesson 25", main.searchField.getAdapter().getItem(1));

        main.searchField.setListSelection(0);
        // Completing with a suggestion starts RandomVideo as a search: "name" is the picked text
        // and "imgUrl" is "search".
        main.searchField.performCompletion();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Garden Tales", intent.getStringExtra("name"));
        assertEquals("search", intent.getStringExtra("imgUrl"));

        // Back from the search, typing brings suggestions again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The wait also checks the first item, so a leftover list from "gar" cannot pass as new
        // suggestions.
        main.searchField.setText("spa");
        waitFor(() -> main.searchField.getAdapter().getCount() > 0 && "Space Facts".equals(main.searchField.getAdapter().getItem(0)));
    }

    @Test
    public void searchRowNeedsAQuery() throws Exception {
        MainActivity main = AppRun.main();
        main.modes[1].performClick();
        // With the field empty, tapping the Search row only shows a toast and starts no activity.
        main.resultsLayout.getChildAt(0).performClick();
        assertEquals("Empty search query!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.searchField.setText("space");
        main.resultsLayout.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RandomVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals("space", intent.getStringExtra("name"));
        assertEquals("search", intent.getStringExtra("imgUrl"));
    }

    @Test
    public void keepLastIsSavedAndCappedAt1000() throws Exception {
        MainActivity main = AppRun.main();
        main.modes[4].performClick();
        // The third settings row holds the size field at child index 1.
        EditText size = (EditText) ((LinearLayout) main.resultsLayout.getChildAt(2)).getChildAt(1);
        size.setText("7");
        // Each edit is saved to RecentSize at once; 25 is only the default passed to getInt.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(main).getInt("RecentSize", 25));
        // 5000 exceeds the limit, so maxEntries, the field's text and the saved preference all
        // become 1000.
        size.setText("5000");
        assertEquals(1000, VidHelper.maxEntries);
        assertEquals("1000", size.getText().toString());
        assertEquals(1000, PreferenceManager.getDefaultSharedPreferences(main).getInt("RecentSize", 25));
        // A number too large for an int also ends as 1000 rather than failing.
        size.setText("99999999999");
        assertEquals(1000, VidHelper.maxEntries);
        assertEquals("1000", size.getText().toString());
    }

    @Test
    public void historyKeepsTheLastOpenedSourcesNewestFirst() throws Exception {
        // RecentSize is stored before MainActivity is built, so a size of 2 applies from the
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RecentSize", 2).commit();
        MainActivity main = AppRun.main();
        for (String query : new String[] {"space", "garden", "baking"}) {
            AppRun.search(main, query);
            // With room for two entries, the three searches leave "baking" and "garden", newest
            // first, and "space" is dropped.
            Thread.sleep(5);
        }
        assertEquals("baking,garden", file(VidHelper.recentFile));

        main.modes[2].performClick();
        // Opening the history mode draws one row per saved entry.
        waitFor(() -> main.resultsLayout.getChildCount() == 2);
        assertEquals(List.of("baking", "garden"), rowTitles(main));
        ((LinearLayout) main.resultsLayout.getChildAt(1)).getChildAt(1).performClick();
        // Tapping a history row's button reopens that source by its name.
        assertEquals("garden", shadowOf(main).getNextStartedActivity().getStringExtra("name"));

        // Two deletes tapped before the rows are redrawn.
        LinearLayout first = (LinearLayout) main.resultsLayout.getChildAt(0), second = (LinearLayout) main.resultsLayout.getChildAt(1);
        // Both deletes hit rows drawn before either delete. Both entries must still go, leaving
        // the file and the list empty.
        first.getChildAt(2).performClick();
        second.getChildAt(2).performClick();
        waitFor(() -> file(VidHelper.recentFile).isEmpty() && main.resultsLayout.getChildCount() == 0);

        AppRun.search(main, "space");
        // After the deletes, a new search is recorded again.
        assertEquals("space", file(VidHelper.recentFile));
        main.modes[4].performClick();
        // The fourth settings row clears the recent history file.
        main.resultsLayout.getChildAt(3).performClick();
        assertEquals("", file(VidHelper.recentFile));
    }

    @Test
    public void starSavesAFavouriteThatListsReopensAndDeletes() throws Exception {
        MainActivity main = AppRun.main();
        RandomVideo video = AppRun.search(main, "garden");
        // The favourite button on RandomVideo writes the current source to the favourites file.
        video.favoriteButton.performClick();
        waitFor(() -> file(VidHelper.favoritesFile).equals("garden"));

        main.modes[3].performClick();
        waitFor(() -> main.resultsLayout.getChildCount() == 1);
        assertEquals(List.of("garden"), rowTitles(main));
        ((LinearLayout) main.resultsLayout.getChildAt(0)).getChildAt(1).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        // Reopening a favourite starts RandomVideo with the same "id" extra as the first visit.
        assertEquals(video.getIntent().getStringExtra("id"), again.getStringExtra("id"));

        ((LinearLayout) main.resultsLayout.getChildAt(0)).getChildAt(2).performClick();
        waitFor(() -> main.resultsLayout.getChildCount() == 0);
        // After the row disappears, the test waits and checks again, so a late reload cannot bring
        // the deleted favourite back. Deleting must also leave the activity open.
        Thread.sleep(100);
        assertEquals(0, main.resultsLayout.getChildCount());
        assertEquals("", file(VidHelper.favoritesFile));
        assertFalse(main.isFinishing());
    }
}
