/*
 * Shows one recommended book's details and drives its download button, reading the book from the
 * bookInfo parcelable extra. If the book is already stored locally, a click opens
 * BookReadingActivity. Otherwise a click asks the server for a download URL, saves it, queues a
 * download task and broadcasts the change. Progress and completion arrive as broadcasts on the
 * send_download_broadcast action; the inner receiver filters them by book id and forwards them as
 * messages to the handler, which updates the button on its looper. A row of other recommended
 * books below the details opens another instance of this screen for the tapped book.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.db.RecommendDb;
import com.pelvitix.cpp.reading.helper.BookMarkHelper;
import com.pelvitix.cpp.reading.helper.DownloadTaskHelper;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.Progress;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.ui.ProgressButton;
import com.pelvitix.cpp.reading.until.BaseJsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BookDetailActivity  extends AppCompatActivity{
    Toolbar toolbar;
    RecommendBookInfo rb;
    TextView bookName;
    TextView bookAuthor;
    TextView bookSize;
    TextView bookState;
    TextView cost;
    TextView bookInfo;
    HorizontalScrollView horizontalScrollView;
    ProgressButton progressButton;
    DownloadProgressBroadcast downloadProgressBroadcast;
    ImageView cover;
    TextView hotNum;
    /**
     * Filled by NovelListHelper in initHorizontalScrollView; each row item's view id is its index
     * into this list.
     */
    ArrayList<RecommendBookInfo> rbs=new ArrayList<RecommendBookInfo>();
    /**
     * Set in onCreate from local storage and set true by the completion message; it decides
     * whether a click reads the book or downloads it.
     */
    Boolean bookExist=false;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        toolbar=(Toolbar)findViewById(R.id.back_toolbar);
        setSupportActionBar(toolbar);
        downloadProgressBroadcast=new DownloadProgressBroadcast();
        IntentFilter intentFilter=new IntentFilter(ReadingApplication.sContext.getString(R.string.send_download_broadcast));
        // Paired with unregisterReceiver in onDestroy; the receiver only sees intents carrying
        // this action.
        registerReceiver(downloadProgressBroadcast, intentFilter);

        // Callers must put a RecommendBookInfo under bookInfo, because every later step reads rb.
        rb=getIntent().getExtras().getParcelable("bookInfo");

        // Must run before initUi, which reads bookExist to choose the button label.
        bookExist= NovelListHelper.checkBookIsDownloadFromLocal(rb.getId());
        initUi();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 得到被点击的item的itemId
        boolean ret;
        int itemId = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen.
        if(itemId==android.R.id.home){
            finish();
            ret=true;
        }else{
            ret=super.onOptionsItemSelected(item);
        }
        return ret;
    }
    public void initUi(){
        progressButton =(ProgressButton)findViewById(R.id.download_book_controller);
        bookName=(TextView)findViewById(R.id.book_name);
        bookAuthor=(TextView)findViewById(R.id.book_author);
        bookSize=(TextView)findViewById(R.id.book_size);
        bookState=(TextView)findViewById(R.id.book_state);
        cost=(TextView)findViewById(R.id.cost_coin);
        bookInfo=(TextView)findViewById(R.id.book_info);

        bookName.setText(rb.getBookname());
        bookAuthor.setText(rb.getAuthor());
        bookSize.setText(rb.getSize());
        // Status 1 maps to the finished label; any other value shows the ongoing label.
        bookState.setText(rb.getStatus()==1?"完结":"连载");

        // A null or empty description leaves the layout's own text in place.
        if(rb.getBookInfo()!=null&&!rb.getBookInfo().equals(""))
            bookInfo.setText(rb.getBookInfo());
        String cs=getString(R.string.cost);
        // The cost resource is a format string filled with the book's price.
        cs=String.format(cs,rb.getPrice());
        cost.setText(cs);
        cover=(ImageView)findViewById(R.id.button_book_cover);
        hotNum=(TextView)findViewById(R.id.hot_num);
        String hot=String.format(getResources().getString(R.string.hot_read),""+rb.getHot());
        hotNum.setText(hot);

        ReadingApplication.imageLoader.displayImage(rb.getBookCover(), cover, ReadingApplication.options);
        progressButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Only the already-downloaded case relabels the button here; otherwise it keeps the
        // layout's text until clicked.
        if(bookExist){
            progressButton.setProgress(0);
            progressButton.setText("阅读");

        }
        progressButton.setOnProgressButtonClickListener(new ProgressButton.OnProgressButtonClickListener() {
            @Override
            public void onClickListener() {
                progressButton.setPressed(true);
                if(bookExist){
                    Intent intent = new Intent();
                    intent.setClass(BookDetailActivity.this, BookReadingActivity.class);
                    // The reader receives the local bookmark record's id, looked up by the server
                    // book id, rather than the server id itself. finish removes this screen, so
                    // going back skips it.
                    intent.putExtra("bookid", String.valueOf(BookMarkHelper.findBookByIdByNid(rb.getId()).id));
                    startActivity(intent);
                    finish();
                }else {
                    Log.e("nid", "nid:" + rb.getId());

                    // Message 61445 greys out and disables the button while the URL request runs;
                    // message 21 re-enables it on failure.
                    handler.sendEmptyMessage(61445);
                    RequestParams params = NovelListHelper.requestDownloadUrlParams(rb.getId());
                    // These callbacks do not touch the button directly; they post handler
                    // messages, and the handler applies them on its looper.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("json", result);
                            try {
                                BaseJsonUtil baseJsonUtil = new BaseJsonUtil(ReadingApplication.sContext);
                                String url = baseJsonUtil.parseDownloadUrlResponse(result);
                                // An empty url means the server code was not 200; message 21
                                // re-enables the button for a retry, as after a failed request.
                                if (url == null||url.equals("")) {
                                    ReadingApplication.makeToast("下载失败");
                                    handler.sendEmptyMessage(21);
                                } else {
                                    // On success, the URL is saved in RecommendDb and on rb, the
                                    // book is marked downloading and a task is queued. Three
                                    // notifications follow: the parcelled book with addKey 61441,
                                    // the book id with download_key 61445, and message 61446 to
                                    // UserCenterActivity after the parse may have stored a new
                                    // coin value.
                                    RecommendDb recommendDb = new RecommendDb();
                                    recommendDb.updateRecommendByNid(rb.getId(), url);
                                    rb.setDownLoad(RecommendBookInfo.downloadType.downloading);
                                    rb.setSrc(url);
                                    NovelListHelper.setBookDownLoad(rb.getId(), RecommendBookInfo.downloadType.downloading);
                                    DownloadTaskHelper.addTask(rb.getId());
                                    noticeDownload(rb);
                                    noticeOhterDownload(rb);
                                    noticeUserInfoChange();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse or storage errors take the same path as a failed request:
                                // a toast and the retry state.
                                onError(e, true);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ReadingApplication.makeToast("下载失败");
                            handler.sendEmptyMessage(21);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }
        });
        horizontalScrollView=(HorizontalScrollView)findViewById(R.id.recommend_books);
        initHorizontalScrollView();
    }

    /**
     * Builds one horizontal row from the recommended list and adds nothing when the list is empty.
     * Inside the loop, rb is the list entry and shadows the field of the same name.
     */
    public void initHorizontalScrollView(){
        NovelListHelper.getRecommendBooksIneed(rbs);
        if(rbs.size()>0){
            LinearLayout r=new LinearLayout(this);
            int k=0;
            for(RecommendBookInfo rb:rbs){
                LayoutInflater mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout item = (RelativeLayout ) mInflater.inflate(R.layout.recommend_in_book_info_item,null);
                ImageView icon=(ImageView)item.findViewById(R.id.book_icon);
                TextView name=(TextView)item.findViewById(R.id.book_name);
                ReadingApplication.imageLoader.displayImage(rb.getBookCover(), icon, ReadingApplication.options);
                name.setText(rb.getBookname());
                // Ids follow list order, so the click handler can map the tapped view back with
                // rbs.get(id). Example: the third item gets id 2 and opens rbs.get(2).
                item.setId(k);
                k++;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id=v.getId();
                        Intent intent=new Intent(BookDetailActivity.this, BookDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bookInfo",rbs.get(id));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                r.addView(item);
            }
            horizontalScrollView.addView(r);
        }
    }
    /**
     * Sends the book id with download_key 61445 through ReadingApplication's download-info
     * broadcast.
     */
    private void noticeOhterDownload(RecommendBookInfo reb){
        Intent intent=new Intent();
        intent.putExtra("download_key",61445);
        intent.putExtra("nid",reb.getId());
        ReadingApplication.sendDonwnloadInfoBroadCast(intent);
    }

    /**
     * Sends the whole book as the runnable parcelable with addKey 61441 through
     * ReadingApplication.sendBroadCast.
     */
    private void noticeDownload(RecommendBookInfo reb){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putParcelable("runnable",reb);
        intent.putExtras(bundle);
        intent.putExtra("addKey", 61441);
        ReadingApplication.sendBroadCast(intent);
    }
    private void noticeUserInfoChange(){
        UserCenterActivity.sendMessaget(61446);
}
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts under the name BookDetail here and ends in onPause, in reverse
        // order to the session calls.
        MobclickAgent.onPageStart("BookDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("BookDetail");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so no broadcast reaches this screen after it is
        // destroyed.
        if(downloadProgressBroadcast!=null){
            unregisterReceiver(downloadProgressBroadcast);
        }
    }

    class DownloadProgressBroadcast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(context.getString(R.string.send_download_broadcast))){
                int val=intent.getIntExtra("download_key", 0);
                // Only keys 61442 (progress) and 61443 (completion) are handled, and only for this
                // screen's book; other keys fall through.
                switch (val){
                    case 61442:
                        if(handler!=null){
                            Progress pss=intent.getParcelableExtra("progress");
                            // Progress for other books is dropped; the percentage travels as arg1
                            // of message 22.
                            if(pss!=null&&pss.nid==rb.getId()){
                                Message msg=new Message();
                                msg.what=22;
                                msg.arg1=pss.progress;
                                handler.sendMessage(msg);
                            }

                        }
                        break;
                    case 61443:
                        int nids=intent.getIntExtra("nid",0);
                        // nid defaults to 0, so an intent without an id never matches.
                        if(nids>0&&nids==rb.getId()){
                            handler.sendEmptyMessage(61443);
                        }
                        break;
                }
            }
        }
    }
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * uses the main looper and every button change below runs there.
     */
    Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 22:
                    // Example: an arg1 of 45 sets progress to 45 and shows the download_now text
                    // followed by ":45%".
                    progressButton.setProgress(msg.arg1);
                    progressButton.setText(getResources().getString(R.string.download_now)+":"+msg.arg1+"%");
                    break;
                case 61443:
                    // Completion resets the progress to 0 and sets bookExist, so the next click
                    // opens the reader instead of downloading.
                    progressButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    progressButton.setProgress(0);
                    progressButton.setText("阅读");
                    bookExist=true;
                    ReadingApplication.makeToast("\""+rb.getBookname()
                            +"\" 下载完成，点击阅读吧");
                    break;

                case 21:
                    // Failure re-enables the button with a retry label. bookExist is still false,
                    // so a tap requests the download URL again.
                    progressButton.setEnabled(true);
                    progressButton.setText("点击重试");
                    break;

                case 61445:
                    // Disabling the button and switching to the download_now label marks the
                    // request as in flight until message 22, 61443 or 21 replaces this state.
                    progressButton.setEnabled(false);
                    progressButton.setBackgroundColor(getResources().getColor(R.color.grey400));
                    progressButton.setForeground(getResources().getColor(R.color.colorPrimary));
                    progressButton.setText(getResources().getString(R.string.download_now));
                    break;
                default:
                    break;
            }
        }
    };
}
