/*
 * Downloads the cover image of each recommended book on one background thread, and finds a
 * downloaded cover on local storage. The constructor queues one cover download per book and then
 * starts the worker. Each file is named by the book id plus the suffix of its cover URL. The
 * worker takes each download in turn and waits for it to finish before it starts the next.
 */
package com.pelvitix.cpp.reading.helper;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.net.NetFileDownLoadHelper;
import com.pelvitix.cpp.reading.until.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BookCoverHelper {

    private Queue<NetFileDownLoadHelper> queueUrl = new ConcurrentLinkedDeque<NetFileDownLoadHelper>();

    public BookCoverHelper(ArrayList<RecommendBookInfo> recommendBookInfos) throws Exception{
        for (RecommendBookInfo rb : recommendBookInfos){
            addUrl(rb.getBookCover(), rb.getId()+"."+ Utils.parseSuffix(rb.getBookCover()));
        }
        downLoadCover();
    }

    private void addUrl(String url,String fileName){
        NetFileDownLoadHelper dh = new NetFileDownLoadHelper(url,fileName, NetFileDownLoadHelper.Type.cover);
        queueUrl.offer(dh);
    }

    public void downLoadCover() throws Exception{
        new Thread(new Runnable(){
            public void run() {
                // download covers one after another, waiting for each to finish
                while(queueUrl.size()>0){
                    NetFileDownLoadHelper dh = queueUrl.poll();
                    dh.start();
                    // Checks once a second. An interrupt is only logged, so the wait goes on until
                    // the download reports finished.
                    while(!dh.isFinished()){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }}).start();
    }

    /**
     * Returns null if the file is missing, otherwise a Uri with no scheme for the relative path.
     */
    public static Uri getBookCover(String fileName){
        File file = new File("sdcard/loveReading/covers/"+fileName);
        Uri uri = null;
        if (file.exists()){
            String path = "sdcard/loveReading/covers/"+fileName;
            uri = Uri.parse(path);
        }
        return uri;
    }
}
