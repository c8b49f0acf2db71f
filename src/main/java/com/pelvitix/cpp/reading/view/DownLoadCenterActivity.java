/*
 * Lists the book download tasks and keeps them current from broadcasts. The tasks come from
 * DownloadTaskHelper at creation, and their book names are filled in on a worker thread. A
 * receiver registered for the download broadcast action updates progress or drops finished tasks.
 * Redraws in this class go through one main-thread handler, which the adapter also receives so it
 * can post a task to remove. The handler must exist before initData runs, and the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.pelvitix.cpp.reading.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.adapter.DownloadTaskAdapter;
import com.pelvitix.cpp.reading.helper.DownloadTaskHelper;
import com.pelvitix.cpp.reading.model.DownloadTaskModel;
import com.pelvitix.cpp.reading.model.Progress;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DownLoadCenterActivity extends AppCompatActivity {
    private Toolbar toolbar;
    ArrayList<DownloadTaskModel> downloadTaskModels;
    ListView listView;
    DownloadTaskAdapter downloadTaskAdapter;
    Handler handler;
    DownloadBroadcast downloadBroadcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_center);
        toolbar = (Toolbar) findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        listView = (ListView) findViewById(R.id.download_list);
        // Every message, whatever its code, reloads the adapter data from this list and redraws
        // it; a cancelled task comes as the message's object and leaves the list too.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                downloadTaskModels.remove(msg.obj);
                downloadTaskAdapter.reflashData(downloadTaskModels);
                downloadTaskAdapter.notifyDataSetChanged();
            }
        };
        // initData passes the handler to the adapter and starts a worker that posts to it, so the
        // handler has to be built first.
        initData();
        //注册广播
        downloadBroadcast = new DownloadBroadcast();
        // The action string comes from resources and is checked again in onReceive before any
        // extra is read.
        IntentFilter intentFilter = new IntentFilter(ReadingApplication.sContext.getString(R.string.send_download_broadcast));
        registerReceiver(downloadBroadcast, intentFilter);
    }


    private void initData() {

        downloadTaskModels = new ArrayList<>();
        // The helper fills this list in place, and the adapter and receiver then share it.
        DownloadTaskHelper.testGetAllTask(downloadTaskModels);
        downloadTaskAdapter = new DownloadTaskAdapter(this, downloadTaskModels);
        downloadTaskAdapter.setHandler(handler);
        listView.setAdapter(downloadTaskAdapter);
        // Book names are looked up on a worker thread, and the list is redrawn through the handler
        // once they are set. The worker reads its own copy of the list, which the receiver may
        // change meanwhile.
        final ArrayList<DownloadTaskModel> tasks = new ArrayList<DownloadTaskModel>(downloadTaskModels);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadTaskHelper.getBookNameByNids(tasks);
                // The empty message carries no task, so the handler only reloads the adapter and
                // redraws.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("DownloadCenter");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("DownloadCenter");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to pair with the registration in onCreate.
        unregisterReceiver(downloadBroadcast);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class DownloadBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getString(R.string.send_download_broadcast))){
                // download_key selects the branch; a missing extra reads as 0 and matches no case.
                int downloadKey = intent.getIntExtra("download_key",0);
                switch (downloadKey){
                    case 61442:
                        if (handler!=null){
                            ArrayList<Progress> progresses = intent.getParcelableArrayListExtra("progress");
                            if (progresses!=null){
                                // Each progress entry updates the first task whose book id equals
                                // its nid, entries that match no task are skipped, and one redraw
                                // follows the whole batch.
                                for (Progress p : progresses) {
                                    for (DownloadTaskModel downloadTaskModel : downloadTaskModels) {
                                        if (p.nid == downloadTaskModel.getBookInfo()) {
                                            downloadTaskModel.setProgress(p.progress);
                                            break;
                                        }
                                    }
                                }
                                handler.sendEmptyMessage(9);
                            }

                        }
                        break;
                    case 61443:
                        // A missing nid reads as 0 and is skipped by the check below.
                        int nid = intent.getIntExtra("nid",0);
                        if (nid>0){//提示书籍下载完成
                            // The task is found by book id; a snackbar names it, it leaves the
                            // list, a redraw is posted, and the loop stops at the first match.
                            for (int i=0;i<downloadTaskModels.size();i++){
                                if (downloadTaskModels.get(i).getBookInfo()==nid){
                                    ReadingApplication.makeSnack(listView,downloadTaskModels.get(i).getBookName() + "  下载完成","查看",null);
                                    downloadTaskModels.remove(i);
                                    handler.sendEmptyMessage(0);
                                    break;
                                }
                            }

                        }
                        break;
                }
            }

        }
    }
}
