/*
 * Handles download requests that arrive as broadcasts whose action is the app_name string, turning
 * each book into a NovelDownloadRunnable on taskQueue. Every addTask is followed by start, which
 * schedules one pool job that polls a single runnable, submits it to the same pool and records its
 * Future in taskMap. A single progress thread then rebuilds the progress list from taskMap and
 * broadcasts it every second. It stops once progress or cancelRunable finds no entry left, and the
 * next submission starts it again. The queue, the map and the executor are created lazily and
 * shared by the receiver, the pool jobs and the progress thread.
 */
package com.pelvitix.cpp.reading.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.model.Progress;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.net.NovelDownloadRunnable;
import com.pelvitix.cpp.reading.view.ReadingApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetThreadPoolServer extends Service {
    private static final int count = (Runtime.getRuntime().availableProcessors() * 3 + 2);
    /**
     * Static, so every instance shares it; onCreate sets a fixed pool of four threads, and addTask
     * or reload build a cached pool only while it is null.
     */
    private static ExecutorService limitedTaskExecutor = null;
    /**
     * Created by addTask or reload; start schedules nothing while it or taskMap is null, so a task
     * must be added first.
     */
    private ConcurrentLinkedQueue<NovelDownloadRunnable> taskQueue = null;
    private ArrayList<Progress> arrayList = new ArrayList<Progress>();
    private boolean isThreading = true;
    /**
     * Keyed by each submitted download's Future; entries leave when progress sees the runnable
     * finished or cancelRunable removes it.
     */
    private ConcurrentMap<Future, NovelDownloadRunnable> taskMap = null;
    private Object lock = new Object();
    /**
     * Set when a poll finds the queue empty; notifyWork calls notifyAll only while it is true and
     * then clears it.
     */
    private boolean isNotify = true;
    /**
     * Cleared only by release; the polling jobs from start and reload check it before taking a
     * runnable.
     */
    private boolean isRuning = true;
    private DownloadBroadcast downloadBroadcast;

    class DownloadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getString(R.string.app_name))) {
                // A missing addKey extra gives 0, which falls to default and is ignored.
                int val = intent.getIntExtra("addKey", 0);
                int nid;
                NovelDownloadRunnable nr;
                switch (val) {
                    // download a new book and start immediately
                    case 61441:
                        RecommendBookInfo rb = intent.getParcelableExtra("runnable");
                        nr = new NovelDownloadRunnable(rb);
                        addTask(nr);
                        start();
                        break;
                    // reload a list of books
                    case 61444:
                        ArrayList<RecommendBookInfo> nf = intent.getParcelableArrayListExtra("reload");
                        // start runs once per book so each queued runnable gets its own polling
                        // job.
                        if (nf.size() > 0) {
                            for (RecommendBookInfo nfr : nf) {
                                NovelDownloadRunnable nrl = new NovelDownloadRunnable(nfr);
                                addTask(nrl);
                                start();
                            }
                        }
                        break;
                    // cancel the download of a book
                    case 61456:
                        // A missing nid gives 0, which only matches a book whose id is 0.
                        nid = intent.getIntExtra("nid", 0);
                        cancelRunable(nid);
                        break;
                    // queue a download by book id
                    case 61457:
                        nid = intent.getIntExtra("nid", 0);
                        nr = new NovelDownloadRunnable(nid);
                        addTask(nr);
                        start();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        downloadBroadcast = new DownloadBroadcast();
        IntentFilter intentFilter = new IntentFilter(getString(R.string.app_name));
        registerReceiver(downloadBroadcast, intentFilter);
        limitedTaskExecutor = Executors.newFixedThreadPool(4);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadBroadcast);
    }

    private void start() {
        // The toast shows on every call, even when the null check below schedules nothing.
        ReadingApplication.makeToast("开始下载");
        if (limitedTaskExecutor != null && taskQueue != null && taskMap != null) {
            limitedTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (isRuning) {
                        NovelDownloadRunnable o = null;
                        // Polling under lock keeps the empty check and the isNotify update
                        // together with notifyWork.
                        synchronized (lock) {
                            o = taskQueue.poll();
                            if (o == null) {
                                isNotify = true;
                            }
                        }
                        if (o != null) {
                            // The download runs as a second pool task; its Future becomes the
                            // taskMap key that progress and cancelRunable later walk.
                            Future future = limitedTaskExecutor.submit(o);
                            taskMap.put(future, o);
                            // Each submission sets isThreading again, so a loop that is still
                            // running keeps going and a stopped one is restarted.
                            noticeProgress();
                        }
                    }
                }
            });
        }
    }

    /**
     * Null while no progress loop runs; the loop resets it before returning so a later
     * noticeProgress can start a new one.
     */
    private Thread progressThread = null;

    /**
     * Sends the download centre the progress list once a second, until progress() finds no
     * download left.
     */
    private synchronized void noticeProgress() {
        isThreading = true;
        if (progressThread == null) {
            progressThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        Intent intent = new Intent();
                        // Locks the same object as the synchronized noticeProgress, so the stop
                        // check, progress() and the copy of arrayList cannot interleave with
                        // re-arming.
                        synchronized (NetThreadPoolServer.this) {
                            if (!isThreading) {
                                progressThread = null;
                                return;
                            }
                            progress();
                            // Copied because progress() clears and refills arrayList on the next
                            // pass.
                            intent.putParcelableArrayListExtra("progress", new ArrayList<Progress>(arrayList));
                        }
                        intent.putExtra("download_key", 61442);
                        ReadingApplication.sendDonwnloadInfoBroadCast(intent);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            progressThread.start();
        }
    }

    private void cancelRunable(int nid) {
        if (taskMap != null) {
            int n = taskMap.size();
            int i = 0;
            for (NovelDownloadRunnable nr : taskMap.values()) {
                if (nr.rb.getId() == nid) {
                    nr.cancel();
                    // Removing through the values view deletes the map entry; ConcurrentHashMap
                    // iteration tolerates this inside the loop.
                    taskMap.values().remove(nr);
                    ReadingApplication.makeToast("任务已被取消！");
                    i++;
                }
            }
            // Example: two entries, both for book 7, give n = 2 and i = 2, so the progress loop
            // ends at its next check. An empty map also gives 0 == 0.
            if (n == i) {
                isThreading = false;
            }
        }
    }

    /**
     * Called only from the progress thread while it holds the service lock.
     */
    private void progress() {
        arrayList.clear();
        int n = taskMap.size();
        int i = 0;
        for (NovelDownloadRunnable nr : taskMap.values()) {
            if (nr.isFinished()) {
                taskMap.values().remove(nr);
                i++;
            } else {
                Progress p = new Progress(nr.rb.getId(), nr.rb.getProgress());
                arrayList.add(p);
            }
        }
        // Example: three entries with one finished give n = 3, i = 1, and two Progress items are
        // sent. If all three had finished, isThreading is cleared and the loop ends.
        if (n == i) {
            isThreading = false;
        }
    }

    /**
     * Cancels every submitted Future with interruption, shuts the pool down and drops the queue
     * and map, so the next addTask builds new ones.
     */
    private void release() {
        isRuning = false;
        Iterator<Map.Entry<Future, NovelDownloadRunnable>> iter = taskMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Future, NovelDownloadRunnable> entry = iter.next();
            Future result = entry.getKey();
            if (result != null) {
                result.cancel(true);
                taskMap.remove(result);
            }
        }
        if (limitedTaskExecutor != null) {
            limitedTaskExecutor.shutdown();
        }
        limitedTaskExecutor = null;
        taskMap = null;
        taskQueue = null;
    }

    private void notifyWork() {
        synchronized (lock) {
            if (isNotify) {
                lock.notifyAll();
                isNotify = !isNotify;
            }
        }
    }

    private void addTask(final NovelDownloadRunnable mr) {
        if (limitedTaskExecutor == null) {
            // Reached only when the static executor is null; the replacement is an unbounded
            // cached pool, not the four-thread pool from onCreate.
            limitedTaskExecutor = Executors.newCachedThreadPool();
            notifyWork();
        }
        if (taskQueue == null) {
            taskQueue = new ConcurrentLinkedQueue<NovelDownloadRunnable>();
        }
        if (taskMap == null) {
            taskMap = new ConcurrentHashMap<Future, NovelDownloadRunnable>();
        }
        taskQueue.offer(mr);
        notifyWork();
    }

    private Boolean isTaskExists(NovelDownloadRunnable mr) {
        for (NovelDownloadRunnable nr : taskQueue) {
        }
        return true;
    }

    /**
     * Queues and schedules like addTask plus start, but both steps run as pool jobs and no
     * progress loop is started.
     */
    private void reload(final NovelDownloadRunnable mr) {
        if (limitedTaskExecutor == null) {
            limitedTaskExecutor = Executors.newCachedThreadPool();
            notifyWork();
        }
        if (taskQueue == null) {
            taskQueue = new ConcurrentLinkedQueue<NovelDownloadRunnable>();
        }
        if (taskMap == null) {
            taskMap = new ConcurrentHashMap<Future, NovelDownloadRunnable>();
        }
        limitedTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                taskQueue.offer(mr);
                notifyWork();
            }
        });
        limitedTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isRuning) {
                    NovelDownloadRunnable o = null;
                    synchronized (lock) {
                        o = taskQueue.poll();
                        if (o == null) {
                            isNotify = true;
                        }
                    }
                    if (o != null) {
                        Future future = limitedTaskExecutor.submit(o);
                        taskMap.put(future, o);
                    }
                }
            }
        });
    }
}
