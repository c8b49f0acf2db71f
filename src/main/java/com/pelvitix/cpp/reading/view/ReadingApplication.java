/*
 * Fills the static fields that other screens and services read: the context, a main-thread
 * Handler, the database helper and the image loader with its options. It then copies the bundled
 * seed book to storage, starts both services, re-queues unfinished downloads and fires the
 * start-up requests. makeToast and makeSnack post through the Handler so they run on the main
 * thread. The two broadcast senders stamp an action taken from string resources.
 * Application.onCreate runs before the app's other components are created, so the fields are set
 * before they can be read.
 */
package com.pelvitix.cpp.reading.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.db.DBOpenHelper;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.helper.TaskHelper;
import com.pelvitix.cpp.reading.helper.UseHelper;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.service.BookService;
import com.pelvitix.cpp.reading.service.NetThreadPoolServer;
import com.pelvitix.cpp.reading.until.BaseJsonUtil;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * The app's start: database, image loader, xUtils, the two services and the start-up calls to the
 * novel service. Its static helpers may be called from worker threads.
 */
public class ReadingApplication extends Application {
    public static Context sContext;
    public static DBOpenHelper dbHelper;
    public static ImageLoader imageLoader;
    public static DisplayImageOptions options;
    private static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // Bound to the main looper so makeToast and makeSnack can be called from any thread.
        handler = new Handler(Looper.getMainLooper());
        dbHelper = DBOpenHelper.newInstance(this);
        x.Ext.init(this);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.cover_default_new)
                .showImageForEmptyUri(R.drawable.cover_default_new)
                .showImageOnFail(R.drawable.cover_default_new)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        copySeedBook();
        startService(new Intent(this, NetThreadPoolServer.class));
        startService(new Intent(this, BookService.class));
        reloadUnfinishedBooks();
        // A stored UUID is taken to mean the device is already registered, so registration is
        // skipped.
        requestStartUpData(DeviceInfoUtils.getUUID(this) != null);
    }

    /**
     * The shelf's seed row (nid 0) reads books/0.txt, which ships in the assets.
     */
    private void copySeedBook() {
        File book = new File("sdcard/loveReading/books/0.txt");
        // Copied only when the file is absent, so an existing file is never overwritten.
        if (!book.exists()) {
            try {
                // Any failure here is caught, and start-up continues without the seed book.
                book.getParentFile().mkdirs();
                InputStream in = getAssets().open("books/0.txt");
                FileOutputStream out = new FileOutputStream(book);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Books still downloading when the app last stopped go to NetThreadPoolServer as a sticky
     * "reload", so it gets them as soon as it listens.
     */
    private void reloadUnfinishedBooks() {
        ArrayList<RecommendBookInfo> books = new ArrayList<RecommendBookInfo>();
        NovelListHelper.getAllUnfinishedBook(books);
        if (books.size() > 0) {
            // The action is the app name string, the same one sendBroadCast stamps.
            Intent intent = new Intent(getString(R.string.app_name));
            intent.putExtra("addKey", 61444);
            intent.putParcelableArrayListExtra("reload", books);
            sendStickyBroadcast(intent);
        }
    }

    /**
     * Registers the device when no uid is stored, then fetches today's recommendations and the
     * task list with the categories.
     */
    private void requestStartUpData(boolean registered) {
        try {
            if (!registered) {
                x.http().post(UseHelper.getUidParams(), new StartUpCallback() {
                    @Override
                    void onReply(String reply) {
                        // After a successful registration the method calls itself with true, so
                        // recommendations and tasks are fetched only once the uid is stored.
                        requestStartUpData(true);
                    }
                });
                return;
            }
            // The two requests run independently, and each notifies the shop screen with the same
            // message once its data is stored, in whichever order they finish.
            x.http().post(UseHelper.getRecommndParams(), new StartUpCallback() {
                @Override
                void onReply(String reply) throws Exception {
                    // Stored recommendations are reset before the reply is parsed into them.
                    UseHelper.restRecommend();
                    UseHelper.parseResponse(reply, 0);
                    BookShopActivity.sendMessaget(17);
                }
            });
            x.http().post(TaskHelper.getTaskListParams(), new StartUpCallback() {
                @Override
                void onReply(String reply) throws Exception {
                    TaskHelper.parseResponse2Task(reply);
                    TaskHelper.parseResponse2Category(reply);
                    BookShopActivity.sendMessaget(17);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the reply's uid and coin, then hands on a reply whose code is 200.
     */
    private abstract static class StartUpCallback implements Callback.CommonCallback<String> {
        abstract void onReply(String reply) throws Exception;

        @Override
        public void onSuccess(String result) {
            try {
                BaseJsonUtil baseJsonUtil = new BaseJsonUtil(sContext);
                baseJsonUtil.parseResponse(result);
                // Replies with any other code are dropped, as are parse failures, which only print
                // a stack trace.
                if (baseJsonUtil.getCode() == 200) {
                    onReply(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Errors are only logged, and start-up goes on without that data.
            ex.printStackTrace();
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    public static void makeToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Shown with the application context, so no activity needs to be alive.
                Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void makeSnack(final View view, final String text, final String actionText,
                                 final View.OnClickListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, text, Snackbar.LENGTH_LONG).setAction(actionText, listener).show();
            }
        });
    }

    public static void sendBroadCast(Intent intent) {
        // Overwrites any action already set on the intent.
        intent.setAction(sContext.getString(R.string.app_name));
        sContext.sendBroadcast(intent);
    }

    public static void sendDonwnloadInfoBroadCast(Intent intent) {
        // Same pattern, with the send_download_broadcast string as the action.
        intent.setAction(sContext.getString(R.string.send_download_broadcast));
        sContext.sendBroadcast(intent);
    }
}
