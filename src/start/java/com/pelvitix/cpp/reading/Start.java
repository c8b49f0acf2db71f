/*
 * Boots the app under Robolectric against NovelServer on port 80 and prints what its three pages
 * show. It creates the two services and the launcher activity, then runs the main looper until
 * today's recommendations are stored locally. It then reads the tab titles, the visible shelf
 * slots, the laid-out shop rows and the coin text, in that order, switching the ViewPager page
 * before each later read. A PNG of the whole window is written to target/start.png while the shop
 * page is current.
 */
package com.pelvitix.cpp.reading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.service.BookService;
import com.pelvitix.cpp.reading.service.NetThreadPoolServer;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.view.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import novelserver.NovelServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric (the novel service stand-in, the services the
 * app starts, the launcher activity), prints what the main screen shows and saves a screenshot.
 * Not one of the tests; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * The server is started once for the class, before the test builds the app's services and
     * activity.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        NovelServer.start(80);
    }

    @Test
    public void start() throws Exception {
        // ReadingApplication is up (Robolectric made it from the manifest); create the services it
        // started, then the launcher activity that the manifest names
        Robolectric.buildService(NetThreadPoolServer.class).create();
        Robolectric.buildService(BookService.class).create();
        Context context = RuntimeEnvironment.getApplication();
        // The cast below needs the manifest's launcher to be MainActivity, or it throws
        // ClassCastException; setup() takes the activity through create, start and resume so its
        // views exist.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ArrayList<RecommendBookInfo> recommended = new ArrayList<RecommendBookInfo>();
        // Polls for up to 20 seconds. Each pass drains the main looper so queued callbacks run,
        // sleeps 50 ms for background work, then checks local storage. On timeout the run carries
        // on with whatever is shown.
        long end = System.currentTimeMillis() + 20000;
        while (recommended.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            NovelListHelper.getRecommendBookListFromLocal(recommended);
        }
        // A fixed extra wait and one more drain let work posted after the recommendations were
        // stored reach the views before they are read.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        }
        System.out.println("tabs:" + titles);
        ListView shelf = activity.findViewById(R.id.shelf_list);
        // Each adapter row is built fresh with no convertView and is never attached to the list;
        // only its three slot children are read.
        for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
            View row = shelf.getAdapter().getView(i, null, shelf);
            for (int n = 0; n < 3; n++) {
                // ShelfAdapter gives each filled slot its book's id
                ViewGroup slot = (ViewGroup) ((ViewGroup) row).getChildAt(n);
                TextView name = slot.findViewById(new int[]{R.id.book_name_1, R.id.book_name_2, R.id.book_name_3}[n]);
                TextView read = slot.findViewById(new int[]{R.id.read_progress_1, R.id.read_progress_2, R.id.read_progress_3}[n]);
                if (slot.getVisibility() == View.VISIBLE) {
                    System.out.println("shelf: " + name.getText() + " " + read.getText());
                }
            }
        }
        ViewPager pager = activity.findViewById(R.id.container);
        // Switching to page 1 and draining the looper lets the shop page lay out before its
        // RecyclerView is read.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView shop = pager.findViewById(R.id.list);
        // getChildCount counts only the rows laid out on screen, not every item in the adapter, so
        // books further down are not printed.
        for (int i = 0; i < shop.getChildCount(); i++) {
            TextView name = shop.getChildAt(i).findViewById(R.id.book_name);
            TextView author = shop.getChildAt(i).findViewById(R.id.book_author);
            System.out.println("shop: " + name.getText() + " / " + author.getText());
        }
        // Taken while the shop page is current, so the image shows the shop.
        screenshot(activity, "target/start.png");
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Prints the on-screen coin next to the stored value so the two can be compared.
        System.out.println("coin: " + ((TextView) activity.findViewById(R.id.my_coin)).getText()
                + " (stored " + DeviceInfoUtils.getCoin(activity) + ")");
        System.out.println("screenshot: " + new File("target/start.png").getAbsolutePath());
    }

    /**
     * Draws the decor view into a bitmap of its laid-out size; with w360dp-h640dp at xhdpi (2x),
     * the screen is 720×1280 pixels. Real pixels need the native graphics mode set on the class.
     * The decor view must have a non-zero size, because createBitmap rejects a zero width or
     * height.
     */
    private static void screenshot(MainActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
