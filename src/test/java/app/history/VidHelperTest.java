/*
 * Tests VidHelper's history lists and files. upsert adds or replaces an entry, keeps the list
 * ordered by stamp and rewrites the named file. loadHistory reads the pipe-separated lines back
 * into entries. init fills recentList from recentFile. Before every test, VidHelper.appContext is
 * set to the Robolectric application.
 */
package app.history;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VidHelperTest {

    @Before
    public void files() {
        VidHelper.appContext = RuntimeEnvironment.getApplication();
    }

    private static String lines(List<VidHelper.HistoryEntry> list) {
        StringBuilder text = new StringBuilder();
        for (VidHelper.HistoryEntry entry : list) {
            text.append(entry.timestamp).append('|').append(entry.name).append('|').append(entry.id).append('|').append(entry.imageUrl).append('\n');
        }
        return text.toString();
    }

    @Test
    public void upsertMatchesSearchesOnNameAndImageOthersOnNameAndId() {
        ArrayList<VidHelper.HistoryEntry> list = new ArrayList<>();
        // Entries whose image field is "search" match on name alone, so the second "cats" replaces
        // the first and ends with id 200 and stamp 2. The others match on name plus id, so UC1 and
        // UC2 of "Chan" are kept apart, and the fifth call replaces the UC1 row with image img2
        // and stamp 5. A size of -1 trims nothing.
        VidHelper.upsert(1L, "cats", "100", "search", list, "h.psv", -1);
        VidHelper.upsert(2L, "cats", "200", "search", list, "h.psv", -1);
        VidHelper.upsert(3L, "Chan", "UC1", "img", list, "h.psv", -1);
        VidHelper.upsert(4L, "Chan", "UC2", "img", list, "h.psv", -1);
        VidHelper.upsert(5L, "Chan", "UC1", "img2", list, "h.psv", -1);
        String expected = "5|Chan|UC1|img2\n4|Chan|UC2|img\n2|cats|200|search\n";
        assertEquals(expected, lines(list));
        // The file written by upsert must read back as the same three lines as the list in memory.
        assertEquals(expected, lines(VidHelper.loadHistory("h.psv")));
    }

    @Test
    public void upsertKeepsTheNewestUpToTheSize() {
        ArrayList<VidHelper.HistoryEntry> list = new ArrayList<>();
        for (long stamp : new long[] {5, 9, 7}) {
            // With a size of 2, stamps 5, 9 and 7 end as 9 then 7. The list is sorted by stamp
            // rather than by call order, and the lowest stamp, 5, is dropped.
            VidHelper.upsert(stamp, "u" + stamp, "t", "k", list, "h.psv", 2);
        }
        assertEquals("9|u9|t|k\n7|u7|t|k\n", lines(VidHelper.loadHistory("h.psv")));
    }

    @Test
    public void loadHistorySkipsShortLinesAndKeepsPipesInTheName() {
        // A line needs four fields, so "1|short|line" is skipped. In the second line the name
        // keeps its inner pipe, and id and image come from the last two fields.
        VidHelper.writeFile("1|short|line\n2|Rock | Pop|UC1|img\n", "h.psv");
        List<VidHelper.HistoryEntry> list = VidHelper.loadHistory("h.psv");
        assertEquals(1, list.size());
        assertEquals("Rock | Pop", list.get(0).name);
        assertEquals("UC1", list.get(0).id);
        assertEquals("img", list.get(0).imageUrl);
    }

    @Test
    public void anUpsertRightAfterInitKeepsTheSavedEntries() throws Exception {
        VidHelper.writeFile("2|garden|20|search\n1|space|10|search\n", VidHelper.recentFile);
        // init loads the two saved lines into recentList. The upsert that follows straight away
        // must add to them rather than start an empty list.
        VidHelper.init(RuntimeEnvironment.getApplication());
        VidHelper.upsert(3L, "baking", "30", "search", VidHelper.recentList, VidHelper.recentFile, 25);
        // The pause lets any work that upsert leaves running end before the file and the list are
        // compared.
        Thread.sleep(100);
        String expected = "3|baking|30|search\n2|garden|20|search\n1|space|10|search\n";
        assertEquals(expected, lines(VidHelper.loadHistory(VidHelper.recentFile)));
        assertEquals(expected, lines(VidHelper.recentList));
    }
}
