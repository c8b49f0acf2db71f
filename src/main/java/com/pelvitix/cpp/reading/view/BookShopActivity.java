/*
 * Shows a book list under a scrollable row of category tabs. The tab with id 0 shows
 * recommendations stored on the device, and any other tab fetches pages of hot books for its
 * category from the server. A tab change, or an idle scroll near the end, starts a GetDataTask,
 * which waits and then posts a paged request. The request's callback appends the books to the
 * shared list and posts a code to the handler, which redraws on the main thread. The fields
 * counts, total and offset hold the paging state, which initVoid resets on every category change.
 */
package com.pelvitix.cpp.reading.view;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.adapter.SimpleAdapter;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.helper.SetCategoryHelper;
import com.pelvitix.cpp.reading.model.CategoryModel;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.until.BaseJsonUtil;
import com.pelvitix.cpp.reading.until.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 书店Activity
 */

public class BookShopActivity extends Fragment {
    RecyclerView mRecyclerView;
    FloatingActionButton goTop;
    LinearLayoutManager mLinearLayoutManager;
    TextView textView;
    ArrayList<CategoryModel> categoryModels;
    ArrayList<RecommendBookInfo> bookInfos;
    SimpleAdapter mAdapter;
    /**
     * Book count the server reported in its last reply for the current category; 0 right after a
     * reset, or the local list size while the id-0 tab is shown.
     */
    int counts = 0;
    int pageSize = 20;
    /**
     * Number of books held after the last handled reply; while counts exceeds it, more pages can
     * still be fetched.
     */
    int total = 0;
    /**
     * Number of replies handled since the last reset, passed as the first argument of the page
     * request, so the first request after a tab change sends 0.
     */
    int offset = 0;
    /**
     * Net vertical scroll in pixels since this view was built; dy is negative when scrolling up,
     * so returning to the top brings it back near zero.
     */
    int distance = 0;
    ProgressBar progressBar;
    FragmentActivity mActivity;
    /**
     * Set by a tab change so the first reply is handled with code 18, which also toggles the
     * empty-list text, instead of the plain append code 7.
     */
    Boolean isNewCategory = false;
    // true from a scroll's page request until its reply, so further scrolls ask for no page
    Boolean isLoading = false;
    int lastVisibleItem = 0;
    /**
     * Runs on the main thread; network callbacks post codes here so the list and progress views
     * are touched only from this thread. Code 7 shows the list with the next page added, 6 shows the spinner, 18 replaces
     * the list, 19 and 20 show or hide the empty-list text, 17 builds the view again, 4 reports a
     * failed request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    // After an appended page, total catches up with the held books and offset
                    // counts one more reply, so the next request asks for the following page.
                    total = bookInfos.size();
                    offset += 1;
                    progressBar.setVisibility(View.GONE);
                    mAdapter.restData(bookInfos);
                    break;
                case 6:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case 18:
                    // the replaced list is the first page, so the next request asks for the second
                    total = bookInfos.size();
                    offset += 1;
                    progressBar.setVisibility(View.GONE);
                    mAdapter.restData(bookInfos);
                    // The empty-list text shows only when the replaced list is empty.
                    handler.sendEmptyMessage(bookInfos.isEmpty() ? 19 : 20);
                    break;
                case 4:
                    progressBar.setVisibility(View.GONE);
                    ReadingApplication.makeToast("加载失败");
                    break;
                case 19:
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 20:
                    textView.setVisibility(View.GONE);
                    break;
                case 17:
                    // today's recommendations or the categories were stored after this view was
                    // built: build it again from them
                    if (isAdded()) {
                        getFragmentManager().beginTransaction().detach(BookShopActivity.this)
                                .attach(BookShopActivity.this).commitAllowingStateLoss();
                    }
                    break;
            }
        }
    };
    /**
     * Id of the tab now shown; it starts at 0, matching the id-0 tab that is selected when the
     * header is built.
     */
    int lastCategoryId = 0;
    /**
     * Category sent in page requests; only a server tab changes it.
     */
    int categoryId = 1;
    /**
     * Fragment whose view was created last; sendMessaget posts a code to its handler and does
     * nothing until a view has been created.
     */
    private static BookShopActivity sInstance;

    public static void sendMessaget(int what) {
        if (sInstance != null) {
            sInstance.handler.sendEmptyMessage(what);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity and sInstance are set before initRecycle, which needs the activity for the
        // layout manager, adapter, header and screen height.
        mActivity = getActivity();
        sInstance = this;
        mRootView = inflater.inflate(R.layout.activity_shop, container,false);
        initRecycle();
        return mRootView;
    }

    View mRootView;

    public void initRecycle() {

        progressBar = (ProgressBar) mRootView.findViewById(R.id.load_progress);
        textView = (TextView) mRootView.findViewById(R.id.no_recommend);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.list);
        //ListView样式
        mLinearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        bookInfos = new ArrayList<>();
        // The list starts with the device-stored recommendations, matching the id-0 tab the header
        // selects; counts takes their number, so an empty store shows the empty-list text at once.
        NovelListHelper.getRecommendBookListFromLocal(bookInfos);
        counts = bookInfos.size();
        mAdapter = new SimpleAdapter(mActivity, bookInfos);

        if (counts <= 0) {
            handler.sendEmptyMessage(19);
        }

        mRecyclerView.setAdapter(mAdapter);

        addListHeader();

        goTop = (FloatingActionButton) mRootView.findViewById(R.id.goto_top);
        goTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while a finger drags the list or it flings, and resumes
                // once the list stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: //停止触摸，并且没有fling
                        ReadingApplication.imageLoader.resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING://触摸并滑动
                        ReadingApplication.imageLoader.pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING://fling
                        ReadingApplication.imageLoader.pause();
                        break;
                }
                // Loads more only for a server category (the local tab has id 0), only while the
                // server reports more books than are held, and only once the list is idle with the
                // last visible item within one page size of the end, and not while a page is on
                // its way. With pageSize 20 and 45 items, a load starts once the last visible
                // position passes 25.
                if (lastCategoryId != 0 && counts > total && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + pageSize > mAdapter.getItemCount() && !isLoading) {
                    isLoading = true;
                    new GetDataTask(mActivity).execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible position is saved here for the idle check in
                // onScrollStateChanged, which gets no position of its own.
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                distance += dy;
                int s = Utils.getScreenHeight(mActivity);
                // The top button appears once the net scroll passes one screen height, e.g. 1921
                // px on a 1920 px screen, and hides only when item 0 is visible again with the
                // distance at or below that height.
                if (distance > s){
                    goTop.setVisibility(View.VISIBLE);
                }else if (mLinearLayoutManager.findFirstVisibleItemPosition() == 0){
                    goTop.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Runs one page load: the background step only waits two seconds and returns the shared list,
     * and the request itself is built and sent on the main thread in onPostExecute.
     */
    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<RecommendBookInfo>> {

        private Context context;

        public GetDataTask(Context mActivity) {
            this.context = mActivity;
        }

        @Override
        protected ArrayList<RecommendBookInfo> doInBackground(Void... voids) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return bookInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<RecommendBookInfo> result) {

            // A request goes out only right after a reset (counts 0) or while the server reports
            // more books than are held; e.g. counts 45 and total 40 sends one more request, while
            // counts 40 and total 40 sends none.
            if (counts == 0 || counts > total) {
                // newBooks holds this reply's books alone, which are then appended to bookInfos,
                // so earlier pages stay in place.
                final ArrayList<RecommendBookInfo> newBooks = new ArrayList<>();
                progressBar.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(6);
                try {
                    RequestParams params =
                            NovelListHelper.getQueryBookListParams(offset, pageSize, NovelListHelper.SortMethod.hot,
                                    NovelListHelper.desc, categoryId);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                BaseJsonUtil baseJsonUtil = new BaseJsonUtil(ReadingApplication.sContext);
                                baseJsonUtil.parseResponse(result);
                                // counts is replaced by the count in this reply, which the scroll
                                // check then compares with total.
                                counts = baseJsonUtil.getCounts();
                                NovelListHelper.parseResponse(result, newBooks, categoryId);
                                bookInfos.addAll(newBooks);
                                // The flag clears after the first reply, so later pages of the
                                // same category are handled with code 7.
                                if (isNewCategory) {
                                    handler.sendEmptyMessage(18);
                                    isNewCategory = false;
                                } else {
                                    handler.sendEmptyMessage(7);
                                }
                            } catch (Exception e) {
                                // If the reply fails to parse, code 4 shows the failure toast;
                                // counts may already hold the new value.
                                e.printStackTrace();
                                handler.sendEmptyMessage(4);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            handler.sendEmptyMessage(4);
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            isLoading = false;
                        }
                    });
                } catch (Exception e) {
                    // If building or posting the request throws, no callback will run, so the flag
                    // is cleared here instead.
                    e.printStackTrace();
                    isLoading = false;
                }
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Builds the tab row from SetCategoryHelper and attaches it as the list header; tab positions
     * follow the order of categoryModels, which onTabSelected uses to find the category.
     */
    public void addListHeader() {
        RecyclerViewHeader mRecyclerViewHeader = RecyclerViewHeader.fromXml(mActivity, R.layout.recommend_recycle_header);
        TabLayout mTabLayout = (TabLayout) mRecyclerViewHeader.findViewById(R.id.tablayout);
        // Context.getColor exists only from API 23, so older devices read the colours through
        // Resources.
        if (Build.VERSION.SDK_INT < 23) {
            mTabLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.grey200));
            mTabLayout.setTabTextColors(Color.DKGRAY, mActivity.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            mTabLayout.setBackgroundColor(mActivity.getColor(R.color.grey200));
            mTabLayout.setTabTextColors(Color.DKGRAY, mActivity.getColor(R.color.colorPrimaryDark));
        }
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        categoryModels = new ArrayList<CategoryModel>(new SetCategoryHelper().setCategory());
        for (CategoryModel ca : categoryModels) {
            TabLayout.Tab mTab = mTabLayout.newTab();
            mTab.setTag(ca);
            // The id-0 tab is added already selected; the listener is set later, so this selection
            // starts no load.
            if (ca.getId() == 0) {
                mTabLayout.addTab(mTabLayout.newTab().setText(ca.getName()), true);
            } else {
                mTabLayout.addTab(mTabLayout.newTab().setText(ca.getName()));
            }

        }
        mTabLayout.setSelected(true);
        TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                // Reselecting the same category does nothing.
                if (lastCategoryId != categoryModels.get(i).getId()) {
                    // Paging is reset before either branch, so a new server category starts at
                    // offset 0 with counts 0, which lets GetDataTask send its first request.
                    initVoid();
                    if (categoryModels.get(i).getId() == 0) {
                        // The local tab reloads from the device and redraws at once through code
                        // 18, with no network request.
                        NovelListHelper.getRecommendBookListFromLocal(bookInfos);
                        counts = bookInfos.size();
                        handler.sendEmptyMessage(18);
                        if (counts <= 0) {
                            handler.sendEmptyMessage(19);
                        }
                    } else {
                        // The shared list is emptied before the request, so the new category's
                        // first page is not appended to the previous category's books.
                        bookInfos.clear();
                        categoryId = categoryModels.get(i).getId();
                        isNewCategory = true;
                        new GetDataTask(mActivity).execute();
                    }

                    // Recorded right after the load starts, so selecting the same category again
                    // is ignored.
                    lastCategoryId = categoryModels.get(i).getId();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        mTabLayout.setOnTabSelectedListener(mOnTabSelectedListener);
        mRecyclerViewHeader.attachTo(mRecyclerView);
    }

    public void initVoid() {
        // With counts and total both 0, the scroll check stays off until a reply sets counts.
        counts = 0;
        pageSize = 20;
        total = 0;
        offset = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onPageStart("BookShopActivity");
        MobclickAgent.onResume(mActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPageEnd("BookShopActivity");
        MobclickAgent.onPause(mActivity);
    }

}
