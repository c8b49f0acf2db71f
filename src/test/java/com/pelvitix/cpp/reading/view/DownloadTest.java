/*
 * Drives downloads from the detail screen through the download centre to the shelf, against
 * NovelServer on port 80. startDownload waits for start-up data, creates the network thread pool
 * service, clicks download on the detail screen and opens the centre once a task row exists. The
 * book and detail fields keep what it opened for later checks. The tests cover a full download
 * with its coin charge, pause and resume, cancel, a refusal for too few coins, resuming a partial
 * file, and a file that cannot be written.
 */
package com.pelvitix.cpp.reading.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvitix.cpp.reading.AppTestBase;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.db.BookMarkDb;
import com.pelvitix.cpp.reading.db.DownloadTaskDb;
import com.pelvitix.cpp.reading.helper.DownloadTaskHelper;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.net.NetFileDownLoadHelper;
import com.pelvitix.cpp.reading.net.NovelDownloadRunnable;
import com.pelvitix.cpp.reading.service.NetThreadPoolServer;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import novelserver.NovelServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

    private RecommendBookInfo book;
    private BookDetailActivity detail;

    /** From the detail screen, as the user starts a download; the centre opens once it is queued. */
    private DownLoadCenterActivity startDownload(String name) throws Exception {
        waitForStartUp();
        Robolectric.buildService(NetThreadPoolServer.class).create();
        book = storedBook(name);
        detail = BookDetailTest.openDetail(book);
        detail.findViewById(R.id.download_book_controller).performClick();
        waitFor("the download task", () -> new DownloadTaskDb().findExisitDownloadTaskByNid(book.getId()));
        return Robolectric.setupActivity(DownLoadCenterActivity.class);
    }

    private static View row(DownLoadCenterActivity centre) {
        // The first row shown; each test queues one download, so this is that book's row.
        return ((ListView) centre.findViewById(R.id.download_list)).getChildAt(0);
    }

    private static boolean onShelf(int nid) {
        return new BookMarkDb().findBookMarkByNid(nid);
    }

    private static long stoppedSize(int nid) throws Exception {
        // With a condition that is already true, waitFor only drains the main looper once,
        // delivering the pause or cancel.
        waitFor("the broadcast", () -> true);
        // After 200 ms, the file size must stay the same over another 600 ms, showing that no more
        // bytes are written.
        Thread.sleep(200);
        long size = bookFile(nid).length();
        Thread.sleep(600);
        assertEquals(size, bookFile(nid).length());
        return size;
    }

    @Test
    public void aBookDownloadsWholeOntoTheShelf() throws Exception {
        // The main screen is opened first so its coin text can be checked after the charge.
        MainActivity main = UserCenterTest.openUserCentre();
        startDownload("凌晨四点的面馆");
        final TextView button = detail.findViewById(R.id.download_book_controller);
        waitFor("progress on the button", () -> button.getText().toString().matches("正在下载:\\d+%"));
        waitFor("the end of the download", () -> button.getText().toString().equals("阅读"));
        waitFor("the book on the shelf", () -> onShelf(book.getId()));
        assertArrayEquals(serverBook(book.getId()), Files.readAllBytes(bookFile(book.getId()).toPath()));
        // The account holds 100 coins after start-up, and this book costs 35, leaving 65.
        assertEquals(100 - 35, DeviceInfoUtils.getCoin(detail));
        assertEquals("65", ((TextView) main.findViewById(R.id.my_coin)).getText().toString());

        button.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        BookReadingActivity reader = Robolectric.buildActivity(BookReadingActivity.class, intent).setup().get();
        // The reader opened from the button must show the title as its first line.
        assertEquals("凌晨四点的面馆", reader.lines.get(0));
    }

    @Test
    public void theCentreShowsProgressAndPauseAndStartResume() throws Exception {
        final DownLoadCenterActivity centre = startDownload("凌晨四点的面馆");
        waitFor("progress in the centre", () -> ((ProgressBar) row(centre).findViewById(R.id.progress)).getProgress() > 0);
        row(centre).findViewById(R.id.downlaod_pause).performClick();
        long paused = stoppedSize(book.getId());
        // A pause mid-download leaves a partial file, larger than 0 and smaller than the served
        // book, and adds no bookmark.
        assertTrue(paused > 0 && paused < serverBook(book.getId()).length);
        assertFalse(onShelf(book.getId()));

        // Start carries on from the partial file; the final bytes must equal the served book, so
        // nothing is lost or repeated at the join.
        row(centre).findViewById(R.id.download_start).performClick();
        waitFor("the book on the shelf", () -> onShelf(book.getId()));
        assertArrayEquals(serverBook(book.getId()), Files.readAllBytes(bookFile(book.getId()).toPath()));
        // Once finished, the task leaves the centre's list.
        waitFor("the finished row to go", () -> ((ListView) centre.findViewById(R.id.download_list)).getCount() == 0);
    }

    @Test
    public void cancelStopsTheDownloadAndDropsItsTask() throws Exception {
        final DownLoadCenterActivity centre = startDownload("凌晨四点的面馆");
        waitFor("progress in the centre", () -> ((ProgressBar) row(centre).findViewById(R.id.progress)).getProgress() > 0);
        row(centre).findViewById(R.id.cancel_download_book).performClick();
        waitFor("the row to go", () -> ((ListView) centre.findViewById(R.id.download_list)).getCount() == 0);
        // After the row goes, the file must also stop growing.
        stoppedSize(book.getId());
        // Waits past the time the download would have finished and drains the looper, so a late
        // completion would show up as a task row or bookmark.
        Thread.sleep(2500);
        waitFor("the download's end, were it not stopped", () -> true);
        assertFalse(new DownloadTaskDb().findExisitDownloadTaskByNid(book.getId()));
        assertFalse(onShelf(book.getId()));
        assertEquals(0, ((ListView) centre.findViewById(R.id.download_list)).getCount());
    }

    @Test
    public void aBookTooDearIsRefusedWithARetry() throws Exception {
        waitForStartUp();
        book = storedBook("九霄雷帝");
        detail = BookDetailTest.openDetail(book);
        final TextView button = detail.findViewById(R.id.download_book_controller);
        button.performClick();
        // 九霄雷帝 costs 200 coins against the 100 held, so the download is refused. The button offers
        // a retry and stays enabled, no coins are taken and no task is stored.
        waitFor("the retry", () -> button.getText().toString().equals("点击重试"));
        assertTrue(button.isEnabled());
        assertEquals(100, DeviceInfoUtils.getCoin(detail));
        assertFalse(new DownloadTaskDb().findExisitDownloadTaskByNid(book.getId()));

        // With the server stopped, the retry request fails. Toasts are reset first so an earlier
        // toast cannot satisfy the wait, and AppTestBase restarts the server after the test.
        NovelServer.stop();
        ShadowToast.reset();
        button.performClick();
        waitFor("the failed request's toast", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("点击重试", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aResumedDownloadGetsItsLastByte() throws Exception {
        byte[] whole = serverBook(1);
        File part = new File("sdcard/loveReading/books/resume.txt");
        part.getParentFile().mkdirs();
        // A partial copy, 513 bytes short of the served book, is placed under the books folder.
        Files.write(part.toPath(), Arrays.copyOf(whole, whole.length - 513));
        NetFileDownLoadHelper helper = new NetFileDownLoadHelper(
                "http://api.novel-service.example/novel/book/1.txt", "resume.txt", NetFileDownLoadHelper.Type.book);
        helper.start();
        // The helper is a thread, so join waits up to 20 seconds. The file must end equal to the
        // whole book, last byte included, with the tail added to the existing part without gaps or
        // overlap.
        helper.join(20000);
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void aDownloadThatCannotBeWrittenGivesUp() throws Exception {
        book = storedBook("江边的灯");
        // The source is pointed at the served book file so only the write can fail.
        book.setSrc("http://api.novel-service.example/novel/book/" + book.getId() + ".txt");
        // A directory at the book file's path means the file cannot be opened for writing.
        bookFile(book.getId()).mkdirs();
        NovelDownloadRunnable download = new NovelDownloadRunnable(book);
        Thread worker = new Thread(download);
        worker.start();
        // The runnable must have ended within 20 seconds, must report itself not finished, and
        // must put nothing on the shelf.
        worker.join(20000);
        assertFalse(worker.isAlive());
        assertFalse(download.isFinished());
        assertFalse(onShelf(book.getId()));
    }

    @Test
    public void theCentreListsTasksByNameWithProgress() throws Exception {
        waitForStartUp();
        book = storedBook("江边的灯");
        // addTask is given only the nid, so the name the centre shows must be looked up from the
        // stored books.
        DownloadTaskHelper.addTask(book.getId());
        // The task is given progress 40 directly, so the centre's bar can be checked without a
        // download.
        new DownloadTaskDb().updateDownloadTask(new DownloadTaskModel(book.getId(), 40, DownloadTaskModel.downloadState.unFinish, ""));
        final DownLoadCenterActivity centre = Robolectric.setupActivity(DownLoadCenterActivity.class);
        waitFor("the book's name", () -> "江边的灯".equals(((TextView) row(centre).findViewById(R.id.book_name)).getText().toString()));
        assertEquals(40, ((ProgressBar) row(centre).findViewById(R.id.progress)).getProgress());
        BookDetailTest.clickBack(centre);
        assertTrue(centre.isFinishing());
    }
}
