/*
 * Robolectric tests of the shelf on the main screen, where each list row holds several slots;
 * slot(row, n) is child n of a row's view. The seed book fills the first slot at 0% and opens the
 * reader with "bookid" "1". The slot after it switches the pager to the shop, and the
 * download-centre button opens its activity. A saved mark shows its name, and a downloaded book
 * shows its cover and progress and offers details and delete from its context menu.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.db.BookMarkDb;
import com.pelvitix.cpp.reading.db.RecommendDb;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShelfTest extends AppTestBase {

    private static ViewGroup slot(MainActivity activity, int row, int n) {
        ListView list = activity.findViewById(R.id.shelf_list);
        // getChildAt returns only rows the list has laid out, so the row asked for must be on
        // screen; otherwise this throws.
        return (ViewGroup) ((ViewGroup) list.getChildAt(row)).getChildAt(n);
    }

    private static String text(View slot, int id) {
        return ((TextView) slot.findViewById(id)).getText().toString();
    }

    @Test
    public void theSeedBookOpensAndTheAddSlotSwitchesToTheShop() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup seed = slot(activity, 0, 0);
        assertEquals("糗事百科", text(seed, R.id.book_name_1));
        assertEquals("0%", text(seed, R.id.read_progress_1));
        seed.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("1", reader.getStringExtra("bookid"));

        activity.findViewById(R.id.download_center).performClick();
        assertEquals(DownLoadCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With only the seed book saved, the second slot of the first row is the one that switches
        // the pager to page 1.
        slot(activity, 0, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void aBookWithNeitherCoverNorDotShowsItsWholeName() {
        BookInfo mark = new BookInfo();
        // Only nid and name are set on this mark. It takes the first slot ahead of the seed, and
        // its name must be shown in full.
        mark.nid = 9999;
        mark.bookname = "随笔";
        BookMarkHelper.saveBook(mark);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("随笔", text(slot(activity, 0, 0), R.id.book_name_1));
    }

    @Test
    public void longPressMenuShowsDetailsAndDeletes() throws Exception {
        waitForStartUp();
        RecommendBookInfo book = storedBook("江边的灯");
        BookInfo mark = new BookInfo();
        mark.nid = book.getId();
        mark.bookname = "江边的灯.txt";
        BookMarkHelper.saveBook(mark);
        // The book is marked downloaded, and its progress is set to 30 through the mark's own id,
        // looked up from the nid.
        NovelListHelper.setBookDownLoad(book.getId(), RecommendBookInfo.downloadType.downloaded);
        BookMarkHelper.updateMarks(BookMarkHelper.findBookByIdByNid(book.getId()).id, "0", 30);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup slot = slot(activity, 0, 0);
        // A downloaded book shows its cover, and its progress reads "30%".
        assertEquals(View.VISIBLE, slot.findViewById(R.id.cover_1).getVisibility());
        assertEquals("30%", text(slot, R.id.read_progress_1));
        // ContextMenuBuilder builds the menu the slot registers, without a real long press. Item 0
        // is the details entry.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        slot.createContextMenu(menu);
        assertEquals("详细信息", menu.getItem(0).getTitle());

        // Passing FEATURE_CONTEXT_MENU to onMenuItemSelected sends the item down the same path as
        // picking it from the menu.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(0));
        RecommendBookInfo shown = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bookInfo");
        assertEquals(book.getId(), shown.getId());

        // The second item deletes the book. Its mark is gone, and its download state is back to
        // undownload.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(1));
        assertFalse(new BookMarkDb().findBookMarkByNid(book.getId()));
        assertEquals(RecommendBookInfo.downloadType.undownload, new RecommendDb().findBookVsNid(book.getId()).getDownLoad());
        // After idling, the shelf has redrawn, and the seed book is back in the first slot.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("糗事百科", text(slot(activity, 0, 0), R.id.book_name_1));
        // The detail screen for the deleted book shows the download label again.
        assertEquals("下载", ((TextView) BookDetailTest.openDetail(shown).findViewById(R.id.download_book_controller)).getText().toString());
    }
}
