/*
 * Runs a background thread for the service's lifetime that every five minutes turns each full ten
 * of a stored page count above 100 into task 2's times and keeps the leftover pages; onDestroy
 * interrupts it.
 */
package com.pelvitix.cpp.reading.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelvitix.cpp.reading.helper.TaskHelper;
import com.pelvitix.cpp.reading.model.TaskModel;
import com.pelvitix.cpp.reading.until.DeviceInfoUtils;
import com.pelvitix.cpp.reading.view.ReadingApplication;

public class BookService extends Service {
    public String uuid = "";
    public Boolean reflash = true;
    /**
     * Set in onCreate and interrupted in onDestroy.
     */
    private Thread pagesThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initBookPages();
    }

    private void initBookPages() {
        pagesThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        TaskModel tm = TaskHelper.findTaskModelByNid(2);
                        int pages = DeviceInfoUtils.getPages(ReadingApplication.sContext);
                        // Example: pages = 123 with task 2 present sets times to 12 and stores 3.
                        // At 100 or below, or with no task, nothing changes until the next pass.
                        if (pages > 100 && tm != null) {
                            tm.setTimes(pages / 10);
                            TaskHelper.updateTaskVsDailyFalse(tm);
                            DeviceInfoUtils.updatePages(ReadingApplication.sContext, pages % 10);
                        }
                        // An interrupt here throws into the catch and ends the loop.
                        Thread.sleep(5 * 60 * 1000);
                    } catch (InterruptedException e) {
                        // the service was destroyed
                        return;
                    }
                }
            }
        });
        pagesThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagesThread.interrupt();
    }
}
