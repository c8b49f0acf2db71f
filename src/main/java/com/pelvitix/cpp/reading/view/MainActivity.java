/*
 * Hosts the main screen: a pager with three tabs for the shelf, the book shop and the user center,
 * plus a search button that opens the search screen. Other code can switch the pager to its second
 * page by posting code 9 through the static sendMessaget, which reaches the instance created last.
 * Back presses are counted in dispatchKeyEvent. A second press within 1.5 seconds sends a finish
 * broadcast, and this activity's CommandReceiver answers it by finishing.
 */
package com.pelvitix.cpp.reading.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.adapter.TabAdapter;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private Toolbar toolbar;
    public ImageView fl;

    private long mExitTime;
    private static int keyCodeBackCount;
    CommandReceiver commandReceiver;
    public TabAdapter tabAdapter;
    public static MainActivity context;
    public TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stored statically so sendMessaget can reach this instance's handler.
        context = this;

        UmengUpdateAgent.update(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        commandReceiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered for the plain action name "action", the same action that dispatchKeyEvent
        // broadcasts to close the app.
        filter.addAction("action");
        registerReceiver(commandReceiver, filter);
        fl = (ImageView) findViewById(R.id.search_bar);
        fl.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.container);
        tabAdapter = new TabAdapter(this, mViewPager, tabLayout);
        //添加选项卡
        tabAdapter.addTab(R.string.shelf, ShelfActivity.class, null, true);
        tabAdapter.addTab(R.string.book_shop, BookShopActivity.class, null, false);
        tabAdapter.addTab(R.string.user_center, UserCenterActivity.class, null, false);

    }

    @Override
    public void onClick(View view) {
        // The search bar is the only view given this listener, so the switch picks the search
        // screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.search_bar:
                intent.setClass(this, RepareSearchActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 9:
                    // Code 9 selects the pager's second page.
                    mViewPager.setCurrentItem(1);
                    break;
            }
        }
    };
    public static void sendMessaget(int code){
        if (context!=null){
            context.handler.sendEmptyMessage(code);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MainActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MainActivity");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The counter grows on every dispatched key event, and each back press arrives as a down
        // event and then an up event, both with repeat count 0. Trace from 0: the first press's
        // down makes it 1, more than 1.5 s after mExitTime, so the toast shows. Its up makes it 2,
        // an even number, so only the time is renewed. A second press within 1.5 s makes it 3, odd
        // and recent, so the count resets to 0 and the finish broadcast is sent.
        keyCodeBackCount += 1;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (System.currentTimeMillis() - mExitTime > 1500
                    || keyCodeBackCount % 2 == 0) {
                if (keyCodeBackCount % 2 == 1) {
                    ReadingApplication.makeToast("再按一次退出程序");
                }
                mExitTime = System.currentTimeMillis();
            } else {
                if (keyCodeBackCount >= 3) {
                    keyCodeBackCount = 0;
                    // The close goes out as a broadcast, so every receiver registered for this
                    // action gets it, including this activity's own CommandReceiver.
                    Intent intent = new Intent("action");
                    intent.putExtra("action", "finish");
                    sendBroadcast(intent);
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        // Back events are consumed here, so the default back handling never closes the activity.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commandReceiver);
    }

    public class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This activity closes only when the extra named action equals finish.
            if (intent.getExtras().getString("action").equals("finish")) {
                finish();
            }

        }

    }

}
