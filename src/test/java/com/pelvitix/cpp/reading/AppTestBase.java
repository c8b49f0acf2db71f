package com.pelvitix.cpp.reading;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvitix.cpp.reading.db.DBOpenHelper;

import com.pelvitix.cpp.reading.db.CategoryDb;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.view.BookShopActivity;
import com.pelvitix.cpp.reading.view.UserCenterActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import novelserver.NovelServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test on a fresh install: the novel service stand-in listens before the app starts,
 * and what the app keeps in static fields or under sdcard/ is dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        NovelServer.start(80);
    }

    @After
    public void dropInstall() throws Exception {
        NovelServer.start(80);
        // Drops the cached database handle so the next test opens its own database and not the one
        // from this test's application.
        DBOpenHelper.dbHandle = null;
        // a start-up reply that comes after the test must not rebuild this test's screens
        for (Class<?> screen : new Class<?>[] {BookShopActivity.class, UserCenterActivity.class}) {
            // The field name is reached by reflection, so renaming sInstance in either screen
            // makes every test fail here.
            Field instance = screen.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // ImageLoader is a process-wide singleton, and destroying it lets the next test's
        // application initialise it again.
        ImageLoader.getInstance().destroy();
        // This path is relative to the working directory, in the same tree that bookFile points
        // into.
        delete(new File("sdcard/loveReading"));
    }

    /**
     * Deletes depth-first because File.delete fails on a directory that is not empty. listFiles is
     * null for a plain file or a missing path.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Waits until the start-up calls stored today's recommendations, the tasks and the categories. */
    public static ArrayList<RecommendBookInfo> waitForStartUp() throws Exception {
        final ArrayList<RecommendBookInfo> books = new ArrayList<RecommendBookInfo>();
        waitFor("the start-up data", () -> {
            ArrayList<CategoryModel> categories = new ArrayList<CategoryModel>();
            new CategoryDb().findAllCategory(categories);
            NovelListHelper.getRecommendBookListFromLocal(books);
            // Start-up counts as done once there are at least two categories and at least one
            // recommendation.
            return categories.size() > 1 && books.size() > 0;
        });
        return books;
    }

    /** Stores the stand-in's books as the app does for a list page, and returns the named one. */
    public static RecommendBookInfo storedBook(String name) throws Exception {
        ArrayList<RecommendBookInfo> books = new ArrayList<RecommendBookInfo>();
        // Only the first 50 books of category 1, sorted by heat, are searched, so a book beyond
        // them is reported missing.
        new NovelListHelper().getBookList(books, 0, 50, NovelListHelper.SortMethod.hot, NovelListHelper.desc, 1);
        for (RecommendBookInfo book : books) {
            if (book.getBookname().equals(name)) {
                return book;
            }
        }
        throw new AssertionError("no book " + name);
    }

    /** The book file as the stand-in serves it. */
    public static byte[] serverBook(int nid) throws Exception {
        InputStream in = new URL("http://api.novel-service.example/novel/book/" + nid + ".txt").openStream();
        byte[] bytes = in.readAllBytes();
        in.close();
        return bytes;
    }

    public static File bookFile(int nid) {
        return new File("sdcard/loveReading/books/" + nid + ".txt");
    }

    /** Runs the main looper until the condition holds, as the app waits for its callbacks. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle. The last idle runs callbacks posted just as
        // it became true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
