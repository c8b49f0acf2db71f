/*
 * Robolectric tests of the shop, a fragment on the main screen's second page. It shows today's
 * recommended books on the first category tab and pages in books for the other categories.
 * openShop switches the pager and finds the fragment in the fragment manager. The tests check the
 * tabs and rows after a fresh start, that paging a category adds each book once and returns to the
 * top, and that a failed page and an empty recommend tab are both shown.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.adapter.SimpleAdapter;
import com.pelvitix.cpp.reading.db.DBOpenHelper;
import com.pelvitix.cpp.reading.db.RecommendDb;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

import novelserver.NovelServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestBase {

    private BookShopActivity openShop() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShopActivity) {
                return (BookShopActivity) f;
            }
        }
        // Fails the test if no fragment of the shop's class was added.
        throw new AssertionError("no shop tab");
    }

    private static TabLayout categoryTabs(BookShopActivity shop) {
        return shop.getView().findViewById(R.id.tablayout);
    }

    private static void waitForRows(final BookShopActivity shop, final int rows) throws Exception {
        // The wait is on the adapter's item count, which changes once rows have been loaded.
        waitFor(rows + " rows", () -> shop.mAdapter.getItemCount() == rows);
    }

    @Test
    public void freshStartShowsTodaysBooksAndTheCategories() throws Exception {
        BookShopActivity shop = openShop();
        // The shop opens before start-up data is in, so its rows must catch up with data stored
        // after it was shown.
        ArrayList<RecommendBookInfo> today = waitForStartUp();
        waitFor("the categories", () -> categoryTabs(shop).getTabCount() == 4);
        waitForRows(shop, today.size());
        assertEquals("推荐", categoryTabs(shop).getTabAt(0).getText());
        assertEquals("武侠", categoryTabs(shop).getTabAt(3).getText());

        // A row is created and bound by hand at position 0, so its text and click can be checked
        // without relying on the list's own layout.
        SimpleAdapter.SimpleViewHolder row = shop.mAdapter.onCreateViewHolder(shop.mRecyclerView, 0);
        shop.mAdapter.onBindViewHolder(row, 0);
        assertEquals(today.get(0).getBookname(), row.bookName.getText().toString());
        row.mView.performClick();
        Intent detail = shadowOf(shop.getActivity()).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(today.get(0).getId(), ((RecommendBookInfo) detail.getParcelableExtra("bookInfo")).getId());
    }

    @Test
    public void aCategoryPagesInEachBookOnce() throws Exception {
        BookShopActivity shop = openShop();
        ArrayList<RecommendBookInfo> today = waitForStartUp();
        waitFor("the categories", () -> categoryTabs(shop).getTabCount() == 4);
        // Tab 1 is the first category after the recommend tab. Its first page holds 20 rows.
        categoryTabs(shop).getTabAt(1).select();
        waitForRows(shop, 20);

        // Scrolling to the last of the 20 rows and advancing the looper clock by 3 s lets the
        // smooth scroll finish and ask for the next page.
        shop.mRecyclerView.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // stopping near the end again while that page is on its way asks for no second copy
        shop.mRecyclerView.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        shop.mRecyclerView.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // idleFor only advances the looper's clock, while Thread.sleep lets real time pass for
        // work running outside the looper.
        Thread.sleep(4500);
        // 24 rows means 20 from the first page plus 4 from the next.
        waitForRows(shop, 24);
        // The extra second gives any duplicate page a chance to arrive. A count still at 24 shows
        // none did.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(24, shop.mAdapter.getItemCount());
        HashSet<Integer> ids = new HashSet<Integer>();
        // Each row is bound and clicked, and its book id is collected. Twenty-four distinct ids
        // mean no book was added twice.
        for (int i = 0; i < 24; i++) {
            SimpleAdapter.SimpleViewHolder row = shop.mAdapter.onCreateViewHolder(shop.mRecyclerView, 0);
            shop.mAdapter.onBindViewHolder(row, i);
            row.mView.performClick();
            ids.add(((RecommendBookInfo) shadowOf(shop.getActivity()).getNextStartedActivity()
                    .getParcelableExtra("bookInfo")).getId());
        }
        assertEquals(24, ids.size());

        shop.goTop.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // goTop must bring the list back so the first visible row is 0.
        assertEquals(0, shop.mLinearLayoutManager.findFirstVisibleItemPosition());
        categoryTabs(shop).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to the recommend tab restores today's rows.
        assertEquals(today.size(), shop.mAdapter.getItemCount());
    }

    @Test
    public void aFailedPageAndAnEmptyLocalTabAreShown() throws Exception {
        BookShopActivity shop = openShop();
        waitForStartUp();
        waitFor("the categories", () -> categoryTabs(shop).getTabCount() == 4);
        ContentValues notToday = new ContentValues();
        notToday.put("recommend", 0);
        // A null where clause updates every row, so no stored book counts as recommended today.
        DBOpenHelper.execQ.update(RecommendDb.tb_name, notToday, null, null);

        // With the server stopped, loading the category page fails.
        NovelServer.stop();
        categoryTabs(shop).getTabAt(1).select();
        waitFor("the failure", () -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed load must also hide the progress bar.
        assertEquals(View.GONE, shop.progressBar.getVisibility());

        categoryTabs(shop).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing recommended, the list is empty and the no_recommend view is shown.
        assertEquals(0, shop.mAdapter.getItemCount());
        assertEquals(View.VISIBLE, shop.getView().findViewById(R.id.no_recommend).getVisibility());
    }
}
