/*
 * Robolectric test of the search screen. The helper types a keyword, clicks search, and waits
 * until the result list holds the expected number of rows. The test checks which books match, that
 * a row click starts an activity carrying that row's book, and that a keyword with no match leaves
 * the list empty.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchTest extends AppTestBase {

    /**
     * results is the exact row count to wait for; a wrong expectation makes the wait fail rather
     * than return early.
     */
    private static void search(RepareSearchActivity activity, String keyword, int results) throws Exception {
        ((EditText) activity.findViewById(R.id.keyword)).setText(keyword);
        activity.findViewById(R.id.search).performClick();
        final ListView list = activity.findViewById(R.id.search_list);
        // The count is waited for rather than read at once, since the click is not assumed to fill
        // the list before it returns.
        waitFor(results + " results", () -> list.getCount() == results);
    }

    @Test
    public void findsJustTheMatchesAndOpensThem() throws Exception {
        // Searching needs the book data stored at start-up, so the test waits for it first.
        waitForStartUp();
        RepareSearchActivity activity = Robolectric.setupActivity(RepareSearchActivity.class);
        search(activity, "林一舟", 4);
        ListView list = activity.findViewById(R.id.search_list);
        HashSet<String> names = new HashSet<String>();
        // Collecting the names into a set makes the check independent of the order the rows come
        // back in.
        for (int i = 0; i < 4; i++) {
            names.add(((RecommendBookInfo) list.getAdapter().getItem(i)).getBookname());
        }
        assertEquals(new HashSet<String>(Arrays.asList("城南旧巷", "雨季来信", "港口往事", "城市漫游者")), names);

        // getView with a null convertView builds a fresh row. Clicking it must start an activity
        // whose "bookInfo" extra has the same id as item 0.
        list.getAdapter().getView(0, null, list).performClick();
        RecommendBookInfo opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bookInfo");
        assertEquals(((RecommendBookInfo) list.getAdapter().getItem(0)).getId(), opened.getId());

        // The same helper with 0 passes only once the list is empty.
        search(activity, "没有这本书", 0);
    }
}
