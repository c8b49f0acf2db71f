/*
 * Robolectric tests of the reading activity, run on a fixed screen size so that page breaks are
 * the same on every run. The helpers open the seed book by its "bookid", read the current page as
 * one string, tap the page view at a given x, and pick an item from the menu that a centre tap
 * shows. One test covers turning pages, changing the font, jumping by percent, and reopening at
 * the saved offset, with that progress shown on the shelf. The other walks to the last page and
 * back, checking that the offsets and the page counter match.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.BookSetupHelper;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A 720 by 1280 dp screen puts the tap x values used below where they are meant to land: 20 on the
 * left edge, 360 in the middle and 700 on the right edge.
 */
@Config(qualifiers = "w720dp-h1280dp")
public class ReaderTest extends AppTestBase {

    /** The seed book, as the shelf opens it. */
    private static ActivityController<BookReadingActivity> open() {
        // setup() drives the activity through create, start and resume. Returning the controller
        // lets a test finish the lifecycle later with pause, stop and destroy.
        return Robolectric.buildActivity(BookReadingActivity.class, new Intent().putExtra("bookid", "1")).setup();
    }

    private static String page(BookReadingActivity reader) {
        // Joining the lines with newlines lets two pages be compared as one string.
        return String.join("\n", reader.lines);
    }

    private static void tap(BookReadingActivity reader, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and the same point make a tap rather than a swipe. The
        // y value of 300 is the same for every tap.
        reader.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
        reader.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 300, 0));
        // Idling here ensures the page turn or the menu has finished before the caller reads the
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void menu(BookReadingActivity reader, int item) {
        tap(reader, 360);
        // A centre tap must show the menu popup. If it does not, the test fails here rather than
        // on a missing item.
        assertTrue(reader.menuWindow.isShowing());
        reader.menuWindow.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsTurnsResizesJumpsAndReopensWhereLeft() {
        ActivityController<BookReadingActivity> controller = open();
        BookReadingActivity reader = controller.get();
        String first = page(reader);
        assertTrue(first.startsWith("糗事百科"));
        // A tap on the right side turns forward, and a tap on the left edge at 20 must bring back
        // exactly the first page's text.
        tap(reader, 700);
        String second = page(reader);
        assertNotEquals(first, second);
        tap(reader, 20);
        assertEquals(first, page(reader));

        menu(reader, R.id.ziti);
        // After one press of the font item, the stored setting reads 7 while the model holds 70.
        assertEquals(7, BookSetupHelper.getSetupInfo().fontsize);
        assertEquals(70, reader.model.getM_fontSize());
        // A new font size re-breaks the lines, so the first page's text changes.
        assertNotEquals(first, page(reader));

        menu(reader, R.id.jump);
        AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(jump).getView()).setText("50");
        jump.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, reader.getPercent());
        String middle = page(reader);
        // The byte offset is kept so the reopened reader can be checked against it.
        int offset = reader.model.getM_mbBufBegin();

        menu(reader, R.id.back);
        assertTrue(reader.isFinishing());
        // Running the rest of the lifecycle makes sure any saving done in pause, stop or destroy
        // has happened before the book is reopened.
        controller.pause().stop().destroy();
        BookReadingActivity again = open().get();
        assertEquals(offset, again.model.getM_mbBufBegin());
        assertEquals(middle, page(again));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("50%", ((TextView) main.findViewById(R.id.read_progress_1)).getText().toString());
    }

    @Test
    public void pagesTurnBackToTheSameBreaksAndStayAtEitherEnd() {
        BookReadingActivity reader = open().get();
        // On the first page, a left tap stays at offset 0 and is not counted: the page counter is
        // still 0.
        tap(reader, 20);
        assertEquals(0, reader.model.getM_mbBufBegin());
        assertEquals(0, DeviceInfoUtils.getPages(reader));

        ArrayList<Integer> begins = new ArrayList<Integer>();
        // Each begin is recorded before turning. The tap that ends the loop is made on the final
        // page: it leaves the begin unchanged and only sets the last-page flag. With pages
        // starting at b0 to b3, the list gets b0, b1, b2, b3, and the counter reads 3.
        while (!reader.model.getIslastPage()) {
            begins.add(reader.model.getM_mbBufBegin());
            tap(reader, 700);
        }
        assertEquals(reader.model.getM_mbBufLen(), reader.model.getM_mbBufEnd());
        assertEquals(begins.size() - 1, DeviceInfoUtils.getPages(reader));
        int last = reader.model.getM_mbBufBegin();
        assertEquals(begins.get(begins.size() - 1).intValue(), last);

        // Walking back, each page must start where it started going forward. The last tap, at
        // offset 0, is not counted, so with four begins the counter reaches 3 + 3 = 6.
        for (int i = begins.size() - 1; i >= 0; i--) {
            assertEquals(begins.get(i).intValue(), reader.model.getM_mbBufBegin());
            tap(reader, 20);
        }
        assertEquals(0, reader.model.getM_mbBufBegin());
        assertEquals(2 * (begins.size() - 1), DeviceInfoUtils.getPages(reader));
    }
}
