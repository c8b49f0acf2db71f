/*
 * When the search button is pressed, posts the typed keyword to the novel service and shows the
 * first page of results, asked for by hotness in descending order, in a RecommendAdapter list.
 * Each reply replaces the previous results: the shared books list is cleared and handed back to
 * the adapter. A failed request shows a toast, while a reply with another code or an unparsable
 * body leaves the list empty.
 */
package com.pelvitix.cpp.reading.view;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelvitix.cpp.reading.R;
import com.pelvitix.cpp.reading.adapter.RecommendAdapter;
import com.pelvitix.cpp.reading.helper.NovelListHelper;
import com.pelvitix.cpp.reading.model.RecommendBookInfo;
import com.pelvitix.cpp.reading.until.BaseJsonUtil;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Searches the novel service's books by name or author; a result opens its detail screen.
 */
public class RepareSearchActivity extends AppCompatActivity {
    EditText keyword;
    ListView listView;
    RecommendAdapter recommendAdapter;
    /**
     * The same list object backs the adapter and receives the parsed results, so it is cleared
     * rather than replaced.
     */
    ArrayList<RecommendBookInfo> books = new ArrayList<RecommendBookInfo>();
    /**
     * Requests always start at offset 0 and ask for this many books.
     */
    int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.back_toolbar));
        keyword = (EditText) findViewById(R.id.keyword);
        listView = (ListView) findViewById(R.id.search_list);
        recommendAdapter = new RecommendAdapter(this, books);
        listView.setAdapter(recommendAdapter);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keyword.getText().toString());
            }
        });
    }

    private void search(String words) {
        try {
            x.http().post(NovelListHelper.searchBooksParams(0, pageSize, NovelListHelper.SortMethod.hot,
                    words, NovelListHelper.desc), new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // Cleared before parsing, so a bad reply shows an empty list instead of the
                    // old results.
                    books.clear();
                    try {
                        BaseJsonUtil baseJsonUtil = new BaseJsonUtil(ReadingApplication.sContext);
                        baseJsonUtil.parseResponse(result);
                        if (baseJsonUtil.getCode() == 200) {
                            NovelListHelper.parseResponse(result, books, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recommendAdapter.reflashData(books);
                    recommendAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ReadingApplication.makeToast("搜索失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and simply closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
