/*
 * Robolectric tests of the main activity: its tab layout and view pager stay in step in both
 * directions, the search bar starts the search activity, and back exits only on a second press.
 * Each test builds its own activity with Robolectric.setupActivity. After any action whose effect
 * may be queued, the main looper is idled before anything is asserted.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    @Test
    public void tabsAndPagerFollowEachOther() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.container);
        // There are three tabs, and the pager starts on the first page (index 0).
        assertEquals(3, tabs.getTabCount());
        assertEquals("书架", tabs.getTabAt(0).getText());
        assertEquals("书城", tabs.getTabAt(1).getText());
        assertEquals("个人中心", tabs.getTabAt(2).getText());
        assertEquals(0, pager.getCurrentItem());

        tabs.getTabAt(2).select();
        // Idling runs whatever the tab selection queued on the main thread, so the pager's page is
        // read only after the switch has finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // This checks the other direction: moving the pager by code must move the selected tab
        // with it.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getSelectedTabPosition());
    }

    @Test
    public void searchIconOpensSearch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.search_bar).performClick();
        // The shadow records the started intent instead of launching anything, so comparing its
        // component class name proves which screen the click asked for.
        assertEquals(RepareSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondBackPressWithinTheHintCloses() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first press must leave the activity open and show the hint toast.
        pressBack(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The second press comes right after the first, inside the same test, so it falls within
        // the hint's window and must finish the activity.
        pressBack(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full down/up pair through dispatchKeyEvent, so the activity sees a whole back press
     * whichever key callback handles it.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
