/*
 * Opens BookDetailActivity with a stored recommendation passed as the bookInfo extra, then checks
 * what it shows and starts. One test reads each detail field, follows a click on another book in
 * the horizontal strip to a new detail screen, and goes back. The other puts the book on the shelf
 * as downloaded and checks that the button opens the reader with the bookmark's id. openDetail and
 * clickBack are shared with DownloadTest.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.BookInfo;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookDetailTest extends AppTestBase {

    static BookDetailActivity openDetail(RecommendBookInfo book) {
        Intent intent = new Intent().putExtra("bookInfo", book);
        // setup() runs the activity through create, start and resume so its views hold the book's
        // data.
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    static void clickBack(androidx.appcompat.app.AppCompatActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.back_toolbar);
        // The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
        // child presses back.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static String text(BookDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheBookAndOtherBooksToOpen() throws Exception {
        waitForStartUp();
        ArrayList<RecommendBookInfo> category = new ArrayList<RecommendBookInfo>();
        // Category 2 sorted by price, highest first, puts 九霄雷帝 at the head; the expected values
        // below describe that book.
        new NovelListHelper().getBookList(category, 0, 20, NovelListHelper.SortMethod.price, NovelListHelper.desc, 2);
        RecommendBookInfo book = category.get(0);

        BookDetailActivity activity = openDetail(book);
        assertEquals("九霄雷帝", text(activity, R.id.book_name));
        assertEquals("风无痕", text(activity, R.id.book_author));
        assertEquals(book.getSize(), text(activity, R.id.book_size));
        assertEquals("连载", text(activity, R.id.book_state));
        // Price and reader count are shown with suffixes: 200 becomes "200 金币" and 9990 becomes
        // "9990 人在读".
        assertEquals("200 金币", text(activity, R.id.cost_coin));
        assertEquals("9990 人在读", text(activity, R.id.hot_num));
        assertEquals(book.getBookInfo(), text(activity, R.id.book_info));

        // The scroll view's single child holds one view per other book.
        ViewGroup others = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.recommend_books)).getChildAt(0);
        assertTrue(others.getChildCount() > 0);
        others.getChildAt(0).performClick();
        RecommendBookInfo other = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bookInfo");
        assertEquals(((TextView) others.getChildAt(0).findViewById(R.id.book_name)).getText().toString(), other.getBookname());
        // The click must open a different book, named as the clicked view shows it.
        assertNotEquals(book.getId(), other.getId());

        clickBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookOnTheShelfOffersReading() throws Exception {
        RecommendBookInfo book = waitForStartUp().get(0);
        BookInfo mark = new BookInfo();
        mark.nid = book.getId();
        // The bookmark's name carries the .txt extension, while its nid ties it to the
        // recommendation.
        mark.bookname = book.getBookname() + ".txt";
        BookMarkHelper.saveBook(mark);
        NovelListHelper.setBookDownLoad(book.getId(), RecommendBookInfo.downloadType.downloaded);

        BookDetailActivity activity = openDetail(book);
        assertEquals("阅读", text(activity, R.id.download_book_controller));
        activity.findViewById(R.id.download_book_controller).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookReadingActivity.class.getName(), reader.getComponent().getClassName());
        // The reader gets the bookmark's row id under bookid, as a string, not the book's nid.
        assertEquals("" + BookMarkHelper.findBookByIdByNid(book.getId()).id, reader.getStringExtra("bookid"));
    }
}
